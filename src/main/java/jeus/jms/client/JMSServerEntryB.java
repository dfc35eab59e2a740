/*
 * Wraps one JMSServerEntry and forwards every operation to it, except sendDataWithObserver2, which
 * spreads sends over the wrapped entry and its fellow servers by weight. The constructor builds a
 * table in which each server fills as many slots as its weight, the wrapped entry first, and
 * registers itself on the wrapped entry only when that table is built. sendDataWithObserver2 walks
 * the table round-robin through getCurrentPos.
 */
package jeus.jms.client;

import java.util.ArrayList;

import javax.jms.JMSException;

import jeus.jms.common.jms.connection.ConnectionImpl;
import jeus.jms.common.jms.message.MessageImpl;
import jeus.jms.common.message.DelivableMessage;
import jeus.jms.common.util.IndexList;

public class JMSServerEntryB extends JMSServerEntry{
	JMSServerEntry entry;

	JMSServerEntry[] entries;
	
	private int totalEntries;
	private int currentPos;
	
	public JMSServerEntryB(JMSServerEntry entry) {
		
		super();
		
		this.entry = entry;
		
		ArrayList fellowServers = entry.fellowServers;
		
		int _size = 0;
		
		// With no fellow servers, or a total weight of 1 or less, entries stays null and
		// sendDataWithObserver2 falls back to the wrapped entry.
		if(fellowServers == null || (_size = fellowServers.size()) == 0){
			return ;
		}
		
		int _totalWeights = entry.weight;
		for(int i=0;i < _size ;i++){
			ServerInfo info = (ServerInfo)fellowServers.get(i);
			if(info == null || info.weight == 0)
				continue;
			
			_totalWeights += info.weight;
		}
		
		if(_totalWeights <= 1)
			return ;
		
		entry.entryB = this;
		// Example: wrapped weight 2 and fellows weighing 1 and 3 give six slots, E, E, F1, F2, F2,
		// F2; fellows of weight 0 get no slots.
		entries = new JMSServerEntry[_totalWeights];
		
		for(int i=0;i < entry.weight;i++){
			entries[i] = entry;
		}
		
		int initial = entry.weight;
		for(int i=0;i < _size;i++){
			ServerInfo info = (ServerInfo)fellowServers.get(i);
			if(info == null || info.weight == 0)
				continue;
			
			JMSServerEntry _entry = null;
			// If the lookup throws, _entry stays null and so do its slots, which sending then
			// skips.
			try{
				_entry = JMSServerEntry.getJMSServerEntry(
						info.ipAddress, info.port, 
						new StringBuffer().append(info.ipAddress).append(":").append(Integer.toString(info.port)).toString(), null, 0, 0);
				_entry.hostname = info.ipAddress;
				_entry.port = info.port;
			}catch(Exception e){
			}
			
			for(int j=0;j < info.weight;j++,initial++){
				entries[initial] = _entry;
			}
		}
		
		totalEntries = entries.length;
	}

	protected void notifyExceptionToConnection(JMSException ex) throws JMSException {
		entry.notifyExceptionToConnection(ex);
	}

	public void closeCommunicationEntry() throws Exception {
		entry.closeCommunicationEntry();
	}

	public void closeEntry() throws Exception {
		entry.closeEntry();
	}

	public void closeEntry2() throws Exception {
		entry.closeEntry2();
	}

	public IndexList getConnectionList() {
		return entry.getConnectionList();
	}

	public void sendData(Object data) throws Exception {
		entry.sendData(data);
	}

	/**
	 * Unlike sendDataWithObserver2, this always goes to the wrapped entry.
	 */
	public DelivableMessage sendDataWithObserver(DelivableMessage data) throws Exception {
		return entry.sendDataWithObserver(data);
	}

	/**
	 * Tries at most totalEntries slots, so a server of weight 3 may be tried three times in one
	 * call. Each MessageImpl is reset to the chosen server's host and port before sending; the
	 * first success is returned, failures are swallowed, and JMSException is thrown only when
	 * every slot failed or was skipped.
	 */
	public DelivableMessage sendDataWithObserver2(DelivableMessage data) throws Exception {
		if(entries == null || entries.length == 0){
			return entry.sendDataWithObserver(data);
		}
		
		for(int i=0;i < totalEntries;i++){
			JMSServerEntry _entry = entries[getCurrentPos()];
			if(_entry == null)
				continue;
			
			if(_entry.isServerDown)
				continue;
			
			boolean _succes = false;
			DelivableMessage dm = null;
			
			try{
				if(data instanceof MessageImpl){
					MessageImpl message = (MessageImpl)data;
					MessageImpl.resetMessage(message, _entry.hostname, _entry.port);
				}
				dm = _entry.sendDataWithObserver(data);
				_succes = true;
			}catch(Exception e){
				_succes = false;
			}
			
			if(_succes){
				return dm;
			}
		}
		
		throw new JMSException("No server is available now");
	}
	
	/**
	 * Increments before wrapping, so with three slots successive calls return 1, 2, 0, 1 and slot
	 * 0 comes last in the first cycle; synchronized so concurrent senders each advance the
	 * position once.
	 */
	private synchronized int getCurrentPos(){
		if(++currentPos >= totalEntries){
			currentPos = 0;
			return 0;
		}
		else
			return currentPos;
		
	}

	public JMSServerEntry resetConnectionAll() throws Exception {
		return entry.resetConnectionAll();
	}

	public void setResumed() {
		entry.setResumed();
	}

	protected void resetConnection() throws JMSException {
		entry.resetConnection();
	}

	public void addConnection(ConnectionImpl connection, String clientID) throws JMSException {
		entry.addConnection(connection, clientID);
	}

	public void removeConnection(int index) {
		entry.removeConnection(index);
	}

	public void dispatch(Object obj) throws Exception {
		entry.dispatch(obj);
	}

	protected boolean doReconnectToBackup() {
		return entry.doReconnectToBackup();
	}

	public boolean isBackupHostOn() {
		return entry.isBackupHostOn();
	}

	public String getBackupHostName() {
		return entry.getBackupHostName();
	}

	public int getBackupPort() {
		return entry.getBackupPort();
	}

	public boolean tryReconnectPrimaryHost() {
		return entry.tryReconnectPrimaryHost();
	}

	public void notifyDisconnection(Exception ex) {
		entry.notifyDisconnection(ex);
	}
}
