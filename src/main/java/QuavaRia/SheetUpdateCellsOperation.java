package QuavaRia;

/**
 * Sets cells of a worksheet through its cells feed: the i-th row, col and value inputs name one
 * cell and its value. Pushes one item per row with its row number and ggl: values.
 */
public class SheetUpdateCellsOperation extends GoogleOperation implements SheetOperation {

  @Override
  protected void run(OperationContext context) throws ServiceException {
    DataItem in = context.inputs;
    String sheet = in.get("sheetname");
    String url = findSheetFeed(findFeedLink(sheet), sheet, "cellsfeed");
    String lastRow = null;
    for (int i = 0; in.getAt("col", i) != null; i++) {
      String row = in.getAt("row", i);
      if (Utils.isEmpty(row))
        throw new ServiceException("No row was given for the cells to set. Set Id to the row number.");
      String col = in.getAt("col", i);
      String cell = url + "/R" + row + "C" + col;
      String entry = "<entry xmlns='http://www.w3.org/2005/Atom' xmlns:gs='" + SHEETS_NS + "'><id>" + escape(cell)
          + "</id><gs:cell row='" + row + "' col='" + col + "' inputValue='" + escape(in.getAt("value", i)) + "'/></entry>";
      XmlNavigator set = new XmlNavigator(context, sendRequest("PUT", entry, buildAuthHeader(context, credentials), cell, "3.0"));
      if (lastRow != null && !lastRow.equals(row))
        context.pushItem("Row:" + lastRow, null);
      lastRow = row;
      context.setOutput("row", row);
      context.setOutput("ggl:" + set.getValue("/entry/title", null).replaceAll("\\d", ""), in.getAt("value", i));
    }
    if (lastRow != null)
      context.pushItem("Row:" + lastRow, null);
  }
}
