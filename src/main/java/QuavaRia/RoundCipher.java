package QuavaRia;

class RoundCipher extends BlockCipherBase {
  private int roundKeys[] = new int[32];

  /**
   * Keeps 32 round keys expanded from the key, starting at offset 0.
   */
  RoundCipher(byte[] key, byte[] iv, int cipherMode, int padding) {
    super(iv, 8, 8, cipherMode, padding);

    CipherCore.expandKey(key, 0, roundKeys);
    encryptSupported = true;
    decryptSupported = true;
  }

  @Override
  protected void transformBlock() throws Exception {
    // ENCRYPT and mode 4 run the forward transform; every other mode runs the inverse.
    if (mode == 4 || mode == ENCRYPT) {
      CipherCore.forwardTransform(block, roundKeys);
    }
    else {
      CipherCore.inverseTransform(block, roundKeys);
    }
  }
}
