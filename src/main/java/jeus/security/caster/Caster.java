/*
 * Keeps the security caster for one node. It accepts incoming connections, dials the configured
 * primary nodes, relays security-manager changes between local JSMs and other casters, and applies
 * each received change locally. Connections are kept in four Hashtables keyed by Socket, with
 * separate input and output tables for each kind of peer. Each added connection gets a FetchThread
 * that reads messages; the FetchThread calls serviceMessage and starts a CastThread, which walks
 * the output tables. export starts listening and, unless the system property "caster" is exactly
 * "false", connects the cluster and registers for node-resurrection events; unexport undoes this.
 */
package jeus.security.caster;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;

import jeus.descriptor.security.JSMDescriptor;
import jeus.security.JSMException;
import jeus.security.JeusSecurityManager;
import jeus.security.Message;
import jeus.security.acl.Resource;
import jeus.server.JeusServer;
import jeus.server.ResurrectionEventListener;
import jeus.util.JeusPort;
import jeus.util.JeusProperties;
import jeus.util.JeusSocket;
import jeus.util.Logger;
import jeus.util.RMIDeserializer;
import jeus.util.RMISerializer;

public class Caster implements ResurrectionEventListener
{
   private AcceptThread acceptThread;
	private static final int magicNum = 970380;
	private int port = JeusPort.Security;
	private int backLogSize = 50;
	private int bufferSize = 20*1024;

	private String nodeName;

	private ClusterInfo clusterInfo = null;

	/**
	 * The tables pair up by socket: every add, remove and clear touches both the input and output
	 * table of a kind, so a socket in casterInput is also in casterOutput, and likewise for the
	 * jsm tables.
	 */
	private Hashtable casterInput = new Hashtable();
	private Hashtable casterOutput = new Hashtable();
	private Hashtable jsmInput = new Hashtable();
	private Hashtable jsmOutput = new Hashtable();

	private boolean dataInitialized = false;

	public Caster(JSMDescriptor _desc)
	{
		this(_desc, 50, 20*1024);
	}

	/**
	 * Resolves the local host name and keeps only the part before the first dot, so "host1.domain"
	 * becomes "host1". It records that name as the local node and adds each descriptor primary as
	 * a node, all on the security port. If the lookup throws, nodeName stays null and is still
	 * stored as the local node's host.
	 */
	public Caster(JSMDescriptor _desc, int _backLogSize, int _bufferSize)
   {
		Logger.log(8079, 3);

		clusterInfo = new ClusterInfo();
		try
      {
			nodeName = JeusProperties.getLocalInetAddress().getHostName();
			if ( nodeName.indexOf('.') != -1 )
				nodeName = nodeName.substring(0, nodeName.indexOf('.'));
		} catch ( Exception _ex ) { }

		clusterInfo.setLocalNode(nodeName, JeusPort.Security);

		for( int i = 0; i < _desc.primarys.size(); i++ )
      {
			clusterInfo.addNode((String) _desc.primarys.get(i), JeusPort.Security);
		}

		this.backLogSize = _backLogSize;
		this.bufferSize = _bufferSize;
		this.port = JeusPort.Security;

		Logger.log(8080, 3);
	}

	/**
	 * Walks the configured nodes and dials each one except the local node, making two attempts per
	 * node. firstfound becomes true on the first success and stays true, because a failed dial
	 * throws before the assignment. If no node could be reached, start(false) is called.
	 */
	private void connectCluster(boolean _restored) throws Exception
   {
		Logger.log("[JSMcaster] Beginning connect to Cluster", 3);

		boolean localfound = true;
		int index = 0;
		boolean firstfound = false;

		NodeInfo nodeinfo;

		Enumeration nodes = clusterInfo.getNodes();
		while (nodes.hasMoreElements())
      {
			nodeinfo = (NodeInfo) nodes.nextElement();

			Logger.log(8081, new String[] { Integer.toString(++index), nodeinfo.toString()}, 1);

			// Equality with the local node, as NodeInfo.equals defines it, stops this node from
			// dialing itself.
			if ( nodeinfo.equals(clusterInfo.getLocalNode()) )
				localfound = true;
			else
         {
				try
            {
					firstfound = tryToConnect(nodeinfo, 1, !firstfound);
				}
            catch ( Exception _ex )
            {
					Logger.log(8082, nodeinfo.toString(), 0);
				}
			}
		}

		if(!firstfound)
			start(false);

		Logger.log(8083, 3);
	}

	/**
	 * Dials the node with a 5-second connect timeout and retries after each IOException with a
	 * 5-second pause. times counts failures, so _times = 1 gives two attempts and _times = 5 gives
	 * six; an unknown host fails immediately. On success it sends the magic number and type 2, the
	 * handshake AcceptThread expects, then registers the connection. It never returns false: every
	 * failure closes the socket and is rethrown as a JSMException.
	 */
	public boolean tryToConnect(NodeInfo _nodeinfo, int _times, boolean _needrestart) throws JSMException
   {
		Logger.log(8084, _nodeinfo.toString(), 3);

		Socket socket = null;
		int times = 0;

		try
      {
			while ( socket == null )
			{
				try
            {
               socket = JeusSocket.getConnection(_nodeinfo.getHost(), _nodeinfo.getPort(), 5000);
					socket.setTcpNoDelay(true);
					socket.setSoTimeout(30000);
				}
				catch( UnknownHostException ex )
				{
					throw new JSMException(8085, _nodeinfo.toString(), ex);
				}
				catch( IOException ex ) 
				{
					if ( times == _times )
						throw new JSMException(8086, _nodeinfo.toString(), ex);

					Thread.currentThread();
					Thread.sleep(5000);
					Logger.log(8087, _nodeinfo.toString(), 3);
				}

				times++;
			}

			RMISerializer output = new RMISerializer(new BufferedOutputStream(socket.getOutputStream(), bufferSize));
			RMIDeserializer input = new RMIDeserializer(new BufferedInputStream(socket.getInputStream(), bufferSize));

			// The 30-second timeout covered only connection setup; the FetchThread's reads must be
			// able to block indefinitely.
			socket.setSoTimeout(0);

			// Writers to a connection's output hold its monitor, as CastThread does when sending.
			synchronized ( output )
			{
				output.writeInt(magicNum);
				output.writeInt(2); // connection type: caster
				output.flush();
			}

			addConnectedCaster(socket, input, output);

			Logger.log(8088, _nodeinfo.toString(), 3);
			return true;
		}
		catch( Exception ex )
      {
		   ex.printStackTrace();
			if ( socket != null )
			{
				try { socket.close(); } catch ( Exception e ) { }
			}
			throw new JSMException(8089, _nodeinfo.toString(), ex);
		}
	}

	/**
	 * Called when a node comes back; dials it on the security port with up to six attempts and
	 * only logs a failure.
	 */
	public void resurrectionEventOccurred(String nodeName)
	{
		NodeInfo nodeinfo = new NodeInfo(nodeName, JeusPort.Security);
		try {
			tryToConnect(nodeinfo, 5, false);
		}catch(Exception e) {
			Logger.log(8090, nodeinfo.toString(), 0);
		}
	}

	/**
	 * Sends "CloseCaster" to each connected caster, whose FetchThread then drops the link, and
	 * forgets all caster streams. A local FetchThread whose socket is no longer in either table
	 * later ends in disconnect's last branch.
	 */
	private void disconnectCluster()
	{
		Enumeration outputs = casterOutput.elements();
		while( outputs.hasMoreElements() )
      {
			RMISerializer output = (RMISerializer) outputs.nextElement();

			try
         {
				output.writeObject("CloseCaster");
				output.flush();
				output = null;
			}
         catch( Exception ex ) { }
		}

		casterInput.clear();
		casterOutput.clear();

		Logger.log(8091, 3);
	}

	/**
	 * Called by AcceptThread for type 2 and by tryToConnect; the streams must be in the tables
	 * before the FetchThread starts reading.
	 */
	void addConnectedCaster(Socket _socket, RMIDeserializer _input, RMISerializer _output)
   {
		casterInput.put(_socket, _input);
		casterOutput.put(_socket, _output);
		FetchThread fetchthread = new FetchThread(this, _socket, _input, _output, bufferSize);
		fetchthread.start();
		Logger.log(8092, _socket.getInetAddress().getHostName(), 3);
	}

	public void start(boolean _clustered)
    {
	}

	/**
	 * Closes and removes the input, the output and the socket, each in its own try, so one failure
	 * does not skip the remaining steps.
	 */
	private void removeDisconnectedCaster(Socket _socket)
   {
		try
      {
			RMIDeserializer input = (RMIDeserializer)casterInput.get(_socket);
			input.close();
		}
		catch (Exception ex) { }

		casterInput.remove(_socket);

		try
      {
			RMISerializer output = (RMISerializer)casterOutput.get(_socket);
			output.close();
		}	catch (Exception ex) { }

		casterOutput.remove(_socket);
		try
      {
			_socket.close();
		}	catch ( Exception ex ) { }

		Logger.log(8093, _socket.getInetAddress().getHostName(), 3);
	}

	void addConnectedJSM(Socket _socket, RMIDeserializer _input, RMISerializer _output)
   {
		jsmInput.put(_socket, _input);
		jsmOutput.put(_socket, _output);
		FetchThread fetchthread = new FetchThread(this, _socket, _input, _output, bufferSize);
		fetchthread.start();
		Logger.log(8094, 3);
	}

	private void removeDisconnectedJSM(Socket _socket)
   {
		try
		{
			RMIDeserializer input = (RMIDeserializer)jsmInput.get(_socket);
			input.close();
		}
		catch (Exception ex) { }

		jsmInput.remove(_socket);
		try
      {
			RMISerializer output = (RMISerializer)jsmOutput.get(_socket);
			output.close();
		}
      catch (Exception ex) { }

		jsmOutput.remove(_socket);
		try
      {
			_socket.close();
		}
      catch (Exception ex) { }

		Logger.log(8095, 3);
	}

	/**
	 * Routes by which table holds the socket; a socket already removed, for example after the
	 * tables were cleared, is simply closed.
	 */
	public void disconnect(Socket _socket)
	{
		if ( casterInput.containsKey(_socket) )
      {
			removeDisconnectedCaster(_socket);
		}
		else if ( jsmInput.containsKey(_socket) )
      {
			removeDisconnectedJSM(_socket);
      }
		else
      {
			try { _socket.close(); } catch (Exception ex) {}
		}
	}

	/**
	 * Sends "CloseJSM" to each JSM connection, then forgets both JSM tables.
	 */
	public void disconnectJSMs()
	{
		Enumeration outputs = jsmOutput.elements();
		while( outputs.hasMoreElements() )
      {
			RMISerializer output = (RMISerializer) outputs.nextElement();

			try
         {
				output.writeObject("CloseJSM");
				output.flush();
				output = null;
			}
			catch( Exception ex ) { }
		}
		
      jsmInput.clear();
		jsmOutput.clear();

		Logger.log(8096, 3);
	}

	/**
	 * Used by CastThread to reach every caster connection.
	 */
	public Enumeration getCasterOutputs() {
		return casterOutput.elements();
	}

	public Enumeration getJSMOutputs() {
		return jsmOutput.elements();
	}

	public void export() throws Exception {
		export(false);
	}
	
	/**
	 * Starts the listener before dialing the cluster, so peers that dial in meanwhile are
	 * accepted. Only the exact property value "false" disables clustering; restored is passed
	 * through to connectCluster.
	 */
	public void export(boolean restored) throws Exception {
		Logger.log(8097, Integer.toString(port), 1);

		acceptThread = new AcceptThread(this, port, backLogSize, bufferSize);
		// Daemon, so the listener alone does not keep the JVM running.
		acceptThread.setDaemon(true);
		acceptThread.startAccept();


		boolean casterOn = true;
		String c = System.getProperty("caster");
		if ( c != null )
      {
			if ( c.equals("false") )
				casterOn = false;
		}

		if( casterOn )
      {
			connectCluster(restored);

			//Add jsm caster as resurrectEventListener
			JeusServer.resurrectEventListeners.add(this);
		}

		Logger.log(8098, 1);
	}

	/**
	 * Mirrors export: the same "caster" property check decides whether to unregister and close
	 * caster links. JSM connections are closed only if export had created the accept thread.
	 */
	public void unexport()
	{
		Logger.log(8099, 1);

		boolean casteron = true;
		String c = System.getProperty("caster");
		if ( c != null )
      {
			if ( c.equals("false") )
				casteron = false;
		}

		if( casteron )
      {
			JeusServer.resurrectEventListeners.remove(this);
		}

		if (acceptThread != null)
		{
			acceptThread.stopAccept();
			acceptThread = null;

			if( casteron )
				disconnectCluster();

			disconnectJSMs();
			Logger.log(8100, 1);
		}
	}

	/**
	 * Applies a change received from a JSM or another caster to the local security manager, taking
	 * arguments by position from the message. Unlisted codes are ignored. A cast error or a
	 * manager exception is logged with the code and then swallowed, so the calling FetchThread
	 * keeps reading.
	 */
	public void serviceMessage(Message _msg)
	{
		int operation = _msg.getCode();

		try
      {
			if(operation == 12) //addUser
			{
				String userName = (String) _msg.getFirstObject();
				String password = (String) _msg.getSecondObject();

				JeusSecurityManager.addUser(userName, password, false);
			}
			else if(operation == 14) //setUserPassword
			{
				String userName = (String) _msg.getFirstObject();
				String newPassword = (String) _msg.getSecondObject();

				JeusSecurityManager.setUserPassword(userName, newPassword, false);
			}
			else if(operation == 10) //setUserPassword with cipher
			{
				String userName = (String) _msg.getFirstObject();
				String newPassword = (String) _msg.getSecondObject();
				String cipher = (String) _msg.getThirdObject();

				JeusSecurityManager.setUserPassword(cipher, userName, newPassword, false);
			}
			else if(operation == 13) //deleteUser
			{
				String userName = (String) _msg.getFirstObject();

				JeusSecurityManager.deleteUser(userName, false);
			}
			else if(operation == 32) //addGroup
			{
				String groupName = (String) _msg.getFirstObject();

				JeusSecurityManager.addGroup(groupName, false);
			}
			else if(operation == 99) //Update Security Realm
			{
				JeusSecurityManager.updateSecurityRealm(false);
			}
			else if(operation == 36) //assignUserGroup
			{
				String userName = (String) _msg.getFirstObject();
				String groupName = (String) _msg.getSecondObject();

				JeusSecurityManager.assignUserGroup(userName, groupName, false);
			}
			else if(operation == 41) //assignGroupGroup
			{
				String subGroupName = (String) _msg.getFirstObject();
				String superGroupName = (String) _msg.getSecondObject();

				JeusSecurityManager.assignGroupGroup(subGroupName, superGroupName, false);
			}
			else if(operation == 37) //unassignUserGroup
			{
				String userName = (String) _msg.getFirstObject();
				String groupName = (String) _msg.getSecondObject();

				JeusSecurityManager.unassignUserGroup(userName, groupName, false);
			}
			else if(operation == 42) //unassignGroupGroup
			{
				String subGroupName = (String) _msg.getFirstObject();
				String superGroupName = (String) _msg.getSecondObject();
				JeusSecurityManager.unassignGroupGroup(subGroupName, superGroupName, false);
			}
			else if(operation == 33) //deleteGroup
			{
				String groupName = (String) _msg.getFirstObject();

				JeusSecurityManager.deleteGroup(groupName, false);
			}
			else if(operation == 51) //addRole
			{
				String roleName = (String) _msg.getFirstObject();
				String description = (String) _msg.getSecondObject();
				JeusSecurityManager.addRole(roleName, description, false);
			}
			else if(operation == 53) //setRoleDescription
			{
				String roleName = (String) _msg.getFirstObject();
				String description = (String) _msg.getSecondObject();

				JeusSecurityManager.setRoleDescription(roleName, description, false);
			}
			else if(operation == 56) //assignRole
			{
				String principalName = (String) _msg.getFirstObject();
				String roleName = (String) _msg.getSecondObject();

				JeusSecurityManager.assignRole(principalName, roleName, false);
			}
			else if(operation == 57) //unassignRole
			{
				String principalName = (String) _msg.getFirstObject();
				String roleName = (String) _msg.getSecondObject();

				JeusSecurityManager.unassignRole(principalName, roleName, false);
			}
			else if(operation == 52) //deleteRole
			{
				String roleName = (String) _msg.getFirstObject();

				JeusSecurityManager.deleteRole(roleName, false);
			}
			else if(operation == 71) //protectResource
			{
				Resource resource = (Resource) _msg.getFirstObject();
				JeusSecurityManager.protectResource(resource, false);
			}
			else if(operation == 72) //Unprotect Resource
			{
				Resource resource = (Resource) _msg.getFirstObject();
				JeusSecurityManager.unprotectResource(resource, false);
			}
			else if(operation == 73) //grantRole
			{
				Resource resource = (Resource) _msg.getFirstObject();
				String roleName = (String) _msg.getSecondObject();

				JeusSecurityManager.grantRole(resource, roleName, false);
			}
			else if(operation == 74) //denyRole
			{
				Resource resource = (Resource) _msg.getFirstObject();
				String roleName = (String) _msg.getSecondObject();

				JeusSecurityManager.denyRole(resource, roleName, false);
			}
		} catch(Exception e) {
			Logger.log(8101, Integer.toString(operation), 0);
		}
	}
}
