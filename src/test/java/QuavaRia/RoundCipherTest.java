/*
 * Builds RoundCipher from a key, an optional IV and a BlockCipherBase mode and padding. It
 * compares the output byte for byte with javax.crypto for ECB and CBC, with and without PKCS5
 * padding, and checks that decrypt undoes encrypt. Wrong lengths and bad padding must raise
 * IllegalArgumentException.
 */
package QuavaRia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HexFormat;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

/**
 * Checks RoundCipher against the FIPS 81 vector and the JDK's DES.
 */
class RoundCipherTest {
  private static final HexFormat HEX = HexFormat.of();
  private static final byte[] KEY = HEX.parseHex("133457799BBCDFF1");
  private static final byte[] IV = HEX.parseHex("0011223344556677");

  @Test
  void encryptsFipsVector() throws Exception {
    RoundCipher cipher = new RoundCipher(KEY, null, BlockCipherBase.ECB, BlockCipherBase.NO_PADDING);
    assertArrayEquals(HEX.parseHex("85E813540F0AB405"), cipher.encrypt(HEX.parseHex("0123456789ABCDEF")));
  }

  @Test
  void matchesJdkDesAndRoundTrips() throws Exception {
    String[] modes = {"ECB", "CBC"};
    String[] paddings = {"NoPadding", "PKCS5Padding"};
    for (int m = 0; m < 2; m++) {
      for (int p = 0; p < 2; p++) {
        // 24 bytes fill three 8-byte blocks, as NoPadding requires. With 21 bytes, PKCS5 adds
        // three bytes of 03, again giving 24.
        byte[] data = new byte[p == 0 ? 24 : 21];
        for (int i = 0; i < data.length; i++) {
          data[i] = (byte) (i * 37 + 5);
        }
        Cipher jdk = Cipher.getInstance("DES/" + modes[m] + "/" + paddings[p]);
        SecretKeySpec key = new SecretKeySpec(KEY, "DES");
        // ECB takes no IV, and CBC uses the same IV on both sides so the outputs can match.
        if (m == 0) {
          jdk.init(Cipher.ENCRYPT_MODE, key);
        }
        else {
          jdk.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(IV));
        }
        RoundCipher cipher = new RoundCipher(KEY, m == 0 ? null : IV,
            m == 0 ? BlockCipherBase.ECB : BlockCipherBase.CBC,
            p == 0 ? BlockCipherBase.NO_PADDING : BlockCipherBase.PKCS5_PADDING);
        byte[] encrypted = cipher.encrypt(data);
        assertArrayEquals(jdk.doFinal(data), encrypted, modes[m] + "/" + paddings[p]);
        assertArrayEquals(data, cipher.decrypt(encrypted), modes[m] + "/" + paddings[p]);
      }
    }
  }

  @Test
  void rejectsWrongLengthAndBadPadding() throws Exception {
    RoundCipher plain = new RoundCipher(KEY, null, BlockCipherBase.ECB, BlockCipherBase.NO_PADDING);
    // 7 and 9 are not multiples of the 8-byte block, so unpadded encrypt and decrypt refuse them.
    assertThrows(IllegalArgumentException.class, () -> plain.encrypt(new byte[7]));
    assertThrows(IllegalArgumentException.class, () -> plain.decrypt(new byte[9]));
    RoundCipher padded = new RoundCipher(KEY, null, BlockCipherBase.ECB, BlockCipherBase.PKCS5_PADDING);
    // Each block is encrypted raw so that it decrypts to this plaintext. One ends in 02 with a 01
    // before it and the other ends in 00, and neither is valid PKCS5 padding.
    for (String last : new String[] {"0000000000000102", "0000000000000000"}) {
      byte[] encrypted = plain.encrypt(HEX.parseHex(last));
      assertThrows(IllegalArgumentException.class, () -> padded.decrypt(encrypted));
    }
  }
}
