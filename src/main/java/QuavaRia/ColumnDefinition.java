package QuavaRia;

/**
 * One column of a CREATE TABLE statement.
 */
public class ColumnDefinition
{
   public String name;
   public String dataType;
   public String size = "";
   public boolean nullable = true;
   public String autoIncrement;
   public String defaultValue = "";
   public boolean unique = false;
   public boolean primaryKey = false;
}
