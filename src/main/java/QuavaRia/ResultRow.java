package QuavaRia;

/**
 * One row that a script pushed, read by name without regard to case.
 */
public interface ResultRow {
  String getString(String name);
}
