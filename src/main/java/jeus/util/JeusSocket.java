/*
 * Opens a TCP socket, plain or NBIOSocket, with an optional limit on how long the connect may
 * take. With a positive timeout, getConnection starts a JeusSocket thread that connects and hands
 * back either the socket or the thrown error through result, while the caller waits on sync. The
 * tout flag, read and written only under sync, tells a late worker to close its socket instead of
 * handing it over. When JeusProperties.SOCKET_OPTION_ON is set, setOption is applied to each
 * socket before it is returned.
 */
package jeus.util;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.net.UnknownHostException;

import jeus.util.nio.NBIOSocket;

public class JeusSocket extends Thread {
  private String host = null;
  private int port = -1;
  public  boolean tout = false;
  public  Object sync = null;
  public  Object result = null;
  private Thread parent = null;
  
  private boolean nbio;

  private JeusSocket(String host, int port, Thread parent, boolean isNBIO) {
    super("jeus.util.JeusSocket");
    this.host = host;
    this.port = port;
    this.parent = parent;
    this.result = null;
    this.nbio = isNBIO;
    sync = new Object();
  }

  public void run() {
    try {
      Socket soc = null;
  	  if (nbio){
  		soc = new NBIOSocket(host, port);
  	  } else {
        soc = new Socket(host, port);
  	  }
      // The worker checks tout and stores result under the same lock the caller holds while
      // setting tout. So either the caller receives the socket or the worker closes it; it is
      // never lost between them.
      synchronized (sync) {
        if (tout) {
          soc.close();
          return;
        }
        if (JeusProperties.SOCKET_OPTION_ON) {
          setOption(soc);
        }
        result = soc;
        sync.notify();
      }
    } catch (Throwable ex) {
      synchronized (sync) {
        if (!tout) {
          result = ex;
          sync.notify();
        }
      }
    }
  }

  /**
   * Errors are printed and swallowed, so the socket keeps the options set before the failure and
   * is still used. Buffer sizes apply only when positive, and reuse-address is skipped when
   * JDK_VERSION is 13.
   */
  private static void setOption(Socket soc) {
    try {
      soc.setKeepAlive(JeusProperties.SOCKET_KEEPALIVE);
      if (JeusProperties.SOCKET_SENDBUFFER_SIZE > 0) {
        soc.setSendBufferSize(JeusProperties.SOCKET_SENDBUFFER_SIZE);
      }
      if (JeusProperties.SOCKET_RECEIVEBUFFER_SIZE > 0) {
        soc.setReceiveBufferSize(JeusProperties.SOCKET_RECEIVEBUFFER_SIZE);
      }
      soc.setTcpNoDelay(JeusProperties.SOCKET_TCP_NO_DELAY);
      if (JeusProperties.JDK_VERSION != 13) {
        soc.setReuseAddress(JeusProperties.SOCKET_REUSEADDR);
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  public static Socket getConnection(String host, int port, int timeout) throws UnknownHostException,
      IOException, InterruptedIOException {
	  return getConnection(host, port, timeout, false);
  }

  public static Socket getConnection(String host, int port, int timeout, boolean isNBIO) throws UnknownHostException,
  IOException, InterruptedIOException {
	  
    // A zero or negative timeout connects on the caller's own thread with no time limit.
    if (timeout <= 0) {
      Socket soc;
      
	  if (isNBIO){
	  	soc = new NBIOSocket(host, port);
	  } else {
	  	soc = new Socket(host, port);
	  }
      if (JeusProperties.SOCKET_OPTION_ON) {
        setOption(soc);
      }

      return soc;
    }

    Thread parent = Thread.currentThread();
    // Clears any pending interrupt so it does not end the wait below at once.
    Thread.interrupted(); //to reset interrupt state
    JeusSocket trier = new JeusSocket(host, port, parent, isNBIO);
    trier.start();
    synchronized (trier.sync) {
      // The worker may finish before this lock is taken, and then no wait is needed. An interrupt
      // or early wakeup also ends the wait and is handled like a timeout.
      if (trier.result == null)
        try {
          trier.sync.wait(timeout);
        } catch (Throwable ex) {}
      trier.tout = true;
      // A missing result, or an error of any other kind, is reported as InterruptedIOException.
      if (!(trier.result instanceof Socket)) {
        if (trier.result instanceof UnknownHostException)
          throw (UnknownHostException) trier.result;
        if (trier.result instanceof IOException)
          throw (IOException) trier.result;
        if (trier.result instanceof SecurityException)
          throw (SecurityException) trier.result;
        throw new InterruptedIOException("a timeout");
      }
      return (Socket) trier.result;
    }
  }

}
