/*
 * Parses an A1 range with a regex into upper-case columns and numeric rows; a single cell such as
 * B2 becomes B2:B2. The rows can be reset, and format rebuilds the range text.
 */
package QuavaRia;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A range of cells in A1 notation, such as A1:C3 or B2.
 */
public class CellRange {
  private static final Pattern RANGE = Pattern.compile("([A-Za-z]+)(\\d+)(?::([A-Za-z]+)(\\d+))?");

  private final String startColumn;
  private final String endColumn;
  private int startRow;
  private int endRow;

  public CellRange(String range) throws ServiceException {
    Matcher m = RANGE.matcher(range.trim());
    if (!m.matches())
      throw new ServiceException("Invalid range [" + range + "]. Give it in the form A1:C3.");
    startColumn = m.group(1).toUpperCase();
    // A row with too many digits for an int makes parseInt throw NumberFormatException, not
    // ServiceException.
    startRow = Integer.parseInt(m.group(2));
    endColumn = m.group(3) != null ? m.group(3).toUpperCase() : startColumn;
    endRow = m.group(4) != null ? Integer.parseInt(m.group(4)) : startRow;
  }

  public void setStartRow(int row) {
    startRow = row;
  }

  public void setEndRow(int row) {
    endRow = row;
  }

  public String format() {
    return startColumn + startRow + ":" + endColumn + endRow;
  }

  /**
   * The 0-based index of a column: A is 0, C is 2, AA is 26.
   */
  public static int columnIndex(String column) {
    int index = 0;
    // The letters are read as base-26 digits with A as 1: AB gives 1*26+2 = 28, minus 1 is 27.
    for (char c : column.toUpperCase().toCharArray())
      index = index * 26 + (c - 'A' + 1);
    return index - 1;
  }
}
