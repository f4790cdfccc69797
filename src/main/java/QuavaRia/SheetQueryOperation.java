package QuavaRia;

/**
 * Reads rows of a worksheet through its list feed: the row of rowid, or the rows that match query,
 * sorted by OrderBy and paged by Start and MaxResults.
 */
public class SheetQueryOperation extends GoogleOperation implements SheetOperation {

  @Override
  protected void run(OperationContext context) throws ServiceException {
    DataItem in = context.inputs;
    if (!Utils.isEmpty(in.get("rowid"))) {
      pushRow(getFeed(in.get("rowid")), "/entry");
      return;
    }
    String sheet = in.get("sheetname");
    StringBuilder url = new StringBuilder(findSheetFeed(findFeedLink(sheet), sheet, "listfeed")).append('?');
    if (!Utils.isEmpty(in.get("query")))
      url.append("&sq=").append(encode(in.get("query")));
    if (!Utils.isEmpty(in.get("OrderBy")))
      url.append("&orderby=").append(encode("column:" + in.get("OrderBy").toLowerCase()));
    if (!Utils.isEmpty(in.get("Start")))
      url.append("&start-index=").append(encode(in.get("Start")));
    if (!Utils.isEmpty(in.get("MaxResults")))
      url.append("&max-results=").append(encode(in.get("MaxResults")));
    XmlNavigator feed = getFeed(url.toString());
    for (int i = 1; feed.getValue("/feed/entry[" + i + "]", null) != null; i++)
      pushRow(feed, "/feed/entry[" + i + "]");
  }
}
