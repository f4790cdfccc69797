package QuavaRia;

/**
 * Runs operations with a set of parameters and gives the items that they pushed.
 */
public interface OperationExecutor {
  DataItem[] execute(SheetOperation operation, DataItem params) throws ServiceException;
}
