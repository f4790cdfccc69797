/*
 * Applies a subclass's one-block transform across whole buffers. encrypt pads, sets mode and runs
 * process; decrypt sets mode, runs process, then checks and strips the padding. process copies
 * each block into the shared block field, calls transformBlock, and in CBC mode XORs with the
 * previous ciphertext block, starting from iv. Subclasses must set encryptSupported or
 * decryptSupported, since both start false.
 */
package QuavaRia;

import java.util.Arrays;

/**
 * Base of block ciphers: runs data through transformBlock() block by block,
 * in ECB or CBC mode, with no padding or PKCS #5 padding.
 */
abstract class BlockCipherBase {
  public static final int ECB = 1;
  public static final int CBC = 2;
  public static final int NO_PADDING = 0;
  public static final int PKCS5_PADDING = 1;
  static final int DECRYPT = 2;
  static final int ENCRYPT = 3;

  /** The block being transformed. */
  protected byte[] block;
  /** What is being done to the block: ENCRYPT or DECRYPT. */
  protected int mode;
  protected boolean encryptSupported;
  protected boolean decryptSupported;
  private final byte[] iv;
  private final int blockSize;
  private final int cipherMode;
  private final int padding;

  protected BlockCipherBase(byte[] iv, int blockSize, int keySize, int cipherMode, int padding) {
    this.iv = iv;
    this.blockSize = blockSize;
    this.cipherMode = cipherMode;
    this.padding = padding;
  }

  /**
   * Transforms {@code block} in place according to {@code mode}.
   */
  protected abstract void transformBlock() throws Exception;

  /**
   * Encrypts in, padding it first under PKCS5_PADDING.
   */
  public byte[] encrypt(byte[] in) throws Exception {
    if (!encryptSupported) {
      throw new UnsupportedOperationException("Encryption not supported");
    }
    if (padding != PKCS5_PADDING && in.length % blockSize != 0) {
      throw new IllegalArgumentException("Input length " + in.length + " is not a multiple of " + blockSize);
    }
    // Under PKCS5_PADDING a full block is added when the input is already aligned: with blockSize
    // 8 and 16 bytes in, pad is 8, so the result is 24 bytes and the last 8 each hold 8.
    int pad = padding == PKCS5_PADDING ? blockSize - in.length % blockSize : 0;
    byte[] data = Arrays.copyOf(in, in.length + pad);
    Arrays.fill(data, in.length, data.length, (byte) pad);
    mode = ENCRYPT;
    return process(data);
  }

  /**
   * Decrypts in, checking and removing the padding under PKCS5_PADDING.
   */
  public byte[] decrypt(byte[] in) throws Exception {
    if (!decryptSupported) {
      throw new UnsupportedOperationException("Decryption not supported");
    }
    // Padded ciphertext can't be empty, because encryption always adds at least one byte.
    if (in.length % blockSize != 0 || (padding == PKCS5_PADDING && in.length == 0)) {
      throw new IllegalArgumentException("Input length " + in.length + " is not a positive multiple of " + blockSize);
    }
    mode = DECRYPT;
    byte[] out = process(in);
    if (padding != PKCS5_PADDING) {
      return out;
    }
    // The last byte gives the pad count, which must be 1 to blockSize. Every pad byte must equal
    // it, else the input is rejected.
    int pad = out[out.length - 1] & 0xff;
    boolean bad = pad < 1 || pad > blockSize;
    for (int i = out.length - pad; !bad && i < out.length; i++) {
      bad = out[i] != pad;
    }
    if (bad) {
      throw new IllegalArgumentException("Bad PKCS #5 padding");
    }
    return Arrays.copyOf(out, out.length - pad);
  }

  private byte[] process(byte[] in) throws Exception {
    byte[] out = new byte[in.length];
    // chain starts as iv, so in CBC mode iv must hold at least blockSize bytes.
    byte[] chain = iv;
    for (int ofs = 0; ofs < in.length; ofs += blockSize) {
      block = Arrays.copyOfRange(in, ofs, ofs + blockSize);
      // CBC encryption XORs the plaintext with the chain before the transform; decryption XORs
      // after it.
      if (cipherMode == CBC && mode == ENCRYPT) {
        xor(block, chain);
      }
      transformBlock();
      if (cipherMode == CBC && mode == DECRYPT) {
        xor(block, chain);
      }
      System.arraycopy(block, 0, out, ofs, blockSize);
      // The next chain value is the ciphertext block: the output when encrypting, the input when
      // decrypting.
      chain = Arrays.copyOfRange(mode == ENCRYPT ? out : in, ofs, ofs + blockSize);
    }
    return out;
  }

  private static void xor(byte[] target, byte[] with) {
    for (int i = 0; i < target.length; i++) {
      target[i] ^= with[i];
    }
  }
}
