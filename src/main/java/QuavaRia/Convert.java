package QuavaRia;

/**
 * Converts setting texts to values; Utils does the work.
 */
public class Convert {

  public static boolean toBoolean(String value) {
    return Utils.toBoolean(value, false);
  }
}
