package QuavaRia;

/**
 * Base of the parsed SQL statements.
 */
public abstract class SqlStatement
{

   /**
   * Renders the statement as SQL text.
   * 
   * @param context
   *           The dialect that quotes the identifiers.
   * @return The SQL text.
   */
   public abstract String toSql( SqlDialect context );

   public String tableName;
   public Token tableToken;
}
