package QuavaRia;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import stubs.GoogleStandIn;

/**
 * Starts a fresh stand-in server for each test and makes connections pointed at it.
 */
abstract class StandInTest {
  static final String TOKEN = "test-token";
  GoogleStandIn server;

  @BeforeEach
  void startServer() throws IOException {
    server = GoogleStandIn.start(0, TOKEN);
  }

  @AfterEach
  void stopServer() {
    server.stop();
  }

  /** A connection with the stand-in's feeds, its access token and the given name, value pairs. */
  WorkflowSettings connect(String... settings) {
    WorkflowSettings connection = new WorkflowSettings();
    connection.setValue("FeedsURL", server.baseUrl() + "feeds/");
    connection.setValue("OAuthAccessToken", TOKEN);
    for (int i = 0; i < settings.length; i += 2)
      connection.setValue(settings[i], settings[i + 1]);
    return connection;
  }

  static Vector<Object> script(WorkflowSettings connection, String name, CallMode mode, String... inputs) throws Exception {
    Hashtable<String, String> values = new Hashtable<String, String>();
    for (int i = 0; i < inputs.length; i += 2)
      values.put(inputs[i], inputs[i + 1]);
    return connection.executeScript(name, values, 0, mode);
  }
}
