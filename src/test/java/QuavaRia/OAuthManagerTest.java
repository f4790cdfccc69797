/*
 * Runs OAuthManager against GoogleStandIn with the token file in a temporary folder. A connection
 * without a token prints the authorization URL, and a background request follows it so the server
 * redirects with a code. The token got for that code is written to OAuthSettings.txt. Later
 * connections read that file, then reuse the token or refresh it when it is old, and the failure
 * cases check the grant errors the server returns.
 */
package QuavaRia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.GoogleStandIn;

class OAuthManagerTest extends StandInTest {
  @TempDir
  Path dir;

  /** A connection with no token that initiates OAuth with the stand-in's client, its file in dir. */
  WorkflowSettings oauth() {
    // Passing null for OAuthAccessToken overrides the token that connect sets, so the connection
    // starts without one.
    WorkflowSettings connection = connect("OAuthAccessToken", null);
    connection.setValue("InitiateOAuth", "true");
    connection.setValue("OAuthClientId", GoogleStandIn.CLIENT_ID);
    connection.setValue("OAuthClientSecret", GoogleStandIn.CLIENT_SECRET);
    connection.setValue("OAuthSettingsLocation", dir.toString());
    connection.setValue("OAuthAuthorizationURL", server.baseUrl() + "o/oauth2/auth");
    connection.setValue("OAuthAccessTokenURL", server.baseUrl() + "o/oauth2/token");
    connection.setValue("Timeout", "20");
    return connection;
  }

  /** Lists the spreadsheets while a browser opens the URL that the first authorize writes out. */
  DataItem[] listWithBrowser(WorkflowSettings connection) throws Exception {
    // System.out is swapped for a hook and restored in the finally block, so later output does not
    // keep starting requests.
    PrintStream out = System.out;
    System.setOut(new PrintStream(new OutputStream() {
      StringBuilder line = new StringBuilder();

      public void write(int b) {
        out.write(b);
        if (b != '\n') {
          line.append((char) b);
          return;
        }
        // Each finished line has already been echoed to the real output, and is cut from its first
        // http on as the URL. A line without http is taken whole, since indexOf gives -1 and
        // Math.max makes it 0.
        String url = line.substring(Math.max(0, line.indexOf("http")));
        line.setLength(0);
        // The request runs on its own thread so that write returns at once and the connection can
        // go on waiting for the callback. Following redirects carries the server's 302 to the
        // callback URL with the code.
        new Thread(() -> {
          try {
            HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build()
                .send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.discarding());
          }
          catch (Exception ex) {
            ex.printStackTrace();
          }
        }).start();
      }
    }, true));
    try {
      return connection.execute(new SpreadsheetListOperation(), new DataItem());
    }
    finally {
      System.setOut(out);
    }
  }

  @Test
  void firstAuthorizeGetsAndStoresTheTokenThatALaterConnectionReuses() throws Exception {
    WorkflowSettings first = oauth();
    assertTrue(new OAuthManager(first).isInitiated());
    assertEquals(2, listWithBrowser(first).length);
    String token = first.getValue("OAuthAccessToken");
    assertTrue(token.startsWith("at-"), token);
    String file = Files.readString(dir.resolve("OAuthSettings.txt"));
    // Settings are stored lower case under a _persist_ prefix, together with the expires-in the
    // server gave.
    assertTrue(file.contains("_persist_oauthaccesstoken=" + token), file);
    assertTrue(file.contains("_persist_expiresin=3600"), file);

    WorkflowSettings second = oauth();
    // The second connection takes the token from the file, with no browser round.
    new OAuthManager(second).authorize();
    assertEquals(token, second.getValue("OAuthAccessToken"));

    // A timestamp past 90% of expires-in refreshes the token.
    Files.writeString(dir.resolve("OAuthSettings.txt"), file.replaceAll("token_timestamp=\\d+", "token_timestamp=1"));
    // The aged timestamp forces a refresh grant, whose new token is written back to the file, and
    // no lock file is left beside it.
    WorkflowSettings third = oauth();
    assertEquals(2, third.execute(new SpreadsheetListOperation(), new DataItem()).length);
    assertNotEquals(token, third.getValue("OAuthAccessToken"));
    assertTrue(Files.readString(dir.resolve("OAuthSettings.txt")).contains(third.getValue("OAuthAccessToken")));
    assertFalse(Files.exists(dir.resolve("OAuthSettings.txt.lock")));
  }

  @Test
  void missingClientOrRefusedGrantsAreErrors() throws Exception {
    assertFalse(new OAuthManager(connect()).isInitiated());
    WorkflowSettings noSecret = oauth();
    noSecret.setValue("OAuthClientSecret", "");
    Exception missing = assertThrows(ServiceException.class, () -> new OAuthManager(noSecret).authorize());
    assertEquals("'OAuthClientId' and 'OAuthClientSecret' are needed to initiate OAuth.", missing.getMessage());

    Files.writeString(dir.resolve("OAuthSettings.txt"), "_persist_token_timestamp=1\n_persist_expiresin=3600\n"
        + "_persist_oauthaccesstoken=old\n_persist_oauthrefreshtoken=unknown");
    // The file's timestamp is old, so authorize tries to refresh with a token the server never
    // issued and gets invalid_grant.
    Exception refresh = assertThrows(ServiceException.class, () -> new OAuthManager(oauth()).authorize());
    assertTrue(refresh.getMessage().contains("invalid_grant"), refresh.getMessage());
    // The WEB-mode script exchanges the verifier as an authorization code, and an unknown code is
    // refused with invalid_grant too.
    Exception code = assertThrows(ServiceException.class,
        () -> script(oauth(), "GetOAuthAccessToken.rsb", CallMode.CALL_TABLE_DATA, "AuthMode", "WEB", "Verifier", "bad"));
    assertTrue(code.getMessage().contains("invalid_grant"), code.getMessage());
  }

  @Test
  void authorizationUrlScriptGivesTheUrl() throws Exception {
    // The expected URL pins the parameter order, the encoded callback, the two feed scopes joined
    // by a space written as +, and the state passed through.
    ResultRow row = (ResultRow) script(oauth(), "GetOAuthAuthorizationURL.rsb", CallMode.CALL_TABLE_DATA,
        "CallbackURL", "http://localhost:33333/", "State", "s1").get(0);
    assertEquals(server.baseUrl() + "o/oauth2/auth?response_type=code&client_id=standin-client"
        + "&redirect_uri=http%3A%2F%2Flocalhost%3A33333%2F&scope=https%3A%2F%2Fdocs.google.com%2Ffeeds%2F+https%3A%2F%2Fspreadsheets.google.com%2Ffeeds"
        + "&approval_prompt=auto&access_type=online&state=s1", row.getString("URL"));
  }
}
