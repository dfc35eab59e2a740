/*
 * Pairs an int type code with a name for one tree node, and toString returns the name so the node
 * shows as that label.
 */
package jeus.tool.admin.config;

import java.io.Serializable;

// handles context group, context, connector, db pool, servlet, ejb, ejb container used in entire tree node.
public class TreeNodeObject implements Serializable {
    /**
     * The type codes run from 0 to 12, and the constructor stores any int without checking it
     * against them.
     */
    public static final int CONTEXT_GROUP = 0;
    public static final int CONTEXT = 1;
    public static final int CONNECTOR = 2;
    public static final int DB_CONN_POOL_J = 3;
    public static final int DB_CONN_POOL_W = 4;
    public static final int SERVLET = 5;
    public static final int EJB = 6;
    public static final int EJB_MODULE = 7;
    public static final int CLIENT = 8;


    //JMS
    public static final int DESTINATION = 9;
    public static final int CONNECTION_FACTORY = 10;
    public static final int SERVER_SESSION_POOL_FACTORY = 11;
    public static final int DURABLE_SUBSCRIBER = 12;


    /**
     * Set only in the constructor, and there are no setters, so a node's type and name never
     * change after it is built.
     */
    private int type;
    private String name = null;

    public TreeNodeObject(int type, String name) {
        this.type = type;
        this.name = name;
    }


    public int getType() {
        return this.type;
    }

    public String getName() {
        return name;
    }

    public String toString() {

        return this.name;


    }
}
