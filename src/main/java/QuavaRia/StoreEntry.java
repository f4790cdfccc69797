package QuavaRia;

/**
 * An entry of a CertificateStore: a key, certificate or chain kept under an alias.
 */
public interface StoreEntry {
}
