package QuavaRia;

/**
 * Reads cells of a worksheet through its cells feed, in range, or from minrow to maxrow, or all:
 * one item per row, titled "Row:" and its number, with a ggl: value per column letter.
 */
public class SheetGetRangeOperation extends GoogleOperation implements SheetOperation {

  @Override
  protected void run(OperationContext context) throws ServiceException {
    DataItem in = context.inputs;
    String sheet = in.get("sheetname");
    StringBuilder url = new StringBuilder(findSheetFeed(findFeedLink(sheet), sheet, "cellsfeed")).append('?');
    if (!Utils.isEmpty(in.get("range")))
      url.append("&range=").append(encode(in.get("range")));
    if (!Utils.isEmpty(in.get("minrow")))
      url.append("&min-row=").append(encode(in.get("minrow")));
    if (!Utils.isEmpty(in.get("maxrow")))
      url.append("&max-row=").append(encode(in.get("maxrow")));
    XmlNavigator feed = getFeed(url.toString());
    String row = null;
    for (int i = 1; feed.getValue("/feed/entry[" + i + "]", null) != null; i++) {
      String title = feed.getValue("/feed/entry[" + i + "]/title", null);
      String column = title.replaceAll("\\d", "");
      String cellRow = title.substring(column.length());
      if (row != null && !row.equals(cellRow))
        context.pushItem("Row:" + row, null);
      row = cellRow;
      context.setOutput("ggl:" + column, feed.getValue("/feed/entry[" + i + "]/content", null));
    }
    if (row != null)
      context.pushItem("Row:" + row, null);
  }
}
