package QuavaRia;

class RoundCipher extends BlockCipherBase {
  private int roundKeys[] = new int[32];

  /**
   * Keeps 32 round keys expanded from the key, starting at offset 0.
   */
  RoundCipher(byte[] key, byte[] rateHigh, int rateLow, int watermarkLow) {
    super(rateHigh, 8, 8, rateLow, watermarkLow);

    CipherCore.expandKey(key, 0, roundKeys);
    encryptSupported = true;
    decryptSupported = true;
  }

  @Override
  protected void transformBlock() throws Exception {
    // Modes 3 and 4 run the forward transform; every other mode runs the inverse.
    if (mode == 4 || mode == 3) {
      CipherCore.forwardTransform(block, roundKeys);
    }
    else {
      CipherCore.inverseTransform(block, roundKeys);
    }
  }
}
