package QuavaRia;

import java.text.MessageFormat;

/**
 * Builds the texts of the library's messages and the exceptions that carry them.
 */
public class Messages {

  /**
   * Gives the text of a message in the current language. Only the built-in English texts exist, so
   * the text comes back as it is.
   */
  public static String localize(String message) {
    return message;
  }

  /**
   * Localizes a message and fills its {0}, {1}, ... placeholders from args. Without args the text
   * is not run through MessageFormat, so its quotes stay.
   */
  public static String format(String message, Object[] args) {
    if (args == null || args.length == 0)
      return localize(message);
    return MessageFormat.format(localize(message), args);
  }

  /**
   * Creates the exception to throw for a message. The kind names the category of the error, such as
   * "OauthException"; the exception's text is the formatted message alone.
   */
  public static ServiceException createException(String kind, String message, Object[] args) {
    return new ServiceException(format(message, args));
  }
}
