package QuavaRia;

/**
 * Raised when a catalog script cannot be found or run.
 */
public class ScriptException extends RuntimeException {

  public ScriptException(String message) {
    super(message);
  }
}
