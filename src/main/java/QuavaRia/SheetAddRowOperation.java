package QuavaRia;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Adds a row with the new: values to the worksheet's list feed and pushes the added row.
 */
public class SheetAddRowOperation extends GoogleOperation implements SheetOperation {

  @Override
  protected void run(OperationContext context) throws ServiceException {
    String sheet = context.inputs.get("sheetname");
    String url = findSheetFeed(findFeedLink(sheet), sheet, "listfeed");
    Map<String, String> values = new LinkedHashMap<String, String>();
    for (String name : context.inputs.findNames("new:*"))
      values.put(name.substring(4).toLowerCase(), context.inputs.get(name));
    String added = sendRequest("POST", rowEntry(values), buildAuthHeader(context, credentials), url, "3.0");
    pushRow(new XmlNavigator(context, added), "/entry");
  }
}
