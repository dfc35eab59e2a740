/*
 * Holds a status string, which starts as "Not Booted", and a monitor table that stays null until
 * setMonitorList stores one.
 */
package jeus.tool.admin;

import java.util.Hashtable;

public class WholeMonitor {

    private String status = "Not Booted";
    private Hashtable wholeMonitors = null;

    public String getStatus(){
	return this.status;
    }

    public void setStatus(String status){
	this.status = status;
    }

    public Hashtable getMonitorList(){
	 return wholeMonitors;
    }

    public void setMonitorList(Hashtable monitors){
	wholeMonitors = monitors;
    }
}
