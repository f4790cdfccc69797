package QuavaRia;

/**
 * Deletes the row of rowlink through its edit link and pushes its rowlink.
 */
public class SheetDeleteRowOperation extends GoogleOperation implements SheetOperation {

  @Override
  protected void run(OperationContext context) throws ServiceException {
    String rowlink = context.inputs.get("rowlink");
    XmlNavigator row = getFeed(rowlink);
    sendRequest("DELETE", null, buildAuthHeader(context, credentials), row.getValue("/entry/link[@rel='edit']", "href"), "3.0");
    context.setOutput("rowlink", rowlink);
    context.pushItem(row.getValue("/entry/title", null), null);
  }
}
