/*
 * Static helpers that manage rows of the USM user table on a remote SNMP agent: they create a user
 * by cloning another row, delete a row, read a user's protocol OIDs and change its authentication
 * or privacy key. Every row is addressed by an index built from the engine ID and user name, which
 * is appended to a column OID. A key change first GETs usmSpinLock.0 and usmUserPublic, then sends
 * one SET holding the spin lock value just read, the KeyChange value and a fresh random
 * usmUserPublic. setAuthentication and setPrivacy return false on inconsistentValue, and
 * modifyUser retries them up to ten times with random pauses. Failures surface as TimeoutException
 * or as UsmException carrying one of the codes below.
 */
package org.snmp4j.clt;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.security.AuthenticationProtocol;
import org.snmp4j.security.PrivacyProtocol;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.UsmUser;
import org.snmp4j.security.UsmUserEntry;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.util.PDUFactory;

/**
 * The <code>UsmOperations</code> implements User-based Security Model (USM)
 * table management operations.
 */
public class UsmOperations {
    // Error codes reported by UsmException
    public static final int USM_USER_EXISTS = 1;
    /**
     * USM_USER_EXISTS comes only from createUser; USM_SNMP_ERROR marks a non-zero agent error
     * status, which is passed along in the exception; USM_USER_ACTIVATION is the failed second SET
     * of createUser; USM_REPORT comes from REPORT PDUs; USM_USER_NOT_FOUND means a missing row or
     * unusable column values; USM_ENGINE_ID means a null target or engine ID;
     * USM_CONCURRENT_KEY_CHANGE and USM_KEY_CHANGE_FAILED mean a key change that could not be
     * confirmed or was retried too often.
     */
    public static final int USM_SNMP_ERROR = 2;
    public static final int USM_USER_ACTIVATION = 3;
    public static final int USM_REPORT = 4;
    public static final int USM_USER_NOT_FOUND = 5;
    public static final int USM_ENGINE_ID = 6;
    public static final int USM_CONCURRENT_KEY_CHANGE = 7;
    public static final int USM_KEY_CHANGE_FAILED = 8;
    // Modes
    public static final int MODE_ALL = 0;
    /**
     * For modifyUser, MODE_ALL changes the authentication key and then the privacy key, if the user
     * has privacy. MODE_AUTH and MODE_PRIV change only one of them.
     */
    public static final int MODE_AUTH = 1;
    /**
     * Unlike MODE_ALL, MODE_PRIV runs the privacy change even when the agent reports
     * usmNoPrivProtocol for the user, and it never touches the local USM entry, which modifyUser
     * updates only in its authentication branch.
     */
    public static final int MODE_PRIV = 2;
    // OIDs
    public static final OID usmNoAuthProtocol = new OID("1.3.6.1.6.3.10.1.1.1");
    public static final OID usmNoPrivProtocol = new OID("1.3.6.1.6.3.10.1.2.1");
    /**
     * Column OIDs of the user table have no index, so each use copies the OID and appends a row
     * index from getRowIndex before putting it in a PDU.
     */
    public static final OID usmUserAuthProtocol = new OID(
            "1.3.6.1.6.3.15.1.2.2.1.5");
    public static final OID usmUserPrivProtocol = new OID(
            "1.3.6.1.6.3.15.1.2.2.1.8");
    /**
     * usmSpinLock already ends in .0 because it is a scalar, so it is used as is, with no row
     * index appended.
     */
    public static final OID usmSpinLock = new OID("1.3.6.1.6.3.15.1.2.1.0");
    /**
     * A random 8-byte value is written here in the same SET as each key change; after a lost
     * response, reading it back shows whether that SET took effect.
     */
    public static final OID usmUserPublic = new OID(
            "1.3.6.1.6.3.15.1.2.2.1.11");
    public static final OID usmUserAuthKeyChange = new OID(
            "1.3.6.1.6.3.15.1.2.2.1.6");
    public static final OID usmUserPrivKeyChange = new OID(
            "1.3.6.1.6.3.15.1.2.2.1.9");
    /**
     * createUser writes 4 or 5 here to create a row and 1 to activate it; deleteUser writes 6 to
     * destroy it.
     */
    public static final OID usmUserStatus = new OID("1.3.6.1.6.3.15.1.2.2.1.13");
    /**
     * The value written to this column is not an index but the usmUserSecurityName OID of the
     * source row, with the source row index appended.
     */
    public static final OID usmUserCloneFrom = new OID(
            "1.3.6.1.6.3.15.1.2.2.1.4");
    public static final OID usmUserSecurityName = new OID(
            "1.3.6.1.6.3.15.1.2.2.1.3");

    // Private constructor to prevent instantiation
    private UsmOperations() {
    }

    /**
     * Modify a USM user's credentials.
     *
     * @param target the Target to modify USM credentials on.
     * @param engineId the snmpEngineID of the user to modify.
     * @param user the user to be modified.
     * @param newAuthPassphrase the new authentication passphrase of that user.
     * @throws IOException
     * @throws TimeoutException
     * @throws UsmException
     */
    public static void modifyUser(Snmp snmp, Target target, PDUFactory pdf,
                                  byte[] engineId, OctetString user,
                                  OctetString oldAuthPassphrase,
                                  OctetString newAuthPassphrase, int mode)
            throws IOException, TimeoutException, UsmException {

        // The index is built once here and handed to both key setters, so neither has to rebuild
        // it.
        OID rowIndex = getRowIndex(engineId, user);

        boolean authResult = false;
        boolean privResult = false;
        // This generator only picks the pause lengths between retries; the key material itself
        // comes from SecureRandom in buildKeyChange.
        Random rand = new Random();
        // One counter serves both loops; it is set back to 10 before the privacy loop.
        int maxAttempts = 10;
        // protocols[0] is the authentication protocol OID and protocols[1] the privacy protocol
        // OID, as reported by the agent rather than by local configuration.
        OID[] protocols = getAuthPrivProtocols(snmp, target, pdf, engineId,
                                               user);
        if ((protocols == null) || (protocols.length < 2)) {
            throw new UsmException(
                    "Could not find user: " + user,
                    USM_USER_NOT_FOUND);
        }

        if (mode == MODE_ALL || mode == MODE_AUTH) {
            // Each attempt repeats the whole GET and SET sequence, so a retry always uses a fresh
            // spin lock value; false means the agent answered inconsistentValue.
            while (!authResult && maxAttempts > 0) {
                maxAttempts--;
                authResult =
                        setAuthentication(snmp, target, pdf, engineId, user,
                                          protocols[0], rowIndex,
                                          oldAuthPassphrase,
                                          newAuthPassphrase);
                if (!authResult)
                    try {
                        // A random pause of 0 to 999 ms lowers the chance that managers changing
                        // keys together collide again on the spin lock.
                        Thread.sleep(rand.nextInt(1000));
                    } catch (InterruptedException iex) {
                    }
            }
            // When the loop ends without success the counter has reached 0; for example, ten false
            // results in a row count it down from 10 to 0, which leads to this exception.
            if (!authResult && maxAttempts <= 0) {
                throw new UsmException(
                        "Failed to set authentication after 10 tries",
                        USM_KEY_CHANGE_FAILED);
            }
            // The local USM entry is replaced so that later requests from this Snmp session are
            // keyed with the new authentication passphrase; the privacy passphrase is copied from
            // the existing entry, and nothing happens if no local entry exists.
            if (authResult) {
                UsmUserEntry entry =
                    snmp.getUSM().getUser(new OctetString(engineId), user);
                if (entry != null) {
                    snmp.getUSM().addUser(entry.getUserName(),
                        new OctetString(engineId),
                        new UsmUser(entry.getUserName(), protocols[0],
                            newAuthPassphrase, protocols[1],
                            entry.getUsmUser().getPrivacyPassphrase()));
                }
            }
        }
        // MODE_ALL skips privacy when the agent reports usmNoPrivProtocol. The old and new
        // authentication passphrases are passed on as the privacy passphrases too.
        if ((mode == MODE_ALL && !usmNoPrivProtocol.equals(protocols[1]))
            || mode == MODE_PRIV) {
            // Up to 10 attempts, as for authentication, pausing 0 to 999 ms between tries.
            maxAttempts = 10;
            // Same retry scheme as the authentication loop, and false again means
            // inconsistentValue on the spin lock.
            while (!privResult && maxAttempts > 0) {
                maxAttempts--;
                privResult = setPrivacy(snmp, target, pdf, engineId, user,
                                        protocols[0], protocols[1],
                                        rowIndex, oldAuthPassphrase,
                                        newAuthPassphrase);
                if (!privResult) {
                    try {
                        Thread.sleep(rand.nextInt(1000));
                    } catch (InterruptedException iex) {

                    }
                }
            }
            if (!privResult) {
                throw new UsmException(
                        "Failed to set privacy after 10 tries",
                        USM_KEY_CHANGE_FAILED);
            }
        }
    }

    /**
     * Changes the authentication key of a user, or sets its authentication
     * protocol to usmNoAuthProtocol if no protocol is given.
     *
     * @return <code>false</code> if the key change should be retried.
     * @throws IOException
     * @throws TimeoutException
     * @throws UsmException
     */
    public static boolean setAuthentication(Snmp snmp, Target target,
                                            PDUFactory pdf, byte[] engineId,
                                            OctetString user,
                                            OID authProtocol, OID rowIndex,
                                            OctetString oldPassphrase,
                                            OctetString newPassphrase)
            throws IOException, TimeoutException, UsmException {
        // Both target and engine ID are required; if either is null, control falls through to the
        // USM_ENGINE_ID exception at the end.
        if (target != null && engineId != null) {
            // Callers may pass a null rowIndex, in which case it is rebuilt from engineId and
            // user.
            if (rowIndex == null)
                rowIndex = getRowIndex(engineId, user);
            // Set authentication protocol to usmNoAuthProtocol and return
            if (authProtocol == null) {
                // With no authentication protocol given, only the protocol column is set to
                // usmNoAuthProtocol; passphrases, spin lock and usmUserPublic are not used.
                PDU pdu = pdf.createPDU(target);
                pdu.setType(PDU.SET);
                VariableBinding vb = new VariableBinding();
                OID oid = new OID(usmUserAuthProtocol.getValue());
                oid.append(rowIndex);
                vb.setOid(oid);
                vb.setVariable(usmNoAuthProtocol);
                pdu.add(vb);
                ResponseEvent responseEvent = snmp.send(pdu, target);
                PDU responsePDU = responseEvent.getResponse();
                // checkForReport turns a null response into TimeoutException, so the error status
                // can be read safely afterwards.
                checkForReport(responsePDU);
                if (responsePDU.getErrorStatus() != 0) {
                    throw new UsmException("Cannot set authentication protocol " +
                            "to 'no authentication': " +
                            responsePDU.getErrorStatusText(), USM_SNMP_ERROR,
                                           responsePDU.getErrorStatus());
                }

                return true;
            }
            // First retrieve USM spin lock and USM public
            PDU pdu = pdf.createPDU(target);

            // The spin lock and the user's current usmUserPublic are read in a single GET so both
            // come from the same moment.
            VariableBinding vbList[] = new VariableBinding[2];
            vbList[0] = new VariableBinding();
            vbList[1] = new VariableBinding();

            vbList[0].setOid(usmSpinLock);
            OID oid = new OID(usmUserPublic.getValue());
            oid.append(rowIndex);
            vbList[1].setOid(oid);
            pdu.addAll(vbList);
            pdu.setType(PDU.GET);
            ResponseEvent responseEvent = snmp.send(pdu, target);
            PDU responsePDU = responseEvent.getResponse();
            checkForReport(responsePDU);
            // Exactly two bindings with error status 0 are required; anything else ends in the
            // USM_SNMP_ERROR throw below.
            if (responsePDU.getErrorStatus() == 0 &&
                responsePDU.size() == 2) {
                Variable oldSpinLock = responsePDU.get(0).getVariable();
                Variable oldPublicKey = responsePDU.get(1).getVariable();
                // For a missing row the agent returns an exception value such as noSuchInstance
                // for usmUserPublic, whose syntax is not OCTET STRING, so control goes to the
                // USM_USER_NOT_FOUND throw.
                if (oldPublicKey.getSyntax() == SMIConstants.SYNTAX_OCTET_STRING
                    && oldSpinLock.getSyntax() >= 0) {
                    // Build keychange
                    OctetString oldUsmPublic = (OctetString) oldPublicKey;
                    // This array is filled with random bytes inside buildKeyChange and then
                    // written as the new usmUserPublic.
                    byte[] usmPublic = new byte[8];
                    AuthenticationProtocol authProtocolObj =
                        SecurityProtocols.getInstance().
                        getAuthenticationProtocol(authProtocol);
                    // The digest length of the authentication protocol caps both the random part
                    // and the keys. engineId is passed as both engine IDs, so the old and new keys
                    // are localized to the same engine.
                    OctetString keyChange =
                        buildKeyChange(engineId, engineId, authProtocolObj,
                                       oldPassphrase, newPassphrase,
                                       oldUsmPublic, usmPublic,
                                       authProtocolObj.getDigestLength());
                    // Build PDU with additional data
                    PDU setPDU = pdf.createPDU(target);
                    // Spin lock, KeyChange and new usmUserPublic go in one SET so the agent
                    // applies them together or not at all.
                    vbList = new VariableBinding[3];

                    for (int i = 0; i < vbList.length; i++)
                        vbList[i] = new VariableBinding();

                    // Set new SpinLock
                    vbList[0].setOid(usmSpinLock);
                    // The spin lock is written back with the value just read, in the same SET as
                    // the key change. If another manager changed it in between, the agent rejects
                    // the whole SET with inconsistentValue, this method returns false and the
                    // caller retries.
                    vbList[0].setVariable(oldSpinLock);

                    // Set new AuthKeyChange
                    OID keyChangeOid = new OID(usmUserAuthKeyChange.getValue());
                    keyChangeOid.append(rowIndex);
                    vbList[1].setOid(keyChangeOid);
                    vbList[1].setVariable(keyChange);
                    // oid still holds usmUserPublic plus the row index from the earlier GET.
                    vbList[2].setOid(oid);
                    vbList[2].setVariable(new OctetString(usmPublic));

                    setPDU.addAll(vbList);
                    setPDU.setType(PDU.SET);
                    responseEvent = snmp.send(setPDU, target);
                    responsePDU = responseEvent.getResponse();
                    // Without a response it is unknown whether the SET was applied, so
                    // usmUserPublic is read back: if it equals the random bytes just sent, the
                    // change took effect and the method returns true.
                    if (responsePDU == null) {
                        // No response to the set request: check whether the
                        // key change took effect by getting usmPublic.
                        pdu = pdf.createPDU(target);
                        // The binding is reused for the GET, so its value is cleared to Null.
                        vbList[2].setVariable(new Null());
                        pdu.add(vbList[2]);
                        pdu.setType(PDU.GET);
                        responseEvent = snmp.send(pdu, target);
                        responsePDU = responseEvent.getResponse();
                        if (responsePDU == null) {
                            throw new TimeoutException(
                                "Timeout on getting usmPublic." +
                                    rowIndex.toString() +
                                    " after failed key change!");
                        }
                        if (responsePDU.getErrorStatus() != 0) {
                            throw new UsmException(
                                "Cannot get usmPublic." + rowIndex.toString() +
                                    " after failed key change: " +
                                    responsePDU.getErrorStatusText(),
                                USM_SNMP_ERROR, responsePDU.getErrorStatus());
                        }
                        // A differing value means the SET was not applied, or another manager
                        // changed the row since; the cast assumes the agent returned an OCTET
                        // STRING.
                        if (!Arrays.equals(usmPublic, ((OctetString)responsePDU.get(
                                0).getVariable()).getValue())) {
                            throw new UsmException(
                                "Key change failed, may be due to a simultaneous " +
                                "key update by another manager!",
                                USM_CONCURRENT_KEY_CHANGE);
                        }
                    }
                    else if (responsePDU.getErrorStatus() == PDU.inconsistentValue) {
                        // inconsistentValue: let the caller retry the key change.
                        return false;
                    }
                    else if (responsePDU.getErrorStatus() != 0) {
                        // Any error status other than inconsistentValue is final and is not
                        // retried.
                        throw new UsmException(
                            "Setting new authentication password failed: " +
                                responsePDU.getErrorStatusText(),
                            USM_SNMP_ERROR, responsePDU.getErrorStatus());
                    }
                    // Reached after a confirmed SET, or after a lost response whose read-back
                    // matched the new usmUserPublic.
                    return true;
                }
                // The GET succeeded, but usmUserPublic was not an OCTET STRING, which is how a
                // missing row shows up.
                throw new UsmException(
                    "Set authentication failed: usmSpinLock.0 or usmUserPublic." +
                        rowIndex.toString() + " does not exists.",
                    USM_USER_NOT_FOUND);
            }
            // Reached when the GET reported an error status or did not return exactly two
            // bindings.
            throw new UsmException(
                "Cannot get usmSpinLock value: " +
                    responsePDU.getErrorStatusText(), USM_SNMP_ERROR,
                responsePDU.getErrorStatus());

        }
        // Only reached when target or engineId is null.
        throw new UsmException("Cannot determine SNMP engine ID",
                               USM_ENGINE_ID);
    }

    /**
     * Builds a KeyChange value for an authentication key. Both passphrases are turned into
     * localized keys, the keys are cut to limit bytes, and changeDelta combines them with limit
     * random bytes into the delta sent to usmUserAuthKeyChange. As a side effect it fills
     * usmPublic, whose length the caller sets, with random bytes.
     */
    private static OctetString buildKeyChange(byte[] usmEngineId,
                                              byte[] keyChgEngineId,
                                              AuthenticationProtocol protocol,
                                              OctetString oldPassphrase,
                                              OctetString newPassphrase,
                                              OctetString oldUsmPublic,
                                              byte[] usmPublic, int limit) {
        byte[] keyChange = new byte[limit];
        SecureRandom rand = new SecureRandom();
        // The random component is part of the KeyChange encoding that changeDelta produces, so the
        // agent can derive the new key from the old key and this delta.
        rand.nextBytes(keyChange);
        // The new key is localized with usmEngineId and the old key with keyChgEngineId; every
        // caller here passes the same engine ID for both.
        byte[] newKey = protocol.passwordToKey(newPassphrase, usmEngineId);
        byte[] oldKey = protocol.passwordToKey(oldPassphrase, keyChgEngineId);
        // Check if key size matches the limit
        if (newKey.length > limit)
            newKey = truncateKey(limit, newKey);
        if (oldKey.length > limit)
            oldKey = truncateKey(limit, oldKey);
        byte[] delta = protocol.changeDelta(oldKey, newKey, keyChange);
        SecureRandom r = new SecureRandom();
        // The draw repeats until it differs from the old usmPublic; otherwise a read-back after a
        // lost response could not tell old state from new. If the old value is not 8 bytes long,
        // the first draw always differs.
        do {
            r.nextBytes(usmPublic);
        }
        while (Arrays.equals(usmPublic, oldUsmPublic.getValue()));
        // Only the delta is returned; the new usmPublic reaches the caller through the array it
        // passed in.
        return new OctetString(delta);
    }

    /**
     * Same as the other buildKeyChange, but the keys come from SecurityProtocols.passwordToKey
     * with the privacy and authentication protocol IDs, so they are derived for the privacy
     * protocol; the caller passes that protocol's maximum key length as limit.
     */
    private static OctetString buildKeyChange(byte[] usmEngineId,
                                              byte[] keyChgEngineId,
                                              AuthenticationProtocol protocol,
                                              PrivacyProtocol privProtocol,
                                              OctetString oldPassphrase,
                                              OctetString newPassphrase,
                                              OctetString oldUsmPublic,
                                              byte[] usmPublic, int limit) {
        byte[] keyChange = new byte[limit];
        SecureRandom rand = new SecureRandom();
        rand.nextBytes(keyChange);
        byte[] newKey = SecurityProtocols.getInstance().
            passwordToKey(privProtocol.getID(), protocol.getID(),
            newPassphrase, usmEngineId);
        byte[] oldKey = SecurityProtocols.getInstance().
            passwordToKey(privProtocol.getID(), protocol.getID(),
            oldPassphrase, keyChgEngineId);
        // Check if key size matches the limit
        if (newKey.length > limit)
            newKey = truncateKey(limit, newKey);
        if (oldKey.length > limit)
            oldKey = truncateKey(limit, oldKey);
        // The delta still uses the authentication protocol's changeDelta even for a privacy key.
        byte[] delta = protocol.changeDelta(oldKey, newKey, keyChange);
        SecureRandom r = new SecureRandom();
        do {
            r.nextBytes(usmPublic);
        }
        while (Arrays.equals(usmPublic, oldUsmPublic.getValue()));
        return new OctetString(delta);
    }

    /**
     * Precondition: key.length is at least limit, which both callers ensure by calling this only
     * for longer keys; otherwise System.arraycopy would throw.
     */
    private static byte[] truncateKey(int limit, byte[] key) {
        byte[] newKey = new byte[limit];
        System.arraycopy(key, 0, newKey, 0, limit);
        return newKey;
    }

    /**
     * Changes the privacy key of a user, or sets its privacy protocol to
     * usmNoPrivProtocol if no privacy protocol is given.
     *
     * @return <code>false</code> if the key change should be retried.
     */
    public static boolean setPrivacy(Snmp snmp, Target target,
                                     PDUFactory pdf, byte[] engineId,
                                     OctetString user, OID authProtocol,
                                     OID privProtocol,
                                     OID rowIndex, OctetString oldPassphrase,
                                     OctetString newPassphrase)
            throws IOException, TimeoutException, UsmException {
        // Follows the same steps as setAuthentication, but writes usmUserPrivKeyChange and needs
        // both the authentication and the privacy protocol.
        if (target != null && engineId != null) {
            if (rowIndex == null)
                rowIndex = getRowIndex(engineId, user);

            // Set privacy protocol to usmNoPrivProtocol and return
            if (privProtocol == null) {
                // A null privacy protocol only sets the privacy protocol column to
                // usmNoPrivProtocol and ignores the passphrases.
                PDU pdu = pdf.createPDU(target);
                pdu.setType(PDU.SET);
                VariableBinding vb = new VariableBinding();
                OID oid = new OID(usmUserPrivProtocol.getValue());
                oid.append(rowIndex);
                vb.setOid(oid);
                vb.setVariable(usmNoPrivProtocol);
                pdu.add(vb);
                ResponseEvent responseEvent = snmp.send(pdu, target);
                PDU responsePDU = responseEvent.getResponse();
                checkForReport(responsePDU);
                if (responsePDU.getErrorStatus() != 0) {
                    throw new UsmException("Cannot set privacy protocol " +
                            "to 'no privacy': " +
                            responsePDU.getErrorStatusText(), USM_SNMP_ERROR,
                                           responsePDU.getErrorStatus());
                }
                return true;
            }

            // First retrieve USM spin lock and USM public
            PDU pdu = pdf.createPDU(target);
            VariableBinding vbList[] = new VariableBinding[2];
            vbList[0] = new VariableBinding();
            vbList[0].setOid(usmSpinLock);
            OID oid = new OID(usmUserPublic.getValue());
            oid.append(rowIndex);
            vbList[1] = new VariableBinding();
            vbList[1].setOid(oid);
            pdu.addAll(vbList);
            pdu.setType(PDU.GET);
            ResponseEvent responseEvent = snmp.send(pdu, target);
            PDU responsePDU = responseEvent.getResponse();
            // Timeouts and REPORT PDUs on the spin lock GET are turned into exceptions here,
            // before the error status is checked.
            checkForReport(responsePDU);
            if (responsePDU.getErrorStatus() == 0 &&
                responsePDU.size() == 2) {
                Variable oldSpinLock = responsePDU.get(0).getVariable();
                Variable oldPublicKey = responsePDU.get(1).getVariable();
                // As in setAuthentication, a missing row shows up as a non OCTET STRING
                // usmUserPublic and leads to USM_USER_NOT_FOUND.
                if (oldPublicKey.getSyntax() == SMIConstants.SYNTAX_OCTET_STRING
                    && oldSpinLock.getSyntax() >= 0) {
                    // Build keychange
                    OctetString oldUsmPublic = (OctetString) oldPublicKey;
                    byte[] usmPublic = new byte[8];
                    // The authentication protocol is resolved too, because key localization and
                    // changeDelta both depend on it.
                    AuthenticationProtocol authProtocolObj =
                        SecurityProtocols.getInstance().
                        getAuthenticationProtocol(authProtocol);
                    PrivacyProtocol privProtocolObj =
                        SecurityProtocols.getInstance().getPrivacyProtocol(
                            privProtocol);
                    // The privacy protocol's maximum key length caps the random part and both
                    // keys, instead of the digest length used for authentication keys.
                    OctetString keyChange =
                        buildKeyChange(engineId, engineId,
                                       authProtocolObj, privProtocolObj,
                                       oldPassphrase, newPassphrase,
                                       oldUsmPublic, usmPublic,
                                       privProtocolObj.getMaxKeyLength());
                    // Build PDU with additional data
                    PDU setPDU = pdf.createPDU(target);
                    // One atomic SET again: the spin lock read above, the privacy KeyChange and a
                    // new usmUserPublic.
                    vbList = new VariableBinding[3];
                    // Set new SpinLock
                    vbList[0] = new VariableBinding();
                    vbList[0].setOid(usmSpinLock);
                    vbList[0].setVariable(oldSpinLock);
                    // Set new PrivKeyChange
                    OID keyChangeOid = new OID(usmUserPrivKeyChange.getValue());
                    keyChangeOid.append(rowIndex);
                    vbList[1] = new VariableBinding();
                    vbList[1].setOid(keyChangeOid);
                    vbList[1].setVariable(keyChange);
                    vbList[2] = new VariableBinding();
                    vbList[2].setOid(oid);
                    vbList[2].setVariable(new OctetString(usmPublic));
                    setPDU.addAll(vbList);
                    setPDU.setType(PDU.SET);
                    responseEvent = snmp.send(setPDU, target);
                    responsePDU = responseEvent.getResponse();
                    // After a lost response, usmUserPublic is read back and compared with the
                    // random bytes sent, so an applied change is still reported as success.
                    if (responsePDU == null) {
                        // No response to the set request: check whether the
                        // key change took effect by getting usmPublic.
                        pdu = pdf.createPDU(target);
                        vbList[2].setVariable(new Null());
                        pdu.add(vbList[2]);
                        pdu.setType(PDU.GET);
                        responseEvent = snmp.send(pdu, target);
                        responsePDU = responseEvent.getResponse();
                        if (responsePDU == null) {
                            throw new TimeoutException(
                                "Timeout on getting usmPublic." +
                                    rowIndex.toString() +
                                    " after failed privacy key change");
                        }
                        if (responsePDU.getErrorStatus() != 0) {
                            throw new UsmException(
                                "Cannot get usmPublic." + rowIndex.toString() +
                                    " after failed privacy key change: " +
                                    responsePDU.getErrorStatusText(),
                                USM_SNMP_ERROR, responsePDU.getErrorStatus());
                        }
                        if (!Arrays.equals(usmPublic, ((OctetString)responsePDU.get(
                                0).getVariable()).getValue())) {
                            // Unlike setAuthentication, a mismatch here is reported as
                            // USM_KEY_CHANGE_FAILED, not USM_CONCURRENT_KEY_CHANGE.
                            throw new UsmException(
                                "Privacy key change failed. " +
                                    "May be due to a simultaneous " +
                                    "key update by another manager!",
                                    USM_KEY_CHANGE_FAILED);
                        }
                    }
                    else if (responsePDU.getErrorStatus() == PDU.inconsistentValue) {
                        // inconsistentValue: let the caller retry the key change.
                        return false;
                    }
                    else if (responsePDU.getErrorStatus() != 0) {
                        throw new UsmException(
                            "Setting new privacy password failed: " +
                                responsePDU.getErrorStatusText(),
                            USM_SNMP_ERROR, responsePDU.getErrorStatus());
                    }
                    // Reached after a confirmed SET, or after a read-back that matched the new
                    // usmUserPublic.
                    return true;
                }
                throw new UsmException(
                    "Set privacy failed: usmSpinLock.0 or usmUserPublic." +
                        rowIndex.toString() + " does not exists.",
                    USM_USER_NOT_FOUND);
            }
            else if (responsePDU.getType() == PDU.REPORT) {
                throw new UsmException(
                    "Cannot get usmSpinLock value - received REPORT PDU " +
                        "instead: " + responsePDU, USM_REPORT, responsePDU);
            }
            else {
                throw new UsmException(
                    "Cannot get usmSpinLock value: " +
                        responsePDU.getErrorStatusText(), USM_SNMP_ERROR,
                    responsePDU.getErrorStatus());
            }
        }
        // Only reached when target or engineId is null.
        throw new UsmException("Cannot determine SNMP engine ID",
                               USM_ENGINE_ID);
    }

    /**
     * Retrieves the authentication and privacy protocol OIDs of a user.
     *
     * @param snmp
     * @param target
     * @param factory
     * @param engineId
     * @param user
     * @return the authentication protocol OID followed by the privacy
     *         protocol OID.
     * @throws IOException
     * @throws TimeoutException
     * @throws UsmException
     */
    public static OID[] getAuthPrivProtocols(Snmp snmp, Target target,
                                             PDUFactory factory,
                                             byte[] engineId, OctetString user)
            throws IOException, TimeoutException, UsmException {

        // Both protocol columns of the same row are read with one GET.
        OID rowIndex = getRowIndex(engineId, user);

        // Retrieve authentication and privacy OIDs
        PDU getPDU = factory.createPDU(target);
        VariableBinding vbList[] = new VariableBinding[2];

        OID oid = new OID(usmUserAuthProtocol.getValue());
        oid.append(rowIndex);
        vbList[0] = new VariableBinding(oid);
        oid = new OID(usmUserPrivProtocol.getValue());
        oid.append(rowIndex);
        vbList[1] = new VariableBinding(oid);

        getPDU.addAll(vbList);
        // Snmp.get sends the PDU as a GET, so the type is not set here.
        ResponseEvent responseEvent = snmp.get(getPDU, target);
        PDU responsePDU = responseEvent.getResponse();
        // A null response becomes TimeoutException and a REPORT becomes USM_REPORT, before the
        // error status is read.
        checkForReport(responsePDU);
        if (responsePDU.getErrorStatus() != 0) {
            throw new UsmException(responsePDU.getErrorStatusText(),
                                   USM_SNMP_ERROR,
                                   responsePDU.getErrorStatus());
        }
        else if (responsePDU.size() < 2 ||
                 responsePDU.get(0).getSyntax() != SMIConstants.SYNTAX_OBJECT_IDENTIFIER ||
                 responsePDU.get(1).getSyntax() != SMIConstants.SYNTAX_OBJECT_IDENTIFIER) {
            throw new UsmException(
                "User cannot be found or agent returns invalid response about authentication and " +
                    "privacy keys for user '" + user +
                    "' and engine ID '" +
                    new OctetString(engineId).toHexString() + "'",
                    USM_USER_NOT_FOUND);
        }
        // The order is fixed: authentication protocol first, privacy protocol second, as
        // modifyUser relies on.
        OID[] result = new OID[2];
        result[0] = (OID)responsePDU.get(0).getVariable();
        result[1] = (OID)responsePDU.get(1).getVariable();

        return result;
    }

    /**
     * Builds the USM user table row index from an engine ID and a user name.
     *
     * @param engineId
     * @param user
     * @return the row index.
     */
    public static OID getRowIndex(byte[] engineId, OctetString user) {
        // Create row index from engine ID and user name
        OID rowIndex = new OID();
        // Each octet string is encoded as its length followed by one sub-identifier per byte. For
        // example, engine ID bytes 0x80 0x01 and user "ab" give 2.128.1.2.97.98.
        rowIndex.append(engineId.length);
        for (int i = 0; i < engineId.length; i++) {
            // Masking with 0xFF maps Java's signed bytes to 0 to 255; the byte 0x80 is -128 in
            // Java and becomes 128 here.
            rowIndex.append((engineId[i] & 0xFF));
        }
        // The user name follows the engine ID, length first, so that for example engine IDs and
        // names of different lengths never produce the same index.
        rowIndex.append(user.length());
        for (int i = 0; i < user.length(); i++) {
            rowIndex.append((user.get(i) & 0xFF));
        }
        return rowIndex;
    }

    /**
     * Used after every request whose answer must be a normal response: a missing response is
     * treated as a timeout and a REPORT as a USM failure.
     */
    public static void checkForReport(PDU responsePDU)
            throws TimeoutException, UsmException {
        if (responsePDU == null)
            throw new TimeoutException("Timeout occurred.");

        if (responsePDU.getType() == PDU.REPORT) {
            // A REPORT with no bindings still throws, just with an empty OID part in the message.
            String reportOID = "";
            if (responsePDU.size() > 0)
                reportOID = responsePDU.get(0).getOid().toString() +
                            " = " + responsePDU.get(0).getVariable().toString();
            // The whole REPORT PDU is passed to the exception along with USM_REPORT.
            throw new UsmException(
                "SNMPv3 report: " + reportOID, USM_REPORT, responsePDU);
        }
    }

    /**
     * Creates a new USM user row by cloning an existing user.
     *
     * @param snmp
     * @param target
     * @param factory
     * @param sourceEngineId
     * @param sourceUserName
     * @param engineId
     * @param userName
     * @param createAndGo
     * @throws IOException
     * @throws TimeoutException
     * @throws UsmException
     */
    public static void createUser(Snmp snmp, Target target,
                                  PDUFactory factory, byte[] sourceEngineId,
                                  OctetString sourceUserName, byte[] engineId,
                                  OctetString userName,
                                  boolean createAndGo)
            throws IOException, TimeoutException, UsmException {
        // Create row index from engine ID and user name
        OID rowIndex = getRowIndex(engineId, userName);
        // The status column of the new row is read first to find out whether the row already
        // exists.
        PDU pdu = factory.createPDU(target);
        VariableBinding vbs[] = new VariableBinding[1];
        vbs[0] = new VariableBinding();
        OID oid = new OID(usmUserStatus.getValue());
        oid.append(rowIndex);
        vbs[0].setOid(oid);
        pdu.add(vbs[0]);
        pdu.setType(PDU.GET);
        ResponseEvent responseEvent = snmp.send(pdu, target);
        PDU responsePDU = responseEvent.getResponse();
        if (responsePDU == null) {
            throw new TimeoutException("Timeout on getting user status: " +
                                       vbs[0].getOid());
        }
        checkForReport(responsePDU);
        // Any existing row makes the GET return a normal value; a missing row returns an exception
        // value such as noSuchInstance, and creation goes ahead. A non-zero error status also lets
        // creation go ahead.
        if (responsePDU.getErrorStatus() == 0 &&
            !responsePDU.get(0).isException()) {
            throw new UsmException("User exists", USM_USER_EXISTS);
        }
        // Create row
        PDU createPDU = factory.createPDU(target);
        // The status and clone-from columns are set together, so the new row copies the source
        // row's protocols and keys when it is created.
        VariableBinding vbList[] = new VariableBinding[2];
        vbList[0] = new VariableBinding();
        vbList[1] = new VariableBinding();
        oid = new OID(usmUserCloneFrom.getValue());
        oid.append(rowIndex);
        vbList[1].setOid(oid);
        // The source row is given by the OID of its usmUserSecurityName column, built from the
        // source engine ID and user name.
        OID cloneFromIndex = getRowIndex(sourceEngineId, sourceUserName);
        OID cloneFrom = new OID(usmUserSecurityName.getValue());
        cloneFrom.append(cloneFromIndex);
        vbList[1].setVariable(cloneFrom);
        vbList[0].setOid(vbs[0].getOid());
        if (createAndGo) {
            // RowStatus createAndGo (4) creates the row and makes it active in one step.
            vbList[0].setVariable(new Integer32(4));
        }
        else {
            // RowStatus createAndWait (5) creates the row inactive; it is activated below with a
            // second SET.
            vbList[0].setVariable(new Integer32(5));
        }
        createPDU.addAll(vbList);
        createPDU.setType(PDU.SET);
        responseEvent = snmp.send(createPDU, target);
        responsePDU = responseEvent.getResponse();
        if (responsePDU == null) {
            throw new TimeoutException("Timeout on creating new user");
        }
        if (responsePDU.getErrorStatus() != 0) {
            throw new UsmException(
                "Creating new row failed with error status: " +
                    responsePDU.getErrorStatusText(),
                    USM_SNMP_ERROR, responsePDU.getErrorStatus());
        }
        // With createAndWait the row stays inactive until status is set to active (1); if this SET
        // fails, the row already exists but is not active.
        if (!createAndGo) {
            // Activate row
            vbs[0].setOid(vbs[0].getOid());
            // vbs[0] still addresses usmUserStatus of the new row from the first GET; only its
            // value changes.
            vbs[0].setVariable(new Integer32(1));
            createPDU = factory.createPDU(target);
            createPDU.add(vbs[0]);
            createPDU.setType(PDU.SET);
            responseEvent = snmp.send(createPDU, target);
            responsePDU = responseEvent.getResponse();
            if (responsePDU == null) {
                throw new TimeoutException("Timeout on activating new user");
            }
            if (responsePDU.getErrorStatus() != 0) {
                throw new UsmException(
                    "Activating new row failed: " +
                        responsePDU.getErrorStatusText(),
                        USM_USER_ACTIVATION, responsePDU.getErrorStatus());
            }
        }
    }

    /**
     * Removes a SNMP engine ID, user name specific row from the USM user table.
     * @param snmp
     * @param target
     * @param factory
     * @param engineId
     * @param userName
     * @throws IOException
     * @throws TimeoutException
     * @throws UsmException
     */
    public static void deleteUser(Snmp snmp, Target target,
                                  PDUFactory factory, byte[] engineId,
                                  OctetString userName)
            throws IOException, TimeoutException, UsmException {

        // Deletion needs no prior GET; a single SET of the row's status column removes it.
        OID rowIndex = getRowIndex(engineId, userName);

        // Delete specified row
        PDU pdu = factory.createPDU(target);
        VariableBinding vbList[] = new VariableBinding[1];
        vbList[0] = new VariableBinding();
        OID oid = new OID(usmUserStatus.getValue());
        oid.append(rowIndex);
        vbList[0].setOid(oid);
        vbList[0].setVariable(new Integer32(6)); // destroy
        pdu.add(vbList[0]);
        pdu.setType(PDU.SET);
        ResponseEvent responseEvent = snmp.send(pdu, target);
        PDU responsePDU = responseEvent.getResponse();
        if (responsePDU == null) {
            throw new TimeoutException(
                "Timeout while deleting user '" + userName + "'");
        }
        // A REPORT response is turned into a USM_REPORT exception before the error status is
        // checked.
        checkForReport(responseEvent.getResponse());
        // Any non-zero error status, for example for a row the agent cannot destroy, is reported
        // as USM_SNMP_ERROR with the agent's status.
        if (responsePDU.getErrorStatus() != 0) {
            throw new UsmException(
                "User deletion failed with SNMP error " +
                    responsePDU.getErrorStatusText(), USM_SNMP_ERROR,
                    responsePDU.getErrorStatus());
        }
    }
}
