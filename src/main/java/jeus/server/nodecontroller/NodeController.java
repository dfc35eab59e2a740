package jeus.server.nodecontroller;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;

import jeus.io.Selector;
import jeus.io.helper.IOComponentCreator;
import jeus.io.helper.JeusIOComponentCreator;
import jeus.io.impl.StreamHandlerImpl;
import jeus.server.JeusServer;
import jeus.server.JeusServerException;
import jeus.util.PooledExecutorFactory;
import jeus.util.net.VirtualListener;
import jeus.util.oneport.OnePortServer;
import jeus.util.properties.JeusNetProperties;

/** 
 * This class is responsible for receiving the connection from external node manager client through one port.<br>
 * For each connection it creates a {@link NodeControllerSession}; the client has to log in first.
 */
public class NodeController implements VirtualListener {
	private IOComponentCreator ioComponentCreator = JeusIOComponentCreator.DEFAULT_CREATOR;
	private static final String creatorName = "NodeController";
	private JeusServer server;
	private Selector selector;
	private Executor executor;
	private Set<NodeControllerSession> sessionSet;
	private static final Object lock = new Object();

	/**
	 * Simple Constructor
	 * 
	 * @param server {@link JeusServer} designated to serve the request operations 
	 */
	public NodeController(JeusServer server) {
		this.server = server;
	}

	/**
	 * Register the {@link VirtualListener} to {@link OnePortServer} for listening requests from NodeManager Client.<br> 
	 * And initialize the object to receive and handle operation requests from NodeManager Client.
	 * 
	 * @throws JeusServerException
	 */
	public void export() throws JeusServerException {
		// The set is rebuilt on every export, so sessions from an earlier export are no longer
		// tracked.
		sessionSet = Collections.synchronizedSet(new HashSet<NodeControllerSession>());
		
		// Every session's OperationExecutor runs on this pool, which is created with 1 to 3
		// threads.
		executor = PooledExecutorFactory.createThreadPoolExecutor("jeus.server.NodeController", 1, 3,
				JeusNetProperties.THREAD_KEEP_ALIVE_TIME, false);
		selector = ioComponentCreator.createSelector(creatorName + "-Selector", 1, false);
		// Registration comes last, so onSocket can only be called once the set, pool and selector
		// exist.
		OnePortServer.getInstance().register(this);
	}

	/**
	 * Unregister the {@link VirtualListener} from {@link OnePortServer} and close all the opened session.
	 * 
	 * @throws JeusServerException
	 */
	public void unexport() throws JeusServerException {
		// Unregistering first stops new connections from adding sessions while the existing ones
		// are closed.
		OnePortServer.getInstance().unregister(this);
		synchronized(lock) {
			// closing a session removes it from sessionSet, so iterate over a copy
			for(NodeControllerSession ncSession : new ArrayList<NodeControllerSession>(sessionSet)) {
				ncSession.close(null);
			}
		}
		
		// The selector is destroyed only after every session has closed its stream handler.
		selector.destroySelector();
	}
	
	/**
	 * Both methods take the static lock, so adding or removing a session never overlaps the copy
	 * taken in unexport.
	 */
	protected void registerSession(NodeControllerSession session) {
		synchronized(lock) {
			sessionSet.add(session);
		}
	}

	protected void unregisterSession(NodeControllerSession session) {
		synchronized(lock) {
			sessionSet.remove(session);
		}
	}
	
	@Override
	public String getId() {
		return creatorName;
	}

	@Override
	public void onSocket(Socket socket) throws IOException {
		// Each accepted socket gets its own session and reader, and every session shares the
		// controller's executor.
		NodeControllerSession session = new NodeControllerSession(this, server, executor);
		StreamHandlerImpl streamHandler = ioComponentCreator.createStreamHandler(socket,	session, new NodeControllerMessageHandlerCreator(session));
		// The session is registered before its handler joins the selector. An early failure can
		// then find the session and remove it.
		registerSession(session);
		selector.addSelectItem(streamHandler);
	}
}
