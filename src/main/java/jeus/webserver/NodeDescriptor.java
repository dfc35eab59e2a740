/*
 * Holds one node's name, SSL flag and five integer settings. Protected setters fill these fields,
 * and public getters read them. Each field starts at a marker: an empty string, or -502 for the
 * integers. validate() throws a JeusException for the first field still at its marker, so every
 * setter must be called before validation succeeds.
 */
package jeus.webserver;

import java.io.Serializable;

import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;
import jeus.util.message.JeusMessage_WebtoBLight;

public class NodeDescriptor implements Serializable {
    private String nodename = new String("");
    /**
     * -502 means the value was never set. An explicit -502 passed to a setter is indistinguishable
     * and is also rejected by validate().
     */
    private int hthcount = -502;
    private int nodeport = -502;
    private int port = -502;
    private int jsvport = -502;
    private String sslflag = new String("");
    private int svrcount = -502;


    /**
     * Fields are checked in declaration order, and only the first missing one is reported. From
     * nodeport on, the localized message includes the node name, so a caller that sets only the
     * name and hthcount fails at nodeport with that name.
     */
    public void validate() throws JeusException {
        if (nodename.equals("")) {
            throw new JeusException(ErrorMsgManager.getLocalizedString(JeusMessage_WebtoBLight._1001));
        }
        if (hthcount == -502) {
            throw new JeusException(ErrorMsgManager.getLocalizedString(JeusMessage_WebtoBLight._1002));
        }
        if (nodeport == -502) {
            throw new JeusException(ErrorMsgManager.getLocalizedString(JeusMessage_WebtoBLight._1003, nodename));
        }
        if (port == -502) {
            throw new JeusException(ErrorMsgManager.getLocalizedString(JeusMessage_WebtoBLight._1004, nodename));
        }
        if (jsvport == -502) {
            throw new JeusException(ErrorMsgManager.getLocalizedString(JeusMessage_WebtoBLight._1005, nodename));
        }
        if (sslflag.equals("")) {
            throw new JeusException(ErrorMsgManager.getLocalizedString(JeusMessage_WebtoBLight._1006, nodename));
        }
        if (svrcount == -502) {
            throw new JeusException(ErrorMsgManager.getLocalizedString(JeusMessage_WebtoBLight._1007, nodename));
        }
    }

    /**
     * Protected, so only subclasses and the jeus.webserver package can populate a descriptor.
     */
    protected void setNodeName(String nn) {
        nodename = nn;
    }

    protected void setHthCount(int hc) {
        hthcount = hc;
    }

    protected void setNodePort(int np) {
        nodeport = np;
    }

    protected void setPort(int p) {
        port = p;
    }

    protected void setJsvPort(int jp) {
        jsvport = jp;
    }

    protected void setSslFlag(String sf) {
        sslflag = sf;
    }

    protected void setSvrCount(int sc) {
        svrcount = sc;
    }


    public String getNodeName() {
        return nodename;
    }

    public int getHthCount() {
        return hthcount;
    }

    public int getNodePort() {
        return nodeport;
    }

    public int getPort() {
        return port;
    }

    public int getJsvPort() {
        return jsvport;
    }

    public String getSslFlag() {
        return sslflag;
    }

    public int getSvrCount() {
        return svrcount;
    }

    /**
     * Returns only the node name, which is an empty string until setNodeName is called.
     */
    public String toString() {
        return nodename;
    }
}
