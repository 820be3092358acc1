/*
 * Tests PropertyEncrypter over a UserConfigFile whose master key each test sets: a round trip
 * under one key, a wrong key, and a master key that is too short or absent.
 */
package com.taldatec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.snmp4j.smi.OctetString;

public class PropertyEncrypterTest {

  /**
   * Each call builds a fresh config and encrypter, so encrypting and decrypting share only the
   * master key text and the OctetString.
   */
  private static PropertyEncrypter encrypter(String masterKey) {
    UserConfigFile config = new UserConfigFile();
    config.setMasterKey(masterKey == null ? null : masterKey.getBytes());
    return new PropertyEncrypter(config);
  }

  @Test
  public void encryptsAndDecryptsUnderTheMasterKey() {
    // Passed in empty, filled by encryptPassphrase, then given to decryptString as hex.
    OctetString key = new OctetString();
    String encrypted = encrypter("master-secret").encryptPassphrase("myPassphrase", key, true);
    assertNotEquals("myPassphrase", encrypted);
    assertEquals("myPassphrase",
                 encrypter("master-secret").decryptString(encrypted, key.toHexString(), true));
  }

  @Test
  public void wrongMasterKeyLeavesTheValueEncrypted() {
    OctetString key = new OctetString();
    String encrypted = encrypter("master-secret").encryptPassphrase("myPassphrase", key, true);
    // With false as the last argument, a wrong master key returns the encrypted text unchanged
    // instead of failing.
    assertEquals(encrypted,
                 encrypter("other-secret").decryptString(encrypted, key.toHexString(), false));
  }

  @Test
  public void shortOrMissingMasterKeyDoesNotEncrypt() {
    // With false, a short master key leaves "pw" as plain text; with true, a short or null master
    // key throws a RuntimeException.
    assertEquals("pw", encrypter("short").encryptPassphrase("pw", new OctetString(), false));
    for (String master : new String[] { "short", null }) {
      try {
        encrypter(master).encryptPassphrase("pw", new OctetString(), true);
        fail();
      }
      catch (RuntimeException expected) {
      }
    }
  }
}
