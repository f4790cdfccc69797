/*
 * Declares, without any implementation, the operations a certificate and key store offers:
 * counting entries, looking up a root certificate, chains and keys by alias, adding, replacing,
 * importing, renaming and removing entries, and encoding keys and blocks. Entries are addressed by
 * a string alias throughout, and several methods pass keys as StoreEntry or KeyBlob objects, raw
 * byte arrays or password strings. The interface sets no order of calls, and importEntry is the
 * only method declared to throw a checked exception, so failures elsewhere can surface only as
 * unchecked exceptions.
 */
package QuavaRia;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Vector;

public interface CertificateStore {

  public int getEntryCount();
  public X509Certificate getRootCertificate();

  public boolean containsAlias(String alias);
  public String getAlias(String currentAlias);

  public Certificate []
      getCertificateChain(String alias);

  /**
   * The certificate parameters use the java.security.cert Certificate type, while
   * getRootCertificate and addCertificate work with the narrower X509Certificate.
   */
  public void storeCertificateChain(final String alias,
                                    final Certificate privateKeyCertificate,
                                    final PrivateKey key,
                                    final String keyPassword,
                                    final Certificate[] certificateChain);

  /**
   * addEntry and replaceEntry take the same parameter types in the same order, so a caller can
   * build one set of arguments and pass it to either.
   */
  public void addEntry(String alias,
                                      int mode,
                                      int keyType,
                                      StoreEntry key,
                                      KeyBlob keyBytes,
                                      Vector chain,
                                      String currentPassword,
                                      int authType,
                                      String authPassword);

  public void addKeyEntry(String alias,
                                      String keyPassword,
                                      String key,
                                      int keySize);

  public void addBlob(int blobType,
                                     byte[] keyBytes,
                                     String blobPassword);
  
  public void replaceEntry(String alias, int type, int keyType,
    StoreEntry key, KeyBlob keyBytes, Vector chain, String password, int authType, String authPassword);
    
  public String encodeKey(String keyStoreAlias, byte[] databaseName);
  public PrivateKey getPrivateKey(String rootCertAlias, String currentPassword);
  public PublicKey getPublicKey(String description, byte[] publicKeyBytes);
  public KeyBlob findKeyBlob(String alias, byte[] password);
  public void importEntry(ImportedEntry entry) throws Exception;
  
  public void removeEntry(String alias);

  public void clearEntries();

  public StoreEntry[] listEntries(String alias);

  public String getPassword(String currentPassword,
                                  String currentPasswordPassword);


  public String encodeBlock(byte[] guid, long totalRows,int rowRead);


  public void setAlias(final String oldAlias, final String newAlias );
  public void addKeyBytes(byte[] toStore,
                          String fieldName,
                          String pword,
                          int bytesRead);

  public void addCertificate(final X509Certificate certificate);


}
