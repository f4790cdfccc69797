/*
 * Runs SpreadsheetListOperation and the Spreadsheets.rsd and Sys_Connect.rsd scripts against
 * GoogleStandIn. Checks how each entry of the spreadsheets feed maps to item values, and which
 * failures surface as ServiceException or ScriptException.
 */
package QuavaRia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.Test;

class SpreadsheetListTest extends StandInTest {

  @Test
  void listsTheSpreadsheetsWithTheValuesOfTheFeed() throws Exception {
    DataItem[] items = connect().execute(new SpreadsheetListOperation(), new DataItem());
    String feeds = server.baseUrl() + "feeds/";
    assertEquals(2, items.length);
    DataItem budget = items[0];
    // rss:title adds a fixed prefix to the entry title, while name keeps the title alone.
    assertEquals("Google spreadsheet Budget", budget.get("rss:title"));
    assertEquals("Budget", budget.get("name"));
    assertEquals(feeds + "spreadsheets/private/full/sk1", budget.get("id"));
    // feedlink comes from the entry's content src and weblink from its alternate link, which also
    // fills rss:link and rss:guid.
    assertEquals(feeds + "worksheets/sk1/private/full", budget.get("feedlink"));
    assertEquals(server.baseUrl() + "spreadsheet/ccc?key=sk1", budget.get("weblink"));
    assertEquals(budget.get("weblink"), budget.get("rss:link"));
    assertEquals(budget.get("weblink"), budget.get("rss:guid"));
    assertEquals("Ann Archer", budget.get("author_name"));
    assertEquals("ann@example.com", budget.get("author_email"));
    assertEquals("2026-01-05T10:00:00.000Z", budget.get("updated"));
    assertEquals("Contacts", items[1].get("name"));
  }

  @Test
  void spreadsheetsScriptPushesTheListing() throws Exception {
    Vector<Object> rows = script(connect(), "Spreadsheets.rsd", CallMode.CALL_TABLE_DATA);
    assertEquals(2, rows.size());
    // The keys were read lower case above but are asked for here in other cases, so getString
    // finds them regardless of case.
    assertEquals("Contacts", ((ResultRow) rows.get(1)).getString("NAME"));
    assertEquals("bob@example.com", ((ResultRow) rows.get(1)).getString("Author_Email"));
    // Sys_Connect lists the same way and pushes nothing.
    assertEquals(0, script(connect(), "Sys_Connect.rsd", CallMode.CALL_TABLE_DATA).size());
  }

  @Test
  void refusalsAndUnknownScriptsAreErrors() {
    Exception refused = assertThrows(ServiceException.class,
        () -> script(connect("OAuthAccessToken", "wrong"), "Sys_Connect.rsd", CallMode.CALL_TABLE_DATA));
    assertTrue(refused.getMessage().contains("401"), refused.getMessage());
    Exception unsupported = assertThrows(ServiceException.class,
        () -> script(connect(), "AddWorksheet.rsb", CallMode.CALL_TABLE_DATA, "Worksheet", "New"));
    assertEquals("The operation [googleSheetAddWorksheet] is not supported.", unsupported.getMessage());
    // An unknown script fails as a ScriptException rather than a ServiceException.
    assertThrows(ScriptException.class, () -> script(connect(), "NoSuchScript.rsb", CallMode.CALL_TABLE_DATA));
  }
}
