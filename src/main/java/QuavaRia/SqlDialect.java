package QuavaRia;

/**
 * Quotes identifiers the way one kind of database expects.
 */
public class SqlDialect
{
   /**
    * Quotes identifiers with double quotes.
    */
   public static final SqlDialect DEFAULT = new SqlDialect( "\"", "\"" );


   public SqlDialect( String openQuote, String closeQuote )
   {
      this.openQuote = openQuote;
      this.closeQuote = closeQuote;
   }


   /**
   * Quotes a name, doubling each closing quote inside it.
   * 
   * @param name
   *           The identifier.
   * @return The quoted identifier.
   */
   public String quoteIdentifier( String name )
   {
      return openQuote + name.replace( closeQuote, closeQuote + closeQuote ) + closeQuote;
   }

   private final String openQuote;
   private final String closeQuote;
}
