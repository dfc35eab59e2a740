/*
 * Serves archive files over a minimal HTTP/1.x exchange. The constructor splits a list of allowed
 * base directories, setSocket wraps the connection's streams, and processRequest parses the
 * request line, maps the URI to a local path and calls innerProcessRequest. That method writes a
 * status line, headers and the file body. setSocket must come before processRequest, which closes
 * both streams when done, so each setSocket serves one request. A file outside every base
 * directory gets only a 404 status line.
 */
package jeus.ejb.webserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

import jeus.util.Logger;

public class HttpRequestHandler
{
	/**
	 * Base directories with '/' separators, filled by the constructor.
	 */
	private ArrayList ejbHomeList = new ArrayList();
	private String method;
	private String protocol;
	private String requestURI;
	private Hashtable headers = new Hashtable();
	private int status = 0;
	private Hashtable headers_out = new Hashtable();
	private BufferedInputStream in;
	private BufferedOutputStream out;

	public HttpRequestHandler(String ejbhome)
	{
		// With ';' and '\' (Windows), "C:\ejb;D:\x" gives "C:/ejb" and "D:/x"; the last part is
		// added after the loop, so a string without ';' gives one entry.
		String list = ejbhome;
		int idx = list.indexOf(File.pathSeparatorChar);
		while (idx != -1)
		{
			String ejbHomePath = list.substring(0,idx).replace(File.separator.charAt(0), '/');
			ejbHomeList.add(ejbHomePath);
			list = list.substring(idx+1);
			idx = list.indexOf(File.pathSeparatorChar);
		}
		ejbHomeList.add(list.replace(File.separator.charAt(0), '/'));
	}

	public void setSocket(Socket soc) throws WebServerException
	{
		try {
			InputStream is = soc.getInputStream();
			in = new BufferedInputStream(is);
			OutputStream os = soc.getOutputStream();
			out = new BufferedOutputStream(os);
		} catch(IOException ex) {
			throw new WebServerException(3530, ex);
		}
	}

	public void processRequest() throws WebServerException
	{
		try	{
			byte[] buf = new byte[2048];
			// Only one read of up to 2048 bytes is made, and only its first line is parsed.
			int count = in.read(buf, 0, buf.length);
			String line = new String(buf, 0, count);
			Logger.log(3531, line, 3);
			// Cutting at the first CR or LF, whichever comes first, leaves only the request line.
			int index = line.indexOf('\r');
			if (index != -1) {
				line = line.substring(0, index);
			}
			int index_n = line.indexOf('\n');
			if (index_n != -1 && (index == -1 || index_n < index)) {
				line = line.substring(0, index_n);
			}
			index = line.indexOf(' ');
			method = line.substring(0, index);
			line = line.substring(index+1).trim();
			index = line.indexOf(' ');
			requestURI = line.substring(0, index);
			// "GET /ctx/ejb/a.jar HTTP/1.0" gives method "GET", and the URI loses its first
			// segment to become "/ejb/a.jar".
			requestURI = requestURI.substring(requestURI.indexOf('/', 1));

			// cut everything from the last "___" on and append ".jar".
			int pos = requestURI.lastIndexOf("___");
			// For example "/ejb/a___1" becomes "/ejb/a.jar".
			if (pos != -1)
				requestURI = requestURI.substring(0, pos) + ".jar";

			protocol = line.substring(index+1).trim();
			innerProcessRequest();
			in.close();
			out.close();
		} catch (Throwable ex) {
			// Close failures are ignored so the original error is the one logged.
			try
{
				in.close();
				out.close();
			} catch (Throwable e) {
			}
			Logger.log(3532, ex, 1);
			throw new WebServerException("");
		}
	}

	private void innerProcessRequest()
	{
		try {
			// The URI is used directly as a local file path.
			File file = new File(requestURI);
			if (file.exists() && isInEjbHome(file))
			{
				// Status, headers and body go into the buffered stream in this order, and flush
				// sends them.
				writeStatusLine(true);
				writeHeaders(file);
				FileInputStream fin = new FileInputStream(file);
				try {
					byte[] buf = new byte[4096];
					int read = 0;
					while ((read = fin.read(buf)) != -1) {
						out.write(buf, 0, read);
					}
				} finally {
					fin.close();
				}
				out.flush();
			}
			else
			{
				writeStatusLine(false);
				out.flush();
			}
		} catch (Throwable ex) {
			Logger.log(3533, ex, 1);
		}
	}

	private boolean isInEjbHome(File file) throws IOException
	{
		// Canonical paths resolve ".." and symbolic links before the prefix test.
		String path = file.getCanonicalPath();
		for (int i = 0; i < ejbHomeList.size(); i++)
		{
			String base = new File((String) ejbHomeList.get(i)).getCanonicalPath();
			// The added separator makes base "/ejb" match "/ejb/x.jar" but not "/ejbx/y.jar".
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			if (path.equals(base) || path.startsWith(prefix))
				return true;
		}
		return false;
	}

	private void writeStatusLine(boolean found) throws IOException
	{
		String proto = protocol.toLowerCase();
		if ( proto == null ) return;
		StringBuffer statusSB = new StringBuffer();
		int status;
		String message;
		
		if (found)
		{
			status = 200;
			message = "OK";
		}
		else
		{
			status = 404;
			message = "NOT FOUND";
		}
		// Any protocol other than HTTP/1.1 is answered as HTTP/1.0, giving lines such as "HTTP/1.1
		// 200 OK" or "HTTP/1.0 404 NOT FOUND".
		if (proto.equals("http/1.0") )
		{
			statusSB.append("HTTP/1.0 ").append(status);
		}
		else if (proto.equals("http/1.1"))
		{
			statusSB.append("HTTP/1.1 ").append(status);
		}
		else
		{
			statusSB.append("HTTP/1.0 ").append(status);
		}
		statusSB.append(" ").append(message);
		statusSB.append("\r\n");
		out.write(statusSB.toString().getBytes());
	}

	private void writeHeaders(File content) throws IOException
	{
		StringBuffer headersSB = new StringBuffer();
		headersSB.append("Content-Type").append(": ").append("text/plain").append("\r\n");
		// Content-Length is the file length cast to int.
		headersSB.append("Content-Length").append(": ").append(Integer.toString((int)content.length())).append("\r\n");
		out.write(headersSB.toString().getBytes());			
		// The blank line ends the header block, and the file body follows it.
		out.write(new String("\r\n").getBytes(), 0, 2);
	}

	private void setDateHeader(String name, long date)
	{
		// Formats in GMT with English day and month names, as HTTP date headers use, and stores
		// the text in headers_out under name.
		SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		TimeZone tz = TimeZone.getTimeZone("GMT");
		sdf.setTimeZone(tz);
		headers_out.put(name, sdf.format(new Date(date)));
	}

}
