package QuavaRia;

/**
 * Raised when a request to the service, or the work around it, fails. The message is the one the
 * code or the server gave.
 */
public class ServiceException extends Exception {

  public ServiceException(String message) {
    super(message);
  }
}
