/*
 * Connects a context group to a TMAX dispatcher by registering client-listener handlers. The
 * constructor takes the handler port and dispatcher config from the manager, and marks the
 * connector as TMS when the descriptor's server type is "tms". initialize must run before use: it
 * checks and initializes the dispatcher config, applies its persistent-connection setting and
 * builds the content handler creator; destroy releases both. registerCLH sends a registration
 * header over a socket in blocking mode and accepts only a registration-reply message back.
 */
package jeus.servlet.connector.protocol.tmax;

import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Vector;

import javax.transaction.xa.XAResource;

import jeus.io.impl.StreamHandlerImpl14;
import jeus.io.impl.nio.handler.NIOStreamHandlerImpl;
import jeus.io.impl.nio.util.ByteBufferCreator;
import jeus.servlet.connector.ActiveWebConnector;
import jeus.servlet.connector.ProcessorTask;
import jeus.servlet.connector.WebConnectorException;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.descriptor.ConnectionDescriptor;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.engine.TmaxThreadPoolManager;
import jeus.servlet.engine.io.TmaxHeader;
import jeus.servlet.engine.io.TmaxHeaderVer4;
import jeus.servlet.engine.io.TmaxUtil;
import jeus.servlet.tcp.TCPDispatcherConfig;
import jeus.util.message.JeusMessage_WebContainer10;
import jeus.util.message.JeusMessage_WebContainer2;

/**
 * TMAX Dispatcher 에 CLH 를 등록하는 web connector.
 *
 * @see ActiveWebConnector
 */
public class TMAXWebConnector extends ActiveWebConnector {
	private TCPDispatcherConfig dispatcherConfig;

	protected static int RECONNECT_INTERVAL = 5000;

	private static String DEFAULT_RECONNECT_TIMEOUT = "120000";

	/*
	 * get/set pair TMAXWebConnector
	 */
	TMAXWebConnector pair;
	private int spri;
	private int clhCount; // CLH count
	private int cpcCount; // CPC count
	private int clhPort; // CLH port

	private int procType;
	private int clid;
	private int domainid;

	private XAResource xar;
	private TmaxThreadPoolManager[] poolManager;
	private Vector addedPools = new Vector();

	private Object lock = new Object();

	private boolean running = false;
	private boolean reconnecting = false;
	private Thread thread = null;

	private ConnectionDescriptor backupDesc;
	private ConnectionDescriptor connDesc;
	private boolean isBackup = false;
	private boolean httpGW = false;

	private String recoverConnector = null;

	private TMAXWebConnectorManager connectorManager;

	private boolean processingCreatePool = false;

	private boolean tms;
	private String serverGroupName;

	private boolean outChannel = false;

	public TMAXWebConnector(ContextGroup contextGroup, TMAXWebConnectorManager connectorManager,
			ConnectionDescriptor desc, int clhId, String postFix) throws WebConnectorException {
		super(contextGroup, desc, postFix);

		this.connectorManager = connectorManager;

		this.clhPort = connectorManager.getClhPort(clhId);
		// Both clhPort and the inherited port come from the same manager lookup for clhId; getPort
		// reports the inherited one.
		this.port = connectorManager.getClhPort(clhId);
		dispatcherConfig = connectorManager.getDispatcherConfig();

		tms = false;
		serverGroupName = null;
		// A null server type leaves tms false; the match ignores case, so "TMS" also selects TMS
		// mode.
		if (desc.getServerType() != null && desc.getServerType().equalsIgnoreCase("tms")) {
			tms = true;
		}
		serverGroupName = desc.getServerGroupName();
	}

	public void initialize() throws StartingException {
		// Precondition: the manager must have supplied a dispatcher config, and destroy clears it,
		// so initializing after destroy fails here.
		if (dispatcherConfig == null) {
			StartingException se = new StartingException("tmax dispatcher config class must be initialized");
			if (logger.isLoggable(JeusMessage_WebContainer10._10202_LEVEL))
				logger.log(JeusMessage_WebContainer10._10202_LEVEL, JeusMessage_WebContainer10._10202, name, se);
			throw se;
		}

		try {
			dispatcherConfig.init();

			if (dispatcherConfig.isPersistentConnection()) {
				setPersistentConnection();
			} else {
				unsetPersistentConnection();
			}

			webContentHandlerCreator = new TMAXWebContentHandlerCreator(null, dispatcherConfig);
		} catch (Throwable t) {
			if (logger.isLoggable(JeusMessage_WebContainer10._10202_LEVEL))
				logger.log(JeusMessage_WebContainer10._10202_LEVEL, JeusMessage_WebContainer10._10202, name, t);

			throw new StartingException(t);
		}
	}

	public void destroy() {
		if (webContentHandlerCreator != null) {
			webContentHandlerCreator.destroy();
			webContentHandlerCreator = null;
		}
		dispatcherConfig = null;
	}

	public ProcessorTask newProcessorTask() {
		return new TMAXProcessorTask();
	}

	/**
	 * Switches to the backup descriptor only while isBackup is true; otherwise the primary
	 * descriptor is returned, which may be null.
	 */
	public ConnectionDescriptor getCurrentConnectionDescriptor() {
		if (isBackup) {
			return backupDesc;
		} else {
			return connDesc;
		}
	}

	/**
	 * 자신과 짝이 되는 connector 를 설정한다.
	 *
	 * @param connector
	 */
	public void setPairConnector(TMAXWebConnector connector) {
		pair = connector;
	}
	
	/**
	 * Returns the first entry of the pair's handler list, cast to the NIO handler, or null if the
	 * list is empty; setPairConnector must have been called first.
	 */
	public StreamHandlerImpl14 getPairStreamHandler() {
		ArrayList pairHandlerList = pair.getHandlerList();
		for(int i = 0;i < pairHandlerList.size();++i) {
			NIOStreamHandlerImpl streamHandler = (NIOStreamHandlerImpl) pairHandlerList.get(i);
			return streamHandler;
		}
		return null;
	}

	/**
	 * Dispatcher에 CLH 등록 메세지를 전송하고 reply 를 확인한다.
	 */
	public Socket registerCLH(int cpcId, Socket socket) throws IOException {
		TmaxHeader tmaxHeader = TmaxHeaderVer4.getInstnace();
		SocketChannel channel = socket.getChannel();

		// The original mode is saved so the channel can be put back into non-blocking mode after
		// this synchronous request and reply.
		boolean isBlocking = channel.isBlocking();

		if (!isBlocking) {
			channel.configureBlocking(true);
		}

		// header
		byte[] header = TmaxUtil.makeHeader(tmaxHeader, TmaxHeader.TM_TPROC_REG);

		// The type field written depends on the TMS flag set in the constructor: 26 for TMS, 25
		// otherwise.
		if (isTms()) {
			TmaxUtil.writeInt(header, 26, tmaxHeader.TYPE_OFFSET());
		} else {
			TmaxUtil.writeInt(header, 25, tmaxHeader.TYPE_OFFSET());
		}

		// Taken from the connector manager rather than the spri field, so every connector sharing
		// a manager sends the same value.
		int spri = getSpri();
		TmaxUtil.writeInt(header, spri, tmaxHeader.SVCICD_OFFSET());

		// The cpcId passed in by the caller goes into the ETC field.
		TmaxUtil.writeInt(header, cpcId, tmaxHeader.ETC_OFFSET());

		String svgname = getServerGroupName();

		// With no server group name, the subtype area keeps whatever makeHeader put there.
		if (svgname != null) {
			TmaxUtil.writeString(tmaxHeader, header, svgname, tmaxHeader.SUBTYPE_OFFSET());
		}

		ByteBuffer headerByteBuffer = null;
		try {
			// The buffer is returned to ByteBufferCreator in the finally block even if the write
			// throws.
			headerByteBuffer = ByteBufferCreator.allocateByteBuffer(true, header.length, true);

			headerByteBuffer.put(header);
			headerByteBuffer.flip();

			channel.write(headerByteBuffer);
		} finally {
			if(headerByteBuffer != null) {
				ByteBufferCreator.freeByteBuffer(headerByteBuffer);
			}
		}

		// Reads the dispatcher's reply header on the same channel while it is still blocking, so
		// the read waits for the answer.
		byte reply[] = TmaxUtil.recvHeader(tmaxHeader, channel);
		if (!isBlocking) {
			channel.configureBlocking(false);
		}

		int msgtype = TmaxUtil.readInt(reply, tmaxHeader.MSGTYPE_OFFSET());
		// Any reply other than a registration reply fails registration with an IOException
		// carrying the received message type.
		if (msgtype != TmaxHeader.TM_TPROC_REG_REPLY) {
			throw new IOException("clh_register : error replied : " + msgtype);
		}

		if (logger.isLoggable(JeusMessage_WebContainer2._3902_LEVEL)) {
			logger.log(JeusMessage_WebContainer2._3902_LEVEL, JeusMessage_WebContainer2._3902,
					new String[] { name, String.valueOf(clhPort), String.valueOf(socket.getLocalPort()) });
		}
		// The socket passed in is returned, back in its original blocking mode.
		return socket;
	}

	public int getCpcCount() {
		return cpcCount;
	}

	/**
	 * The value comes from the connector manager instead of a field of this connector.
	 */
	public int getSpri() {
		return connectorManager.getSpri();
	}

	/**
	 * Also comes from the connector manager; the clid field is not read here.
	 */
	public int getClid() {
		return connectorManager.getClid();
	}

	public boolean isTms() {
		return tms;
	}

	public boolean isHttpGw() {
		return httpGW;
	}

	public String getServerGroupName() {
		return serverGroupName;
	}

	public int getPort() {
		return port;
	}

	public boolean isOutChannel() {
		return outChannel;
	}

	public void setOutChannel(boolean outChannel) {
		this.outChannel = outChannel;
	}

	public TMAXWebConnectorManager getConnectorManager() {
		return connectorManager;
	}
}
