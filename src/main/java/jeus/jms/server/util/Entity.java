/*
 * Single-character byte codes for an entity's type and for the relation it is in, with helpers
 * that turn a code back into its constant name for log output.
 */
package jeus.jms.server.util;

public class Entity
{
	// entity type
	public static final byte	TYPE_MESSAGE	= 'M';
	public static final byte	TYPE_DESTINATION= 'D';
	public static final byte	TYPE_SUBSCRIPTION= 'S';
	public static final byte	TYPE_TRANSACTION= 'T';
	public static final byte	TYPE_ANYTHING 	= 'A';
	public static final byte	TYPE_OTHERS 	= 'O';
	
	// entity relation
	public static final byte	RELATION_NONE 		= 'n';
	public static final byte	RELATION_SCHEDULED	= 's';
	public static final byte	RELATION_TX_PRODUCE = 'p';
	public static final byte	RELATION_TX_CONSUME = 'a';
	public static final byte	RELATION_ENQUEUED 	= 'q';
	public static final byte	RELATION_DISPATCHED	= 'd';
	public static final byte	RELATION_DISTRIBUTED= 't';
	public static final byte	RELATION_COMPLETED 	= 'c';
	
	/**
	 * Takes an int, so a byte code widens without a cast; an unknown code falls through to a hex
	 * form, for example 'X' gives "invalid entity type 0x58".
	 */
	public static String getType(int type) {
		switch (type) {
			case TYPE_ANYTHING:		return "TYPE_ANYTHING";
			case TYPE_DESTINATION:	return "TYPE_DESTINATION";
			case TYPE_MESSAGE:		return "TYPE_MESSAGE";
			case TYPE_OTHERS:		return "TYPE_OTHERS";
			case TYPE_SUBSCRIPTION:	return "TYPE_SUBSCRIPTION";
			case TYPE_TRANSACTION:	return "TYPE_TRANSACTION";
		}
		return "invalid entity type 0x"+Integer.toHexString(type);
	}
		
	/**
	 * The dispatched code prints as RELATION_DELIVERED, so log text and the constant name differ
	 * for that one code.
	 */
	public static String getRelation(int state) {
		switch (state) {
			case RELATION_COMPLETED:	return "RELATION_COMPLETED";
			case RELATION_DISPATCHED:	return "RELATION_DELIVERED";
			case RELATION_ENQUEUED:		return "RELATION_ENQUEUED";
			case RELATION_NONE:			return "RELATION_NONE";
			case RELATION_SCHEDULED:	return "RELATION_SCHEDULED";
			case RELATION_TX_CONSUME:	return "RELATION_TX_CONSUME";
			case RELATION_TX_PRODUCE:	return "RELATION_TX_PRODUCE";
			case RELATION_DISTRIBUTED:	return "RELATION_DISTRIBUTED";
		}
		return "invalid state 0x"+Integer.toHexString(state);
	}
}
