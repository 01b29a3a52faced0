package EvleRio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.scp.server.ScpCommandFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * -PO against an SSH server with SCP on 127.0.0.1 port 22, the port the push code uses.
 */
class PushTest
{
    @Test
    void pushOnlySendsEveryFileWhole(@TempDir Path tmp) throws Exception
    {
        Workspace w = new Workspace(tmp);
        KeyPair clientKey = KeyPair.genKeyPair(new JSch(), KeyPair.RSA, 2048);
        clientKey.writePrivateKey(tmp.resolve("id_rsa").toString());
        ByteArrayOutputStream clientPublic = new ByteArrayOutputStream();
        clientKey.writePublicKey(clientPublic, "");
        // writePublicKey emits OpenSSH text, "ssh-rsa <base64> <comment>", so field 1 of the split
        // is the base64 key blob; trim drops any trailing newline.
        String clientBlob = clientPublic.toString().split(" ")[1].trim();

        SimpleGeneratorHostKeyProvider hostKeys = new SimpleGeneratorHostKeyProvider(tmp.resolve("host.key"));
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(22);
        sshd.setKeyPairProvider(hostKeys);
        // Flipped to false in the second phase so the client can only log in with the password.
        AtomicBoolean keyAllowed = new AtomicBoolean(true);
        // A key is accepted only while enabled, for user evlerio, and when its OpenSSH text ("type
        // blob") ends with the client's blob.
        sshd.setPublickeyAuthenticator((user, key, session) -> keyAllowed.get() && user.equals("evlerio") && PublicKeyEntry.toString(key).endsWith(" " + clientBlob));
        // The same password is written into example.push further down, so it must stay
        // byte-for-byte equal to that replacement.
        sshd.setPasswordAuthenticator((user, password, session) -> user.equals("evlerio") && password.equals("p@ss word:1"));
        sshd.setCommandFactory(new ScpCommandFactory());
        sshd.start();
        try {
            // known_hosts form is "host type blob"; the Workspace push file names this file as
            // Known_Hosts.
            w.Write("known_hosts", "127.0.0.1 " + PublicKeyEntry.toString(hostKeys.loadKeys(null).iterator().next().getPublic()) + "\n");
            String config = w.Config("run.cfg");
            // The plain run writes the met and PDR files that AssertSent later compares against.
            w.Run("-config", config);
            w.Run("-config", config, "-PO");
            AssertSent(tmp);

            // A password with reserved characters, sent as it is written
            keyAllowed.set(false);
            // Polling is emptied so AssertSent's file count sees only what this push delivers.
            for (File f : tmp.resolve("polling").toFile().listFiles()) {
                f.delete();
            }
            // The literal Password=unused line written by Workspace is swapped for the real
            // password.
            w.Write("example.push", w.Read("example.push").replace("Password=unused", "Password=p@ss word:1"));
            w.Run("-config", config, "-PO");
            AssertSent(tmp);

            // A refusal by the remote scp is reported
            w.Write("example.push", w.Read("example.push").replace("Polling_Dir=" + w.Folder("polling"), "Polling_Dir=" + w.Folder("missing")));
            // Polling_Dir now names a folder that was never created; the test expects the driver's
            // log to record zero of three files pushed.
            w.Run("-config", config, "-PO");
            assertTrue(w.Read("home/logs/EXAMPLE_L2.001.log").contains("Pushed 0 of 3 files to 127.0.0.1"));
        } finally {
            // stop(true) shuts the server down at once, and the finally releases port 22 even when
            // an assertion fails.
            sshd.stop(true);
        }
    }

    /**
     * Compares each of the PDR, met and data files byte-for-byte with its same-named copy in
     * polling, then requires exactly three entries there, so an extra or leftover file also fails.
     */
    private static void AssertSent(Path tmp) throws Exception
    {
        String[] sent = {"pdr/GRAN1.h5.PDR", "met/GRAN1.h5.met", "data/GRAN1.h5"};
        for (String file : sent) {
            Path source = tmp.resolve(file);
            assertArrayEquals(Files.readAllBytes(source), Files.readAllBytes(tmp.resolve("polling").resolve(source.getFileName())), file);
        }
        assertEquals(sent.length, tmp.resolve("polling").toFile().list().length);
    }
}
