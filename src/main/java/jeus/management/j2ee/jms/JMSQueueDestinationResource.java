/*
 * MBean for a queue destination that reports itself as a queue and lets a management client browse
 * and delete stored messages. Both operations act only when the target is a QueueManager.
 * getMessageInfo forwards a selector string to it, and remove acknowledges a message by ID on it.
 */
package jeus.management.j2ee.jms;

import java.util.Vector;

import javax.jms.JMSException;
import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.jms.server.manager.QueueManager;

public class JMSQueueDestinationResource extends JMSDestinationResource implements JMSQueueDestinationResourceMBean {
	public static final String JEUS_TYPE = "JMSQueueDestinationResource";
	public static final String J2EE_TYPE = "JeusService";
	protected static String[] parentKeyMap = new String[] {
		 "JeusManager",
		 "J2EEServer",
		 "JMSResource"
	};

	public static Object createMBean(String mBeanName, ObjectName parent, Object target) throws InstanceAlreadyExistsException
	{
		JMSQueueDestinationResource JMSDestinationRscMBean = new JMSQueueDestinationResource(target, parent);
		return JMSDestinationRscMBean.createMBean(mBeanName, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE, false);
	}
	public JMSQueueDestinationResource(Object _target, ObjectName parent)
	{
		super(JEUS_TYPE, _target, parent);
	}

	public boolean isQueue()
	{
		return true;
	}

	public boolean isTopic()
	{
		return false;
	}

	/**
	 * 큐 메시지 정보중에서 선택된 메시지의 정보를 반환한다.
	 * @param selector 메시지 검색 기준 정보
	 */
	public Vector getMessageInfo(String selector) {
		// A null target, or a target of another type, yields null rather than an exception.
		if (target == null || !(target instanceof QueueManager))
			return null;

		QueueManager qMgr = (QueueManager)target;
		try {
			return qMgr.getMessageInfo(selector);
		} catch (JMSException e) {
			// A failing lookup is printed and then reported as null, the same as the no-queue
			// case, so callers cannot tell the two apart.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 메시지 정보에서 선택된 메시지를 삭제한다.
	 * 메시지 ID값을 인자 값으로 받아서 큐에 저장된 메시지를 삭제한다.
	 * @param messageID 메시지아이디
	 */
	public void remove(String messageID) {
		if (target == null || !(target instanceof QueueManager))
			return ;

		QueueManager qMgr = (QueueManager)target;
        // The message is removed by acknowledging its ID with a null second argument. For a
        // non-queue target the check above returns first and nothing happens.
        qMgr.acknowledge(messageID, null);
	}

}
