/*
 * Holds a named USM user from SNMP4J together with a principal flag, and maps the user's
 * authentication and privacy protocol OIDs to short labels. Both the equality test and the
 * detailed text form use those labels, so two different unrecognised OIDs look the same to each.
 * Ordering uses the profile name only, so a sorted set keeps one profile per name.
 */
package com.taldatec.snmp;

import java.io.Serializable;

import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OID;

/**
 * The <code>UserProfile</code> class covers a USM user profile.
 * <code>UserProfile</code> implements a <code>compareTo</code> method and
 * <code>Serializable</code> to be used in <code>TreeSet</code>s.
 */
public class UserProfile implements Serializable, Comparable {

  public static final long serialVersionUID = -5181547924067075519L;
  
  private String name;
  private UsmUser user;
  /**
   * Only stored and shown by toDetailedString; it plays no part in equality or ordering.
   */
  private boolean principal = false;

  public UserProfile(String name, UsmUser user) {
    this.user = user;
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setName(String n) {
    name = n;
  }

  public UsmUser getUser() {
    return user;
  }

  public boolean isPrincipal() {
    return principal;
  }

  public void setUser(UsmUser newUser) {
    user = newUser;
  }

  public void setPrincipal(boolean isPrincipal) {
    principal = isPrincipal;
  }

  public String toString() {
    return name;
  }

  public boolean equals(Object other) {
    if (other instanceof UserProfile) {
      UserProfile u = (UserProfile) other;
      // Protocols are compared by label, not by OID. Each passphrase check passes whenever this
      // side's passphrase is null, so a profile without passphrases equals one that has them if
      // name, security name and protocols match, though the call in the other direction need not
      // agree.
      return (name.equals(u.name) &&
          user.getSecurityName().equals(u.getUser().getSecurityName()) &&
          getAuthProtocol(user.getAuthenticationProtocol()).equals(
              getAuthProtocol(u.getUser().getAuthenticationProtocol())) &&
          getPrivProtocol(user.getPrivacyProtocol()).equals(
              getPrivProtocol(u.getUser().getPrivacyProtocol())) &&
          (user.getAuthenticationPassphrase() == null ||
           user.getAuthenticationPassphrase().equals(u.getUser().getAuthenticationPassphrase())) &&
          (user.getPrivacyPassphrase() == null ||
           user.getPrivacyPassphrase().equals(u.getUser().getPrivacyPassphrase())));
    }
    else {
      return false;
    }
  }


  /**
   * Null means no authentication and gives "noAuth"; any OID other than MD5 or SHA gives "?".
   */
  public static String getAuthProtocol(OID auth) {
    if (auth == null) {
      return "noAuth";
    }
    if (auth.equals(AuthMD5.ID)) { return "MD5"; }
    if (auth.equals(AuthSHA.ID)) { return "SHA"; }
    return "?";
  }

  public static String getPrivProtocol(OID priv) {
    if (priv == null) {
      return "noPriv";
    }
    if (priv.equals(PrivDES.ID)) { return "DES"; }
    if (priv.equals(PrivAES128.ID)) { return "AES128"; }
    if (priv.equals(PrivAES192.ID)) { return "AES192"; }
    if (priv.equals(PrivAES256.ID)) { return "AES256"; }
    return "?";
  }

  /**
   * Returns just the name when no user is set; otherwise each passphrase is appended in clear text
   * after "=" when its protocol is set, e.g. "name: secName=..., SHA=pass, noPriv,
   * localized=false, principal=true".
   */
  public String toDetailedString() {
    StringBuffer buf = new StringBuffer();
    buf.append(name);
    if (user == null) {
      return buf.toString();
    }
    buf.append(": secName=");
    buf.append(user.getSecurityName());
    buf.append(", secModel=");
    buf.append(user.getSecurityModel());
    buf.append(", ");
    buf.append(getAuthProtocol(user.getAuthenticationProtocol()));
    if (user.getAuthenticationProtocol() != null) {
      buf.append("=");
      buf.append(user.getAuthenticationPassphrase());
    }
    buf.append(", ");
    buf.append(getPrivProtocol(user.getPrivacyProtocol()));
    if (user.getPrivacyProtocol() != null) {
      buf.append("=");
      buf.append(user.getPrivacyPassphrase());
    }
    buf.append(", localized="+user.isLocalized());
    buf.append(", principal="+isPrincipal());
    return buf.toString();
  }

  /**
   * Compares the other name against this one, so names sort in descending order: for "a" against
   * "b" this computes "b".compareTo("a"), which is positive and places "a" after "b". A
   * non-profile argument throws ClassCastException.
   */
  public int compareTo(Object o) {
    return (((UserProfile)o).getName().compareTo(name));
  }
}
