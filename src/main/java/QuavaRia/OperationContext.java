package QuavaRia;

import java.util.ArrayList;
import java.util.List;

/**
 * What an operation runs with: its inputs, and the output items that it pushes one by one.
 */
public class OperationContext {
  public final DataItem inputs;
  private DataItem output = new DataItem();
  private final List<DataItem> items = new ArrayList<DataItem>();

  public OperationContext(DataItem inputs) {
    this.inputs = inputs;
  }

  /**
   * Sets a value of the current output item.
   */
  public void setOutput(String name, String value) {
    output.set(name, value);
  }

  /**
   * Closes the current output item with its rss:title (and rss:description, when one is given) and
   * starts the next.
   */
  public void pushItem(String title, String description) {
    output.set("rss:title", title);
    if (description != null)
      output.set("rss:description", description);
    items.add(output);
    output = new DataItem();
  }

  public DataItem[] getItems() {
    return items.toArray(new DataItem[0]);
  }
}
