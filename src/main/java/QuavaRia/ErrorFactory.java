package QuavaRia;

/**
 * Creates the exceptions of the request handlers; Messages.createException does the work.
 */
public class ErrorFactory {

  public static ServiceException create(String kind, String message, Object[] args) {
    return Messages.createException(kind, message, args);
  }
}
