/*
 * Parses statements with SqlParser, renders the parsed statement through a SqlDialect and compares
 * the exact text, including the messages of rejected statements.
 */
package QuavaRia;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * Tests reading CREATE TABLE through SqlParser and rendering it.
 */
public class CreateTableTest
{

   private static String toSql( String sql, SqlDialect dialect ) throws Exception
   {
      return new SqlParser( sql ).parseStatement( ).toSql( dialect );
   }


   @Test
   public void parsesAndRendersCreateTable( ) throws Exception
   {
      // The column-level PRIMARY KEY on id and the table-level PRIMARY KEY(age) merge into one
      // trailing key, id first. The default dialect double-quotes every name and drops the spacing
      // of the input.
      assertEquals( "CREATE TABLE IF NOT EXISTS \"people\"(\"id\" INT NOT NULL,"
            + "\"name\" VARCHAR(40) DEFAULT 'x' UNIQUE,\"age\" INT,PRIMARY KEY(\"id\",\"age\"))",
            toSql( "CREATE TABLE IF NOT EXISTS people (id INT NOT NULL PRIMARY KEY, "
                  + "name VARCHAR(40) DEFAULT 'x' UNIQUE, age INT, PRIMARY KEY(age))",
                  SqlDialect.DEFAULT ) );
   }


   /**
    * The bracket dialect doubles a ] inside a name, so a]b becomes [a]]b]. Keywords come out upper
    * case while the type keeps its written case.
    */
   @Test
   public void quotedTokensAreNoKeywords( ) throws Exception
   {
      // "primary" names a column; a "..." default is no string; keywords ignore case.
      assertEquals( "CREATE TABLE [a]]b]([primary] int DEFAULT n)",
            toSql( "create table \"a]b\" (\"primary\" int default \"n\")",
                  new SqlDialect( "[", "]" ) ) );
      // A doubled single quote inside a literal reads as one quote, and a quoted token does not
      // equal its own text given as a plain string.
      SqlParser parser = new SqlParser( "'it''s'" );
      Token string = parser.next( );
      assertEquals( "it's", string.value );
      assertTrue( string.quoted );
      assertFalse( string.equals( "it's" ) );
   }


   @Test
   public void rejectsBadStatements( )
   {
      String[][] cases =
      {
            { "SELECT * FROM t", "Syntax error near [SELECT]" },
            { "CREATE TABLE t a INT)", "Expected [(] but found [a]." },
            { "CREATE TABLE t (a INT, CONSTRAINT c PRIMARY KEY(a))",
                  "Constraint is not supported yet. Only the primary key can be used." },
            { "CREATE TABLE t (a INT, PRIMARY KEY(b))", "No column definition [b]." },
            { "CREATE TABLE t (a INT);", "Syntax error near [;]" },
            { "CREATE TABLE t (a INT NOTNULL)", "Syntax error near [NOTNULL]" },
            { "CREATE TABLE t (", "Expecting column name but statement ended prematurely." },
            { "CREATE TABLE t (a INT DEFAULT 'x)",
                  "Expected closing quote but statement ended prematurely." }
      };
      for ( String[] c : cases )
      {
         // Each statement is passed as the assertion message so a failure names its case, and the
         // message must match whole.
         Exception e = assertThrows( ServiceException.class, ( ) -> toSql( c[0],
               SqlDialect.DEFAULT ), c[0] );
         assertEquals( c[1], e.getMessage( ), c[0] );
      }
   }
}
