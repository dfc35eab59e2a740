/*
 * Builds one IBM MQ JMS administered object from a descriptor and binds it into JNDI under the
 * descriptor's export name. The resource type code picks the branch. Codes 1/7 and 2/8 build plain
 * queue or topic connection factories, and 7 and 8 wrap theirs in the XA wrappers. Codes 3 and 4
 * build a queue and a topic, and codes 5 and 6 build MQ XA factories that are always wrapped.
 * Every optional property is copied only when its descriptor string is non-empty, and every
 * failure ends in one log call instead of an exception.
 */
package jeus.jms.wrapper;

import com.ibm.mq.jms.MQQueue;
import com.ibm.mq.jms.MQQueueConnectionFactory;
import com.ibm.mq.jms.MQTopic;
import com.ibm.mq.jms.MQTopicConnectionFactory;
import com.ibm.mq.jms.MQXAQueueConnectionFactory;
import com.ibm.mq.jms.MQXATopicConnectionFactory;

import java.util.Hashtable;

import javax.naming.InitialContext;

import jeus.descriptor.extresource.IBMMQJMSDescriptor;
import jeus.util.JeusException;
import jeus.util.Logger;

public class IBMMQJMSBinder {
  /**
   * Creates the IBM MQ JMS object described by the descriptor and binds it into JNDI.
   */
  public static void bind(IBMMQJMSDescriptor desc) {
    try {
      // Tag passed to each wrapper constructor.
      String wrapper = "ibmmq";
      Object object = null;
      // Any code outside 1 to 8 reaches default, whose JeusException is caught below, so nothing
      // is bound for it.
      switch ( desc.getResourceType()) {
       case 1 :
       case 7 :
         MQQueueConnectionFactory qcf = new MQQueueConnectionFactory();
         // Empty strings mean "not set": the setter is skipped and the MQ object keeps its own
         // default; the same pattern repeats for every property below.
         if ( ! desc.getDescription().equals("") ) {
           qcf.setDescription(desc.getDescription());
         }
         if ( ! desc.getTransport().equals("") ) {
           // Numeric settings go through IBMMQJMSDescriptor.getIntValue; if the conversion or the
           // MQ setter throws, the catch below logs it and nothing is bound.
           qcf.setTransportType(IBMMQJMSDescriptor.getIntValue(desc.getTransport()));
         }
         if ( ! desc.getClientid().equals("") ) {
           qcf.setClientId(desc.getClientid());
         }
         if ( ! desc.getQmanager().equals("") ) {
           qcf.setQueueManager(desc.getQmanager());
         }
         if ( ! desc.getHostname().equals("") ) {
           qcf.setHostName(desc.getHostname());
         }
         if ( ! desc.getPort().equals("") ) {
           qcf.setPort(IBMMQJMSDescriptor.getIntValue(desc.getPort()));
         }
         if ( ! desc.getChannel().equals("") ) {
           qcf.setChannel(desc.getChannel());
         }
         if ( ! desc.getCcsid().equals("") ) {
           qcf.setCCSID(IBMMQJMSDescriptor.getIntValue(desc.getCcsid()));
         }
         if ( ! desc.getRecexit().equals("") ) {
           qcf.setReceiveExit(desc.getRecexit());
         }
         if ( ! desc.getRecexitinit().equals("") ) {
           qcf.setReceiveExitInit(desc.getRecexitinit());
         }
         if ( ! desc.getSecexit().equals("") ) {
           qcf.setSecurityExit(desc.getSecexit());
         }
         if ( ! desc.getSecexitinit().equals("") ) {
           qcf.setSecurityExitInit(desc.getSecexitinit());
         }
         if ( ! desc.getSendexit().equals("") ) {
           qcf.setSendExit(desc.getSendexit());
         }
         if ( ! desc.getSendexitinit().equals("") ) {
           qcf.setSendExitInit(desc.getSendexitinit());
         }
         if ( ! desc.getTempmodel().equals("") ) {
           qcf.setTemporaryModel(desc.getTempmodel());
         }
         if ( ! desc.getMsgretention().equals("") ) {
           qcf.setMessageRetention(IBMMQJMSDescriptor.getIntValue(desc.getMsgretention()));
         }
         // The same configured factory serves both codes: 1 binds it directly, and 7 wraps it with
         // the flag true.
         if ( desc.getResourceType() == 1 ) {
           object = qcf;
         }
         else {
           object = new XAQueueConnectionFactoryWrapper(qcf, desc.getExportName(), true, desc.getResourceType(), wrapper);
         }
         break;
       case 2 :
       case 8 :
         MQTopicConnectionFactory tcf = new MQTopicConnectionFactory();
         if ( ! desc.getDescription().equals("") ) {
           tcf.setDescription(desc.getDescription());
         }
         if ( ! desc.getTransport().equals("") ) {
           tcf.setTransportType(IBMMQJMSDescriptor.getIntValue(desc.getTransport()));
         }
         if ( ! desc.getClientid().equals("") ) {
           tcf.setClientId(desc.getClientid());
         }
         if ( ! desc.getQmanager().equals("") ) {
           tcf.setQueueManager(desc.getQmanager());
         }
         if ( ! desc.getHostname().equals("") ) {
           tcf.setHostName(desc.getHostname());
         }
         if ( ! desc.getPort().equals("") ) {
           tcf.setPort(IBMMQJMSDescriptor.getIntValue(desc.getPort()));
         }
         if ( ! desc.getChannel().equals("") ) {
           tcf.setChannel(desc.getChannel());
         }
         if ( ! desc.getCcsid().equals("") ) {
           tcf.setCCSID(IBMMQJMSDescriptor.getIntValue(desc.getCcsid()));
         }
         if ( ! desc.getRecexit().equals("") ) {
           tcf.setReceiveExit(desc.getRecexit());
         }
         if ( ! desc.getRecexitinit().equals("") ) {
           tcf.setReceiveExitInit(desc.getRecexitinit());
         }
         if ( ! desc.getSecexit().equals("") ) {
           tcf.setSecurityExit(desc.getSecexit());
         }
         if ( ! desc.getSecexitinit().equals("") ) {
           tcf.setSecurityExitInit(desc.getSecexitinit());
         }
         if ( ! desc.getSendexit().equals("") ) {
           tcf.setSendExit(desc.getSendexit());
         }
         if ( ! desc.getSendexitinit().equals("") ) {
           tcf.setSendExitInit(desc.getSendexitinit());
         }
         // Only topic factories receive the broker queue settings.
         if ( ! desc.getBrokerpubq().equals("") ) {
           tcf.setBrokerPubQueue(desc.getBrokerpubq());
         }
         if ( ! desc.getBrokersubq().equals("") ) {
           tcf.setBrokerSubQueue(desc.getBrokersubq());
         }
         if ( ! desc.getBrokerccsubq().equals("") ) {
           tcf.setBrokerCCSubQueue(desc.getBrokerccsubq());
         }
         if ( ! desc.getBrokerqmgr().equals("") ) {
           tcf.setBrokerQueueManager(desc.getBrokerqmgr());
         }
         if ( ! desc.getBrokerconq().equals("") ) {
           tcf.setBrokerControlQueue(desc.getBrokerconq());
         }
         // Code 2 binds the factory as is, and code 8 wraps it with the flag true, mirroring the
         // queue branch.
         if ( desc.getResourceType() == 2 ) {
           object = tcf;
         }
         else {
           object = new XATopicConnectionFactoryWrapper(tcf, desc.getExportName(), true, desc.getResourceType(), wrapper);
         }
         break;
       case 3 :
         // The queue manager and queue names go straight to the constructor, without the emptiness
         // check used for the optional properties.
         MQQueue q = new MQQueue(desc.getQmanager(), desc.getQueue());
         if ( ! desc.getDescription().equals("") ) {
           q.setDescription(desc.getDescription());
         }
         if ( ! desc.getCcsid().equals("") ) {
           q.setCCSID(IBMMQJMSDescriptor.getIntValue(desc.getCcsid()));
         }
         if ( ! desc.getExpiry().equals("") ) {
           q.setExpiry(IBMMQJMSDescriptor.getLongValue(desc.getExpiry()));
         }
         if ( ! desc.getPriority().equals("") ) {
           q.setPriority(IBMMQJMSDescriptor.getIntValue(desc.getPriority()));
         }
         if ( ! desc.getPersistence().equals("") ) {
           q.setPersistence(IBMMQJMSDescriptor.getIntValue(desc.getPersistence()));
         }
         if ( ! desc.getTargclient().equals("") ) {
           q.setTargetClient(IBMMQJMSDescriptor.getIntValue(desc.getTargclient()));
         }
         if ( ! desc.getEncoding().equals("") ) {
           // Encoding uses its own descriptor conversion, getEncoding, rather than getIntValue.
           q.setEncoding(IBMMQJMSDescriptor.getEncoding(desc.getEncoding()));
         }
         object = q;
         break;
       case 4 :
         // Only the topic name is passed to the constructor; the other fields are optional
         // setters.
         MQTopic t = new MQTopic(desc.getTopic());
         if ( ! desc.getDescription().equals("") ) {
           t.setDescription(desc.getDescription());
         }
         if ( ! desc.getCcsid().equals("") ) {
           t.setCCSID(IBMMQJMSDescriptor.getIntValue(desc.getCcsid()));
         }
         if ( ! desc.getBrokerdursubq().equals("") ) {
           t.setBrokerDurSubQueue(desc.getBrokerdursubq());
         }
         if ( ! desc.getBrokerccdsubq().equals("") ) {
           t.setBrokerCCDurSubQueue(desc.getBrokerccdsubq());
         }
         if ( ! desc.getExpiry().equals("") ) {
           t.setExpiry(IBMMQJMSDescriptor.getLongValue(desc.getExpiry()));
         }
         if ( ! desc.getPriority().equals("") ) {
           t.setPriority(IBMMQJMSDescriptor.getIntValue(desc.getPriority()));
         }
         if ( ! desc.getPersistence().equals("") ) {
           t.setPersistence(IBMMQJMSDescriptor.getIntValue(desc.getPersistence()));
         }
         if ( ! desc.getTargclient().equals("") ) {
           t.setTargetClient(IBMMQJMSDescriptor.getIntValue(desc.getTargclient()));
         }
         if ( ! desc.getEncoding().equals("") ) {
           t.setEncoding(IBMMQJMSDescriptor.getEncoding(desc.getEncoding()));
         }
         object = t;
         break;
       case 5 :
         // Unlike codes 1 and 7, this branch sets no host, port, channel, CCSID or exit
         // properties.
         MQXAQueueConnectionFactory xaqcf = new MQXAQueueConnectionFactory();
         if ( ! desc.getDescription().equals("") ) {
           xaqcf.setDescription(desc.getDescription());
         }
         if ( ! desc.getTransport().equals("") ) {
           xaqcf.setTransportType(IBMMQJMSDescriptor.getIntValue(desc.getTransport()));
         }
         if ( ! desc.getClientid().equals("") ) {
           xaqcf.setClientId(desc.getClientid());
         }
         if ( ! desc.getQmanager().equals("") ) {
           xaqcf.setQueueManager(desc.getQmanager());
         }
         if ( ! desc.getTempmodel().equals("") ) {
           xaqcf.setTemporaryModel(desc.getTempmodel());
         }
         if ( ! desc.getMsgretention().equals("") ) {
           xaqcf.setMessageRetention(IBMMQJMSDescriptor.getIntValue(desc.getMsgretention()));
         }
         // The wrapper flag is false here, whereas it is true for the MQQueueConnectionFactory
         // wrapped under code 7.
         object = new XAQueueConnectionFactoryWrapper(xaqcf, desc.getExportName(), false, desc.getResourceType(),wrapper);
         break;
       case 6 :
         // Like code 5, this branch skips host, port, channel, CCSID and exit settings, but it
         // keeps the broker queue settings.
         MQXATopicConnectionFactory xatcf = new MQXATopicConnectionFactory();
         if ( ! desc.getDescription().equals("") ) {
           xatcf.setDescription(desc.getDescription());
         }
         if ( ! desc.getTransport().equals("") ) {
           xatcf.setTransportType(IBMMQJMSDescriptor.getIntValue(desc.getTransport()));
         }
         if ( ! desc.getClientid().equals("") ) {
           xatcf.setClientId(desc.getClientid());
         }
         if ( ! desc.getQmanager().equals("") ) {
           xatcf.setQueueManager(desc.getQmanager());
         }
         if ( ! desc.getBrokerpubq().equals("") ) {
           xatcf.setBrokerPubQueue(desc.getBrokerpubq());
         }
         if ( ! desc.getBrokersubq().equals("") ) {
           xatcf.setBrokerSubQueue(desc.getBrokersubq());
         }
         if ( ! desc.getBrokerccsubq().equals("") ) {
           xatcf.setBrokerCCSubQueue(desc.getBrokerccsubq());
         }
         if ( ! desc.getBrokerqmgr().equals("") ) {
           xatcf.setBrokerQueueManager(desc.getBrokerqmgr());
         }
         if ( ! desc.getBrokerconq().equals("") ) {
           xatcf.setBrokerControlQueue(desc.getBrokerconq());
         }
         object = new XATopicConnectionFactoryWrapper(xatcf, desc.getExportName(), false, desc.getResourceType(),wrapper);
         break;
       default :
         throw new JeusException(13012);
      }
      // The context is created with these two jeus.jndi.jns properties, forcedbindings set to
      // "true" and replicatebindings set to "false", and is used only for this single rebind.
      Hashtable envs = new Hashtable();
      envs.put("jeus.jndi.jns.replicatebindings", "false");
      envs.put("jeus.jndi.jns.forcedbindings", "true");
      InitialContext ctx = new InitialContext(envs);
      // rebind replaces any object already bound under the export name instead of failing on a
      // duplicate name.
      ctx.rebind(desc.getExportName(), object);
    } catch(Throwable e){
      Logger.log(13013, desc.getExportName(), e, 1);
    }
  }
}
