/*
 * Describes one MQ JMS resource as text fields set through plain accessors, with validate checking
 * them and static helpers turning checked text into numbers. The resource type is one of eight int
 * codes, and the string constants are the keywords the text fields accept. validate throws on the
 * first bad field with that field's own JeusException code. For every optional field an empty
 * string means unset and passes. getIntValue, getLongValue and getEncoding map keywords to fixed
 * codes and expect values that validate would accept.
 */
package jeus.descriptor.extresource;

import jeus.util.JeusException;

public class IBMMQJMSDescriptor extends JMSSourceDescriptor {
    /**
     * Resource type codes 1 to 8; validate rejects any other value, including the field's default
     * of 0, so the type must be set before validate can pass.
     */
    public static final int QCF = 1;
    public static final int TCF = 2;
    public static final int Q = 3;
    public static final int T = 4;
    public static final int XAQCF = 5;
    public static final int XATCF = 6;
    public static final int LOCALXAQCF = 7;
    public static final int LOCALXATCF = 8;
    
    /**
     * Keywords are compared case-sensitively, so yes or bind are not accepted for Yes or BIND.
     */
    public static final String BIND = "BIND";
    public static final String CLIENT = "CLIENT";
    public static final String YES = "Yes";
    public static final String NO = "No";
    public static final String APP = "APP";
    public static final String UNLIM = "UNLIM";
    public static final String QDEF = "QDEF";
    public static final String PERS = "PERS";
    public static final String NON = "NON";
    public static final String JMS = "JMS";
    public static final String MQ = "MQ";
    public static final String NATIVE = "NATIVE";
    
    /**
     * Every text field starts empty, which validate reads as not set.
     */
    private String exportName = new String("");
    private int resourceType = 0;
    private String description = new String("");
    private String transport = new String("");
    private String clientid = new String("");
    private String qmanager = new String("");
    private String hostname = new String("");
    private String port = new String("");
    private String channel = new String("");
    private String ccsid = new String("");
    private String recexit = new String("");
    private String recexitinit = new String("");
    private String secexit = new String("");
    private String secexitinit = new String("");
    private String sendexit = new String("");
    private String sendexitinit = new String("");
    private String tempmodel = new String("");
    private String msgretention = new String("");
    private String brokerpubq = new String("");
    private String brokersubq = new String("");
    private String brokerdursubq = new String("");
    private String brokerccsubq = new String("");
    private String brokerccdsubq = new String("");
    private String brokerqmgr = new String("");
    private String brokerconq = new String("");
    private String expiry = new String("");
    private String priority = new String("");
    private String persistence = new String("");
    private String targclient = new String("");
    private String encoding = new String("");
    private String queue = new String("");
    private String topic = new String("");
    
	public void validate() throws JeusException {
	    // Export name is the only field required for every type, and checking stops at the first
	    // failure.
	    if(exportName.equals("")) throw new JeusException(13000);
	    if(resourceType < 1 || resourceType > 8) throw new JeusException(13001);
	    // A queue manager is required for every type except T (4); a queue is required only for Q
	    // (3) and a topic only for T.
	    if(resourceType != 4 && qmanager.equals("")) throw new JeusException(13002);
	    if(resourceType == 3 && queue.equals("")) throw new JeusException(13003);
	    if(resourceType == 4 && topic.equals("")) throw new JeusException(13004);
	    if (!transport.equals("") &&
		!transport.equals("BIND") &&
		!transport.equals("CLIENT"))
		throw new JeusException(13005,transport);
	    if (!msgretention.equals("") &&
		!msgretention.equals("Yes") &&
		!msgretention.equals("No"))
		throw new JeusException(13006,msgretention);
	    // Expiry accepts APP, UNLIM or any text that parses as a long, negatives included.
	    if (!expiry.equals("") &&
		!expiry.equals("APP") &&
		!expiry.equals("UNLIM") &&
		!isLongValue(expiry))
		throw new JeusException(13007,expiry);
	    // isIntValue runs first, so parseInt is reached only for numeric text; the value must then
	    // lie in 0 to 9, so 5 passes while 10 or -1 fails.
	    if (!priority.equals("") &&
		!priority.equals("APP") &&
		!priority.equals("QDEF") &&
		(!isIntValue(priority) || 
		 0 > Integer.parseInt(priority) ||
		 Integer.parseInt(priority) > 9))
		throw new JeusException(13008,priority);
	    if (!persistence.equals("") &&
		!persistence.equals("APP") &&
		!persistence.equals("QDEF") &&
		!persistence.equals("PERS") &&
		!persistence.equals("NON"))
		throw new JeusException(13009,persistence);
	    if (!targclient.equals("") &&
		!targclient.equals("JMS") &&
		!targclient.equals("MQ"))
		throw new JeusException(13010,targclient);
	    // Encoding is NATIVE or exactly three characters: N or R, then N or R, then N, R or 3; RN3
	    // passes, while RX3 and RN fail.
	    if (!encoding.equals("") &&
		!encoding.equals("NATIVE") &&
		!(encoding.length()==3 &&
		 (encoding.charAt(0)=='N' || encoding.charAt(0)=='R') &&
		 (encoding.charAt(1)=='N' || encoding.charAt(1)=='R') &&
		 (encoding.charAt(2)=='N' || encoding.charAt(2)=='R' || encoding.charAt(2)=='3')))
		throw new JeusException(13011,encoding);
	}

    /**
     * Any parse failure, null input included, gives false.
     */
    private static boolean isLongValue(String str)
    {
        try {
            Long.parseLong(str);
        } catch(Throwable t) {
            return false;
        }
        return true;
    }
    
    private static boolean isIntValue(String str)
    {
        try {
            Integer.parseInt(str);
        } catch(Throwable t) {
            return false;
        }
        return true;
    }

	public String getExportName() {
		return exportName;
	}
	
	public void setExportName(String s) {
		exportName = s;
	}
	
	public int getResourceType() {
		return resourceType;
	}
	
	public void setResourceType(int i) {
		resourceType = i;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String s) {
		description = s;
	}
	
	public String getTransport() {
		return transport;
	}
	
	public void setTransport(String s) {
		transport = s;
	}
	
	public String getClientid() {
		return clientid;
	}
	
	public void setClientid(String s) {
		clientid = s;
	}
	
	public String getQmanager() {
		return qmanager;
	}
	
	public void setQmanager(String s) {
		qmanager = s;
	}
	
	public String getHostname() {
		return hostname;
	}
	
	public void setHostname(String s) {
		hostname = s;
	}
	
	public String getPort() {
		return port;
	}
	
	public void setPort(String s) {
		port = s;
	}
	
	public String getChannel() {
		return channel;
	}
	
	public void setChannel(String s) {
		channel = s;
	}
	
	public String getCcsid() {
		return ccsid;
	}
	
	public void setCcsid(String s) {
		ccsid = s;
	}
	
	public String getRecexit() {
		return recexit;
	}
	
	public void setRecexit(String s) {
		recexit = s;
	}
	
	public String getRecexitinit() {
		return recexitinit;
	}
	
	public void setRecexitinit(String s) {
		recexitinit = s;
	}
	
	public String getSecexit() {
		return secexit;
	}
	
	public void setSecexit(String s) {
		secexit = s;
	}
	
	public String getSecexitinit() {
		return secexitinit;
	}
	
	public void setSecexitinit(String s) {
		secexitinit = s;
	}
	
	public String getSendexit() {
		return sendexit;
	}
	
	public void setSendexit(String s) {
		sendexit = s;
	}
	
	public String getSendexitinit() {
		return sendexitinit;
	}
	
	public void setSendexitinit(String s) {
		sendexitinit = s;
	}
	
	public String getTempmodel() {
		return tempmodel;
	}
	
	public void setTempmodel(String s) {
		tempmodel = s;
	}
	
	public String getMsgretention() {
		return msgretention;
	}

	public void setMsgretention(String s) {
		msgretention = s;
	}

	public String getBrokerpubq() {
		return brokerpubq;
	}

	public void setBrokerpubq(String s) {
		brokerpubq = s;
	}

	public String getBrokersubq() {
		return brokersubq;
	}

	public void setBrokersubq(String s) {
		brokersubq = s;
	}

	public String getBrokerdursubq() {
		return brokerdursubq;
	}

	public void setBrokerdursubq(String s) {
		brokerdursubq = s;
	}

	public String getBrokerccsubq() {
		return brokerccsubq;
	}

	public void setBrokerccsubq(String s) {
		brokerccsubq = s;
	}

	public String getBrokerccdsubq() {
		return brokerccdsubq;
	}

	public void setBrokerccdsubq(String s) {
		brokerccdsubq = s;
	}

	public String getBrokerqmgr() {
		return brokerqmgr;
	}

	public void setBrokerqmgr(String s) {
		brokerqmgr = s;
	}

	public String getBrokerconq() {
		return brokerconq;
	}

	public void setBrokerconq(String s) {
		brokerconq = s;
	}

	public String getExpiry() {
		return expiry;
	}

	public void setExpiry(String s) {
		expiry = s;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String s) {
		priority = s;
	}

	public String getPersistence() {
		return persistence;
	}

	public void setPersistence(String s) {
		persistence = s;
	}

	public String getTargclient() {
		return targclient;
	}

	public void setTargclient(String s) {
		targclient = s;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String s) {
		encoding = s;
	}

	public String getQueue() {
		return queue;
	}

	public void setQueue(String s) {
		queue = s;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String s) {
		topic = s;
	}

    /**
     * Identifies the descriptor by its export name.
     */
    public String toString() {
        return exportName;
    }
    
    /**
     * APP gives -2 and QDEF -1; BIND, JMS and No give 0; CLIENT, NON, MQ and Yes give 1; PERS
     * gives 2. Anything else is parsed, so priority 7 gives 7 and non-numeric text throws
     * NumberFormatException.
     */
    public static int getIntValue(String value) {
		if (value.equals(APP)) return -2;
		else if (value.equals(QDEF)) return -1;
		else if (value.equals(BIND) || value.equals(JMS) || value.equals(NO)) return 0;
		else if (value.equals(CLIENT) || value.equals(NON) || value.equals(MQ) || value.equals(YES)) return 1;
		else if (value.equals(PERS)) return 2;
		else return Integer.parseInt(value);
    }
    
    /**
     * Builds three hex digits, one per character: the lowest is 1 for N and 2 otherwise, the
     * middle is 1 for N and 2 otherwise, and the highest is 1 for N, 2 for R and 3 otherwise. RN3
     * gives 0x002 | 0x010 | 0x300 = 0x312; NATIVE returns 0x111 at once, the same as NNN.
     */
    public static int getEncoding(String value) {
        int result = 0;
        
        if (value.equals(NATIVE)) return 0x111;
        
        // Needs at least three characters, since charAt on a shorter string throws
        // StringIndexOutOfBoundsException; an empty value fails here.
        if (value.charAt(0) == 'N')
            result = result | 0x001;
        else
            result = result | 0x002;
        
        if (value.charAt(1) == 'N')
            result = result | 0x010;
        else
            result = result | 0x020;
        
        if (value.charAt(2) == 'N')
            result = result | 0x100;
        else if (value.charAt(2) == 'R')
            result = result | 0x200;
        else
            result = result | 0x300;
        
        return result;
    }
    
    /**
     * APP gives -2 and UNLIM gives 0; other text is parsed as a long, so 3600 gives 3600.
     */
    public static long getLongValue(String value) {
		if (value.equals(APP)) return -2;
		else if (value.equals(UNLIM)) return 0;
		else return Long.parseLong(value);
    }
}
