/*
 * Both tests install security on the master Environment, with the security port taken from
 * OnePortServer started on an ephemeral port. They then launch SecurityAdminConsole with this
 * JVM's java executable, input arguments and class path, writing output and errors to one file in
 * the temporary folder. The first test passes every command through -commands with -noprompt,
 * checks the printed messages, then logs in here with the new password. The second test gives only
 * a login and an empty standard input. The @After method removes security and stops the one-port
 * singleton so the next test can start it again.
 */
package jeus.security.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jeus.security.SecurityTestSupport;
import jeus.security.base.Environment;
import jeus.security.base.Subject;
import jeus.security.spi.LoginService;
import jeus.security.spi.SecurityInstaller;
import jeus.util.oneport.OnePortServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The security console started as a program in its own JVM against the security server of a node
 * manager (on the node's one port): it logs in, adds a subject and sets its password on the server; a wrong command is
 * answered with a syntax error.
 */
public class SecurityAdminConsoleTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @After
    public void uninstall() throws Exception {
        SecurityTestSupport.uninstall();
        // Stopping the singleton lets the next test start it anew on a port of its own.
        OnePortServer.getInstance().stop();
    }

    @Test(timeout = 180000)
    public void consoleChangesTheRealmOfTheServer() throws Exception {
        SecurityTestSupport.copyShippedConfiguration(dir.getRoot());
        Environment env = Environment.getMasterConfiguration();
        env.baseSecurityConfigurationDirectory = dir.getRoot().getAbsolutePath();
        env.domains = new String[] { "SYSTEM_DOMAIN" };
        // start(0, 10, null) returns the port it bound, which becomes the security port the
        // console is sent to with -port.
        env.baseSecurityPort = OnePortServer.getInstance().start(0, 10, null);
        SecurityInstaller.installSecurity(env);

        List<String> command = new ArrayList<String>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        // Reuses this JVM's input arguments so the child runs with the same options.
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        command.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), SecurityAdminConsole.class.getName(),
                "-host", "127.0.0.1", "-port", String.valueOf(env.baseSecurityPort), "-noprompt", "-commands",
                "login -username administrator -password jeusadmin",
                "addsubject -username scott", "setpassword -username scott -password tiger", "addsubjct -username x"));
        File output = dir.newFile("console.txt");
        Process console = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output).start();
        // Exit code 0 is expected even though the last command failed.
        assertEquals(0, console.waitFor());

        String shown = new String(Files.readAllBytes(output.toPath()), "UTF-8");
        assertTrue(shown, shown.contains("Subject administrator logged in") && shown.contains("Added Subject scott")
                && shown.contains("Syntax error: not a valid keyword"));
        // Logging in here with the password the console set shows the change reached the realm
        // served from this JVM, not only the console process.
        LoginService.login(Subject.makeSubject("SYSTEM_DOMAIN", "scott", "tiger"));
        assertEquals("scott", LoginService.getCurrentSubject().getPrincipal().getName());
    }

    /** Logged in by a start command, the prompt meets the end of its input and the console ends. */
    @Test(timeout = 180000)
    public void consoleEndsAtTheEndOfItsInput() throws Exception {
        SecurityTestSupport.copyShippedConfiguration(dir.getRoot());
        Environment env = Environment.getMasterConfiguration();
        env.baseSecurityConfigurationDirectory = dir.getRoot().getAbsolutePath();
        env.domains = new String[] { "SYSTEM_DOMAIN" };
        env.baseSecurityPort = OnePortServer.getInstance().start(0, 10, null);
        SecurityInstaller.installSecurity(env);

        List<String> command = new ArrayList<String>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        command.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), SecurityAdminConsole.class.getName(),
                "-host", "127.0.0.1", "-port", String.valueOf(env.baseSecurityPort), "-commands",
                "login -username administrator -password jeusadmin"));
        File output = dir.newFile("console.txt");
        Process console = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output)
                .redirectInput(dir.newFile("empty.txt")).start();
        try {
            boolean ended = console.waitFor(60, TimeUnit.SECONDS);
            // On a timeout the console output becomes the failure message, and destroyForcibly in
            // finally kills a hung child either way.
            assertTrue(new String(Files.readAllBytes(output.toPath()), "UTF-8"), ended);
        } finally {
            console.destroyForcibly();
        }
    }
}
