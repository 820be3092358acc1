/*
 * Checks UserProfile equality, ordering and text output on USM users that differ in one field at a
 * time: authentication passphrase, privacy protocol or profile name.
 */
package com.taldatec.snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OctetString;

public class UserProfileTest {

  /**
   * Only the authentication passphrase and privacy protocol vary; the security name, SHA
   * authentication and privacy passphrase stay fixed.
   */
  private static UsmUser user(OctetString authPass, org.snmp4j.smi.OID priv) {
    return new UsmUser(new OctetString("admin"), AuthSHA.ID, authPass, priv,
                       new OctetString("privpass"));
  }

  @Test
  public void equalProfilesShareNameUserProtocolsAndPassphrases() {
    UserProfile p = new UserProfile("p", user(new OctetString("authpass"), PrivAES128.ID));
    assertTrue(p.equals(new UserProfile("p", user(new OctetString("authpass"), PrivAES128.ID))));
    assertFalse(p.equals(new UserProfile("p", user(new OctetString("otherpass"), PrivAES128.ID))));
    assertFalse(p.equals(new UserProfile("p", user(new OctetString("authpass"), PrivDES.ID))));
    assertFalse(p.equals(new UserProfile("q", user(new OctetString("authpass"), PrivAES128.ID))));
    // a profile without an authentication passphrase matches any
    UserProfile noPass = new UserProfile("p", user(null, PrivAES128.ID));
    // noPass has a null authentication passphrase yet equals p; only this direction is checked.
    assertTrue(noPass.equals(p));
  }

  @Test
  public void sortsByNameInASetAndDescribesItsUser() {
    TreeSet<UserProfile> set = new TreeSet<UserProfile>();
    // The second "a" is a duplicate, so the set holds three profiles.
    for (String name : new String[] { "b", "a", "c", "a" }) {
      set.add(new UserProfile(name, user(new OctetString("authpass"), PrivAES128.ID)));
    }
    // The names come out as c, b, a, so the ordering is by name descending and last() is the
    // profile named "a".
    assertEquals("[c, b, a]", set.toString());
    assertEquals("a: secName=admin, secModel=3, SHA=authpass, AES128=privpass, "
                 + "localized=false, principal=false",
                 set.last().toDetailedString());
    assertEquals("noAuth", UserProfile.getAuthProtocol(null));
    // An authentication protocol ID is unknown as a privacy protocol and gives "?".
    assertEquals("?", UserProfile.getPrivProtocol(AuthSHA.ID));
    assertEquals(Arrays.asList("MD5", "DES"),
                 Arrays.asList(UserProfile.getAuthProtocol(org.snmp4j.security.AuthMD5.ID),
                               UserProfile.getPrivProtocol(PrivDES.ID)));
  }
}
