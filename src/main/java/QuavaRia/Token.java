package QuavaRia;

/**
 * One token of SQL text: a word, number, string, identifier, punctuation or the end.
 */
public class Token
{
   /**
    * The token that ends every text.
    */
   public static final Token END = new Token( "", false, false );


   public Token( String value, boolean quoted, boolean plain )
   {
      this.value = value;
      this.quoted = quoted;
      this.plain = plain;
   }


   public boolean isEnd( )
   {
      return this == END;
   }


   /**
   * Tells whether this is the given keyword or punctuation, without regard to case. Quoted
   * strings and identifiers never are.
   * 
   * @param text
   *           The keyword or punctuation.
   * @return True on a match.
   */
   public boolean equals( String text )
   {
      return plain && value.equalsIgnoreCase( text );
   }

   public final String value;
   /**
    * True for a '...' string, whose quotes were removed.
    */
   public final boolean quoted;
   /**
    * True for an unquoted token, which may be a keyword or punctuation.
    */
   private final boolean plain;
}
