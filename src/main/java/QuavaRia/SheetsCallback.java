/*
 * Declares callback methods that receive cell rows and columns, worksheet names, row counts,
 * record and row fields, flags and raw cell bytes as arguments. Every method returns void and none
 * declares a checked exception, so an implementer can only take values in, never hand results back
 * through the call. The interface fixes no order of calls.
 */
package QuavaRia;

public interface SheetsCallback {

  public abstract void writeIntString(int cellRow, String cellCol);

  public abstract void writeStringIntString(String cellCol, int cellRow, String cellValue);

  public abstract void writeIntStringAlt(int cellRow, String cellCol);

  public abstract void writeInt(int numRows);

  public abstract void writeIntStringOther(int cellRow, String cellCol);

  public abstract void writeStringPair(String worksheetName, String nextWorksheetName);

  public abstract void writeStringPairAlt(String sourceWorksheet, String numRowsReceived);

  public abstract void writeRecord(int row, String name, String revision, String searchable, String formQueries,
      String displayName, String deviceID, String computerID, String webLink, String location);

  public abstract void writeFlags(String authorName, boolean[] authorEmail);
  public abstract void writeRowFields(String lastUpdated, String webLink, String name, String owner, String email, boolean shared);

  public abstract void writeIntAlt(int rows);

  public abstract void writeStringIntStringAlt(String sheetName, int maxRows, String maxCols);

  public abstract void writeBytes(int row, long column, int numberFormat, byte[] value);
}
