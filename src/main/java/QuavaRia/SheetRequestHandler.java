/*
 * Turns a generic Get, Post, Merge or Delete request into one sheet operation, chosen by the
 * action and by whether the first row is treated as a header. prepareRequest rewrites request
 * fields such as id, range, rowlink and new:* and sets operationName and operation;
 * processResponse then reads operationName, useHeader and the saved request. prepareRequest must
 * therefore run before processResponse. Column metadata is fetched through TableInfoOperation and
 * cached in updateValues and currencyColumns on first use, and later requests on the same handler
 * reuse it.
 */
package QuavaRia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class SheetRequestHandler extends RequestHandler {
  /**
   * Upper-cased column name to its value in the _update clause, leaving out "id"; filled once by
   * loadUpdateValues and never refreshed.
   */
  Hashtable<String, String> updateValues;
  /**
   * Lower-cased names of columns whose CalculatedDataType is currency; null until the first
   * processResponse call fills it.
   */
  ArrayList<String> currencyColumns;
  boolean useHeader = true;
  /**
   * Kept so processResponse can reuse Table, connectionobject and TypeDetectionScheme from the
   * request that was prepared.
   */
  DataItem request;

  @Override
  protected void prepareRequest(DataItem request) throws ServiceException {
    this.request = request;
    useHeader = Utils.toBoolean(request.get("header"), true);

    // With no Spreadsheet given, the table info for the _query clause's Table is fetched and only
    // the first result's feedlink is used, stored as both Spreadsheet and feedlink.
    if (Utils.isEmpty(request.get("Spreadsheet"))) {
      LanguageService languageService = (LanguageService) engine.getService("language.service");
      DataItem getParams = engine.createItem();
      getParams.set("query:table", Utils.defaultIfNull(languageService.getClause("_query").get("Table"), ""));
      getParams.set("connectionobject", Utils.defaultIfNull(request.get("connectionobject"), ""));
      DataItem ss = engine.execute(new TableInfoOperation(), getParams)[0];

      if (Utils.isEmpty(ss.get("other:feedlink")))
        throw ErrorFactory.create("Google Exception",
                    "The feedlink for the spreadsheet was null or empty. Specify the spreadsheet you wish to access in the Spreadsheet connection property.",
                    new Object[0]);

      String ssUrl = ss.get("other:feedlink");
      request.set("Spreadsheet", ssUrl);
      request.set("feedlink", ssUrl);
    }

    if (!Utils.isEmpty(request.get("Table"))) {
      // A Table of "Sheet1#A1:C5" gives sheetname "Sheet1" and range "A1:C5"; any pieces after a
      // second "#" are ignored, and a range is only accepted when useHeader is false.
      String[] tableSplit = Utils.split(request.get("Table"), "#");
      request.set("sheetname", tableSplit[0]);
      if (tableSplit.length >= 2) {
        if (useHeader)
          throw ErrorFactory.create("Google Exceptions",
                      "Ranges cannot use headers. When specifying a range, set the Header property to false.",
                      new Object[0]);
        request.set("range", tableSplit[1]);
      }
    }

    if (action.equals("Get")) {
      if (useHeader) {
        // In header mode a given id is moved to rowid and id is cleared; otherwise the
        // where-clause criteria, paging and ordering are applied.
        if (!Utils.isEmpty(request.get("id"))) {
          request.set("rowid", request.get("id"));
          request.set("id", "");
        }
        else {
          CriteriaHelper.applyCriteria(engine, request, new String[] {
                "GSheetCriteria", "MaxResults", "Start", "OrderBy"});
        }

        if (Utils.toBoolean(request.get("ShowFormula"), false))
          throw ErrorFactory.create("Google Exception",
                      "Invalid pseudo column: The ShowFormula pseudo column cannot be used when Header is set to True.",
                      new Object[0]);

        if (!Utils.isEmpty(request.get("GSheetCriteria"))) {
          request.set("query", request.get("GSheetCriteria"));
        }

        operationName = "googleSheetQuery";
        operation = new SheetQueryOperation();
      }
      else {
        // The range is written back in CellRange's formatted form, narrowed to the id's row when
        // an id is given.
        if (!Utils.isEmpty(request.get("range"))) {
          // The id narrows the range to a single row: an id of "7" sets both the start and end row
          // to 7 before the range is rewritten.
          CellRange cellRef = new CellRange(request.get("range"));
          if (!Utils.isEmpty(request.get("id"))) {
            String rowID = request.get("id");
            cellRef.setStartRow(Utils.parseInt(rowID));
            cellRef.setEndRow(Utils.parseInt(rowID));
            request.set("id", "");
          }
          request.set("range", cellRef.format());
        }
        else if (!Utils.isEmpty(request.get("id"))) {
          // Without a range, an id of "7" becomes minrow 7 and maxrow 7.
          String rowID = request.get("id");
          request.set("minrow", rowID);
          request.set("maxrow", rowID);
          request.set("id", "");
        }
        else {
          CriteriaHelper.applyCriteria(engine, request, new String[] {
                "GSheetCriteria", "MaxResults", "Start"});
          if (!Utils.isEmpty(request.get("Start"))) {
            request.set("minrow", request.get("Start"));
          }
          if (!Utils.isEmpty(request.get("MaxResults"))) {
            // With Start 10 and MaxResults 20 the last row is 20 + 10 - 1 = 29; toInt is passed
            // 100 and 0 as the fallbacks for MaxResults and Start.
            if (!Utils.isEmpty(request.get("Start")))
              request.set("maxrow",
                        Utils.intToString(Utils.toInt(request.get("MaxResults"), 100) +
                             Utils.toInt(request.get("Start"), 0) - 1));
            else
              request.set("maxrow", request.get("MaxResults"));
          }

          // Any remaining gsheetcriteria value means the where clause held columns other than the
          // row id, which this mode rejects.
          if (!Utils.isEmpty(request.get("gsheetcriteria"))) {
            throw ErrorFactory.create("Google Exception",
                        "The WHERE clause only supports Id when Header=False. Remove any additional columns.",
                        new Object[0]);
          }
        }
        operationName = "googleSheetGetRange";
        operation = new SheetGetRangeOperation();
      }
    }
    else if (action.equals("Post")) {
      if (useHeader) {
        addUpdateValues(request);
        // Adding a row in header mode sends only the new:* column values, so any id is blanked.
        if (!Utils.isEmpty(request.get("id")))
          request.set("id", "");
        operationName = "googleSheetAddRow";
        operation = new SheetAddRowOperation();
      }
      else {
        // Without a header a new row has no natural position, so the caller must name the target
        // row through id.
        if (Utils.isEmpty(request.get("id"))) {
          throw ErrorFactory.create("Google Exception",
                      "To add new table rows when Header=False, set Id to the row number you want. Note that if you specify an Id already in use, it will overwrite existing data.",
                      new Object[0]);
        }
        setCellValues(request);
        operationName = "googleSheetUpdateMultiCells";
        operation = new SheetUpdateCellsOperation();
      }
    }
    else if (action.equals("Merge")) {
      if (useHeader) {
        if (!Utils.isEmpty(request.get("id")))
          request.set("rowlink", request.get("id"));
        addUpdateValues(request);
        operationName = "googleSheetUpdateRow";
        operation = new SheetUpdateRowOperation();
      }
      else {
        setCellValues(request);
        operationName = "googleSheetUpdateMultiCells";
        operation = new SheetUpdateCellsOperation();
      }
    }
    else if (action.equals("Delete")) {
      // The id is moved to rowlink before the header check; without a header a delete always ends
      // in an exception.
      if (!Utils.isEmpty(request.get("id"))) {
        request.set("rowlink", request.get("id"));
        request.set("id", "");
      }
      if (useHeader) {
        operationName = "googleSheetDeleteRow";
        operation = new SheetDeleteRowOperation();
      }
      else {
        throw ErrorFactory.create("Google Exceptions",
                    "To add new table rows when Header=False, set Id to the row number you want. Note that if you specify an Id already in use, it will overwrite existing data.",
                    new Object[0]);

      }
    }
    else {
      throw ErrorFactory.create("Google Exceptions",
                  "Action not supported. You must execute SELECT, UPDATE, INSERT, or DELETE.",
                  new Object[0]);
    }
  }

  @Override
  protected void processResponse(DataItem response) throws ServiceException {

    // In header mode the first rowlink value becomes the row's id.
    if (useHeader) {
      if (!Utils.isEmpty(response.getAt("rowlink", 0)))
        response.set("id", response.getAt("rowlink", 0));
    }
    else {
      if (operationName.equalsIgnoreCase("googleSheetGetRange")) {
        // A title such as "x:5" gives an id of "5", the piece after the first colon.
        if (!Utils.isEmpty(response.get("rss:title")))
          response.set("id",
                     Utils.split(response.get("rss:title"), ":")[1]);
      }
      else if (operationName.equalsIgnoreCase("googleSheetUpdateMultiCells")) {
        if (!Utils.isEmpty(response.get("row"))) {
          response.set("id", response.get("row"));
        }
      }
    }

    // Filled once per handler, so currency columns are looked up only on the first response.
    if (currencyColumns == null) {
      currencyColumns = new ArrayList<String> ();
      DataItem describeParams = engine.createItem();
      describeParams.set("query:table", request.get("Table"));
      describeParams.set("connectionobject", request.get("connectionobject"));
      DataItem[] cols = engine.execute(new TableInfoOperation(), describeParams);
      for (DataItem col: cols) {
        String columnName = col.get("columnName");
        String calculatedDataType = Utils.defaultIfNull(col.get("other:CalculatedDataType"), "");
        if (calculatedDataType.equalsIgnoreCase("currency"))
          currencyColumns.add(columnName.toLowerCase());
      }
    }

    // Header mode reads gsx: columns and header-less mode reads ggl: columns; each is copied under
    // its name without the prefix.
    String prefix = useHeader ? "gsx:" : "ggl:";
    String[] columnNames = response.findNames(prefix + "*");

    String schemeName = request.get("TypeDetectionScheme");

    // Strip out: "gsx:" prefix and any currency formatting.
    for (String columnName: columnNames) {
      String name = columnName.substring(prefix.length());
      // For example "gsx:price" is copied as "price", while the prefix plus "id" becomes "_id";
      // currency symbols are stripped only under the RowScan scheme.
      if (columnName.equalsIgnoreCase(prefix + "id"))
        name = "_id";
      if (schemeName.equalsIgnoreCase("RowScan") && currencyColumns.contains(name.toLowerCase()))
        response.set(name,
                   stripCurrencySymbols(response.get(columnName)));
      else
        response.set(name, response.get(columnName));
    }
  }

  // Removes currency symbol characters from the value.
  protected String stripCurrencySymbols(String value) {
    // Drops each character in the Unicode currency-symbol category, so "$1,234.50" becomes
    // "1,234.50" with separators kept.
    String stripped = "";
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (Character.getType(c) != Character.CURRENCY_SYMBOL)
        stripped += c;
    }
    return stripped;
  }

  /**
   * Builds the column-to-value map only when it is still null, so later calls reuse the columns
   * and _update values from the first request even if the table differs.
   */
  protected void loadUpdateValues(DataItem request) throws ServiceException {
    if (updateValues == null) {
      updateValues = new Hashtable<String, String>();
      DataItem describeCommand = engine.createItem();
      describeCommand.set("query:table", request.get("Table"));
      describeCommand.set("connectionobject", request.get("connectionobject"));
      DataItem[] columns = engine.execute(new TableInfoOperation(), describeCommand);
      LanguageService languageService = (LanguageService) engine.getService("language.service");
      DataItem updateClause = languageService.getClause("_update");
      for (DataItem column : columns) {
        String columnName = column.get("columnName");
        if (updateClause.get(columnName) != null) {
          // Skipped whatever its case, so the row id is never written as an ordinary column value.
          if (!columnName.equalsIgnoreCase("id"))
            updateValues.put(columnName.toUpperCase(), updateClause.get(columnName));
        }
      }
    }
  }

  protected void addUpdateValues(DataItem request) throws ServiceException {
    loadUpdateValues(request);

    // Each cached value is copied as "new:" plus the upper-cased column name, with "_ID" mapped to
    // "new:id"; Hashtable enumeration order is unspecified.
    for (Enumeration<String> keys = updateValues.keys(); keys.hasMoreElements(); ) {
      String key = keys.nextElement();
      if (key.equalsIgnoreCase("_id"))
        request.set("new:id", updateValues.get(key));
      else
        request.set("new:" + key, updateValues.get(key));
    }
  }

  /**
   * For each request field that is also a cached update column, sets row#, col# and value#; the
   * row comes from the where clause's id first, then the update clause's id.
   */
  protected void setCellValues(DataItem request) throws ServiceException {
    String[] names = request.getNames();
    loadUpdateValues(request);

    for (int i = 0; i < names.length; i++) {
      LanguageService languageService = (LanguageService) engine.getService("language.service");
      DataItem whereClause = languageService.getClause("_where");
      DataItem updateClause = languageService.getClause("_update");

      if (!updateValues.containsKey(names[i].toUpperCase()))
        continue;

      String key = names[i].toUpperCase();

      if (! (Utils.isEmpty(whereClause.get("id"))))
        request.set("row#", whereClause.get("id"));
      else if (! (Utils.isEmpty(updateClause.get("id"))))
        request.set("row#", updateClause.get("id"));

      // col# is one-based: one more than CellRange.columnIndex of the upper-cased column name.
      request.set("col#", Utils.intToString(CellRange.columnIndex(key) + 1));
      request.set("value#", updateValues.get(key));
    }
    // Cleared once the row has been copied into row#.
    request.set("id", "");
  }

}
