package jeus.security.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.stream.Stream;

import jeus.descriptor.security.JSMDescriptor;
import jeus.descriptor.security.RealmDescriptor;
import jeus.security.Credential;
import jeus.security.acl.User;
import jeus.server.ServerTestSupport;
import jeus.tool.common.xml.FileRealmDescriptorConverter;
import jeus.util.JeusPort;
import jeus.util.JeusProperties;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * The node's server starts its JEUS 4 security manager and the remote security provider (base
 * port + 7); a RemoteSystemRealm of a client checks passwords and reads groups through it.
 */
public class JeusRemoteSecurityProviderTest {
    static {
        ServerTestSupport.freePorts();
        try {
            // a copy of the shipped configuration, where the node's JEUS 4 realm file goes
            Path config = Files.createTempDirectory("jrsm");
            Path shipped = Paths.get("config");
            try (Stream<Path> files = Files.walk(shipped)) {
                for (Iterator<Path> i = files.iterator(); i.hasNext();) {
                    Path p = i.next();
                    Path target = config.resolve(shipped.relativize(p).toString());
                    if (Files.isDirectory(p))
                        Files.createDirectories(target);
                    else
                        Files.copy(p, target);
                }
            }
            System.setProperty("jeus.config.home", config.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @AfterClass
    public static void stop() throws Exception {
        ServerTestSupport.stop();
    }

    @Test(timeout = 120000)
    public void theServerServesItsRealmToRemoteClients() throws Exception {
        String node = JeusProperties.getLocalInetAddress().getHostName();
        if (node.indexOf('.') != -1) {
            node = node.substring(0, node.indexOf('.'));
        }
        JSMDescriptor desc = new JSMDescriptor();
        RealmDescriptor realm = new RealmDescriptor();
        realm.addUser("administrator", "jeusadmin");
        realm.addGroup("operators");
        realm.assignUserGroup("administrator", "operators");
        new File(JeusProperties.JEUS_CONFIG_HOME, node).mkdirs();
        new FileRealmDescriptorConverter(new File(JeusProperties.JEUS_CONFIG_HOME, node + File.separator + "file-realm.xml").getPath())
                .save(realm, desc.getAuthMapInfo("xml"), desc.getUserMapInfo(), desc.getRoleMapInfo(), desc.getResourceMapInfo());
        ServerTestSupport.start();

        RemoteSystemRealm client = new RemoteSystemRealm("127.0.0.1", JeusPort.JeusBase);
        assertTrue(client.authenticate(new User("administrator"), password("jeusadmin")));
        assertFalse(client.authenticate(new User("administrator"), password("wrong")));
        assertEquals("operators", client.getGroup("operators").getName());
    }

    private static Credential password(String password) {
        Credential c = new Credential();
        c.setInfo("PASSWORD", password);
        return c;
    }
}
