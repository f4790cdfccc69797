package QuavaRia;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Describes the columns of the worksheet named by query:table (a "#range" part is left out): one
 * item per column with its columnName, the other:feedlink of its spreadsheet and, under the RowScan
 * type detection scheme, other:CalculatedDataType "currency" for a column of currency amounts.
 */
public class TableInfoOperation extends GoogleOperation implements SheetOperation {

  @Override
  protected void run(OperationContext context) throws ServiceException {
    String table = Utils.split(Utils.defaultIfNull(context.inputs.get("query:table"), ""), "#")[0];
    String feedlink = findFeedLink(table);
    XmlNavigator cells = getFeed(findSheetFeed(feedlink, table, "cellsfeed"));
    boolean header = Utils.toBoolean(context.inputs.get("Header"), true);

    // Column letters in sheet order to the column's name, and whether each value is an amount.
    Map<String, String> columns = new TreeMap<String, String>(Comparator.comparingInt(CellRange::columnIndex));
    Map<String, Boolean> currency = new HashMap<String, Boolean>();
    for (int i = 1; cells.getValue("/feed/entry[" + i + "]", null) != null; i++) {
      String title = cells.getValue("/feed/entry[" + i + "]/title", null);
      String value = Utils.defaultIfNull(cells.getValue("/feed/entry[" + i + "]/content", null), "");
      String column = title.replaceAll("\\d", "");
      if (header && title.substring(column.length()).equals("1")) {
        // The list feed names a column by its header, lower-cased, letters and digits only.
        columns.put(column, value.toLowerCase().replaceAll("[^\\p{L}\\p{N}]", ""));
        continue;
      }
      if (!header)
        columns.put(column, column);
      currency.merge(column, value.matches("-?\\p{Sc}\\s?-?[\\d,]*\\.?\\d+|-?[\\d,]*\\.?\\d+\\s?\\p{Sc}"), Boolean::logicalAnd);
    }

    boolean rowScan = "RowScan".equalsIgnoreCase(context.inputs.get("TypeDetectionScheme"));
    for (Map.Entry<String, String> column : columns.entrySet()) {
      context.setOutput("columnName", column.getValue());
      context.setOutput("other:feedlink", feedlink);
      if (rowScan && currency.getOrDefault(column.getKey(), false))
        context.setOutput("other:CalculatedDataType", "currency");
      context.pushItem(column.getValue(), null);
    }
  }
}
