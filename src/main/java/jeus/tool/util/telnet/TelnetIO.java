package jeus.tool.util.telnet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A plain telnet connection: it sends bytes to the server and receives the data the server sends,
 * answering the server's option negotiation by refusing every option (the connection stays a
 * network virtual terminal).
 */
public class TelnetIO
{
	static final int IAC = 255;
	static final int DONT = 254;
	static final int DO = 253;
	static final int WONT = 252;
	static final int WILL = 251;
	static final int SB = 250;
	static final int SE = 240;

	private Socket socket;
	private InputStream is;
	private OutputStream os;

	public void connect(String host, int port) throws IOException
	{
		socket = new Socket(host, port);
		is = socket.getInputStream();
		os = socket.getOutputStream();
	}

	public void disconnect() throws IOException
	{
		if (socket != null)
			socket.close();
		socket = null;
	}

	public void send(byte[] buf) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < buf.length; i++)
		{
			// a data byte 255 is doubled so that it is not read as a command
			if ((buf[i] & 0xff) == IAC)
				out.write(IAC);
			out.write(buf[i]);
		}
		os.write(out.toByteArray());
		os.flush();
	}

	/**
	 * Waits for data and returns the data bytes that arrived, with the telnet commands taken out
	 * (and answered). The result is empty when only commands arrived; at the end of the stream an
	 * IOException is thrown.
	 */
	public byte[] receive() throws IOException
	{
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		do
		{
			int b = is.read();
			if (b < 0)
				throw new IOException("connection closed");
			if (b != IAC)
			{
				data.write(b);
				continue;
			}
			int cmd = is.read();
			if (cmd == IAC)
				data.write(IAC);
			else if (cmd == DO || cmd == DONT || cmd == WILL || cmd == WONT)
				negotiate(cmd, is.read());
			else if (cmd == SB)
				skipSubnegotiation();
		}
		while (is.available() > 0);
		return data.toByteArray();
	}

	private void negotiate(int cmd, int option) throws IOException
	{
		if (cmd == DO)
			os.write(new byte[] { (byte) IAC, (byte) WONT, (byte) option });
		else if (cmd == WILL)
			os.write(new byte[] { (byte) IAC, (byte) DONT, (byte) option });
		os.flush();
	}

	private void skipSubnegotiation() throws IOException
	{
		int previous = 0;
		int b;
		while ((b = is.read()) >= 0)
		{
			if (previous == IAC && b == SE)
				return;
			previous = b;
		}
	}
}
