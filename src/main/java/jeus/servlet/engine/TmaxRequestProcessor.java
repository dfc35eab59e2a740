/*
 * Runs a worker that registers with a Tmax listener over a socket and then loops, reading one
 * request at a time, dispatching it to a servlet context and finishing the response on that same
 * socket. The request, response and output stream are built once in the constructor and reused on
 * every pass; registerCLH hands them the socket only after the listener accepts registration. When
 * the socket is dropped it is set to null, and the next pass calls reconnect, which keeps retrying
 * registration until the pool's reconnect timeout runs out. sendNotify and recover send extra
 * messages on the same socket, and recover commits or rolls back in-doubt XA branches according to
 * the listener's reply.
 */
package jeus.servlet.engine;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.Vector;
import java.util.logging.Level;

import javax.servlet.ServletException;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.servlet.deployment.StartingException;
import jeus.servlet.engine.io.TmaxHeader;
import jeus.servlet.engine.io.TmaxOutputStream;
import jeus.servlet.engine.io.TmaxUtil;
import jeus.servlet.loader.WebAppContextSwitch;
import jeus.servlet.tcp.TCPDispatcherConfig;
import jeus.servlet.tcp.TmaxServletRequestImpl;
import jeus.servlet.tcp.TmaxServletResponse;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer2;

public class TmaxRequestProcessor extends RequestProcessor {

	private int myCLHPort;			// T-Max CPC listen port
	/**
	 * Shared with the request and response once registered; null means disconnected, and run
	 * reconnects on its next pass when it finds null here.
	 */
	private Socket socket;
	/**
	 * Used only in the reconnect log messages.
	 */
	private String socketInfo;

	/**
	 * Written into the ETC field of the registration and notify headers.
	 */
	private int cpcId;
	/**
	 * Supplies the field offsets for every header built here; both constructors refuse to continue
	 * without it.
	 */
	private TmaxHeader tmaxHeader;

	/**
	 * Builds the same reusable request/response pair as the five-argument constructor and
	 * registers at once; the header layout choice in registerCLH comes from the pool manager's
	 * isTms.
	 */
	public TmaxRequestProcessor(ThreadPoolManager thpoolmanager, ContextGroup ctxgroup,
			TCPDispatcherConfig tcpconf, int myPort, int id, boolean isTMS) {
		super(thpoolmanager, ctxgroup);

		myCLHPort = myPort;
		cpcId = id;
		socketInfo = "Socket[" + ((TmaxThreadPoolManager)thpoolmanager).getWebServerAddress() + ":" + myPort + "]";
		
		request = new TmaxServletRequestImpl(ctxgroup, thpoolmanager, tcpconf);
		tmaxHeader = ((TmaxThreadPoolManager) poolManager).getTmaxHeader();
		if (tmaxHeader == null) throw new IllegalStateException("tmaxHeader is null");
		TmaxOutputStream servlet_out = new TmaxOutputStream(tmaxHeader, null, poolManager.getOutputBufferSize());
		response = new TmaxServletResponse(ctxgroup, tcpconf, servlet_out);
		// Request, response and stream are wired to one another so that each can reach the others
		// while a request is handled.
		request.setResponse(response);
		response.setRequest(request);
		servlet_out.setRequestAndResponse(request, response);

		endTime = System.currentTimeMillis();
		running = true;
		setThreadId();
		isTMS = true;
		// A failed registration does not fail construction: the socket is left null, so run starts
		// by calling reconnect.
		try {
			registerCLH();
		} catch (IOException e) {
			socketClose(socket);
			e.printStackTrace();
			socket = null;
		}
	}

	public TmaxRequestProcessor(
		ThreadPoolManager thpoolmanager,
		ContextGroup ctxgroup,
		TCPDispatcherConfig tcpconf,
		int myPort, int id) {
		super(thpoolmanager, ctxgroup);

		myCLHPort = myPort;
		cpcId = id;
		socketInfo = "Socket[" + ((TmaxThreadPoolManager)thpoolmanager).getWebServerAddress() + ":" + myPort + "]";
		
		request = new TmaxServletRequestImpl(ctxgroup, thpoolmanager, tcpconf);
		tmaxHeader = ((TmaxThreadPoolManager) poolManager).getTmaxHeader();
		if (tmaxHeader == null)
			throw new IllegalStateException("tmaxHeader is null");
		TmaxOutputStream servlet_out =
			new TmaxOutputStream(tmaxHeader, null, poolManager.getOutputBufferSize());
		response = new TmaxServletResponse(ctxgroup, tcpconf, servlet_out);
		request.setResponse(response);
		response.setRequest(request);
		servlet_out.setRequestAndResponse(request, response);

		endTime = System.currentTimeMillis();
		running = true;
		setThreadId();
		// On an I/O failure the half-opened socket is closed and nulled, so run retries the
		// registration before reading.
		try {
			registerCLH();
		} catch (IOException ioe) {
			socketClose(socket);
			ioe.printStackTrace();
			socket = null;
		}
	}

	public int getCpcId() {
		return cpcId;
	}

	/**
	 * This is the main method of the request processor.  <BR>
	 * It reads each request, processes it and cleans up afterwards
	 * until the processor stops running.
	 */
	public void run() {
		endTime = System.currentTimeMillis();
		boolean success = false;
		boolean ioError = false;
		Context ctx = null;
		boolean isExecution = false;

		initRun(); // initialization after the instance is created

		// If reconnect gives up, it clears running and the loop below never starts.
		if (socket == null)
			reconnect(5000L);

		for (; running;) {

			success = false;
			active = false;
			ioError = false;
			isExecution = false;

			// step records how far the current request got; the handlers and checkTCPStep treat
			// step < 2 as a failure while reading, where no error response is sent.
			step = 0;

			try {

				if (!running) {
					break;
				}

				if (socket == null) {
					 reconnect(5000L);
				}

				// Read request
				step = 1;
				int msgtype = request.readRequest(poolManager.getReadTimeout(), poolManager.getPostdataReadTimeout());

				// A down request closes the socket and clears running, so the check below leaves
				// the loop; the finally block then skips its socket work because socket is null.
				if (msgtype == TmaxHeader.TM_DOWN_REQ) {
					// failure notification: stop this processor
					socketClose(socket);
					socket = null;
					running = false;
				} else if (msgtype < 0) {
					// no valid request: clean up and read again
					active = false;
					// The continue still runs the finally block; active is false there, so the
					// socket is closed and the next pass reconnects.
					continue;
				}

				if (!running) {
					break;
				}

				startTime = System.currentTimeMillis();
				active = true;
				
				try {
					// Failures in the hook are swallowed so that they cannot stop the request.
					prepareRequest();
				} catch (Throwable t) { }
				step = 2;

				ctx = request.getContext();
				// isExecution marks that the finally block must call ctx.decreaseExecutionThread
				// for this context.
				if (ctx != null) {
					doWorkRelatedReload(ctx);
					isExecution = true;
				}

				ExecutionWrapper executionWrapper = getExecutionWrapper();

				if (logger.isLoggable(JeusMessage_WebContainer2._3850_LEVEL)) {
					logger.log(JeusMessage_WebContainer2._3850_LEVEL, JeusMessage_WebContainer2._3850,
						((TmaxServletRequestImpl) request).getRequestInfo());
				}
				((TmaxServletResponse) response).setStartTime(startTime);
				((TmaxServletResponse) response).setTmaxHeader(((TmaxServletRequestImpl) request).getHeader());

				step = 3;
				// Paired with cleanupDataSourceConnections in the finally block, which runs
				// however execute ends.
				prepareDataSourceConnections();
				executionWrapper.execute(request, response);

				success = true;

			} catch (InterruptedIOException iioe) {
				checkTCPStep(socket, iioe);
				ioError = true;
			} catch (SocketException soe) {
				checkTCPStep(socket, soe);
				socketClose(socket);
				socket = null;
				ioError = true;
			} catch (FileNotFoundException fnfe) {
				sendError(fnfe, null);
			} catch (StartingException e) {
				sendError(e, null);
			} catch (IOException ioe) {
				ioError = true;
				checkTCPStep(socket, ioe);
				if (step < 2) {
					socketClose(socket);
					socket = null;
				}
			} catch (ServletException se) {
				sendError(se, null);
			} catch (Throwable t) {
				// Before step 2 only a log entry is written; once the request has been read, the
				// client also receives an error response.
				if (step < 2) {
					active = false;
					if (logger.isLoggable(JeusMessage_WebContainer2._3322_LEVEL)) {
						logger.log(JeusMessage_WebContainer2._3322_LEVEL, JeusMessage_WebContainer2._3322,
							new String[] { threadId, t.toString()});
					}
				} else {
					String msg = ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3323, threadId);
					if (logger.isLoggable(JeusMessage_WebContainer2._3323_LEVEL)) {
						logger.log(JeusMessage_WebContainer2._3323_LEVEL, msg, t);
					}
					sendError(t, msg);
				}
			} finally {

				step = 4;
				try {

					requestNums++;

					endTime = System.currentTimeMillis();
					long procTime = endTime - startTime; // current request processing time
					cleanupDataSourceConnections();

					step = 5;
					// With no socket, session post-processing, finishing the response and access
					// logging are all skipped.
					if (socket != null) {
						request.postProcessSession(success, this);
						if (success) {
							step = 6;
							incrementProcessingTime(procTime);
							threadProcTime += procTime;
						}
						if (logger.isLoggable(JeusMessage_WebContainer2._3850_LEVEL)) {
							logger.log(JeusMessage_WebContainer2._3850_LEVEL, JeusMessage_WebContainer2._3850,
								response.getResponseInfo());
						}

						ctx = request.getContext();
						// finish runs under the web application's class loader, and the switch is
						// undone even if finish throws.
						try {
							if (ctx != null)
								WebAppContextSwitch.preContextSwitch(ctx.getContextLoader());
							response.finish();
						} finally {
							if (ctx != null)
								WebAppContextSwitch.postContextSwitch();
						}
						
						step = 7;

						// The connection is kept only if a request was read, no I/O error occurred
						// and the response did not ask for close; otherwise it is closed, and the
						// next pass registers again.
						if (active == true && ioError == false &&
								((TmaxServletResponse) response).isCloseOnExit() == false) {
							((TmaxServletRequestImpl) request).clearPostData2();
						} else {
							socketClose(socket);
							socket = null;
						}
						if (active == true && accessLogger != null && accessLogger.isLoggable(Level.INFO)) {
							accessLogger.log(request, response, procTime);
						}
					}
				} catch (IOException exc) {
					socketClose(socket);
					socket = null;
				} catch (Throwable t) {
					running = false;
					socketClose(socket);
					socket = null;
					if (logger.isLoggable(JeusMessage_WebContainer2._3323_LEVEL)) {
						logger.log(JeusMessage_WebContainer2._3323_LEVEL, JeusMessage_WebContainer2._3323, threadId, t);
					}
				} finally {
					step = 8;
					if (ctx != null && isExecution) {
						ctx.decreaseExecutionThread();
						isExecution = false;
					}
					
					// Each clearing step ignores its own failure, so the next request always
					// starts from reset state.
					try {
						request.clearing();
					} catch (Throwable t1) {}
					
					try {
						((TmaxServletResponse)response).clearing(true);
					} catch (Throwable t2) {}
					
					unsetExecutionContext();

					step = 9;
				}
			}

		} // end-of-for

		// Reached only once running is false, which removes this processor from its pool.
		super.clearing();
		poolManager.removeProcessorInThreadPool(this);
		if (logger.isLoggable(JeusMessage_WebContainer2._3324_LEVEL)) {
			logger.log(JeusMessage_WebContainer2._3324_LEVEL, JeusMessage_WebContainer2._3324, threadId);
		}
	}

	/**
	 * Hook called before each request is processed.
	 * Does nothing by default.
	 */
	public void prepareRequest() throws Throwable {}

	/**
	 * Called from the I/O handlers in run: before step 2 it marks the processor inactive and logs;
	 * from step 2 on it logs and sends an error response built from the localized message.
	 */
	protected final void checkTCPStep(Socket socket, Throwable t) {
		String msg;
		if (step < 2) {
			active = false;
			msg = ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3322,
				new String[] { threadId, t.toString() });
			if (logger.isLoggable(JeusMessage_WebContainer2._3900_LEVEL)) {
				logger.log(JeusMessage_WebContainer2._3900_LEVEL, JeusMessage_WebContainer2._3900, msg, t);
			}
		} else {
			msg = ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3323, threadId);
			if (logger.isLoggable(JeusMessage_WebContainer2._3901_LEVEL)) {
				logger.log(JeusMessage_WebContainer2._3901_LEVEL, JeusMessage_WebContainer2._3901, msg, t);
			}
			sendError(t, msg);
		}
	}

	private void registerCLH() throws IOException {

		// Opens a new connection on each call; reconnect relies on this to retry.
		socket =
			new Socket(
				((TmaxThreadPoolManager) poolManager).getWebServerAddress(),
				myCLHPort);

		OutputStream os = socket.getOutputStream();
		InputStream is = socket.getInputStream();

		// Register
		byte[] hdr = TmaxUtil.makeHeader(tmaxHeader, TmaxHeader.TM_TPROC_REG);
		// The TYPE field gets 26 when the pool is in TMS mode and 25 otherwise; TMS mode also adds
		// the client id in the RCODE field below.
		if (((TmaxThreadPoolManager) poolManager).isTms())
			TmaxUtil.writeInt(hdr, 26, tmaxHeader.TYPE_OFFSET());
		else
			TmaxUtil.writeInt(hdr, 25, tmaxHeader.TYPE_OFFSET());

		int spri = ((TmaxThreadPoolManager) poolManager).getSpri();
		TmaxUtil.writeInt(hdr, spri, tmaxHeader.SVCICD_OFFSET());
		TmaxUtil.writeInt(hdr, cpcId, tmaxHeader.ETC_OFFSET());
		String xaResourceClass =
			poolManager.getConnectionDescriptor().getXAResourceClass();
		// The flag is set only when a non-empty XA resource class name is configured.
		if (xaResourceClass != null && !xaResourceClass.equals(""))
			TmaxUtil.writeInt(hdr, 1, tmaxHeader.SVCIFLAGS_OFFSET());
		String svgname =
			((TmaxThreadPoolManager) poolManager).getServerGroupName();
		if (svgname != null)
			TmaxUtil.writeString(tmaxHeader, hdr, svgname, tmaxHeader.SUBTYPE_OFFSET());
		if (((TmaxThreadPoolManager) poolManager).isTms()) {
			int clid = ((TmaxThreadPoolManager) poolManager).getClid();
			TmaxUtil.writeInt(hdr, clid, tmaxHeader.RCODE_OFFSET());
		}
        os.write(hdr);
		os.flush();
        // Blocks until the listener answers with a header; any message type other than the
        // registration reply throws, and the caller closes the socket.
        byte[] reply = TmaxUtil.recvHeader(this.tmaxHeader, is);
		int msgtype = TmaxUtil.readInt(reply, tmaxHeader.MSGTYPE_OFFSET());
		if (msgtype != TmaxHeader.TM_TPROC_REG_REPLY) {
			throw new IOException("clh_register : error replied : " + msgtype);
		}

		// Only after a successful reply do the request and response get the socket.
		request.setSocket(socket);
		response.setSocket(socket);

		if (logger.isLoggable(JeusMessage_WebContainer2._3902_LEVEL)) {
			logger.log(JeusMessage_WebContainer2._3902_LEVEL, JeusMessage_WebContainer2._3902,
				new String[] { threadId, String.valueOf(myCLHPort), String.valueOf(socket.getLocalPort())});
		}
	}

	/**
	 * Example: with a reconnect timeout of 12000 and an interval of 5000, the attempts come with
	 * 12000, 7000 and 2000 left; after the third failure the budget is -3000, the loop ends and
	 * running is cleared.
	 */
	private void reconnect(long tryInterval) {

		if (logger.isLoggable(JeusMessage_WebContainer2._3903_LEVEL)) {
			logger.log(JeusMessage_WebContainer2._3903_LEVEL, JeusMessage_WebContainer2._3903,
				new String[] { threadId, socketInfo });
		}

		long timeout = poolManager.getReconnectTimeout();
		// A timeout of zero gives up at once and stops the processor; a negative timeout retries
		// without limit.
		if (timeout == 0) {
			socketClose(socket);
			socket = null;
			running = false;
			return;
		}

		boolean infinite = false;
		if (timeout < 0) {
			infinite = true;
		}

		// The loop runs while reconnecting stays set; if no try succeeds, running is cleared.
		reconnecting = true;
		// running is checked on each pass, so a processor whose running flag is cleared during the
		// sleeps stops retrying.
		while (running && reconnecting && (infinite || timeout > 0)) {
			try {

				reconnecting = true;
				registerCLH();
				reconnecting = false;

				if (logger.isLoggable(JeusMessage_WebContainer2._3904_LEVEL)) {
					logger.log(JeusMessage_WebContainer2._3904_LEVEL, JeusMessage_WebContainer2._3904,
						new String[] { threadId, socketInfo.toString() });
				}
				return;
			} catch (IOException ie) {
				socketClose(socket);
				socket = null;

				if (logger.isLoggable(JeusMessage_WebContainer2._3905_LEVEL)) {
					logger.log(JeusMessage_WebContainer2._3905_LEVEL, JeusMessage_WebContainer2._3905,
						new String[] { threadId, socketInfo });
				}

				// An interrupt only cuts the sleep short; the retry budget is still reduced by the
				// full interval.
				try {
					Thread.sleep(tryInterval);
				} catch (InterruptedException ie1) {
				}

				if (!infinite) {
					timeout -= tryInterval;
				}

			} catch (IllegalStateException ise) {
				socketClose(socket);
				socket = null;
				ise.printStackTrace();
				running = false;
				return;
			}
		}

		running = false;

	}

	public void terminate() {
		super.terminate();
	}

	/**
	 * Needs a registered socket; it sends one header with message type 177 and reads no reply.
	 */
	public void sendNotify() throws IOException {

		OutputStream os = socket.getOutputStream();
		byte[] hdr = TmaxUtil.makeHeader(tmaxHeader, 177);

		int spri = ((TmaxThreadPoolManager) poolManager).getSpri();
		TmaxUtil.writeInt(hdr, 26, tmaxHeader.TYPE_OFFSET()); 

		TmaxUtil.writeInt(hdr, spri, tmaxHeader.SVCICD_OFFSET());
		TmaxUtil.writeInt(hdr, cpcId, tmaxHeader.ETC_OFFSET());
		String svgname =
			((TmaxThreadPoolManager) poolManager).getServerGroupName();
		if (svgname != null)
			TmaxUtil.writeString(tmaxHeader, hdr, svgname, tmaxHeader.SUBTYPE_OFFSET());
		os.write(hdr);
		os.flush();
	}

	/**
	 * Needs a connected socket and at least one Xid, since the first Xid's global id is read for
	 * the ETC field.
	 */
	public void recover(Vector xids) throws IOException {

		OutputStream os = socket.getOutputStream();
		InputStream is = socket.getInputStream();
		int oldtimeout = socket.getSoTimeout();
		// A 30000 ms read timeout applies to this exchange; the old value is put back only when
		// the method returns normally.
		socket.setSoTimeout(30000);

		if (logger.isLoggable(JeusMessage_WebContainer2._3906_LEVEL)) {
			logger.log(JeusMessage_WebContainer2._3906_LEVEL, JeusMessage_WebContainer2._3906,
				new String[] { threadId });
		}

		byte[] hdr = TmaxUtil.makeHeader(tmaxHeader, 173);

		int spri = ((TmaxThreadPoolManager) poolManager).getSpri();
		TmaxUtil.writeInt(hdr, 26, tmaxHeader.TYPE_OFFSET());
		int svcigtx = TmaxUtil.readInt(((Xid) xids.elementAt(0)).getGlobalTransactionId(), 0);
		TmaxUtil.writeInt(hdr, spri, tmaxHeader.SVCICD_OFFSET());
		TmaxUtil.writeInt(hdr, svcigtx, tmaxHeader.ETC_OFFSET());
		TmaxUtil.writeInt(hdr, xids.size(), tmaxHeader.RCODE_OFFSET());
		// Each Xid takes a 20-byte record, so the ASIZE and SVCILEN fields carry the payload
		// length.
		TmaxUtil.writeInt(hdr, xids.size() * 20, tmaxHeader.ASIZE_OFFSET());
		TmaxUtil.writeInt(hdr, xids.size() * 20, tmaxHeader.SVCILEN_OFFSET());
		String svgname = ((TmaxThreadPoolManager) poolManager).getServerGroupName();
		if (svgname != null)
			TmaxUtil.writeString(tmaxHeader, hdr, svgname, tmaxHeader.SUBTYPE_OFFSET());
		// Example with three Xids: the payload is 60 bytes; the second record covers bytes 20 to
		// 39, with the global id at 24 to 31, the branch qualifier at 32 to 35 and bytes 20 to 23
		// left zero.
		byte[] data = new byte[xids.size() * 20];
		for (int l = 0; l < xids.size(); l++) {
			byte[] buff = ((Xid) xids.elementAt(l)).getGlobalTransactionId();
			// Each global id needs at least 8 bytes and each branch qualifier at least 4, or
			// arraycopy throws.
			System.arraycopy(buff, 0, data, l * 20 + 4, 8);
			buff = ((Xid) xids.elementAt(l)).getBranchQualifier();
			System.arraycopy(buff, 0, data, l * 20 + 12, 4);
		}

		os.write(hdr);
		os.flush();
		os.write(data);
		os.flush();
		
		byte[] reply = TmaxUtil.recvHeader(tmaxHeader, is);
		int msgtype = TmaxUtil.readInt(reply, tmaxHeader.MSGTYPE_OFFSET());
		if (msgtype != 1173) {
			throw new IOException("TMS clh_recover error replied : " + msgtype);
		}

		// The reply's RCODE field gives the number of 20-byte decision records that follow.
		int cnt = TmaxUtil.readInt(reply, tmaxHeader.RCODE_OFFSET());
		try {
			data = TmaxUtil.recvData(is, cnt * 20);
		} catch (IOException e) {
			throw e;
		}
		if (data != null) {
			XAResource xaresource = ((TmaxThreadPoolManager) poolManager).getConnector().getXar();
			Xid xid = null;
			byte[] gtx = new byte[8];
			// Each record holds a decision int in its first 4 bytes and an 8-byte global id; the
			// first Xid whose first 8 id bytes match is resolved, and the inner loop stops there.
			for (int i = 0; i < cnt; i++) {
				int txflag = TmaxUtil.readInt(data, i * 20);
				System.arraycopy(data, i * 20 + 4, gtx, 0, 8);
				xid = null;
				for (int j = 0; j < xids.size(); j++) {
					boolean same = true;
					byte[] id = ((Xid) xids.elementAt(j)).getGlobalTransactionId();
					for (int k = 0; k < 8; k++) {
						if (id[k] != gtx[k]) {
							same = false;
							break;
						}
					}
					if (same == false) {
						continue;
					}
					xid = ((Xid) xids.elementAt(j));
					try {
						
						// 113 commits as a one-phase-false commit, 114 and 115 roll back, and 0
						// and -1 are only logged; any other value throws and ends recovery,
						// leaving later records unhandled.
						switch (txflag) {
							case 113:
								xaresource.commit(xid, false);
								if (logger.isLoggable(JeusMessage_WebContainer2._3907_LEVEL)) {
									logger.log(JeusMessage_WebContainer2._3907_LEVEL, JeusMessage_WebContainer2._3907, new String[] { TmaxUtil.byteArrayToHexString(gtx), "Committed" });
								}
								break;								
							case -1:
							case 0:
								if (logger.isLoggable(JeusMessage_WebContainer2._3907_LEVEL)) {
									logger.log(JeusMessage_WebContainer2._3907_LEVEL, JeusMessage_WebContainer2._3907, new String[] { TmaxUtil.byteArrayToHexString(gtx), "Suppended" });
								}
								break;
							case 114:
								xaresource.rollback(xid);
								if (logger.isLoggable(JeusMessage_WebContainer2._3907_LEVEL)) {
									logger.log(JeusMessage_WebContainer2._3907_LEVEL, JeusMessage_WebContainer2._3907, new String[] { TmaxUtil.byteArrayToHexString(gtx), "Rollbacked" });
								}
								break;
							case 115:
								xaresource.rollback(xid);
								if (logger.isLoggable(JeusMessage_WebContainer2._3907_LEVEL)) {
									logger.log(JeusMessage_WebContainer2._3907_LEVEL, JeusMessage_WebContainer2._3907, new String[] { TmaxUtil.byteArrayToHexString(gtx), "Rollbacked" });
								}
								break;
							default:
								throw new IOException("(" + threadId + ") TMS Recovery Error - Unsupported Decision Type [" + txflag + "]");
						}
					} catch (XAException xae) {
						xae.printStackTrace();
					}
					break;
				}
				// A returned global id that matches none of the given Xids is only logged.
				if (xid == null && logger.isLoggable(JeusMessage_WebContainer2._3909_LEVEL)) {
					logger.log(JeusMessage_WebContainer2._3909_LEVEL, JeusMessage_WebContainer2._3908, 
						new String[]{threadId, TmaxUtil.byteArrayToHexString(gtx)});
				}
			}
		}
		socket.setSoTimeout(oldtimeout);
	}
}
