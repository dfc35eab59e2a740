/*
 * Accepts connections on one listening port, plus a pipe server socket of the same number when
 * pipes are supported, and serves them all from one daemon thread looping over a blocking select
 * set. Each accepted socket is added with an attached NBBuffer. When readData reports a complete
 * request, handleRequest acts on its opcode and body string. Before each select, idle connections
 * whose buffers have timed out are dropped. destroy clears running and wakes the select so the
 * loop ends.
 */
package jeus.util.net;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import jeus.util.ErrorMsgManager;
import jeus.util.Logger;
import jeus.util.nio.BlockingSelectSet;
import jeus.util.nio.NBIOPipeServerSocket;
import jeus.util.nio.NBIOServerSocket;
import jeus.util.nio.SelectItem;
import jeus.util.nio.SelectableWrapper;

final class ActiveDispatcher extends SocketDispatcher
{
	private NBIOServerSocket serverSocket;
	private NBIOPipeServerSocket pserverSocket;
	private BlockingSelectSet selset;
	private SelectableWrapper ssSelectableWrapper;
	private SelectableWrapper pssSelectableWrapper;
	private boolean running;

	ActiveDispatcher() throws IOException
	{
		super();
		initSocket();
		// Set before the thread starts so that run enters its loop.
		running = true;
		thread = new Thread(this);
		thread.setName("ActiveDispatcher-"+listenport);
		thread.setDaemon(true);
		thread.start();
	}

	private void initSocket() throws IOException
	{
		serverSocket = new NBIOServerSocket(listenport, backlog);
		// init the select set
		ssSelectableWrapper = new SelectableWrapper(serverSocket);
		SelectItem selitem = new SelectItem(ssSelectableWrapper, (short) 1);
		selset = new BlockingSelectSet();
		selset.add(selitem);
		// The pipe server joins the same select set, so one loop serves both kinds of listener.
		if(JeusNetUtil.pipeSupported==true)
		{
			pserverSocket = new NBIOPipeServerSocket(""+listenport, backlog);
			pssSelectableWrapper = new SelectableWrapper(pserverSocket);
			selitem = new SelectItem(pssSelectableWrapper, (short) 1);
			selset.add(selitem);
		}
		Logger.log(15011, new String[]{"active",""+listenport}, 0);
	}

	public void register(VirtualListener event)
	{
		String id = event.getId();
		// A listener with the same id is replaced; the old one is only logged, not closed.
		Object old = receivers.put(id, event);
		if(old != null)
		{
			Logger.log(15003, id, 1);
		}
		Logger.log(15004, id, 2);	
	}

	public void unregister(VirtualListener event)
	{
		receivers.remove(event.getId());
	}


	public void destroy()
	{
		synchronized(receivers)
		{
			// A null select set means initialization never completed, so there is nothing to
			// release.
			if(selset == null)
				return;
			SelectItem[] items = selset.getAll();
			if(items != null)
			{
				for(int i = 0; i < items.length; i++)
				{
					selset.remove(items[i]);
					NBBuffer buf = (NBBuffer)(items[i].getAttach());
					if(buf != null)
						buf.destroy();
				}
			}
			// Cleared before wakeup so the woken select sees running false and run exits instead
			// of selecting again.
			running = false;
			try{selset.wakeup();}catch(Exception e){}
			try{serverSocket.close();}catch(Exception e){}
			try{pserverSocket.close();}catch(Exception e){}
		}
	}

	public void run()
	{
		int r;
		while(running)
		{
			try
			{
				/*
				* Check the timeout and remove the expired one.
				*/
				checkTimeout();
				r = selset.select(-1);
				if(!running)
					break;
				if(r == 0)
					continue;
				SelectItem[] ret = selset.getEvents();
				process(ret);
			}
			catch(IOException ioe)	
			{
				ioe.printStackTrace();
				// Accept failures in process land here; the loop keeps running after failover.
				failover(ioe);
				continue;
			}
		}
	} 	

	private void checkTimeout()
	{
		/*
		 * Check connections to avoid dead connection.
		 * The dead and opened connection will have
		 * infinite life and consume some resource.
		 */
		SelectItem[] items = selset.getAll();
		if(items == null)
			return;
		long curTime = System.currentTimeMillis();
		SelectItem item;
		Object obj;
		for(int i = 0; i < items.length; i++)
		{
			item = items[i];
			// could be possible to be null
			if(item == null)
				continue;

			obj = item.getAttach();
			// Listening-socket items carry no NBBuffer, so they are never expired here.
			if(obj instanceof NBBuffer)
				if(((NBBuffer)obj).isTimedout(curTime))
				{
					selset.remove(item);
					((NBBuffer)obj).destroy();	
				}
		}
	}

	private void process(SelectItem[] ret) throws IOException
	{
		NBBuffer buf;
		SelectItem selitem;
		Socket sock;
		SelectItem si;
		for(int i = 0; i < ret.length; i++)
		{
			selitem = ret[i];
			if(selitem == null)
				continue;
			/*
			 * Handling Accept event.
			 */
			if(selitem.getSelectable() == ssSelectableWrapper)
			{
				// Events are cleared before handling so a stale event is not processed again.
				selitem.revents = 0;
				sock = serverSocket.accept();
				if(sock != null)
				{
					buf = new NBBuffer(sock);
					si = new SelectItem(new SelectableWrapper(sock), buf, (short) 1);
					selset.add(si);
				}
			}
			else if(selitem.getSelectable() == pssSelectableWrapper)
			{
				selitem.revents = 0;
				sock = pserverSocket.accept();
				if(sock != null)
				{
					buf = new NBBuffer(sock);
					si = new SelectItem(new SelectableWrapper(sock), buf, (short) 1);
					selset.add(si);
				}
			}
			/*
			 * Handling Read event.
			 */
			else
			{
				selitem.revents = 0;
				buf = (NBBuffer)selitem.getAttach();
				boolean ready = false;
				try
				{
					// On a read failure ready stays false, so a destroyed buffer is never handled.
					ready = buf.readData();	
				}
				catch(IOException ioe)
				{
					selset.remove(selitem);
					Logger.log(15005, buf.getSocket().toString(), ioe, 1);
					buf.destroy();
				}
				if(ready)
				{
					try
					{
						handleRequest(buf, selitem);
					}
					catch(IOException ioe)
					{
						Logger.log(15006, buf.getSocket().toString(), ioe, 1);
						selset.remove(selitem);
						buf.destroy();
					}
					// Runs even after a failure or a hand-off, preparing the buffer for the next
					// request on this connection.
					buf.reset();
				}
			}
		}
	}

	private void handleRequest(NBBuffer buf, SelectItem selitem) throws IOException
	{
		int opcode = buf.getOpcode();
		String id = buf.getBodyString();
		SocketEventSender sender;
		VirtualListener r;
		switch(opcode)
		{
			case OP_SOCKTRANS_REG:
				buf.setTransceiver();
			break;
			// For example, the body "svc:9736" registers id "svc" on port 9736. "svc", ":9736"
			// (colon at index 0) or "svc:abc" throws, and process then logs the error and drops
			// the connection.
			case OP_HANDLER_REG:
				// body is "<id>:<port>"
				String id2 = null;
				String pstr = null;
				int pos = id.indexOf(":");
				if(pos <= 0)
					throw new IOException(ErrorMsgManager.getLocalizedString(15009, id));
				id2 = id.substring(0, pos);
				pstr = id.substring(pos+1, id.length());
				int port = 0;
				try
				{
					port = Integer.parseInt(pstr);
				}
				catch(Exception e)
				{
					throw new IOException(ErrorMsgManager.getLocalizedString(15009, id));
				}
				// The sender keeps this buffer, and its connection stays in the select set.
				sender = new SocketEventSender(buf, id2, port);
				register(sender);
			break;
			case OP_HANDLER_UNREG:
                r = (VirtualListener)receivers.get(id);
                if(r == null)
                {
					Logger.log(15031, id, 1);
                    break;
                }
                else
				{
					unregister(r);
				}	
			break;	
			// A connect request for an unknown id gets SOCKPASS_DEST_NOT_FOUND and is closed.
			case OP_CON_REQ:
                r = (VirtualListener)receivers.get(id);
                if(r == null)
                {
                    Logger.log(15007, id, 1);
                    OutputStream out = buf.getSocket().getOutputStream();
                    out.write(SOCKPASS_DEST_NOT_FOUND);
                    out.flush();
                    selset.remove(selitem);
                    buf.destroy();
                }
                else
				{
					Socket soc = buf.getSocket();
					// Removed before the hand-off so this loop no longer reads the socket; the
					// buffer is kept so the socket stays open for the Dispatcher.
					selset.remove(selitem);	
					try
					{
						Logger.isLoggable(3);
						Logger.log(15008, new String[]{soc.toString(), r.getId()}, 3);
						executor.execute(new Dispatcher(r, soc));
					}
					catch(InterruptedException ie) 
					{
						Logger.log(15102, new String[]{soc.toString(), r.getId()}, 1);
						buf.destroy();
					}
				}
			break;
			// Unknown opcodes are logged in hex and the connection is kept.
			default:
				Logger.log(15010, Integer.toHexString(opcode), 0);
		}
    }
}
