package QuavaRia;

/**
 * An operation that the connection runs: it reads its inputs from the context and pushes its
 * output items there.
 */
public interface SheetOperation {
  void execute(OperationContext context) throws ServiceException;
}
