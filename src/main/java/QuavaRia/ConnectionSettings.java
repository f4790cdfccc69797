package QuavaRia;

/**
 * The settings a ConnectionFactory creates a connection from.
 */
public interface ConnectionSettings {
}
