package QuavaRia;

import java.util.Hashtable;

/**
 * The clauses of the statement being run, as a SQL layer fills them: "_query" (Table, MaxResults,
 * Start, OrderBy), "_where" and "_update" (column values).
 */
public class LanguageService {
  private final Hashtable<String, DataItem> clauses = new Hashtable<String, DataItem>();

  /**
   * The clause's item, created empty on first use.
   */
  public DataItem getClause(String name) {
    return clauses.computeIfAbsent(name.toLowerCase(), k -> new DataItem());
  }
}
