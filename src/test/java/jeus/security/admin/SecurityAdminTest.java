package jeus.security.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jeus.server.ServerTestSupport;
import jeus.util.JeusPort;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The legacy (v4) security console as a program in its own JVM, with the README's flags, against
 * node1 started in this JVM with security off (the console asks the node controller without a login)
 * and not booted (so the console keeps its changes local). It works on config/node1/file-realm.xml;
 * the commands used here only read it.
 */
public class SecurityAdminTest {
    static {
        ServerTestSupport.freePorts();
        System.setProperty("jeus.net.hostname", "node1");
        System.setProperty("jeus.security.enable", "false");
    }

    @BeforeClass
    public static void startServer() throws Exception {
        ServerTestSupport.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        ServerTestSupport.stop();
    }

    @Test(timeout = 180000)
    public void consoleLogsInAndListsTheFileRealm() throws Exception {
        String text = run("administrator", "jeusadmin", "lu", "lg", "au scott x", "exit");
        assertTrue(text, text.contains("administrator login"));
        // what each command printed, after its prompt
        String[] shown = text.split("administrator> ");
        assertEquals(text, 5, shown.length);
        assertTrue(text, Arrays.asList(shown[1].trim().split(" ")).contains("administrator"));
        assertTrue(text, Arrays.asList(shown[2].trim().split(" ")).contains("Administrators"));
        // the mistake: a too-short password is refused, and the console goes on to exit
        assertTrue(text, shown[3].contains("Password length should be at least 7") && shown[3].contains("Failed to add user:"));
        assertTrue(text, shown[4].startsWith("bye"));
    }

    /** Runs the console, typing the user id and the password after their prompts, then each command after its prompt. */
    private static String run(String... lines) throws Exception {
        List<String> command = new ArrayList<String>();
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        for (String flag : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
            if (flag.startsWith("--add-"))
                command.add(flag);
        }
        command.add("-Djeus.home=" + System.getProperty("user.dir"));
        command.add("-Djeus.net.hostname=node1");
        command.add("-Djeus.baseport=" + JeusPort.JeusBase);
        command.add("-Djava.util.logging.manager=jeus.util.logging.JeusLogManager");
        command.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), SecurityAdmin.class.getName()));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        final InputStream in = process.getInputStream();
        final StringBuffer out = new StringBuffer();
        Thread reader = new Thread() {
            public void run() {
                try {
                    for (int c = in.read(); c >= 0; c = in.read())
                        out.append((char) c);
                } catch (Exception e) {
                }
            }
        };
        reader.start();
        try {
            OutputStream keys = process.getOutputStream();
            for (int i = 0; i < lines.length; i++) {
                String prompt = i == 0 ? "userid : " : i == 1 ? "password : " : "administrator> ";
                int seen = i < 2 ? 1 : i - 1;
                long end = System.currentTimeMillis() + 60000;
                while (count(out.toString(), prompt) < seen && System.currentTimeMillis() < end)
                    Thread.sleep(50);
                keys.write((lines[i] + "\n").getBytes("UTF-8"));
                keys.flush();
            }
            process.waitFor(60, TimeUnit.SECONDS);
        } finally {
            process.destroyForcibly().waitFor();
            reader.join(10000);
            System.out.println(out);
        }
        return out.toString();
    }

    private static int count(String text, String what) {
        int n = 0;
        for (int i = text.indexOf(what); i >= 0; i = text.indexOf(what, i + 1))
            n++;
        return n;
    }
}
