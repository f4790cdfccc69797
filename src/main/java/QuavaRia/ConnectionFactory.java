package QuavaRia;

/**
 * Creates connections of a type from their settings.
 */
public interface ConnectionFactory {
  ProviderConnection create(ConnectionType type, ConnectionSettings connection) throws ServiceException;
}
