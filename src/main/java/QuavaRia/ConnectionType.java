package QuavaRia;

/**
 * The kind of connection a ConnectionFactory is asked for.
 */
public interface ConnectionType {
}
