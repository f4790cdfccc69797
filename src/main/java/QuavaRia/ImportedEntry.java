package QuavaRia;

/**
 * An entry brought into a CertificateStore from outside.
 */
public interface ImportedEntry {
}
