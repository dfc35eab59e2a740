package jeus.jndi.jns.server;

import jeus.jndi.jns.common.Message;
import jeus.jndi.jns.util.SocketStream;
import jeus.jndi.jns.util.ThreadPool;

public abstract class Handler implements Runnable {
  protected static DirService dirService = new DirService();
  protected static Integer requestID = new Integer(970380);

  Message request = null;
  SocketStream sockStream = null;

  public Handler() {
  }

  public Handler(Message _request, SocketStream _sockStream) {
    request = _request;
    sockStream = _sockStream;
  }

  /**
   * @param _request message to notify to all neighboring servers
   */
  protected void broadcastToServer(Message _request,
                                   ThreadPool _threadPool) {
    try {
      BroadcastServerHandler serverhandler = new BroadcastServerHandler(_request);
      serverhandler.handle();
    }catch(IllegalStateException iex){
    }
  }

  /**
   * @param _request message to notify to allother clients
   */
  protected void broadcastToLocal(Message _request,
                                  ThreadPool _threadPool) {
    try{
      BroadcastLocalHandler serverhandler = new BroadcastLocalHandler(_request);
      serverhandler.handle();
    }catch(IllegalStateException iex){
    }
    
  }

  /**
   * @param _request message to notify to allother clients
   * @param _excludingSockStream client's stream to exclude
   */
  protected void broadcastToLocal(Message _request,
                                  ThreadPool _threadPool,
                                  SocketStream _excludingSockStream) {
    try{
      BroadcastLocalHandler serverhandler = new BroadcastLocalHandler(_request,_excludingSockStream);
      serverhandler.handle();
    }catch(IllegalStateException iex){
    }
  }

  /**
   * To handle _request messages
   */
  public void run(){
    handle();
  }

  public abstract void handle();
}
