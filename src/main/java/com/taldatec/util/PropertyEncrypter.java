/*
 * Encrypts and decrypts string properties with AES-128, using keys derived from the master key
 * held by the given UserConfigFile. Two keys come from that master key through separate salts: one
 * is handed back to the caller as a check value, and the other encrypts the data. Encrypted text
 * is the hex ciphertext, then '?', then the hex parameters produced during encryption.
 * decryptString expects that form plus the check value from encryptPassphrase. Without a master
 * key of at least 8 bytes, both methods return the payload unchanged unless told to throw.
 */
package com.taldatec.util;

import java.util.Arrays;

import org.snmp4j.security.AuthHMAC192SHA256;
import org.snmp4j.security.DecryptParams;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.smi.OctetString;

  public class PropertyEncrypter {

    private static final byte[] KEY_SALT = new byte[]{1, 2, 3, 4, 5, 6, 7,
        8, 9, 10, 11, 12};
    private static final byte[] DATA_KEY_SALT = new byte[]{ 13, 14, 15, 16, 17,
        18, 19, 20, 21, 22, 23, 24};
    /**
     * Fixed values passed to both encrypt and decrypt; the two calls must receive the same pair.
     */
    private static final long ENGINE_BOOTS = 101384567;
    private static final long ENGINE_TIME = 567981517;
    private AuthHMAC192SHA256 authHmac = new AuthHMAC192SHA256();
    private PrivAES128 privAes = new PrivAES128();
    private UserConfigFile config;

    public PropertyEncrypter(UserConfigFile config) {
      this.config = config;
    }

    public static OctetString makeOctetStringFromHEX(String s){
      return s == null ? null : OctetString.fromHexString(s);
    }

    public String decryptString(String payload, String encryptKeyHex, boolean failFast) {
      if (payload == null) {
        return null;
      }
      if (config.getMasterKey() != null) {
        OctetString masterPassword = new OctetString(config.getMasterKey());
        if (masterPassword != null && masterPassword.length() >= 8 && encryptKeyHex != null && encryptKeyHex
            .length() > 0) {
          try {
            OctetString keySaved = makeOctetStringFromHEX(encryptKeyHex);
            byte[] key = authHmac.passwordToKey(masterPassword, KEY_SALT);
            int posInv = payload.indexOf('?');
            // A check value that differs from the key derived now means the master key changed, so
            // the stored payload is returned as is instead of being decrypted.
            if ((keySaved != null || failFast) && !Arrays.equals(key, keySaved.getValue())) {
              // password has been changed
              return payload;
            }
            // A payload with no '?' after at least one character is treated as not encrypted and
            // returned unchanged.
            if (posInv > 0) {
                byte[] dataKey = Arrays.copyOf(authHmac.passwordToKey(masterPassword, DATA_KEY_SALT),
                                               privAes.getMaxKeyLength());
                // split
                String dataHex = payload.substring(0, posInv);
                String invHex = payload.substring(posInv + 1);
                byte[] inv = OctetString.fromHexString(invHex).getValue();
                DecryptParams decryptParams = new DecryptParams(inv, 0, inv.length);

                byte[] data = OctetString.fromHexString(dataHex).getValue();
                byte[] passwd =
                  privAes.decrypt(data, 0, data.length, dataKey, ENGINE_BOOTS, ENGINE_TIME, decryptParams);
                // Uses the platform default charset, matching payload.getBytes() in
                // encryptPassphrase.
                return new String(passwd);
            }
          }
          catch (Exception ex) {
            // With failFast off, any failure falls through and the original payload is returned.
            if (failFast) {
              throw new RuntimeException(ex);
            }
          }
        }
      }
      return payload;
    }

    public String encryptPassphrase(String payload, OctetString encryptKey,
                                    boolean throwExceptionIfNotEncrypted) {
      if (payload == null) {
        return null;
      }
      if (config.getMasterKey() != null) {
        OctetString masterPassword = new OctetString(config.getMasterKey());
        if (masterPassword != null && masterPassword.length() >= 8 && encryptKey != null) {
          byte[] key = authHmac.passwordToKey(masterPassword, KEY_SALT);
          // Overwrites the caller's OctetString with the check key; the caller must keep it and
          // later pass its hex form as encryptKeyHex.
          encryptKey.setValue(key);
          // AES-128 takes the first 16 bytes of the 32-byte key.
          byte[] dataKey = Arrays.copyOf(authHmac.passwordToKey(masterPassword, DATA_KEY_SALT),
                                         privAes.getMaxKeyLength());
          byte[] data = payload.getBytes();
          DecryptParams decryptParams = new DecryptParams();
          byte[] passwd =
              privAes.encrypt(data, 0, data.length, dataKey, ENGINE_BOOTS, ENGINE_TIME, decryptParams);
          // decryptParams.array is filled by encrypt; joining with '?' lets decryptString split at
          // the first '?' and rebuild the same parameters.
          return (new OctetString(passwd)).toHexString()+'?'+(new OctetString(decryptParams.array)).toHexString();
        }
        else if (throwExceptionIfNotEncrypted) {
          throw new RuntimeException("No master password provided");
        }
      }
      else if (throwExceptionIfNotEncrypted) {
        throw new RuntimeException("No master password provided");
      }
      return payload;
    }

  }
