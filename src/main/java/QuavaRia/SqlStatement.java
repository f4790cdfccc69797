package QuavaRia;

/**
 * Base of the parsed SQL statements.
 */
public abstract class SqlStatement
{

   /**
   * Renders the statement as SQL text.
   * 
   * @param dialect
   *           The dialect that quotes the identifiers.
   * @return The SQL text.
   */
   public abstract String toSql( SqlDialect dialect );

   public String tableName;
   public Token tableToken;
}
