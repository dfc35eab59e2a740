/*
 * Holds the three text labels for normal, stopped and abnormal running status.
 */
package jeus.tool.webadmin.servlets;

public class StatusParameter
{
	public static final String NORMAL_RUNNING = "ON";
	public static final String NOT_RUNNING = "OFF";
	public static final String ABNORMAL_RUNNING = "ABNORMAL";		
}
