/*
 * Sends a map from broker name to broker ID under a fixed opcode. The whole map is serialized as
 * one object through ProtocolUtil after the parent's body, and readBody casts it back to a
 * HashMap.
 */
package jeus.jms.common.message.admin;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;

import jeus.jms.common.message.MetaHeader;
import jeus.jms.common.util.ProtocolUtil;

public class RoutingInformation extends AdminMessage {
    private HashMap routingMap;

    public RoutingInformation(HashMap routingMap) {
        super((byte) 19);

        this.routingMap = routingMap;
    }

    public RoutingInformation(MetaHeader metaHeader) {
        super(metaHeader, (byte) 19);
    }

    public void add(String brokerName, int brokerID) {
        // Needs a map from the first constructor or from readBody, because on a received message
        // the field is null until readBody runs. A repeated broker name replaces the earlier ID.
        routingMap.put(brokerName, new Integer(brokerID));
    }

    public HashMap getRoutingMap() {
        return routingMap;
    }

    public void readBody(DataInput in) throws IOException {
        super.readBody(in);
        routingMap = (HashMap) ProtocolUtil.readObject(in);
    }

    public void writeBody(DataOutput out) throws IOException {
        super.writeBody(out);
        ProtocolUtil.writeObject(routingMap, out);
    }
}
