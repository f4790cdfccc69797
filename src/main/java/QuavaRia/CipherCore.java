package QuavaRia;

import java.util.Arrays;

import org.bouncycastle.crypto.engines.DESEngine;

/**
 * DES key schedule and block transforms, handed on to BouncyCastle's DESEngine.
 */
final class CipherCore {
  private static final Engine ENGINE = new Engine();

  /**
   * Expands the 8 key bytes at offset into the 32 encryption round keys.
   */
  static void expandKey(byte[] key, int offset, int[] roundKeys) {
    byte[] k = Arrays.copyOfRange(key, offset, offset + 8);
    System.arraycopy(ENGINE.generateWorkingKey(true, k), 0, roundKeys, 0, 32);
  }

  /**
   * Encrypts the 8-byte block in place.
   */
  static void forwardTransform(byte[] block, int[] roundKeys) {
    ENGINE.desFunc(roundKeys, block, 0, block, 0);
  }

  /**
   * Decrypts the 8-byte block in place, using the round-key pairs in reverse order.
   */
  static void inverseTransform(byte[] block, int[] roundKeys) {
    int[] reversed = new int[32];
    for (int i = 0; i < 32; i += 2) {
      reversed[i] = roundKeys[30 - i];
      reversed[i + 1] = roundKeys[31 - i];
    }
    ENGINE.desFunc(reversed, block, 0, block, 0);
  }

  /**
   * Opens DESEngine's protected key schedule and round function to CipherCore.
   */
  private static final class Engine extends DESEngine {
    @Override
    protected int[] generateWorkingKey(boolean encrypting, byte[] key) {
      return super.generateWorkingKey(encrypting, key);
    }

    @Override
    protected void desFunc(int[] wKey, byte[] in, int inOff, byte[] out, int outOff) {
      super.desFunc(wKey, in, inOff, out, outOff);
    }
  }
}
