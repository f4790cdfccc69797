package QuavaRia;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Named values of a request, an input set or an output row. Names are matched without regard to
 * case and keep the order in which they were first set; a name may hold several values.
 */
public class DataItem implements ResultRow {
  private final Map<String, String> names = new LinkedHashMap<String, String>();
  private final Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();

  /**
   * The first value of the name, or null.
   */
  public String get(String name) {
    return getAt(name, 0);
  }

  public String getString(String name) {
    return get(name);
  }

  /**
   * The value at index of the name, or null.
   */
  public String getAt(String name, int index) {
    List<String> list = values.get(name.toLowerCase());
    return list != null && index < list.size() ? list.get(index) : null;
  }

  /**
   * Replaces the values of the name with value; a name ending in '#' appends value to the values
   * of the name without it, so "row#" adds another row value.
   */
  public void set(String name, String value) {
    boolean append = name.endsWith("#");
    if (append)
      name = name.substring(0, name.length() - 1);
    String key = name.toLowerCase();
    names.putIfAbsent(key, name);
    List<String> list = values.computeIfAbsent(key, k -> new ArrayList<String>());
    if (!append)
      list.clear();
    list.add(value);
  }

  /**
   * Sets every value of the other item here, replacing the values of the names that both have.
   */
  public void setAll(DataItem other) {
    for (Map.Entry<String, List<String>> entry : other.values.entrySet()) {
      names.putIfAbsent(entry.getKey(), other.names.get(entry.getKey()));
      values.put(entry.getKey(), new ArrayList<String>(entry.getValue()));
    }
  }

  public String[] getNames() {
    return names.values().toArray(new String[0]);
  }

  /**
   * The names that match the pattern: a name, or a prefix followed by '*'.
   */
  public String[] findNames(String pattern) {
    String p = pattern.toLowerCase();
    boolean prefix = p.endsWith("*");
    if (prefix)
      p = p.substring(0, p.length() - 1);
    List<String> found = new ArrayList<String>();
    for (Map.Entry<String, String> name : names.entrySet()) {
      if (prefix ? name.getKey().startsWith(p) : name.getKey().equals(p))
        found.add(name.getValue());
    }
    return found.toArray(new String[0]);
  }
}
