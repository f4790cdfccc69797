/*
 * Lists spreadsheets by fetching the private full feed under baseUrl with an authorization header,
 * then walking the root children of the XML response. Each child named "entry" has its title,
 * links, id, author, content source and update time read through positional paths, and they are
 * set as outputs before an item is pushed, one item per entry. getDescription returns the matching
 * info block describing the inputs and outputs.
 */
package QuavaRia;

public class SpreadsheetListOperation extends GoogleOperation implements SheetOperation {

  /**
   * Static and not final, so assigning it changes the name for every instance.
   */
  public static String operationName = "sheetlistspreadsheets";

  @Override
  protected void run(OperationContext context) throws ServiceException {
    fetchSpreadsheets(context);
  }

  public void fetchSpreadsheets(OperationContext context) throws ServiceException {
    if (Utils.isTraceEnabled())
      Utils.trace(context, null);

    this.context = context;
    String authHeader = buildAuthHeader(context, credentials);
    String feedUrl = baseUrl + "spreadsheets/private/full";

    String responseText = sendRequest(httpMethod, null, authHeader, feedUrl, "3.0");
    XmlNavigator responseDoc = new XmlNavigator(context, responseText);
    String rowPath = "/feed/entry";
    int count = 0;

    // childIndex starts at 1 while getChildName is zero-based, hence childIndex - 1; count is kept
    // apart because only entry children are numbered, so for children [title, entry, entry] the
    // second child maps to /feed/entry[1].
    for (int childIndex = 1; childIndex <= responseDoc.getChildCount();
          childIndex++) {
      String name = responseDoc.getChildName(childIndex - 1);

      if (name.toLowerCase().equals("entry")) {
        count++;
        String title = responseDoc.getValue(rowPath +
                                         "[" + count + "]/title", null);
        String weblink = responseDoc.getValue(rowPath +
                                           "[" + count + "]/link[@rel='alternate']",
                                           "href");
        String sourceID = responseDoc.getValue(rowPath +
                                          "[" + count + "]/id", null);


        // The alternate link's href serves as rss:link, rss:guid and weblink alike.
        context.setOutput("rss:link", weblink);
        context.setOutput("rss:guid", weblink);

        context.setOutput("weblink", weblink);
        context.setOutput("author_name",
        responseDoc.getValue(rowPath + "[" + count + "]/author/name", null));
        context.setOutput("author_email",
        responseDoc.getValue(rowPath + "[" + count + "]/author/email", null));
        context.setOutput("id", sourceID);
        context.setOutput("feedlink",
                  responseDoc.getValue(rowPath + "[" + count +
                                "]/content", "src"));
        context.setOutput("name", title);
        context.setOutput("updated",
        responseDoc.getValue(rowPath + "[" + count + "]/updated", null));
        context.pushItem("Google spreadsheet " + title, null);
      }
      // The navigator's path is reset after every child, whether or not it was an entry.
      responseDoc.setPath("//");
    }
  }

  public String getDescription() {
    // Combines the shared input and output fragments from the base class with seven output
    // descriptors for this operation.
    StringBuffer desc = new StringBuffer();
    desc.append("<rsb:info desc='List the spreadsheets in a Google Spreadsheets account.'>");
    desc.append(userInputInfo);
    desc.append(passwordInputInfo);
    desc.append(authTokenInputInfo);
    desc.append(oauthInputInfo);
    desc.append(linkOutputInfo);
    desc.append(guidOutputInfo);
    desc.append("<output name=author_email  desc='The email of the author of this spreadsheet.'/>");
    desc.append("<output name=author_name   desc='The name of the author of this spreadsheet.'/>");
    desc.append("<output name=id            desc='The assigned ID of the spreadsheet.'/>");
    desc.append("<output name=feedlink      desc='The feed link to work for worksheets of the spreadsheet.'/>");
    desc.append("<output name=name          desc='The name of this spreadsheet.'/>");
    desc.append("<output name=updated       desc='The last updated date and time of this spreadsheet.'/>");
    desc.append("<output name=weblink       desc='Link to the spreadsheet.'/>");
    desc.append("</rsb:info>");

    return desc.toString();
  }
}
