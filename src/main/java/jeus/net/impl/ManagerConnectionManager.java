/*
 * Tracks listener proxies for each socket on top of the inherited connection management, in a
 * table keyed by socket ID and then by listener ID. Listeners are added and removed one at a time.
 * When the parent accepts the removal of a socket stream, every listener held under that stream's
 * socket ID is dropped and told to remove itself.
 */
package jeus.net.impl;

import java.util.Enumeration;
import java.util.Hashtable;

import jeus.jndi.jns.server.repository.ListenerProxy;
import jeus.net.SocketID;
import jeus.net.SocketStream;

public class ManagerConnectionManager extends ConnectionManager {
  /**
   * Maps a socket ID to an inner table of listener ID to proxy, and is touched only inside this
   * object's synchronized methods.
   */
  private Hashtable listenerTable = new Hashtable(10);

  public ManagerConnectionManager(SocketID socketID) {
    super(socketID);
  }

  public synchronized boolean remove(SocketStream ss) {
    if (super.remove(ss)) {
      removeListener(ss.getSocketID());
      return true;
    }
    return false;
  }

  private void removeListener(SocketID socketID)
  {
    Hashtable listeners = (Hashtable) listenerTable.remove(socketID);
    if (listeners != null) {
      Enumeration e = listeners.elements();
      while (e.hasMoreElements()) {
        ListenerProxy listener = (ListenerProxy) e.nextElement();
        listener.remove();
      }
    }
  }

  public synchronized void addListener(ListenerProxy listener) {
    SocketID socketID = listener.getSocketID();
    // The inner table is created with the first listener for a socket, and a later listener with
    // the same ID replaces the earlier one.
    if (listenerTable.get(socketID) == null)
      listenerTable.put(socketID, new Hashtable());
    Hashtable listeners = (Hashtable) listenerTable.get(socketID);
    listeners.put(listener.getID(), listener);
  }

  public synchronized void removeListener(SocketID socketID, String ID)
  {
    Hashtable listeners = (Hashtable)listenerTable.get(socketID);
    if (listeners == null)
      return;
    ListenerProxy listener = (ListenerProxy)listeners.remove(ID);
    if (listener != null)
      listener.remove();
  }
}
