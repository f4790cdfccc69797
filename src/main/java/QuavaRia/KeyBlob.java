package QuavaRia;

/**
 * The stored bytes of a key in a CertificateStore.
 */
public interface KeyBlob {
}
