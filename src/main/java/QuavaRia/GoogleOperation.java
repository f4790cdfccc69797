package QuavaRia;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The base of the operations that talk to Google's spreadsheet feeds: the request, its
 * authorization, and the lookups of spreadsheets and worksheets that the sheet operations share.
 * The feeds are Google's unless the FeedsURL setting points elsewhere.
 */
public abstract class GoogleOperation implements SheetOperation {
  public static final String FEEDS_URL = "https://spreadsheets.google.com/feeds/";
  static final String SHEETS_NS = "http://schemas.google.com/spreadsheets/2006";
  private static final HttpClient CLIENT = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

  protected static final String userInputInfo = "<input name=user          desc='The Google account user name.'/>";
  protected static final String passwordInputInfo = "<input name=password      desc='The Google account password.'/>";
  protected static final String authTokenInputInfo = "<input name=authtoken     desc='An authentication token from Google, used instead of user and password.'/>";
  protected static final String oauthInputInfo = "<input name=oauthaccesstoken desc='The OAuth access token, used instead of user and password.'/>";
  protected static final String linkOutputInfo = "<output name=rss:link      desc='The link to the item.'/>";
  protected static final String guidOutputInfo = "<output name=rss:guid      desc='The unique identifier of the item.'/>";

  protected OperationContext context;
  /** The ClientLogin token of the AuthToken setting, sent when no OAuth access token is set. */
  protected String credentials;
  protected String baseUrl = FEEDS_URL;
  protected String httpMethod = "GET";

  /**
   * Takes the context's feeds URL and credentials, then runs the operation.
   */
  public void execute(OperationContext context) throws ServiceException {
    this.context = context;
    baseUrl = Utils.defaultIfNull(context.inputs.get("FeedsURL"), FEEDS_URL);
    credentials = context.inputs.get("AuthToken");
    run(context);
  }

  protected abstract void run(OperationContext context) throws ServiceException;

  /**
   * Bearer with the OAuth access token; else GoogleLogin with the credentials; else null.
   */
  protected String buildAuthHeader(OperationContext context, String credentials) {
    String token = context.inputs.get(OAuthManager.OAUTH_ACCESS_TOKEN);
    if (!Utils.isEmpty(token))
      return "Bearer " + token;
    return Utils.isEmpty(credentials) ? null : "GoogleLogin auth=" + credentials;
  }

  /**
   * Sends the request and gives the response text. A body that is no XML is sent as a form. An
   * error status becomes a ServiceException with the server's message.
   */
  protected String sendRequest(String method, String body, String authHeader, String url, String gdataVersion) throws ServiceException {
    try {
      HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url))
          .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
      int timeout = Utils.toInt(context.inputs.get("Timeout"), 60);
      if (timeout > 0)
        request.timeout(Duration.ofSeconds(timeout));
      if (body != null)
        request.header("Content-Type", body.startsWith("<") ? "application/atom+xml" : "application/x-www-form-urlencoded");
      if (authHeader != null)
        request.header("Authorization", authHeader);
      if (gdataVersion != null)
        request.header("GData-Version", gdataVersion);
      HttpResponse<String> response = CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
      if (response.statusCode() >= 400)
        throw new ServiceException("The server answered " + response.statusCode() + ": " + response.body());
      return response.body();
    }
    catch (IOException | InterruptedException ex) {
      throw new ServiceException("The request to " + url + " failed: " + Utils.getMessage(ex));
    }
  }

  /**
   * Reads the document at url.
   */
  protected XmlNavigator getFeed(String url) throws ServiceException {
    return new XmlNavigator(context, sendRequest("GET", null, buildAuthHeader(context, credentials), url, "3.0"));
  }

  /**
   * The worksheets feed of the spreadsheet: the feedlink or Spreadsheet input when it is a link,
   * else the spreadsheet of that name or key, else, with neither, the spreadsheet that holds the
   * worksheet.
   */
  protected String findFeedLink(String sheet) throws ServiceException {
    String spreadsheet = Utils.defaultIfNull(context.inputs.get("feedlink"), "");
    if (spreadsheet.isEmpty())
      spreadsheet = Utils.defaultIfNull(context.inputs.get("Spreadsheet"), "");
    if (spreadsheet.startsWith("http"))
      return spreadsheet;
    XmlNavigator list = getFeed(baseUrl + "spreadsheets/private/full");
    for (int i = 1; list.getValue("/feed/entry[" + i + "]", null) != null; i++) {
      String entry = "/feed/entry[" + i + "]";
      String feedlink = list.getValue(entry + "/content", "src");
      if (spreadsheet.isEmpty() ? hasSheet(feedlink, sheet)
          : spreadsheet.equals(list.getValue(entry + "/title", null)) || list.getValue(entry + "/id", null).endsWith("/" + spreadsheet))
        return feedlink;
    }
    throw new ServiceException(spreadsheet.isEmpty() ? "No spreadsheet holds the worksheet [" + sheet + "]."
        : "No spreadsheet named [" + spreadsheet + "].");
  }

  private boolean hasSheet(String feedlink, String sheet) throws ServiceException {
    return getFeed(feedlink).getValue("/feed/entry[title='" + sheet + "']", null) != null;
  }

  /**
   * The listfeed or cellsfeed link of the named worksheet in a worksheets feed.
   */
  protected String findSheetFeed(String feedlink, String sheet, String kind) throws ServiceException {
    String link = getFeed(feedlink).getValue("/feed/entry[title='" + sheet + "']/link[@rel='" + SHEETS_NS + "#" + kind + "']", "href");
    if (link == null)
      throw new ServiceException("No worksheet named [" + sheet + "].");
    return link;
  }

  /**
   * Pushes a list row: its rowlink (the entry's id) and its gsx: values.
   */
  protected void pushRow(XmlNavigator doc, String entry) throws ServiceException {
    context.setOutput("rowlink", doc.getValue(entry + "/id", null));
    for (Map.Entry<String, String> value : rowValues(doc, entry).entrySet())
      context.setOutput("gsx:" + value.getKey(), value.getValue());
    context.pushItem(doc.getValue(entry + "/title", null), null);
  }

  /**
   * The gsx: values of a list row entry, in entry order, by their names without the prefix.
   */
  protected static Map<String, String> rowValues(XmlNavigator doc, String entry) throws ServiceException {
    Map<String, String> values = new LinkedHashMap<String, String>();
    doc.setPath(entry);
    for (int i = 0; i < doc.getChildCount(); i++) {
      if (doc.getChildName(i).startsWith("gsx:"))
        values.put(doc.getChildName(i).substring(4), doc.getValue("*[" + (i + 1) + "]", null));
    }
    doc.setPath("/");
    return values;
  }

  /**
   * A list row entry with the given column values.
   */
  protected static String rowEntry(Map<String, String> values) {
    StringBuilder sb = new StringBuilder("<entry xmlns='http://www.w3.org/2005/Atom' xmlns:gsx='" + SHEETS_NS + "/extended'>");
    for (Map.Entry<String, String> value : values.entrySet())
      sb.append("<gsx:").append(value.getKey()).append('>').append(escape(value.getValue())).append("</gsx:").append(value.getKey()).append('>');
    return sb.append("</entry>").toString();
  }

  protected static String escape(String text) {
    return Utils.defaultIfNull(text, "").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
  }

  protected static String encode(String text) {
    return URLEncoder.encode(Utils.defaultIfNull(text, ""), StandardCharsets.UTF_8);
  }
}
