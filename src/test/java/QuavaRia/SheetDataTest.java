/*
 * Runs Sys_Data.rsd through a connection to GoogleStandIn, setting clauses on language.service as
 * a SQL layer would and reading single columns back with column. With a header, rows come from the
 * list feed and are named by their entry URL. With Header=false, columns are letters, ids are
 * sheet row numbers and ranges are allowed. The tests cover reads, criteria, paging, order and
 * writes in both forms, currency text under type detection, and refused settings and actions.
 */
package QuavaRia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * Sys_Data.rsd through the connection, with the clauses filled as a SQL layer fills them.
 */
class SheetDataTest extends StandInTest {

  /** Runs Sys_Data on the table; clauses are "_clause", name, value triples, or "in" for an input. */
  static Vector<Object> sysData(WorkflowSettings connection, CallMode mode, String table, String... clauses) throws Exception {
    LanguageService language = (LanguageService) connection.getService("language.service");
    // The table always goes into both the _query clause and the Table input. The clauses are read
    // as triples, so their count must be a multiple of three.
    language.getClause("_query").set("Table", table);
    Hashtable<String, String> inputs = new Hashtable<String, String>();
    inputs.put("Table", table);
    for (int i = 0; i < clauses.length; i += 3) {
      if (clauses[i].equals("in"))
        inputs.put(clauses[i + 1], clauses[i + 2]);
      else
        language.getClause(clauses[i]).set(clauses[i + 1], clauses[i + 2]);
    }
    return connection.executeScript("Sys_Data.rsd", inputs, 0, mode);
  }

  /**
   * Joins one column of every row with commas, and a missing value appends as null.
   */
  static String column(Vector<Object> rows, String name) {
    StringBuilder values = new StringBuilder();
    for (Object row : rows)
      values.append(values.length() > 0 ? "," : "").append(((ResultRow) row).getString(name));
    return values.toString();
  }

  @Test
  void readsRowsWithHeader() throws Exception {
    Vector<Object> rows = sysData(connect(), CallMode.CALL_TABLE_DATA, "People");
    assertEquals("Ann,Bob,Cid", column(rows, "name"));
    assertEquals("34,27,45", column(rows, "age"));
    String bob = ((ResultRow) rows.get(1)).getString("id");
    // With a header, a row id is the list-feed URL of its entry under the sk2 key.
    assertTrue(bob.startsWith(server.baseUrl() + "feeds/list/sk2/"), bob);
    // Passing that id as the Id input reads that single row back.
    assertEquals("Bob", column(sysData(connect(), CallMode.CALL_TABLE_DATA, "People", "in", "Id", bob), "name"));
    // A sheet column named id comes back as _id beside the row's id.
    assertEquals("n1,n2", column(sysData(connect("Spreadsheet", "Budget"), CallMode.CALL_TABLE_DATA, "Notes"), "_id"));
  }

  @Test
  void criteriaPagingAndOrderSelectRows() throws Exception {
    assertEquals("Ann,Cid", column(sysData(connect(), CallMode.CALL_TABLE_DATA, "People", "_where", "City", "Oslo"), "name"));
    // Sorting by age gives 27, 34, 45. Start is 1-based, so Start 2 with MaxResults 1 keeps only
    // the row aged 34.
    assertEquals("Ann", column(sysData(connect(), CallMode.CALL_TABLE_DATA, "People",
        "_query", "OrderBy", "age", "_query", "Start", "2", "_query", "MaxResults", "1"), "name"));
    // ShowFormula is refused, and the message names the setting.
    Exception formula = assertThrows(ServiceException.class, () -> sysData(connect("ShowFormula", "true"), CallMode.CALL_TABLE_DATA, "People"));
    assertTrue(formula.getMessage().contains("ShowFormula"));
  }

  @Test
  void readsRangesWithoutHeader() throws Exception {
    WorkflowSettings noHeader = connect("Header", "false");
    Vector<Object> rows = sysData(noHeader, CallMode.CALL_TABLE_DATA, "People#A1:B2");
    // Without a header, the header row is data: A1:B2 gives the column titles, then the first data
    // row, with ids 1 and 2.
    assertEquals("Name,Ann", column(rows, "A"));
    assertEquals("Age,34", column(rows, "B"));
    assertEquals("1,2", column(rows, "id"));
    // An Id inside a range or on the whole sheet picks that sheet row: 3 is the second data row
    // and 4 the third.
    assertEquals("Bob", column(sysData(noHeader, CallMode.CALL_TABLE_DATA, "People#A1:C4", "in", "Id", "3"), "A"));
    assertEquals("Cid", column(sysData(noHeader, CallMode.CALL_TABLE_DATA, "People", "in", "Id", "4"), "A"));
    // Paging counts sheet rows here, so Start 2 with MaxResults 2 gives rows 2 and 3.
    assertEquals("2,3", column(sysData(connect("Header", "false"), CallMode.CALL_TABLE_DATA, "People",
        "_query", "Start", "2", "_query", "MaxResults", "2"), "id"));
    // Without a header only Id can filter, and a range is refused when a header is used.
    Exception criteria = assertThrows(ServiceException.class,
        () -> sysData(connect("Header", "false"), CallMode.CALL_TABLE_DATA, "People", "_where", "A", "Ann"));
    assertTrue(criteria.getMessage().contains("only supports Id"));
    Exception range = assertThrows(ServiceException.class, () -> sysData(connect(), CallMode.CALL_TABLE_DATA, "People#A1:B2"));
    assertTrue(range.getMessage().startsWith("Ranges cannot use headers"));
  }

  @Test
  void insertsUpdatesAndDeletesRowsWithHeader() throws Exception {
    Vector<Object> added = sysData(connect(), CallMode.CALL_TABLE_INSERT, "People", "_update", "name", "Dan", "_update", "age", "50");
    String dan = ((ResultRow) added.get(0)).getString("id");
    assertTrue(dan.startsWith(server.baseUrl()), dan);
    // The update names the row both in _where and as the Id input.
    sysData(connect(), CallMode.CALL_TABLE_UPDATE, "People", "_update", "city", "Lima", "_where", "id", dan, "in", "Id", dan);
    String bob = ((ResultRow) sysData(connect(), CallMode.CALL_TABLE_DATA, "People").get(1)).getString("id");
    // The second data row is deleted by its id, and the added row stays last with the city the
    // update set.
    sysData(connect(), CallMode.CALL_TABLE_DELETE, "People", "in", "Id", bob);
    Vector<Object> rows = sysData(connect(), CallMode.CALL_TABLE_DATA, "People");
    assertEquals("Ann,Cid,Dan", column(rows, "name"));
    assertEquals("Oslo,Oslo,Lima", column(rows, "city"));
    assertEquals("34,45,50", column(rows, "age"));
  }

  @Test
  void setsCellsWithoutHeader() throws Exception {
    // Without a header an insert must give the Id, here sheet row 6, past the last seeded row.
    Vector<Object> added = sysData(connect("Header", "false"), CallMode.CALL_TABLE_INSERT, "People#A1:C9",
        "_update", "A", "Eve", "_update", "id", "6", "in", "Id", "6", "in", "A", "Eve");
    assertEquals("6", ((ResultRow) added.get(0)).getString("id"));
    sysData(connect("Header", "false"), CallMode.CALL_TABLE_UPDATE, "People",
        "_update", "B", "99", "_where", "id", "3", "in", "Id", "3", "in", "B", "99");
    // Rows 3 to 6 yield three rows because row 5 stays empty, and the new row has no B cell, hence
    // null.
    Vector<Object> rows = sysData(connect("Header", "false"), CallMode.CALL_TABLE_DATA, "People#A3:C6");
    assertEquals("Bob,Cid,Eve", column(rows, "A"));
    assertEquals("99,45,null", column(rows, "B"));
    Exception noId = assertThrows(ServiceException.class,
        () -> sysData(connect("Header", "false"), CallMode.CALL_TABLE_INSERT, "People", "_update", "A", "Fay", "in", "A", "Fay"));
    assertTrue(noId.getMessage().startsWith("To add new table rows when Header=False"));
    assertThrows(ServiceException.class,
        () -> sysData(connect("Header", "false"), CallMode.CALL_TABLE_DELETE, "People", "in", "Id", "2"));
  }

  @Test
  void currencyColumnsLoseTheirSymbolUnderRowScanAndOtherActionsFail() throws Exception {
    // Under the default detection the currency symbol is dropped from unitprice, while
    // TypeDetectionScheme None keeps the raw text.
    assertEquals("12.50,40.00,7.25", column(sysData(connect(), CallMode.CALL_TABLE_DATA, "Expenses"), "unitprice"));
    assertEquals("$12.50,$40.00,$7.25", column(sysData(connect("TypeDetectionScheme", "None"), CallMode.CALL_TABLE_DATA, "Expenses"), "unitprice"));
    DataItem request = new DataItem();
    request.set("Spreadsheet", "Contacts");
    // An action the handler does not know, here Copy, fails.
    Exception action = assertThrows(ServiceException.class, () -> new SheetRequestHandler().handle(connect(), "Copy", request));
    assertTrue(action.getMessage().startsWith("Action not supported"));
  }
}
