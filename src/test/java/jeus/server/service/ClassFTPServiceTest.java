package jeus.server.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;

import jeus.server.ServerTestSupport;
import jeus.util.JeusPort;
import jeus.util.net.SocketProxy;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * A node with class-ftp set in its JEUSMain.xml starts the class FTP server on its socket
 * dispatcher (the class download port, base port + 2): an EJB client fetches a class file of a
 * module by its path.
 */
public class ClassFTPServiceTest {
	static {
		ServerTestSupport.freePorts();
		try {
			File config = ServerTestSupport.copyConfig();
			File main = new File(config, "node1/JEUSMain.xml");
			String xml = new String(Files.readAllBytes(main.toPath()), "UTF-8");
			Files.write(main.toPath(), xml.replace("<class-ftp>false</class-ftp>", "<class-ftp>true</class-ftp>").getBytes("UTF-8"));
			System.setProperty("jeus.config.home", config.getAbsolutePath());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@AfterClass
	public static void stop() throws Exception {
		System.clearProperty("jeus.ejbhome");
		ServerTestSupport.stop();
	}

	/** Asks the class FTP server for a path, as the EJB class loader's jeuscftp codebase does. */
	static byte[] fetch(String path) throws Exception {
		Socket socket = SocketProxy.getConnection("127.0.0.1", JeusPort.JeusBase, JeusPort.ClassFTP, 10000);
		try {
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			byte[] uri = ("/JeusEJBApp" + path).getBytes("UTF-8");
			out.writeInt(0x04230001);
			out.writeInt(uri.length);
			out.write(uri);
			out.flush();
			DataInputStream in = new DataInputStream(socket.getInputStream());
			assertEquals(0x04230101, in.readInt());
			byte[] content = new byte[in.readInt()];
			in.readFully(content);
			return content;
		} finally {
			socket.close();
		}
	}

	@Test(timeout = 300000)
	public void aModulesClassIsFetchedFromTheNode() throws Exception {
		ServerTestSupport.start();
		// the node sends the files of its EJB homes
		File home = Files.createTempDirectory("ejbhome").toFile();
		System.setProperty("jeus.ejbhome", home.getPath());
		File module = new File(home, "ejbmodule");
		File stub = new File(module, "shop/Cart_Stub.class");
		stub.getParentFile().mkdirs();
		byte[] bytes = {(byte) 0xca, (byte) 0xfe, (byte) 0xba, (byte) 0xbe, 1, 2, 3};
		Files.write(stub.toPath(), bytes);

		assertArrayEquals(bytes, fetch(stub.getAbsolutePath()));
		// a class of a module's class path: <module>___<jar>/<class> is <module>/<class>
		assertArrayEquals(bytes, fetch(module.getAbsolutePath() + "___client.jar/shop/Cart_Stub.class"));
	}
}
