package QuavaRia;

/**
 * Runs one request on a connection: the subclass prepares the request and picks the operation for
 * the action, the connection runs it, and the subclass cleans up each response item.
 */
public abstract class RequestHandler {
  protected WorkflowSettings engine;
  protected String action;
  protected String operationName;
  protected SheetOperation operation;

  protected abstract void prepareRequest(DataItem request) throws ServiceException;

  protected abstract void processResponse(DataItem response) throws ServiceException;

  /**
   * Runs the action (Get, Post, Merge or Delete) with the request's values and gives the response
   * items.
   */
  public DataItem[] handle(WorkflowSettings engine, String action, DataItem request) throws ServiceException {
    this.engine = engine;
    this.action = action;
    prepareRequest(request);
    DataItem[] items = engine.execute(operation, request);
    for (DataItem item : items)
      processResponse(item);
    return items;
  }
}
