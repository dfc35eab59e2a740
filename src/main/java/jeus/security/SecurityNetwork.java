package jeus.security;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.net.UnknownHostException;

import jeus.security.caster.NodeInfo;
import jeus.util.JeusPort;
import jeus.util.JeusSocket;
import jeus.util.Logger;
import jeus.util.RMIDeserializer;
import jeus.util.RMISerializer;

public class SecurityNetwork 
{
	private final int			magicNum	= 970380;
	private final int			port		= JeusPort.Security;
	private final String		myNode;
	private final int			bufferSize	= 20 * 1024;
	private Socket				casterSocket = null;
	private RMISerializer		output = null;
	private RMIDeserializer		input = null;

	public SecurityNetwork (String myNode) throws JSMException
	{
		this.myNode = myNode;
		export();
	}

	public void export() throws JSMException
	{
		NodeInfo casterInfo = new NodeInfo(myNode, port);

		export(casterInfo);
	}

	public void export(NodeInfo casterInfo) throws JSMException
	{
		Logger.log(8065, 3);

		try
		{
			// try to connect to Security Caster Server
			int tryCount = 0;
			Logger.log(8066, casterInfo.toString(), 3);

			// throws UnknownHostException, InterruptedIOException, IOException
			try
			{
				casterSocket = JeusSocket.getConnection(casterInfo.getHost(), casterInfo.getPort(), 5 * 1000);
				casterSocket.setTcpNoDelay(true);
			} 
			catch (UnknownHostException unhostex)
			{
				throw new JSMException(8067, casterInfo.toString(), unhostex);
			} 
			catch (InterruptedIOException ie)
			{
				throw new JSMException(8068, casterInfo.toString(), ie);
			} 
			catch (IOException ex) 
			{
				throw new JSMException(8069, casterInfo.toString(), ex);
			} // end of try to connect to Security caster

			// if A connection establishment to Caster is succeeded
			output = new RMISerializer (new BufferedOutputStream(casterSocket.getOutputStream(), bufferSize));
			input = new RMIDeserializer(new BufferedInputStream(casterSocket.getInputStream(), bufferSize));

			// Send magicnumber
			output.writeInt(magicNum);
			output.writeInt(1);		// this means this node want to join
									// to Network
			output.flush();

			JSMFetchThread fetchThread = new JSMFetchThread(casterSocket, input, output, bufferSize);
			fetchThread.setDaemon(true);
			fetchThread.start();

			Logger.log(8070, casterInfo.toString(), 3);
		} 
		catch (Exception e)
		{
			// Socket will be closed and our System will forget about 
			// previous socket connection
			disconnectFromCaster();
			throw new JSMException(8071, e);
		}
	}
	
	
	public void unexport() throws JSMException
	{
		disconnectFromCaster();
	}

	private void disconnectFromCaster()
	{
		Logger.log(8072, 3);

		try
		{
			input.close();
			input = null;
		} catch (Exception ex) { }

		try
		{
			output.close();
			output = null;
		} catch (Exception ex) { }

		try
		{
			casterSocket.close();
			casterSocket = null;
		} catch (Exception ex) { }

		Logger.log(8073, 3);
	}


	public void broadcastMessage(Message message)
	{
		try 
		{
			RMISerializer out = output;
			if (out == null)
				return;
			synchronized (out)
			{
				out.writeObject(message);
				out.flush();
			}
		} catch (IOException ex) 
		{
			Logger.log(8074, ex.getMessage(), 2);
			// Socket will be closed and our System will forget about previous socket connection
			disconnectFromCaster();
		}
	}
}
