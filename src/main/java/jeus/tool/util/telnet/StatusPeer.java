/*
 * Callback that receives a Vector of status data and returns an Object.
 */
package jeus.tool.util.telnet;

import java.util.Vector;

public interface StatusPeer
{
	public Object notifyStatus(Vector dataList);
}
