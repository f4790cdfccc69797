package QuavaRia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The connection: its settings by name without regard to case, the runner of its operations and of
 * the catalog's scripts, and its language service. Before its first feed request it authorizes
 * through an OAuthManager when InitiateOAuth is set.
 */
public class WorkflowSettings implements OperationExecutor {
  /** The operations that scripts call by name: "google" + the class's operationName. */
  private static final Map<String, Supplier<SheetOperation>> OPERATIONS = new HashMap<String, Supplier<SheetOperation>>();
  private static final Pattern TAG = Pattern.compile("<(/?)rsb:(\\w+)([^>]*?)(/?)>");
  private static final Pattern INPUT = Pattern.compile("<input\\s([^>]*)>");
  private static final Pattern ATTRIBUTE = Pattern.compile("([\\w:]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");

  static {
    OPERATIONS.put("google" + SpreadsheetListOperation.operationName, SpreadsheetListOperation::new);
    OPERATIONS.put("google" + OAuthOperation.operationName, OAuthOperation::new);
    OPERATIONS.put("google" + AuthorizationUrlOperation.operationName, AuthorizationUrlOperation::new);
  }

  private final DataItem settings = new DataItem();
  private final LanguageService languageService = new LanguageService();
  private boolean authorized;

  public WorkflowSettings() {
    settings.set("TypeDetectionScheme", "RowScan");
  }

  /**
   * The setting's value, or null when it is not set.
   */
  public String getValue(String name) {
    return settings.get(name);
  }

  public void setValue(String name, String value) {
    settings.set(name, value);
  }

  /**
   * The Timeout setting in seconds, 60 when it is not set.
   */
  public int getTimeout() {
    return Utils.toInt(getValue("Timeout"), 60);
  }

  /**
   * The service of that name: "language.service" gives the LanguageService; any other name null.
   */
  public Object getService(String name) {
    return name.equalsIgnoreCase("language.service") ? languageService : null;
  }

  public DataItem createItem() {
    return new DataItem();
  }

  /**
   * Runs the operation on the settings overlaid with params and gives the items that it pushed.
   */
  public DataItem[] execute(SheetOperation operation, DataItem params) throws ServiceException {
    if (!authorized && !(operation instanceof OAuthOperation)) {
      try {
        OAuthManager manager = new OAuthManager(this);
        if (manager.isInitiated())
          manager.authorize();
      }
      catch (ServiceException ex) {
        throw ex;
      }
      catch (Exception ex) {
        throw new ServiceException(Utils.getMessage(ex));
      }
      authorized = true;
    }
    DataItem inputs = createItem();
    inputs.setAll(settings);
    inputs.setAll(params);
    OperationContext context = new OperationContext(inputs);
    operation.execute(context);
    return context.getItems();
  }

  /**
   * The catalog's scripts of that name, .rsb or .rsd.
   */
  public List<String> findOperations(String name) throws ScriptException {
    List<String> found = new ArrayList<String>();
    for (String script : RsbScriptCatalog.getDefault().getScriptNames()) {
      if (script.equalsIgnoreCase(name + ".rsb") || script.equalsIgnoreCase(name + ".rsd"))
        found.add(script);
    }
    return found;
  }

  /**
   * Runs a catalog script on one item made of the settings, the inputs and the defaults of the
   * script's inputs: its rsb:set, rsb:call and rsb:push in order, in the rsb:script section of the
   * mode's method where the script has sections. Gives the pushed items as ResultRows. No flags are
   * defined yet.
   */
  public Vector<Object> executeScript(Object script, Hashtable<String, String> inputs, int flags, CallMode mode) throws Exception {
    String name = String.valueOf(script);
    String text = RsbScriptCatalog.getDefault().getScript(name);
    if (text == null)
      throw new ScriptException("The catalog has no script named [" + name + "].");
    DataItem item = createItem();
    item.setAll(settings);
    for (Map.Entry<String, String> input : inputs.entrySet())
      item.set(input.getKey(), input.getValue());
    Matcher input = INPUT.matcher(text);
    while (input.find()) {
      Map<String, String> attributes = attributes(input.group(1));
      if (attributes.containsKey("default") && item.get(attributes.get("name")) == null)
        item.set(attributes.get("name"), attributes.get("default"));
    }

    Vector<Object> result = new Vector<Object>();
    DataItem[] output = new DataItem[0];
    Deque<Boolean> sections = new LinkedList<Boolean>();
    sections.push(true);
    Matcher tag = TAG.matcher(text);
    while (tag.find()) {
      String kind = tag.group(2);
      Map<String, String> attributes = attributes(tag.group(3));
      if (kind.equals("script")) {
        if (tag.group(1).length() > 0)
          sections.pop();
        else
          sections.push(sections.peek() && (!attributes.containsKey("method") || attributes.get("method").equalsIgnoreCase(mode.method)));
      }
      else if (!sections.peek() || tag.group(1).length() > 0) {
        continue;
      }
      else if (kind.equals("set")) {
        item.set(attributes.get("attr"), attributes.get("value"));
      }
      else if (kind.equals("call")) {
        output = call(attributes.get("op"), item);
      }
      else if (kind.equals("push")) {
        result.addAll(Arrays.asList(output));
      }
    }
    return result;
  }

  /**
   * Runs a script's rsb:call: the sheet request handler for the SysData op, else the operation
   * named by the item's Operation value.
   */
  private DataItem[] call(String op, DataItem item) throws ServiceException {
    if (op.equalsIgnoreCase("googlesheetsadoSysData"))
      return new SheetRequestHandler().handle(this, item.get("action"), item);
    String operation = Utils.defaultIfNull(item.get("Operation"), "");
    Supplier<SheetOperation> factory = OPERATIONS.get(operation.toLowerCase());
    if (factory == null)
      throw new ServiceException("The operation [" + (operation.isEmpty() ? op : operation) + "] is not supported.");
    return execute(factory.get(), item);
  }

  private static Map<String, String> attributes(String text) {
    Map<String, String> attributes = new HashMap<String, String>();
    Matcher attribute = ATTRIBUTE.matcher(text);
    while (attribute.find())
      attributes.put(attribute.group(1).toLowerCase(), attribute.group(2) != null ? attribute.group(2) : attribute.group(3));
    return attributes;
  }
}
