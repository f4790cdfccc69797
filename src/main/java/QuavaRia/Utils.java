package QuavaRia;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Small helpers for strings, numbers, files and tracing that the operations share.
 */
public class Utils {
  private static final Logger LOG = Logger.getLogger("QuavaRia");

  /**
   * Tracing is on when the "QuavaRia" logger logs at FINEST.
   */
  public static boolean isTraceEnabled() {
    return LOG.isLoggable(Level.FINEST);
  }

  /**
   * Logs the named inputs of an operation, or all of them when names is null.
   */
  public static void trace(OperationContext context, String[] names) {
    if (names == null)
      names = context.inputs.getNames();
    StringBuilder sb = new StringBuilder("Inputs:");
    for (String name : names)
      sb.append(' ').append(name).append('=').append(context.inputs.get(name));
    LOG.finest(sb.toString());
  }

  public static boolean isNullOrEmpty(String value) {
    return value == null || value.length() == 0;
  }

  public static boolean isEmpty(String value) {
    return isNullOrEmpty(value);
  }

  public static String defaultIfNull(String value, String defaultValue) {
    return value == null ? defaultValue : value;
  }

  /**
   * Reads true, yes, on and 1 as true, any other text as false, and null or "" as the default.
   */
  public static boolean toBoolean(String value, boolean defaultValue) {
    if (isNullOrEmpty(value))
      return defaultValue;
    String v = value.trim().toLowerCase();
    return v.equals("true") || v.equals("yes") || v.equals("on") || v.equals("1");
  }

  public static int parseInt(String value) {
    return Integer.parseInt(value.trim());
  }

  /**
   * The number in value, or the default when value is empty or no number.
   */
  public static int toInt(String value, int defaultValue) {
    try {
      return parseInt(value);
    }
    catch (RuntimeException ex) {
      return defaultValue;
    }
  }

  public static String intToString(int value) {
    return Integer.toString(value);
  }

  /**
   * Splits value at each occurrence of the separator, taken as plain text.
   */
  public static String[] split(String value, String separator) {
    List<String> parts = new ArrayList<String>();
    int start = 0;
    int at;
    while ((at = value.indexOf(separator, start)) >= 0) {
      parts.add(value.substring(start, at));
      start = at + separator.length();
    }
    parts.add(value.substring(start));
    return parts.toArray(new String[0]);
  }

  /**
   * Splits value at each separator character, trimming each part when trim is true.
   */
  public static String[] split(String value, boolean trim, char separator) {
    String[] parts = split(value, String.valueOf(separator));
    for (int i = 0; trim && i < parts.length; i++)
      parts[i] = parts[i].trim();
    return parts;
  }

  public static String combinePath(String directory, String name) {
    return new File(directory, name).getPath();
  }

  /**
   * The message of an exception, or its class name when it has none.
   */
  public static String getMessage(Exception ex) {
    return ex.getMessage() != null ? ex.getMessage() : ex.getClass().getName();
  }

  public static void writeTextFile(String text, String fileName) throws IOException {
    Files.write(new File(fileName).toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Creates file + ".lock" only if it does not exist yet, writing the owner into it when one is
   * given. Gives the lock file's path, or "" when another holder has it.
   */
  public static String acquireLock(String owner, String file) {
    File lock = new File(file + ".lock");
    try {
      lock.getAbsoluteFile().getParentFile().mkdirs();
      // createNewFile is atomic, so only one holder can create the file.
      if (!lock.createNewFile())
        return "";
      if (owner != null)
        writeTextFile(owner, lock.getPath());
      return lock.getPath();
    }
    catch (IOException ex) {
      return "";
    }
  }

  /**
   * The last modification time of a file in milliseconds, or 0 when it does not exist.
   */
  public static long getLastModified(String file) {
    return new File(file).lastModified();
  }

  public static boolean deleteFile(String file) {
    return !isNullOrEmpty(file) && new File(file).delete();
  }

  /**
   * Waits on the monitor for up to millis. When keepInterrupt is true, an interruption is kept
   * as the thread's interrupted state; otherwise it is cleared.
   */
  public static void waitFor(Object monitor, long millis, boolean keepInterrupt) {
    synchronized (monitor) {
      try {
        monitor.wait(millis);
      }
      catch (InterruptedException ex) {
        if (keepInterrupt)
          Thread.currentThread().interrupt();
      }
    }
  }
}
