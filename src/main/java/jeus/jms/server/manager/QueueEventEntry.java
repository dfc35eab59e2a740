/*
 * An event entry with a name and interval whose doEvent hands work to its queue manager's
 * sendNonAckedTimeoutMessage.
 */
package jeus.jms.server.manager;

public class QueueEventEntry extends EventEntry {
  QueueMRManager queueMgr;


  public QueueEventEntry(String _name, long _interval, boolean _skipEventAdded, QueueMRManager _queueMgr) {
    super(_name, _interval, _skipEventAdded);
    queueMgr = _queueMgr;
  }

  public void doEvent() {
    queueMgr.sendNonAckedTimeoutMessage();
  }
}
