/*
 * A small stand-in for Google's spreadsheet feeds and sign-in servers, for tests and tries. It
 * listens on the loopback address 127.0.0.1 only and keeps its data in memory, seeded from
 * stubs/sheets.txt; changes last for the life of the server.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Serves the spreadsheets, worksheets, list and cells feeds and the OAuth code and token endpoints
 * over in-memory spreadsheets.
 */
public class GoogleStandIn {
  public static final String CLIENT_ID = "standin-client", CLIENT_SECRET = "standin-secret";

  private static final String NS = " xmlns=\"http://www.w3.org/2005/Atom\""
      + " xmlns:gs=\"http://schemas.google.com/spreadsheets/2006\""
      + " xmlns:gsx=\"http://schemas.google.com/spreadsheets/2006/extended\"";
  private static final String ATOM = "application/atom+xml", ATOM_UTF8 = ATOM + "; charset=UTF-8";
  private static final String TEXT = "text/plain; charset=UTF-8", JSON = "application/json; charset=UTF-8";
  /**
   * Every list and cell entry reports this one fixed updated time, whereas the Google feeds give
   * each entry the time of its own last change.
   */
  private static final String UPDATED = "2026-01-01T00:00:00.000Z";
  private static final Pattern GSX =
      Pattern.compile("<gsx:([^\\s/>]+)[^>]*?(?:/>|>(.*?)</gsx:\\1\\s*>)", Pattern.DOTALL);
  private static final Pattern INPUT_VALUE =
      Pattern.compile("<gs:cell\\b[^>]*?\\binputValue\\s*=\\s*([\"'])(.*?)\\1", Pattern.DOTALL);
  private static final Pattern TERM = Pattern.compile("([^=\\s]+)\\s*=\\s*(\"?)(.*)\\2", Pattern.DOTALL);
  private static final Pattern WORKSHEETS_PATH = Pattern.compile("/feeds/worksheets/([^/]+)/private/full");
  private static final Pattern SHEET_PATH =
      Pattern.compile("/feeds/(list|cells)/([^/]+)/([^/]+)/private/full(?:/([^/]+)(?:/([^/]+))?)?");
  private static final Pattern CELL_ID = Pattern.compile("R([1-9]\\d*)C([1-9]\\d*)");
  private static final Pattern A1 = Pattern.compile("([A-Za-z]+)(\\d+)");
  private static final Pattern ENTITY = Pattern.compile("&(amp|lt|gt|quot|apos|#x[0-9a-fA-F]+|#\\d+);");

  private final List<Book> books = new ArrayList<>();
  private final Set<String> accessTokens = new HashSet<>(), refreshTokens = new HashSet<>(), codes = new HashSet<>();
  private final ExecutorService executor;
  private final HttpServer server;

  /** One spreadsheet of the seed file and its worksheets. */
  private record Book(String key, String name, String author, String email, String updated, List<Sheet> sheets) {
  }

  /** A worksheet: its rows in sheet order, row 1 being the header row. */
  private static final class Sheet {
    final String id, name;
    final List<Row> rows = new ArrayList<>();
    int nextRow = 1;

    Sheet(String id, String name) {
      this.id = id;
      this.name = name;
    }

    Row addRow(List<String> cells) {
      Row row = new Row("r" + nextRow++, new ArrayList<>(cells));
      rows.add(row);
      return row;
    }

    /** List-feed column names and their cell index, in column order. */
    Map<String, Integer> columns() {
      Map<String, Integer> cols = new LinkedHashMap<>();
      List<String> header = rows.isEmpty() ? List.of() : rows.get(0).cells;
      for (int i = 0; i < header.size(); i++) {
        String name = header.get(i).toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{Nd}]", "");
        if (!name.isEmpty())
          cols.putIfAbsent(name, i);
      }
      return cols;
    }

    Row dataRow(String id) {
      return rows.stream().skip(1).filter(r -> r.id.equals(id)).findFirst().orElseThrow(() -> new Fail(404, null));
    }
  }

  /** A sheet row: a stable id, a version raised on each change and the cell texts. */
  private static final class Row {
    final String id;
    final List<String> cells;
    int version = 1;

    Row(String id, List<String> cells) {
      this.id = id;
      this.cells = cells;
    }

    String cell(int i) {
      return i < cells.size() ? cells.get(i) : "";
    }

    void set(int i, String value) {
      while (cells.size() <= i)
        cells.add("");
      cells.set(i, value);
    }
  }

  /** Ends a request with an error status and its plain-text message (null: "Not found: " + path). */
  private static final class Fail extends RuntimeException {
    private static final long serialVersionUID = 1L;
    final int status;

    Fail(int status, String message) {
      super(message);
      this.status = status;
    }
  }

  private GoogleStandIn(int port, String accessToken, Path dataFile) throws IOException {
    load(Files.readAllLines(dataFile, StandardCharsets.UTF_8));
    accessTokens.add(accessToken);
    executor = Executors.newCachedThreadPool(r -> {
      Thread t = new Thread(r, "GoogleStandIn");
      t.setDaemon(true);
      return t;
    });
    // Serves plain HTTP on the loopback address, unlike the Google endpoints, which are served
    // over HTTPS.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", this::handle);
    server.setExecutor(executor);
    server.start();
  }

  public static GoogleStandIn start(int port, String accessToken) throws IOException {
    return new GoogleStandIn(port, accessToken, Path.of("stubs/sheets.txt"));
  }

  public String baseUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  public void stop() {
    server.stop(0);
    executor.shutdown();
  }

  public static void main(String[] args) throws IOException {
    String token = args.length > 1 ? args[1] : "standin-token";
    GoogleStandIn standIn = new GoogleStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8089, token,
                                              Path.of(args.length > 2 ? args[2] : "stubs/sheets.txt"));
    System.out.println("GoogleStandIn listening on " + standIn.baseUrl() + " (access token " + token + ")");
  }

  private void load(List<String> lines) {
    Book book = null;
    Sheet sheet = null;
    for (String line : lines) {
      if (line.isBlank() || line.startsWith("#"))
        continue;
      if (line.startsWith("spreadsheet ")) {
        String[] f = line.substring(12).split("\\|", -1);
        book = new Book(f[0], f[1], f[2], f[3], f[4], new ArrayList<>());
        books.add(book);
      } else if (line.startsWith("worksheet ")) {
        sheet = new Sheet("w" + (book.sheets().size() + 1), line.substring(10));
        book.sheets().add(sheet);
      } else {
        sheet.addRow(List.of(line.split(",", -1)));
      }
    }
  }

  private void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    try {
      String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      synchronized (this) {
        route(ex, path, body);
      }
    } catch (Fail f) {
      send(ex, f.status, TEXT, f.getMessage() != null ? f.getMessage() : "Not found: " + path);
    } catch (IllegalArgumentException e) {
      send(ex, 400, TEXT, "Bad request: " + e.getMessage());
    } finally {
      ex.close();
    }
  }

  private void route(HttpExchange ex, String path, String body) throws IOException {
    String method = ex.getRequestMethod();
    Map<String, String> query = form(ex.getRequestURI().getRawQuery());
    if (path.startsWith("/feeds/")) {
      String auth = Objects.toString(ex.getRequestHeaders().getFirst("Authorization"), "");
      if (!(auth.startsWith("Bearer ") && accessTokens.contains(auth.substring(7).trim())
            || auth.startsWith("GoogleLogin auth=") && accessTokens.contains(auth.substring(17).trim())))
        throw new Fail(401, "Invalid or missing access token.");
      String doc = feeds(method, path, query, body);
      send(ex, method.equals("POST") ? 201 : 200, doc == null ? null : ATOM_UTF8, doc);
    } else if (path.equals("/o/oauth2/auth") && method.equals("GET")) {
      authorize(ex, query);
    } else if (path.equals("/o/oauth2/token") && method.equals("POST")) {
      token(ex, form(body));
    } else {
      throw new Fail(404, null);
    }
  }

  /** Answers a feed request with an XML document, or null for an empty body. */
  private String feeds(String method, String path, Map<String, String> q, String body) {
    String f = baseUrl() + "feeds/";
    Matcher worksheets = WORKSHEETS_PATH.matcher(path), sheetPath = SHEET_PATH.matcher(path);
    if (method.equals("GET") && path.equals("/feeds/spreadsheets/private/full")) {
      String latest = books.stream().map(Book::updated).max(String::compareTo).orElse("");
      StringBuilder out = new StringBuilder(el("id", f + "spreadsheets/private/full") + el("updated", latest)
                                            + el("title", "Available Spreadsheets"));
      for (Book b : books)
        out.append("<entry>").append(el("id", f + "spreadsheets/private/full/" + b.key()))
            .append(el("updated", b.updated())).append(el("title", b.name()))
            .append(src(f + "worksheets/" + b.key() + "/private/full"))
            .append(link("alternate", "text/html", baseUrl() + "spreadsheet/ccc?key=" + b.key()))
            .append("<author>").append(el("name", b.author())).append(el("email", b.email())).append("</author></entry>");
      return doc("feed", out.toString());
    }
    if (method.equals("GET") && worksheets.matches()) {
      Book book = book(worksheets.group(1));
      String feed = f + "worksheets/" + book.key() + "/private/full";
      StringBuilder out = new StringBuilder(el("id", feed) + el("title", book.name()));
      for (Sheet s : book.sheets()) {
        String list = f + "list/" + book.key() + "/" + s.id + "/private/full";
        out.append("<entry>").append(el("id", feed + "/" + s.id)).append(el("title", s.name)).append(src(list))
            .append(link("http://schemas.google.com/spreadsheets/2006#listfeed", ATOM, list))
            .append(link("http://schemas.google.com/spreadsheets/2006#cellsfeed", ATOM,
                         f + "cells/" + book.key() + "/" + s.id + "/private/full"))
            .append(el("gs:rowCount", String.valueOf(s.rows.size())))
            .append(el("gs:colCount", String.valueOf(s.rows.stream().mapToInt(r -> r.cells.size()).max().orElse(0))))
            .append("</entry>");
      }
      return doc("feed", out.toString());
    }
    if (!sheetPath.matches())
      throw new Fail(404, null);
    Sheet sheet = sheet(book(sheetPath.group(2)), sheetPath.group(3));
    String feed = f + sheetPath.group(1) + "/" + sheetPath.group(2) + "/" + sheetPath.group(3) + "/private/full";
    if (sheetPath.group(1).equals("list"))
      return list(method, sheet, feed, sheetPath.group(4), sheetPath.group(5), q, body);
    return cells(method, sheet, feed, sheetPath.group(4), q, body);
  }

  private String list(String method, Sheet sheet, String feed, String rowId, String version, Map<String, String> q,
                      String body) {
    Map<String, Integer> cols = sheet.columns();
    if (rowId == null && method.equals("GET")) {
      List<Row> rows = sheet.rows.stream().skip(1).filter(r -> r.cells.stream().anyMatch(c -> !c.isEmpty()))
          .collect(Collectors.toList());
      String sq = q.getOrDefault("sq", "").trim();
      // Only equality terms joined by "and" are read, matched as exact text. The Google structured
      // query also takes comparisons such as < and > and terms joined by "or".
      for (String term : sq.isEmpty() ? new String[0] : sq.split("(?i)\\s+and\\s+")) {
        Matcher m = TERM.matcher(term.trim());
        if (!m.matches())
          throw new Fail(400, "Invalid query term: " + term);
        Integer col = cols.get(m.group(1));
        if (col == null)
          throw new Fail(400, "Unknown column in query: " + m.group(1));
        rows.removeIf(row -> !row.cell(col).equals(m.group(3)));
      }
      String orderBy = q.getOrDefault("orderby", "");
      Integer sortCol = orderBy.startsWith("column:") ? cols.get(orderBy.substring(7)) : null;
      if (sortCol != null)
        rows.sort((a, b) -> compare(a.cell(sortCol), b.cell(sortCol)));
      int from = Math.min(rows.size(), Math.max(0, Integer.parseInt(q.getOrDefault("start-index", "1")) - 1));
      long max = q.containsKey("max-results") ? Math.max(0, Integer.parseInt(q.get("max-results"))) : rows.size();
      StringBuilder out = new StringBuilder(el("id", feed) + el("title", sheet.name));
      for (Row row : rows.subList(from, (int) Math.min(rows.size(), from + max)))
        out.append("<entry>").append(listEntry(cols, feed, row)).append("</entry>");
      return doc("feed", out.toString());
    }
    if (rowId == null && method.equals("POST"))
      return doc("entry", listEntry(cols, feed, fill(cols, sheet.addRow(List.of()), body)));
    if (rowId != null && version == null && method.equals("GET"))
      return doc("entry", listEntry(cols, feed, sheet.dataRow(rowId)));
    if (version == null || !method.equals("PUT") && !method.equals("DELETE"))
      throw new Fail(404, null);
    Row row = sheet.dataRow(rowId);
    if (!version.equals(String.valueOf(row.version)))
      throw new Fail(409, "Version conflict");
    if (method.equals("DELETE")) {
      sheet.rows.remove(row);
      return null;
    }
    fill(cols, row, body).version++;
    return doc("entry", listEntry(cols, feed, row));
  }

  private String cells(String method, Sheet sheet, String feed, String cellId, Map<String, String> q, String body) {
    if (cellId == null && method.equals("GET")) {
      int[] from = {1, 1}, to = {Integer.MAX_VALUE, Integer.MAX_VALUE};
      if (q.containsKey("range")) {
        String[] corners = q.get("range").split(":");
        from = a1(corners[0]);
        to = a1(corners[corners.length - 1]);
      }
      from[0] = Integer.parseInt(q.getOrDefault("min-row", String.valueOf(from[0])));
      to[0] = Integer.parseInt(q.getOrDefault("max-row", String.valueOf(to[0])));
      StringBuilder out = new StringBuilder(el("id", feed) + el("title", sheet.name));
      for (int r = Math.max(1, from[0]); r <= Math.min(sheet.rows.size(), to[0]); r++) {
        List<String> cells = sheet.rows.get(r - 1).cells;
        for (int c = Math.max(1, from[1]); c <= Math.min(cells.size(), to[1]); c++)
          if (!cells.get(c - 1).isEmpty())
            out.append("<entry>").append(cellEntry(feed, r, c, cells.get(c - 1))).append("</entry>");
      }
      return doc("feed", out.toString());
    }
    Matcher id = CELL_ID.matcher(Objects.toString(cellId, "")), value = INPUT_VALUE.matcher(body);
    if (!method.equals("PUT") || !id.matches())
      throw new Fail(404, null);
    if (!value.find())
      throw new Fail(400, "No gs:cell inputValue in the request body.");
    int r = Integer.parseInt(id.group(1)), c = Integer.parseInt(id.group(2));
    while (sheet.rows.size() < r)
      sheet.addRow(List.of());
    Row row = sheet.rows.get(r - 1);
    row.set(c - 1, unescape(value.group(2)));
    row.version++;
    return doc("entry", cellEntry(feed, r, c, row.cell(c - 1)));
  }

  private static String listEntry(Map<String, Integer> cols, String feed, Row row) {
    String self = feed + "/" + row.id;
    StringBuilder content = new StringBuilder(), gsx = new StringBuilder();
    cols.forEach((name, i) -> {
      content.append(content.length() > 0 ? ", " : "").append(name).append(": ").append(row.cell(i));
      gsx.append(el("gsx:" + name, row.cell(i)));
    });
    return el("id", self) + el("updated", UPDATED) + "<title type=\"text\">" + esc(row.cell(0)) + "</title>"
        + "<content type=\"text\">" + esc(content.toString()) + "</content>" + link("self", ATOM, self)
        + link("edit", ATOM, self + "/" + row.version) + gsx;
  }

  private static String cellEntry(String feed, int r, int c, String text) {
    String self = feed + "/R" + r + "C" + c;
    StringBuilder title = new StringBuilder();
    for (int n = c; n > 0; n = (n - 1) / 26)
      title.insert(0, (char) ('A' + (n - 1) % 26));
    return el("id", self) + el("updated", UPDATED) + "<title type=\"text\">" + title + r + "</title>"
        + "<content type=\"text\">" + esc(text) + "</content>" + link("edit", ATOM, self + "/1")
        + "<gs:cell row=\"" + r + "\" col=\"" + c + "\" inputValue=\"" + esc(text) + "\">" + esc(text) + "</gs:cell>";
  }

  /** Sets every list column of the row to its gsx value in the body, or to empty when not given. */
  private static Row fill(Map<String, Integer> cols, Row row, String body) {
    Map<String, String> values = new HashMap<>();
    Matcher m = GSX.matcher(body);
    while (m.find())
      values.put(m.group(1), m.group(2) == null ? "" : unescape(m.group(2)));
    cols.forEach((name, i) -> row.set(i, values.getOrDefault(name, "")));
    return row;
  }

  private static int compare(String a, String b) {
    try {
      return new BigDecimal(a).compareTo(new BigDecimal(b));
    } catch (NumberFormatException e) {
      return a.compareTo(b);
    }
  }

  /** Row and column number of an A1 reference. */
  private static int[] a1(String ref) {
    Matcher m = A1.matcher(ref.trim());
    if (!m.matches())
      throw new Fail(400, "Invalid range: " + ref);
    int col = 0;
    for (char ch : m.group(1).toUpperCase(Locale.ROOT).toCharArray())
      col = col * 26 + ch - 'A' + 1;
    return new int[] {Integer.parseInt(m.group(2)), col};
  }

  /**
   * Issues the code at once with a redirect, with none of the sign-in or consent pages Google
   * shows, and leaves scope and response_type unchecked.
   */
  private void authorize(HttpExchange ex, Map<String, String> q) throws IOException {
    String redirect = q.get("redirect_uri");
    if (!CLIENT_ID.equals(q.get("client_id")) || redirect == null || redirect.isEmpty())
      throw new Fail(400, "invalid_client");
    String code = UUID.randomUUID().toString();
    codes.add(code);
    String state = q.get("state");
    ex.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code
        + (state == null ? "" : "&state=" + URLEncoder.encode(state, StandardCharsets.UTF_8)));
    send(ex, 302, null, null);
  }

  private void token(HttpExchange ex, Map<String, String> f) throws IOException {
    String grant = f.get("grant_type");
    boolean byCode = "authorization_code".equals(grant);
    if (!byCode && !"refresh_token".equals(grant)) {
      send(ex, 400, JSON, error("unsupported_grant_type", "Only authorization_code and refresh_token are supported."));
    } else if (!CLIENT_ID.equals(f.get("client_id")) || !CLIENT_SECRET.equals(f.get("client_secret"))) {
      send(ex, 400, JSON, error("invalid_client", "Unknown client or wrong secret."));
    } else if (byCode && !codes.remove(f.get("code"))) {
      send(ex, 400, JSON, error("invalid_grant", "Unknown or used authorization code."));
    } else if (!byCode && !refreshTokens.contains(f.get("refresh_token"))) {
      send(ex, 400, JSON, error("invalid_grant", "Unknown refresh token."));
    } else {
      String access = "at-" + UUID.randomUUID(), refresh = "rt-" + UUID.randomUUID();
      accessTokens.add(access);
      // A refresh token comes with every code grant here. Google gives one only when
      // access_type=offline was asked for, so the online access the client requests would get none
      // there.
      if (byCode)
        refreshTokens.add(refresh);
      send(ex, 200, JSON, "{\"access_token\":\"" + access + "\",\"token_type\":\"Bearer\",\"expires_in\":3600"
           + (byCode ? ",\"refresh_token\":\"" + refresh + "\"" : "") + "}");
    }
  }

  private static String error(String error, String description) {
    return "{\"error\":\"" + error + "\",\"error_description\":\"" + description + "\"}";
  }

  private Book book(String key) {
    return books.stream().filter(b -> b.key().equals(key)).findFirst().orElseThrow(() -> new Fail(404, null));
  }

  private static Sheet sheet(Book book, String id) {
    return book.sheets().stream().filter(s -> s.id.equals(id)).findFirst().orElseThrow(() -> new Fail(404, null));
  }

  private static Map<String, String> form(String text) {
    Map<String, String> map = new HashMap<>();
    for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
      int eq = pair.indexOf('=');
      map.putIfAbsent(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                      eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
    }
    return map;
  }

  private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
    byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
    if (type != null)
      ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    if (bytes.length > 0)
      ex.getResponseBody().write(bytes);
  }

  private static String doc(String root, String inner) {
    return "<?xml version='1.0' encoding='UTF-8'?>\n<" + root + NS + ">" + inner + "</" + root + ">";
  }

  private static String el(String name, String text) {
    return "<" + name + ">" + esc(text) + "</" + name + ">";
  }

  private static String link(String rel, String type, String href) {
    return "<link rel=\"" + esc(rel) + "\" type=\"" + type + "\" href=\"" + esc(href) + "\"/>";
  }

  private static String src(String url) {
    return "<content type=\"text\" src=\"" + esc(url) + "\"/>";
  }

  private static String esc(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
        .replace("'", "&apos;");
  }

  private static String unescape(String s) {
    return ENTITY.matcher(s).replaceAll(m -> {
      String e = m.group(1);
      String c = e.equals("amp") ? "&" : e.equals("lt") ? "<" : e.equals("gt") ? ">" : e.equals("quot") ? "\""
          : e.equals("apos") ? "'" : Character.toString(e.startsWith("#x") ? Integer.parseInt(e.substring(2), 16)
          : Integer.parseInt(e.substring(1)));
      return Matcher.quoteReplacement(c);
    });
  }
}
