package QuavaRia;

/**
 * Default locations of the files that the library keeps.
 */
public class DefaultPaths {

  /**
   * The library's folder in the user's application data: %APPDATA% where it is set, else the home
   * folder.
   */
  public static String getAppDataDirectory() {
    String base = Utils.defaultIfNull(System.getenv("APPDATA"), System.getProperty("user.home"));
    return Utils.combinePath(base, "QuavaRia");
  }
}
