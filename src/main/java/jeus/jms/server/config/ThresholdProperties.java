/*
 * Checks the JMS server's live load against configured thresholds and reports one combined status
 * with a detail line for each configured check. The constructor seeds a table with every known
 * threshold name mapped to an empty string, then hands it to StatusMonitorManager and turns
 * parsable values into Integers. getStatus walks the known names, skips any still empty, and calls
 * the matching checker for each one. Each checker reads live numbers from JMSServer, builds a
 * message and records its severity in current_status_value. getStatus reads that shared field
 * right after each checker returns, so the two stay paired within one pass.
 */
package jeus.jms.server.config;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.jms.JMSException;

import jeus.jms.common.jms.destination.DestinationImpl;
import jeus.jms.common.jms.destination.QueueImpl;
import jeus.jms.common.jms.destination.TopicImpl;
import jeus.jms.server.JMSServer;
import jeus.jms.server.manager.DestinationManager;
import jeus.jms.server.manager.QueueManager;
import jeus.jms.server.manager.TopicManager;
import jeus.tool.common.StatusMonitorManager;
import jeus.tool.common.StatusMonitorValue;

public class ThresholdProperties 
{

	// threshold property names
	static final public String JMS_TH_thread_pool_size = "jms-threadpool-size" ;
	static final public String JMS_TH_thread_pool_waiting = "jms-threadpool-waiting" ;
	static final public String JMS_TH_queue_message_size = "jms-queue-message-size" ;
	static final public String JMS_TH_topic_message_size = "jms-topic-message-size" ;
	/**
	 * Each checker turns this fraction of a threshold into a warning level, truncated to int: a
	 * threshold of 50 gives 40, and a threshold of 3 gives 2.
	 */
	static private  final float WarningRate = 0.8f;
	
	static private ArrayList knownProperties;
	static {
		knownProperties = new ArrayList() ;
		knownProperties.add(JMS_TH_thread_pool_size);
		knownProperties.add(JMS_TH_thread_pool_waiting);
		knownProperties.add(JMS_TH_queue_message_size);
		knownProperties.add(JMS_TH_topic_message_size);		
	}
	/* holds the threshold value of each property */	
	private Hashtable properties  ;	
	// 0: not set, 1: ok, 2: warning, 3: fatal
	private int current_status_value = 0;
	
	/**
	 * Every known name gets an empty-string placeholder before loading. A name the configuration
	 * leaves alone is then still present, and isTH_PropertySet reads it as unset. A load failure
	 * is only logged, and the placeholders stay in place.
	 */
	public ThresholdProperties() 
	{
		properties = new Hashtable() ;
		int _size = knownProperties.size() ;
		for(int i=0 ; i < _size ; i ++ ){
			properties.put( knownProperties.get(i), "") ;			
		}// end of for
		
		try{
			updateThreshold() ;
		}catch(Exception ex){
			JMSServer.log("[ThresholdProperties] could not update JMS threshold properties ", ex);
		}		
	}// end of constructor
	
	/**
	 * Starts at OK (1), and each configured check can only raise the overall status, never lower
	 * it. Checks returning OK, WARNING and FATAL end as 3, and FATAL followed by OK also ends as
	 * 3. When a checker throws, the exception is dropped and no detail line is added.
	 */
	public StatusMonitorValue getStatus()
	{
		StatusMonitorValue statusValue = new StatusMonitorValue();
		statusValue.setStatus(1);
		ArrayList statusDetail = new ArrayList();		
		
		int _totalKnownSize = knownProperties.size();
		for(int i=0 ; i < _totalKnownSize ; i ++ )
		{
			String keyName = (String)knownProperties.get(i);
			if( isTH_PropertySet(keyName) )
			{
				try{
					statusDetail.add(getTH_PropertyInfo(keyName));
				}catch(JMSException ex){
				}
				if( statusValue.getStatus() == 0)
					statusValue.setStatus(current_status_value);
				else if ( statusValue.getStatus() == 1)
				{
					if( current_status_value == 2 ||
						current_status_value == 3)
					{
						statusValue.setStatus(current_status_value);
					}
				}
				else if ( statusValue.getStatus() == 2 )
				{
					if( current_status_value == 3)
					{
						statusValue.setStatus(current_status_value);
					}
				}						
			}
		}
		// The count variable is reused for the detail lines; when no threshold is configured, no
		// detail array is set.
		_totalKnownSize = statusDetail.size();
		if(_totalKnownSize > 0 )
		{
			String detail[] = new String[_totalKnownSize];
			for(int i=0;i<_totalKnownSize ; i++)
			{
				detail[i] = (String)statusDetail.get(i);
			}
			statusValue.setDetail(detail);
		}
		
		return statusValue;
	}// end of getStatus method
		
	/**
	 * Hands the table to StatusMonitorManager.getMyThreshold for this engine. It then replaces
	 * each value that parses as an integer with an Integer, so "100" becomes 100. Values that do
	 * not parse, including the empty placeholders, are logged and kept as they are.
	 */
	public void updateThreshold()
	{
		//fetch the threshold values configured for this engine
		StatusMonitorManager.getMyThreshold(
				JMSServer.getEngineName(), properties) ;
		
		Enumeration keys = properties.keys() ;
		
		//change type of properties value from String to Integer
		while ( keys.hasMoreElements() ) {
			
		    String param = (String) keys.nextElement() ;
		    try {	
		    	Integer intValue = new Integer(Integer.parseInt((String)properties.get(param))); 
		    	properties.put(param, intValue) ;
		    }catch(NumberFormatException ex) {
		    	JMSServer.log("[ThresholdProperties] Unexpected threshold value "+properties.get(param)+" for "+param);
		    }// end of try-catch
		}// end of while		
	}// end of method updateThreshold()	
	
	/**
	 *    find existing values in Threshold properties
	 */
	private boolean isTH_PropertySet(String name)
	{
		Object obj = properties.get(name);
		if( obj == null )
          return false;
        // The empty string is the constructor's placeholder, so it means unset; any other value
        // counts as set.
        if( obj instanceof String)
        {
        	if(((String)obj).length() == 0)
        		return false;
        }
        return true;
	}// end of isTH_PropertySet method
	
	/**
	 * An unknown name fails with a JMSException. A known name goes to its checker, which also sets
	 * current_status_value for getStatus to read next.
	 */
	private String getTH_PropertyInfo(String name) throws JMSException
	{
		if( !properties.containsKey(name))
		{
			throw new JMSException("[ThresholdProperties] Not set threshold name ("+name+") doing getTH_PropertyInfo");			
		}
		Object obj = properties.get(name);
		if( obj == null )
			return "Threshold for " + name + " is not set";
		
		if( name.equals(JMS_TH_thread_pool_size) )
		{
			return doJMS_TH_thread_pool_size() ;
		}else if( name.equals(JMS_TH_thread_pool_waiting) )
		{
			return doJMS_TH_thread_pool_waiting() ;
		}else if( name.equals(JMS_TH_queue_message_size) )
		{
			return doJMS_TH_queue_message_size() ;
		}else if( name.equals(JMS_TH_topic_message_size) )
		{
			return doJMS_TH_topic_message_size() ;
		}
		else		
		{	throw new JMSException("[ThresholdProperties] Unrecognized threshold name ("+name+")") ;}
	}// end of method getTH_PropertyInfo	
	
	/**
	 * Compares the current pool size with the threshold and with its warning level, using
	 * strictly-greater tests. With threshold 50 (warning 40): 51 gives FATAL and status 3, 50 or
	 * 41 give WARNING and status 2, and 40 gives OK and status 1.
	 */
	private String doJMS_TH_thread_pool_size()
	{		
		int thresholdValue = ((Integer) properties.get(JMS_TH_thread_pool_size)).intValue();
		int warningValue = (int) (thresholdValue * WarningRate);
		
		/** code that gets running information **/
		int currentThreadPoolSize = JMSServer.getThreadPoolSize();
		/* checks threshhold of jms-threadpool-size and creates alert message */
		if(currentThreadPoolSize > thresholdValue )
		{
			current_status_value = 3;
			return "FATAL: "+JMS_TH_thread_pool_size
			+ "("+currentThreadPoolSize+")"
			+ " reached threshhold("+thresholdValue+")";
		}
		else if( currentThreadPoolSize > warningValue )
		{
			current_status_value = 2;
			return "WARNING: "+JMS_TH_thread_pool_size
			+ "("+currentThreadPoolSize+")"
			+ " reached warning value("+warningValue+")";
		}
		else
		{
			current_status_value = 1;
			return "OK: " + "jms-threadPool-size(" +currentThreadPoolSize+ ") is OK";
		}
	}// end of doJMS_TH_thread_pool_size method	
	
	/**
	 * Same three-level test as the pool-size check, applied to the waiting count from
	 * JMSServer.getThreadPoolWait.
	 */
	private String doJMS_TH_thread_pool_waiting()
	{	
		int thresholdValue = ((Integer) properties.get(JMS_TH_thread_pool_waiting)).intValue();
		int warningValue = (int) (thresholdValue * WarningRate);
		
		/** code that gets running information **/
		int currentThreadPoolWaiting = JMSServer.getThreadPoolWait();
		/* checks threshhold of jms-threadpool-waiting and creates alert message */
		if(currentThreadPoolWaiting > thresholdValue )
		{
			current_status_value = 3;
			return "FATAL: "+JMS_TH_thread_pool_waiting
			+ "("+currentThreadPoolWaiting+")"
			+ " reached threshhold("+thresholdValue+")";
		}
		else if( currentThreadPoolWaiting > warningValue )
		{
			current_status_value = 2;
			return "WARNING: "+JMS_TH_thread_pool_waiting
			+ "("+currentThreadPoolWaiting+")"
			+ " reached warning value(" + warningValue + ")";
		}
		else
		{
			current_status_value = 1;
			return "OK: " + "jms-threadPool-waiting(" +currentThreadPoolWaiting+ ") is OK";
		}
		
	}// end of doJMS_TH_thread_pool_waiting method
	
	/**
	 * Walks every destination and checks only queues whose manager is a QueueManager. The first
	 * queue above the threshold ends the walk with FATAL. A queue above the warning level lets the
	 * walk go on, and its text replaces any earlier warning. With threshold 100, sizes 90 then 85
	 * report a warning naming the second queue, while 90 then 120 report FATAL for the second.
	 */
	private String doJMS_TH_queue_message_size()
	{
		int thresholdValue = ((Integer) properties.get(JMS_TH_queue_message_size)).intValue();
		int warningValue = (int) (thresholdValue * WarningRate);
		int msgSize = 0;
		String WARNINGMessage = null;
		/** 
		 * code that gets running information 
		 **/
		Enumeration destinations = JMSServer.getDestinations() ;
		while( destinations.hasMoreElements()){
			DestinationImpl item = (DestinationImpl)destinations.nextElement() ;
			if( item instanceof QueueImpl ){
				DestinationManager destMgr = JMSServer.getDestinationManager(item); 
				if(destMgr instanceof QueueManager) {
					QueueManager qMgr =  (QueueManager)destMgr;
					if( qMgr == null ) continue;
					msgSize = qMgr.getSize();
					if( msgSize > thresholdValue )
					{
						current_status_value = 3 ;
						return "FATAL: "+JMS_TH_queue_message_size
						+ "("+msgSize+")"
						+ " reached threshhold("+thresholdValue+") for queue "
						+qMgr.getDestination().getName() ;
					}
					else if( msgSize > warningValue )
					{
						current_status_value = 2 ;
						WARNINGMessage = "WARNING: "+JMS_TH_queue_message_size					
						+ "("+msgSize+")"
						+ " reached warning value("+ thresholdValue +") for queue "
						+qMgr.getDestination().getName() ;
					}// end of else if
				}// end of if instanceof
			}// end of if instanceof
		}// end of while				
		
		// current_status_value is reset to 1 only when no queue passed the warning level;
		// otherwise it keeps the 2 set in the loop.
		if(WARNINGMessage != null ) 
		{
			return WARNINGMessage ;
		}
		else
		{
			current_status_value = 1 ;
			return "OK: " + "jms-queue-message-size is OK";
		}
	}// end of doJMS_TH_queue_message_size method
	
	/**
	 * Mirrors the queue check over topics with TopicManager sizes, using the same first-FATAL,
	 * last-WARNING rule; its OK text starts with GOOD.
	 */
	private String doJMS_TH_topic_message_size()
	{
		int thresholdValue = ((Integer) properties.get(JMS_TH_topic_message_size)).intValue();
		int warningValue = (int) (thresholdValue * WarningRate);
		int msgSize = 0;
		String WARNINGMessage = null;
		/** 
		 * code that gets running information 
		 **/
		Enumeration destinations = JMSServer.getDestinations() ;
		while( destinations.hasMoreElements()){
			DestinationImpl item = (DestinationImpl)destinations.nextElement() ;
			if( item instanceof TopicImpl ){
				DestinationManager destMgr = JMSServer.getDestinationManager(item); 
				if(destMgr instanceof TopicManager) {
					TopicManager qMgr =  (TopicManager)destMgr;
					if( qMgr == null ) continue;
					msgSize = qMgr.getSize();
					if( msgSize > thresholdValue )
					{
						current_status_value = 3 ;
						return "FATAL: "+JMS_TH_topic_message_size
						+ "("+msgSize+")"
						+ " reached threshhold("+thresholdValue+") for queue "
						+qMgr.getDestination().getName() ;
					}
					else if( msgSize > warningValue )
					{
						current_status_value = 2 ;
						WARNINGMessage = "WARNING: "+JMS_TH_topic_message_size					
						+ "("+msgSize+")"
						+ " reached warning value("+ thresholdValue +") for queue "
						+qMgr.getDestination().getName() ;
					}// end of else if
				}// end of if instanceof
			}// end of if instanceof
		}// end of while				
		
		if(WARNINGMessage != null ) 
		{
			return WARNINGMessage ;
		}
		else
		{
			current_status_value = 1 ;
			return "GOOD: " + "jms-topic-message-size is OK";
		}
	}// end of doJMS_TH_topic_message_size method
	
}// ThresholdProperties.java
