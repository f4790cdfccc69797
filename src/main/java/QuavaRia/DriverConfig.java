package QuavaRia;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The driver's configuration, read once from the driver.properties resource beside this class.
 */
public class DriverConfig {
  public static final DriverConfig instance = new DriverConfig();

  private final Properties properties = new Properties();

  private DriverConfig() {
    try (InputStream in = DriverConfig.class.getResourceAsStream("driver.properties")) {
      properties.load(in);
    }
    catch (IOException ex) {
      throw new IllegalStateException("The driver configuration could not be read.", ex);
    }
  }

  /**
   * The value of a name, or "" when it is not set.
   */
  public String getString(String name) {
    return properties.getProperty(name, "").trim();
  }

  public boolean getBoolean(String name) {
    return Utils.toBoolean(getString(name), false);
  }
}
