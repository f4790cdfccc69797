/*
 * Connection factory whose create returns null whatever type and settings it is given.
 */
package QuavaRia;

class NullConnectionFactory implements ConnectionFactory {
  public ProviderConnection create(ConnectionType type, ConnectionSettings connection) throws ServiceException {
    return null;
  }
}
