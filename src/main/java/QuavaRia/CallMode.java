package QuavaRia;

/**
 * How a script is called: each value names the method whose rsb:script section runs.
 */
public enum CallMode {
  CALL_TABLE_DATA("GET"), CALL_TABLE_UPDATE("MERGE"), CALL_TABLE_INSERT("POST"), CALL_TABLE_DELETE("DELETE");

  public final String method;

  CallMode(String method) {
    this.method = method;
  }
}
