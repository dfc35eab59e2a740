/*
 * Builds a multipart/form-data request from a fixed body and parses it with MultipartRequest into
 * a temp folder. Text fields must come back as parameters, while the file part is written to disk
 * under its bare name. A content type that is not multipart must make the constructor throw
 * IOException.
 */
package jeus.tool.webadmin.servlets.multipart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

/**
 * The deploy form of the web manager: a module file and the form fields in one
 * multipart/form-data request.
 */
public class MultipartRequestTest {

	/**
	 * Only getContentType and getInputStream are answered, and every other method returns null.
	 * Each getInputStream call reads the body from its first byte, and read returns -1 at the end,
	 * as ByteArrayInputStream does.
	 */
	static HttpServletRequest request(final String contentType, final byte[] body) {
		return (HttpServletRequest) Proxy.newProxyInstance(MultipartRequestTest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("getContentType"))
							return contentType;
						if (method.getName().equals("getInputStream")) {
							final ByteArrayInputStream in = new ByteArrayInputStream(body);
							return new ServletInputStream() {
								public int read() {
									return in.read();
								}
							};
						}
						return null;
					}
				});
	}

	@Test
	public void fieldsAndTheUploadedFileAreRead() throws Exception {
		// Three parts split by the boundary XyZ; the file part's filename is a Windows path, and
		// its data holds a CRLF of its own.
		String body = "--XyZ\r\nContent-Disposition: form-data; name=\"node\"\r\n\r\nnode1\r\n"
				+ "--XyZ\r\nContent-Disposition: form-data; name=\"jar_path\"; filename=\"C:\\work\\app.jar\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\nJAR\r\nDATA\r\n"
				+ "--XyZ\r\nContent-Disposition: form-data; name=\"command\"\r\n\r\ndeploy\r\n--XyZ--\r\n";
		File dir = Files.createTempDirectory("upload").toFile();
		MultipartRequest multi = new MultipartRequest(request("multipart/form-data; boundary=XyZ", body.getBytes("UTF-8")), dir.getPath());

		assertEquals("node1", multi.getParameter("node"));
		assertEquals("deploy", multi.getParameter("command"));
		// A file field is not also a parameter.
		assertNull(multi.getParameter("jar_path"));
		File file = multi.getFile("jar_path");
		// Only the last segment of the sent path, app.jar, is kept, and the file lands in the
		// given folder.
		assertEquals(new File(dir, "app.jar"), file);
		// The CRLF before the next boundary is dropped, while the one inside the data is kept.
		assertEquals("JAR\r\nDATA", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
	}

	@Test
	public void aPlainFormIsRefused() throws Exception {
		try {
			// An empty body with a URL-encoded content type: the constructor must throw
			// IOException, and any other outcome fails the test.
			new MultipartRequest(request("application/x-www-form-urlencoded", new byte[0]), "target");
			fail("a plain form was read as a multipart request");
		} catch (IOException e) {
		}
	}
}
