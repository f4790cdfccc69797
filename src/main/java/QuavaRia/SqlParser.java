package QuavaRia;

/**
 * Splits SQL text into tokens and reads a statement from them.
 */
public class SqlParser
{

   public SqlParser( String sql )
   {
      this.sql = sql;
   }


   /**
   * Reads the leading CREATE keyword and the statement that follows it.
   * 
   * @return The parsed statement.
   * @throws Exception
   */
   public SqlStatement parseStatement( ) throws Exception
   {
      Token token = next( );
      if ( !token.equals( "CREATE" ) )
      {
         throw error( Messages.format( "Syntax error near [{0}]", new Object[]
         {
               token.value
         } ) );
      }
      return new CreateTableStatement( this );
   }


   /**
   * Consumes the next token. Past the end, the end token comes again.
   * 
   * @return The token.
   * @throws Exception
   */
   public Token next( ) throws Exception
   {
      Token token = peek( );
      peeked = null;
      return token;
   }


   /**
   * Returns the next token without consuming it.
   * 
   * @return The token.
   * @throws Exception
   */
   public Token peek( ) throws Exception
   {
      if ( peeked == null )
      {
         peeked = read( );
      }
      return peeked;
   }


   /**
   * Consumes the next token, which must be the given keyword or punctuation.
   * 
   * @param text
   *           The expected keyword or punctuation.
   * @throws Exception
   */
   public void expect( String text ) throws Exception
   {
      Token token = next( );
      if ( !token.equals( text ) )
      {
         throw error( Messages.format( "Expected [{0}] but found [{1}].", new Object[]
         {
               text, token.value
         } ) );
      }
   }


   public void expectKeyword( String keyword ) throws Exception
   {
      expect( keyword );
   }


   /**
   * Creates the exception for a parse error; the caller throws it.
   * 
   * @param message
   *           The message of the exception.
   * @return The exception.
   */
   public ServiceException error( String message )
   {
      return Messages.createException( "SqlException", message, null );
   }


   private Token read( ) throws Exception
   {
      while ( pos < sql.length( ) && Character.isWhitespace( sql.charAt( pos ) ) )
      {
         pos++;
      }
      if ( pos >= sql.length( ) )
      {
         return Token.END;
      }
      char first = sql.charAt( pos );
      if ( first == '\'' || first == '"' )
      {
         return readQuoted( first );
      }
      // Words and numbers run on, a number also over a decimal point. Any other character, such
      // as ( ) , ;, is a token of its own.
      int start = pos++;
      if ( isWordChar( first ) )
      {
         while ( pos < sql.length( )
               && ( isWordChar( sql.charAt( pos ) ) || Character.isDigit( first )
                     && sql.charAt( pos ) == '.' ) )
         {
            pos++;
         }
      }
      return new Token( sql.substring( start, pos ), false, true );
   }


   /**
   * Reads a '...' string or a "..." identifier. A doubled quote inside stands for one.
   */
   private Token readQuoted( char quote ) throws Exception
   {
      StringBuilder value = new StringBuilder( );
      pos++;
      while ( pos < sql.length( ) )
      {
         char c = sql.charAt( pos++ );
         if ( c == quote )
         {
            if ( pos >= sql.length( ) || sql.charAt( pos ) != quote )
            {
               return new Token( value.toString( ), quote == '\'', false );
            }
            pos++;
         }
         value.append( c );
      }
      throw error( Messages
            .localize( "Expected closing quote but statement ended prematurely." ) );
   }


   private static boolean isWordChar( char c )
   {
      return Character.isLetterOrDigit( c ) || c == '_';
   }

   private final String sql;
   private int pos = 0;
   private Token peeked = null;
}
