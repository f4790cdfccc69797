package QuavaRia;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpServer;

/**
 * Gets an OAuth access token from Google's sign-in server (googleAuth). With grant_type CODE it
 * exchanges an authorization code: under AuthMode APP it writes the authorization URL out for the
 * user to open and waits on the CallbackURL's local port for the redirect that carries the code;
 * under WEB the Verifier input is the code. With grant_type REFRESH it exchanges the
 * OAuthRefreshToken input. The endpoints are Google's unless the OAuthAuthorizationURL and
 * OAuthAccessTokenURL settings point elsewhere.
 */
public class OAuthOperation extends GoogleOperation implements SheetOperation {
  public static String operationName = "auth";

  public static final String AUTHORIZATION_URL = "https://accounts.google.com/o/oauth2/auth";
  public static final String TOKEN_URL = "https://accounts.google.com/o/oauth2/token";

  @Override
  protected void run(OperationContext context) throws ServiceException {
    DataItem in = context.inputs;
    String grantType = Utils.defaultIfNull(in.get("grant_type"), "");
    String form;
    if (grantType.equalsIgnoreCase("CODE")) {
      String callback = Utils.defaultIfNull(in.get("CallbackURL"), "");
      String code = in.get("Verifier");
      if (!"WEB".equalsIgnoreCase(in.get("AuthMode"))) {
        // Without a CallbackURL, any free local port takes the redirect.
        URI uri = URI.create(callback.isEmpty() ? "http://127.0.0.1:0/" : callback);
        HttpServer server;
        try {
          server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), uri.getPort() < 0 ? 80 : uri.getPort()), 0);
        }
        catch (IOException ex) {
          throw new ServiceException("Could not listen for the authorization at " + callback + ": " + Utils.getMessage(ex));
        }
        if (callback.isEmpty())
          callback = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        code = receiveCode(server, callback);
      }
      form = "grant_type=authorization_code&code=" + encode(code) + "&redirect_uri=" + encode(callback);
    }
    else if (grantType.equalsIgnoreCase("REFRESH")) {
      form = "grant_type=refresh_token&refresh_token=" + encode(in.get("OAuthRefreshToken"));
    }
    else {
      throw new ServiceException("The grant_type [" + grantType + "] is not supported. Use CODE or REFRESH.");
    }
    form += "&client_id=" + encode(in.get("OAuthClientId")) + "&client_secret=" + encode(in.get("OAuthClientSecret"));
    String answer = sendRequest("POST", form, null, Utils.defaultIfNull(in.get("OAuthAccessTokenURL"), TOKEN_URL), null);
    context.setOutput("OAuthAccessToken", jsonValue(answer, "access_token"));
    context.setOutput("OAuthRefreshToken", jsonValue(answer, "refresh_token"));
    context.setOutput("ExpiresIn", jsonValue(answer, "expires_in"));
    context.pushItem("OAuth access token", null);
  }

  /**
   * Writes the authorization URL out and waits, up to the Timeout, for the redirect to the
   * callback; gives its code.
   */
  private String receiveCode(HttpServer server, String callback) throws ServiceException {
    CompletableFuture<String> query = new CompletableFuture<String>();
    server.createContext("/", exchange -> {
      byte[] page = "The authorization was received. You may close this window.".getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, page.length);
      exchange.getResponseBody().write(page);
      exchange.close();
      query.complete(Utils.defaultIfNull(exchange.getRequestURI().getQuery(), ""));
    });
    server.start();
    try {
      System.out.println("Open this URL in a browser to authorize access: " + authorizationUrl(callback));
      String received = query.get(Utils.toInt(context.inputs.get("Timeout"), 60), TimeUnit.SECONDS);
      Matcher code = Pattern.compile("(?:^|&)code=([^&]*)").matcher(received);
      if (!code.find())
        throw new ServiceException("The authorization was refused: " + received);
      return code.group(1);
    }
    catch (TimeoutException ex) {
      throw new ServiceException("No authorization arrived at " + callback + " within the timeout.");
    }
    catch (InterruptedException | java.util.concurrent.ExecutionException ex) {
      throw new ServiceException("Waiting for the authorization failed: " + Utils.getMessage(ex));
    }
    finally {
      server.stop(0);
    }
  }

  /**
   * The URL where the user grants access: client id, scope, callback, approval prompt, access type
   * and state.
   */
  protected String authorizationUrl(String callback) {
    DataItem in = context.inputs;
    String url = Utils.defaultIfNull(in.get("OAuthAuthorizationURL"), AUTHORIZATION_URL) + "?response_type=code&client_id="
        + encode(in.get("OAuthClientId")) + "&redirect_uri=" + encode(callback) + "&scope=" + encode(in.get("Scope"))
        + "&approval_prompt=" + encode(Utils.defaultIfNull(in.get("ApprovalPrompt"), "auto").toLowerCase())
        + "&access_type=" + encode(Utils.defaultIfNull(in.get("AccessType"), "online").toLowerCase());
    return Utils.isEmpty(in.get("State")) ? url : url + "&state=" + encode(in.get("State"));
  }

  /**
   * The value of a name in a flat JSON object, or null.
   */
  private static String jsonValue(String json, String name) {
    Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([-\\d.]+))").matcher(json);
    return !m.find() ? null : m.group(1) != null ? m.group(1) : m.group(2);
  }
}
