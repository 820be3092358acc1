/*
 * Starts one snmpd for the whole class and shares the session in snmp, the admin target and the
 * discovered engineId between both tests, which all UsmOperations calls take as both the target
 * engine and the user's engine. The agent keeps its users between tests: testUserLifecycle deletes
 * cloned but leaves authcloned behind. The overridden send reads the static contended flag on
 * every request, so testErrors resets it in a finally block. stopAgent closes the session, stops
 * the process and removes the temporary directory.
 */
package org.snmp4j.clt;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.PDUFactory;

/**
 * UsmOperations against a Net-SNMP snmpd that this test starts on a free
 * 127.0.0.1 UDP port, with its own config file and persistent folder in a
 * temporary directory, and stops at the end.
 */
public class UsmOperationsTest {

    /**
     * These names and passphrases must match the createUser lines written into snmpd.conf by
     * startAgent, since both sides derive the keys from them.
     */
    private static final OctetString ADMIN = new OctetString("admin");
    private static final OctetString TEMPLATE = new OctetString("template");
    private static final OctetString CLONED = new OctetString("cloned");
    /**
     * Created in snmpd.conf with SHA only, so it has no privacy key.
     */
    private static final OctetString AUTH_ONLY = new OctetString("authonly");
    private static final OctetString ADMIN_PASS = new OctetString("adminpass1");
    // The template's auth and priv passphrases are the same: modifyUser passes its
    // one passphrase pair for both keys.
    private static final OctetString TEMPLATE_PASS = new OctetString("templatepass");
    private static final OctetString NEW_PASS = new OctetString("changedpass");
    /**
     * sysDescr.0, read as the cloned user to prove its new keys work.
     */
    private static final OID SYS_DESCR = new OID("1.3.6.1.2.1.1.1.0");

    private static Path dir;
    private static Process snmpd;
    private static Snmp snmp;
    /**
     * Stays null until discovery succeeds; the polling loop in startAgent stops on the first
     * non-null value.
     */
    private static byte[] engineId;
    private static UserTarget<UdpAddress> admin;
    private static final PDUFactory pdf = new DefaultPDUFactory(PDU.GET);
    /** While set, a SET sends a stale spin lock, as when another manager changed it. */
    private static volatile boolean contended;

    @BeforeClass
    public static void startAgent() throws Exception {
        String exe = findSnmpd();
        dir = Files.createTempDirectory("snmpd");
        File conf = dir.resolve("snmpd.conf").toFile();
        // rwuser gives admin write access and requires privacy; rouser gives cloned read access,
        // which the GET in testUserLifecycle needs.
        Files.writeString(conf.toPath(),
                "createUser admin SHA " + ADMIN_PASS + " AES " + ADMIN_PASS + "\n" +
                "createUser template SHA " + TEMPLATE_PASS + " AES " + TEMPLATE_PASS + "\n" +
                "createUser authonly SHA " + TEMPLATE_PASS + "\n" +
                "rwuser admin priv\n" +
                "rouser cloned priv\n");
        int port = freePort();
        // -f keeps snmpd in the foreground so the Process tracks it, -Lo logs to stdout, -C skips
        // every config file but the one given with -c, -m with an empty list loads no MIB modules,
        // and -p writes the pid file into the temporary directory.
        ProcessBuilder pb = new ProcessBuilder(exe, "-f", "-Lo", "-C", "-m", "",
                "-c", conf.getPath(), "-p", dir.resolve("snmpd.pid").toString(),
                "udp:127.0.0.1:" + port);
        // Net-SNMP keeps persistent state, including users created at run time, under this
        // directory instead of the system location.
        pb.environment().put("SNMP_PERSISTENT_DIR", dir.resolve("persist").toString());
        // Both output streams go to snmpd.log, which log() reads into failure messages.
        pb.redirectErrorStream(true).redirectOutput(dir.resolve("snmpd.log").toFile());
        snmpd = pb.start();

        SecurityProtocols.getInstance().addAuthenticationProtocol(new AuthSHA());
        SecurityProtocols.getInstance().addPrivacyProtocol(new PrivAES128());
        // While contended is set, a SET whose first binding is the spin lock goes out with the
        // lock value plus one, so the value the agent sees no longer matches its own. For example,
        // a read value of 7 is sent as 8.
        snmp = new Snmp(new MessageDispatcherImpl(), new DefaultUdpTransportMapping()) {
            @Override
            public <A extends Address> ResponseEvent<A> send(PDU pdu, Target<A> target)
                    throws IOException {
                if (contended && pdu.getType() == PDU.SET
                        && UsmOperations.usmSpinLock.equals(pdu.get(0).getOid())) {
                    pdu.get(0).setVariable(new Integer32(pdu.get(0).getVariable().toInt() + 1));
                }
                return super.send(pdu, target);
            }
        };
        // A fresh local engine ID with engine boots 0; MPv3 needs this USM registered before
        // listen, so that answers to discovery can be processed.
        USM usm = new USM(SecurityProtocols.getInstance(),
                new OctetString(MPv3.createLocalEngineID()), 0);
        snmp.getMessageDispatcher().addMessageProcessingModel(new MPv3(usm));
        snmp.listen();
        // The session's own copy of admin, with the passphrases written into snmpd.conf.
        usm.addUser(new UsmUser(ADMIN, AuthSHA.ID, ADMIN_PASS,
                PrivAES128.ID, ADMIN_PASS));

        UdpAddress address = new UdpAddress(InetAddress.getLoopbackAddress(), port);
        // Up to 40 tries of 250 ms each, about 10 seconds in all. Each try first checks that the
        // process still runs, so a crashed snmpd fails at once with its log instead of waiting out
        // every try.
        for (int i = 0; i < 40 && engineId == null; i++) {
            assertTrue("snmpd ended: " + log(), snmpd.isAlive());
            engineId = snmp.discoverAuthoritativeEngineID(address, 250);
        }
        assertNotNull("snmpd does not answer: " + log(), engineId);
        admin = target(address, ADMIN, 3000);
    }

    /**
     * Each step is guarded because startAgent may have failed before setting snmp, snmpd or dir.
     */
    @AfterClass
    public static void stopAgent() throws Exception {
        if (snmp != null) {
            snmp.close();
        }
        if (snmpd != null) {
            snmpd.destroy();
            // A plain destroy gets 5 seconds to end the process before it is killed forcibly.
            if (!snmpd.waitFor(5, TimeUnit.SECONDS)) {
                snmpd.destroyForcibly().waitFor();
            }
        }
        if (dir != null) {
            try (var files = Files.walk(dir)) {
                // Files.walk lists a directory before its contents, so reverse order deletes the
                // files before the folders that hold them.
                files.sorted(Comparator.reverseOrder()).map(Path::toFile)
                        .forEach(File::delete);
            }
        }
    }

    /** Clone, read protocols, change keys, use the new keys, delete. */
    @Test(timeout = 60000)
    public void testUserLifecycle() throws Exception {
        // Clones TEMPLATE into CLONED on the agent's own engine.
        UsmOperations.createUser(snmp, admin, pdf, engineId, TEMPLATE,
                engineId, CLONED, true);

        OID[] protocols = UsmOperations.getAuthPrivProtocols(snmp, admin, pdf,
                engineId, CLONED);
        // The clone carries the template's SHA and AES protocols from snmpd.conf.
        assertArrayEquals(new OID[] { AuthSHA.ID, PrivAES128.ID }, protocols);

        // A clone starts with the template's keys, so the old passphrase is TEMPLATE_PASS.
        UsmOperations.modifyUser(snmp, admin, pdf, engineId, CLONED,
                TEMPLATE_PASS, NEW_PASS, UsmOperations.MODE_ALL);
        // The session must learn the new passphrases before it sends as CLONED; otherwise its
        // messages would be keyed with nothing the agent accepts.
        snmp.getUSM().addUser(new UsmUser(CLONED, AuthSHA.ID, NEW_PASS,
                PrivAES128.ID, NEW_PASS));
        PDU get = pdf.createPDU(admin);
        get.add(new VariableBinding(SYS_DESCR));
        // A null response here means the 3 s timeout ran out with no answer.
        PDU response = snmp.get(get, target(admin.getAddress(), CLONED, 3000))
                .getResponse();
        assertNotNull("no answer to the new keys", response);
        assertEquals(response.toString(), PDU.RESPONSE, response.getType());
        assertEquals(0, response.getErrorStatus());
        // A noSuchObject or similar exception value would mean the read was refused even though
        // the message was accepted.
        assertFalse(response.get(0).isException());

        UsmOperations.deleteUser(snmp, admin, pdf, engineId, CLONED);
        UsmException ex = assertThrows(UsmException.class,
                () -> UsmOperations.getAuthPrivProtocols(snmp, admin, pdf,
                        engineId, CLONED));
        assertEquals(UsmOperations.USM_USER_NOT_FOUND, ex.getCode());

        // a user without privacy has only its authentication key to change
        OctetString authCloned = new OctetString("authcloned");
        // authcloned is cloned from the auth-only user, so MODE_ALL must succeed with nothing but
        // an authentication key; the test passes if no exception is thrown.
        UsmOperations.createUser(snmp, admin, pdf, engineId, AUTH_ONLY,
                engineId, authCloned, true);
        UsmOperations.modifyUser(snmp, admin, pdf, engineId, authCloned,
                TEMPLATE_PASS, NEW_PASS, UsmOperations.MODE_ALL);
    }

    @Test(timeout = 60000)
    public void testErrors() throws Exception {
        // admin is already defined, so cloning into that name must be refused.
        UsmException ex = assertThrows(UsmException.class,
                () -> UsmOperations.createUser(snmp, admin, pdf, engineId,
                        TEMPLATE, engineId, ADMIN, true));
        assertEquals(UsmOperations.USM_USER_EXISTS, ex.getCode());

        // Nothing listens on this port.
        UdpAddress silent = new UdpAddress(InetAddress.getLoopbackAddress(), freePort());
        assertThrows(TimeoutException.class,
                () -> UsmOperations.getAuthPrivProtocols(snmp,
                        target(silent, ADMIN, 300), pdf, engineId, TEMPLATE));
        // Covers setPrivacy both without a privacy protocol and with AES; each must time out.
        for (OID priv : new OID[] { null, PrivAES128.ID }) {
            assertThrows(TimeoutException.class,
                    () -> UsmOperations.setPrivacy(snmp, target(silent, ADMIN, 300), pdf,
                            engineId, TEMPLATE, AuthSHA.ID, priv, null, TEMPLATE_PASS, NEW_PASS));
        }

        // the agent refuses every privacy key change: modifyUser gives up
        contended = true;
        try {
            ex = assertThrows(UsmException.class,
                    () -> UsmOperations.modifyUser(snmp, admin, pdf, engineId, TEMPLATE,
                            TEMPLATE_PASS, NEW_PASS, UsmOperations.MODE_PRIV));
            assertEquals(UsmOperations.USM_KEY_CHANGE_FAILED, ex.getCode());
        } finally {
            contended = false;
        }
    }

    /**
     * With no retries the timeout is the whole wait for one request. AUTH_PRIV matches the priv
     * level that snmpd.conf requires for both admin and cloned.
     */
    private static UserTarget<UdpAddress> target(UdpAddress address,
                                                 OctetString user, long timeout) {
        UserTarget<UdpAddress> t = new UserTarget<>(address, user, engineId,
                SecurityLevel.AUTH_PRIV);
        t.setTimeout(timeout);
        t.setRetries(0);
        return t;
    }

    private static int freePort() throws IOException {
        // Port 0 lets the system pick a free port on loopback; closing the socket releases it for
        // snmpd or for the silent target.
        try (DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    private static String findSnmpd() {
        // /usr/sbin is appended because it is often missing from a user's PATH.
        String path = System.getenv("PATH") + File.pathSeparator + "/usr/sbin";
        for (String d : path.split(File.pathSeparator)) {
            File f = new File(d, "snmpd");
            if (f.canExecute()) {
                return f.getPath();
            }
        }
        // fail throws an AssertionError, so the null below is never returned.
        fail("Net-SNMP snmpd not found: install the Debian package snmpd");
        return null;
    }

    private static String log() throws IOException {
        // Reads the whole log, so a failure message shows everything snmpd printed up to that
        // point.
        return Files.readString(dir.resolve("snmpd.log"));
    }
}
