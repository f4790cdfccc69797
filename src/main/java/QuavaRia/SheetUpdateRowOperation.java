package QuavaRia;

import java.util.Map;

/**
 * Changes the row of rowlink: its values with the new: values put over them are sent to the row's
 * edit link, and the changed row is pushed.
 */
public class SheetUpdateRowOperation extends GoogleOperation implements SheetOperation {

  @Override
  protected void run(OperationContext context) throws ServiceException {
    XmlNavigator row = getFeed(context.inputs.get("rowlink"));
    Map<String, String> values = rowValues(row, "/entry");
    for (String name : context.inputs.findNames("new:*"))
      values.put(name.substring(4).toLowerCase(), context.inputs.get(name));
    String edit = row.getValue("/entry/link[@rel='edit']", "href");
    String changed = sendRequest("PUT", rowEntry(values), buildAuthHeader(context, credentials), edit, "3.0");
    pushRow(new XmlNavigator(context, changed), "/entry");
  }
}
