/*
 * Parses a CREATE TABLE statement from a SqlParser token stream into a table name, an IF NOT
 * EXISTS flag and a list of column definitions, and renders it back to SQL for a given dialect.
 * The parsing constructor reads TABLE, then the name, then the parenthesised body. The body loop
 * peeks at each element and hands it to the column reader or the table-level primary key reader.
 * Each reader returns the next token without consuming it, so the loop can decide between ',' and
 * ')'. Primary key membership is kept per column, whether it came inline or from a PRIMARY KEY
 * list, and toSql always emits it as one table-level clause.
 */
package QuavaRia;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a parsed CREATE statement.
 * <p>
 * <pre>
 * 
 * CREATE TABLE
 *   [ IF NOT EXISTS ]
 *   tableName
 *   ( 
 *       column_definition
 *       | PRIMARY KEY ( column, ... ) 
 *     [, ...] 
 *   )
 *   
 * column_definition:
 *   column_name data_type [ ( size ) ]
 *   [ NOT NULL ]
 *   [ PRIMARY KEY ]
 *   [ AUTOINCREMENT ]
 *   [ DEFAULT value ]
 *   [ UNIQUE ]
 *   
 * CONSTRAINT definitions are not supported.
 * 
 * </pre>
 * 
 */

public class CreateTableStatement extends SqlStatement
{

   /**
   * Instantiates an empty CREATE statement.
   */
   public CreateTableStatement( )
   {
   }


   /**
   * Parses a CREATE statement whose leading CREATE keyword was already read.
   * 
   * @param cp
   *           The parser holding the source code.
   * @throws Exception
   */
   public CreateTableStatement( SqlParser cp ) throws Exception
   {
      // The caller has already consumed CREATE, so TABLE must come next. The name must be read
      // before the columns because parseColumns starts by expecting '('.
      cp.expectKeyword( "TABLE" );
      parseTableName( cp );
      parseColumns( cp );
   }


   /**
    * Columns are joined with bare commas, and each column's modifiers are written in a fixed order
    * (size, NOT NULL, AUTOINCREMENT, DEFAULT, UNIQUE) whatever their source order. For example, id
    * INT PRIMARY KEY, name VARCHAR(20) NOT NULL renders as CREATE TABLE t(id INT,name VARCHAR(20)
    * NOT NULL,PRIMARY KEY(id)), with identifiers quoted as the dialect chooses.
    */
   @Override
   public String toSql( SqlDialect dialect )
   {
      StringBuilder source = new StringBuilder( );
      source.append( "CREATE TABLE " );
      if ( ifNotExists )
      {
         source.append( "IF NOT EXISTS " );
      }
      source.append( dialect.quoteIdentifier( tableName ) ).append( "(" );

      // These are collected during the column pass, so the PRIMARY KEY clause lists columns in
      // definition order rather than in the order a PRIMARY KEY list named them.
      List < ColumnDefinition > primaryKeyColumns = new ArrayList < ColumnDefinition >( );
      for ( int i = 0; i < columns.size( ); i++ )
      {
         ColumnDefinition column = columns.get( i );
         if ( i > 0 )
         {
            source.append( "," );
         }

         source.append( dialect.quoteIdentifier( column.name ) ).append( " " );
         source.append( column.dataType );
         // An empty size means no size was given, so no parentheses are written.
         if ( column.size.length( ) > 0 )
         {
            source.append( "(" ).append( column.size ).append( ")" );
         }
         if ( !column.nullable )
         {
            source.append( " NOT NULL" );
         }
         if ( !Utils.isNullOrEmpty( column.autoIncrement ) )
         {
            source.append( " " + column.autoIncrement );
         }
         if ( column.defaultValue.length( ) > 0 )
         {
            source.append( " DEFAULT " ).append( column.defaultValue );
         }
         if ( column.unique )
         {
            source.append( " UNIQUE" );
         }
         if ( column.primaryKey )
         {
            primaryKeyColumns.add( column );
         }
      }
      // With no primary key column, both the clause and its leading comma are left out.
      if ( primaryKeyColumns.size( ) > 0 )
      {
         source.append( "," );
         source.append( "PRIMARY KEY(" );
         for ( int i = 0; i < primaryKeyColumns.size( ); i++ )
         {
            ColumnDefinition column = primaryKeyColumns.get( i );
            if ( i > 0 )
            {
               source.append( "," );
            }
            source.append( dialect.quoteIdentifier( column.name ) );
         }
         source.append( ")" );
      }
      source.append( ")" );

      return source.toString( );
   }


   /**
   * Extracts the main table's name from the parser.
   * 
   * @param cp
   *           The parser holding the source code.
   * @throws Exception
   */
   private void parseTableName( SqlParser cp ) throws Exception
   {
      Token token = cp.next( );
      // The optional IF NOT EXISTS prefix sets the flag, and the token after it is taken as the
      // name.
      if ( token.equals( "IF" ) )
      {
         cp.expectKeyword( "NOT" );
         cp.expectKeyword( "EXISTS" );
         ifNotExists = true;
         token = cp.next( );
      }
      // This catches both CREATE TABLE and CREATE TABLE IF NOT EXISTS with nothing after them.
      if ( token.isEnd( ) )
      {
         throw cp.error( Messages
               .localize( "Expected table name but statement ended prematurely." ) );
      }
      tableToken = token;
      tableName = token.value;
   }


   /**
   * Extracts the columns that should get created.
   * 
   * @param cp
   *           The parser holding the source code.
   * @throws Exception
   */
   private void parseColumns( SqlParser cp ) throws Exception
   {
      cp.expect( "(" );

      Token token = null;
      while ( true )
      {
         // The token is peeked, not consumed, so the element reader sees the first token itself.
         token = cp.peek( );
         if ( token.equals( "PRIMARY" ) )
         {
            // A table-level PRIMARY KEY list can only name columns defined before it, because
            // parsePrimaryKey searches only the columns already parsed.
            token = parsePrimaryKey( cp );
         } else if ( token.equals( "CONSTRAINT" ) )
         {
            throw cp
                  .error( Messages
                        .localize( "Constraint is not supported yet. Only the primary key can be used." ) );
         } else
         {
            token = parseColumn( cp );
         }

         // Both readers return the following token unconsumed. A ',' is consumed below to start
         // the next element, and a ')' ends the body.
         if ( token.equals( ")" ) )
         {
            break;
         } else if ( !token.equals( "," ) )
         {
            throw cp.error( Messages.format( "Syntax error near [{0}]", new Object[]
            {
                  token.value
            } ) );
         }
         cp.next( );
      }

      // This consumes the closing ')'. No further token may follow it.
      cp.next( );
      Token trailing = cp.next( );
      if ( !trailing.isEnd( ) )
      {
         throw cp.error( Messages.format( "Syntax error near [{0}]", new Object[]
         {
               trailing.value
         } ) );
      }

      // A body that produced no column definition is rejected.
      if ( columns.size( ) <= 0 )
      {
         throw cp.error( Messages
               .localize( "Expected column definition but statement ended prematurely." ) );
      }
   }


   /**
   * Reads a table level PRIMARY KEY ( column, ... ) clause and marks the named
   * columns as primary key columns.
   * 
   * @param cp
   *           The parser holding the source code.
   * @return The token following the clause.
   * @throws Exception
   */
   private Token parsePrimaryKey( SqlParser cp ) throws Exception
   {
      // This consumes PRIMARY, which parseColumns only peeked.
      cp.next( );
      cp.expect( "KEY" );
      cp.expect( "(" );

      Token token = null;
      while ( true )
      {
         token = cp.next( );
         if ( token.isEnd( ) )
         {
            throw cp.error( Messages
                  .localize( "Expected primary key but statement ended prematurely." ) );
         }
         boolean found = false;
         for ( ColumnDefinition column : columns )
         {
            // Names match case-insensitively and the first match is marked. Naming a column twice
            // just marks it again.
            if ( column.name.toLowerCase( ).equals( token.value.toLowerCase( ) ) )
            {
               column.primaryKey = true;
               found = true;
               break;
            }
         }
         if ( !found )
         {
            throw cp.error( Messages.format( "No column definition [{0}].", new Object[]
            {
                  token.value
            } ) );
         }

         token = cp.peek( );
         if ( token.equals( "," ) )
         {
            cp.next( );
            continue;
         } else if ( token.equals( ")" ) )
         {
            // After the ')', the following token is only peeked, so parseColumns sees ',' or ')'
            // just as it does after a column.
            cp.next( ); // Consume ")"!
            return cp.peek( );
         } else
         {
            throw cp.error( Messages.format( "Syntax error near [{0}]", new Object[]
            {
                  token.value
            } ) );
         }
      }
   }


   /**
   * Reads a single column definition.
   * 
   * @param cp
   *           The parser holding the source code.
   * @return The token following the column definition.
   * @throws Exception
   */
   private Token parseColumn( SqlParser cp ) throws Exception
   {
      ColumnDefinition column = new ColumnDefinition( );
      // Name and type are both read before either is checked, so an early end is reported for the
      // name first.
      Token token = cp.next( );
      Token type = cp.next( );
      if ( token.isEnd( ) )
      {
         throw cp.error( Messages
               .localize( "Expecting column name but statement ended prematurely." ) );
      }
      if ( type.isEnd( ) )
      {
         throw cp.error( Messages
               .localize( "Expected data type but statement ended prematurely." ) );
      }
      column.name = token.value;
      column.dataType = type.value;

      // The size is a single token, so VARCHAR(20) stores "20". A second value, as in (10,2),
      // leaves a comma where the expected ')' should be.
      if ( cp.peek( ).equals( "(" ) )
      {
         cp.next( );
         Token columnSize = cp.next( );
         if ( columnSize.isEnd( ) )
         {
            throw cp.error( Messages
                  .localize( "Expecting column size but statement ended prematurely." ) );
         }
         column.size = columnSize.value;
         cp.expect( ")" );
      }

      // Modifiers may appear in any order and may repeat, and a repeated DEFAULT keeps the last
      // value. Any other token ends the column and is left unconsumed.
      insideColumn : do
      {
         token = cp.peek( );
         if ( token.equals( "NOT" ) )
         {
            cp.next( );
            cp.expect( "NULL" );
            column.nullable = false;
            continue insideColumn;
         } else if ( token.equals( "PRIMARY" ) )
         {
            cp.next( );
            cp.expect( "KEY" );
            column.primaryKey = true;
            continue insideColumn;
         } else if ( token.equals( "AUTOINCREMENT" ) )
         {
            cp.next( );
            column.autoIncrement = "AUTOINCREMENT";
            continue insideColumn;
         } else if ( token.equals( "DEFAULT" ) )
         {
            cp.next( );
            Token defaultExpr = cp.next( );
            // A quoted token's value is wrapped in single quotes again, while an unquoted value
            // such as 0 is kept as written.
            if ( defaultExpr.quoted )
            {
               column.defaultValue = "'" + defaultExpr.value + "'";
            } else
            {
               column.defaultValue = defaultExpr.value;
            }
         } else if ( token.equals( "UNIQUE" ) )
         {
            cp.next( );
            column.unique = true;
            continue insideColumn;
         } else
         {
            break insideColumn;
         }
      } while ( true );
      columns.add( column );
      // The unconsumed token, for example ',' after id INT NOT NULL, goes back to parseColumns for
      // its separator check.
      return token;
   }

   /**
    * Columns are kept in source order, and toSql writes them and parsePrimaryKey searches them in
    * that order.
    */
   public List < ColumnDefinition > columns = new ArrayList < ColumnDefinition >( );
   public boolean ifNotExists = false;
}
