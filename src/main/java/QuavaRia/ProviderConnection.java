package QuavaRia;

/**
 * A connection that a ConnectionFactory creates.
 */
public interface ProviderConnection {
}
