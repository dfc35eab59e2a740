/*
 * Builds the subtree for one web context: one WEBServletMonitor per servlet registered for it. The
 * servlets are found through a two-level lookup in WebStaticInfo, from group name to a context
 * table and then from context name to a ServletInfo array. Like the group monitor, it reports
 * itself as working and returns no monitor data.
 */
package jeus.tool.manager.monitor;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jeus.servlet.common.ContextGroupInfo;
import jeus.servlet.common.ServletInfo;
import jeus.servlet.common.WebStaticInfo;

public class WEBContextMonitor implements AdminMonitor
{
        int type = 402;
        String engineName; // engine
        String groupName;      // group name
        String myName;        // context name
        ContextGroupInfo groupInfo = null;
        WebStaticInfo staticInfo = null;
        Vector childMonitors = new Vector();
		
        ArrayList params;
        String machineName;
		String GROUP_NAME;

        public WEBContextMonitor (String engineName, String groupName, String myName, ArrayList params)
        {
                this.engineName = engineName;
                this.groupName = groupName;
                this.myName = myName;
                // Expects the same params layout as the group monitor: ContextGroupInfo at index 0
                // and WebStaticInfo at index 1.
                groupInfo = (ContextGroupInfo)params.get(0);
                staticInfo = (WebStaticInfo)params.get(1);
                this.params = params;

                makeMonitorTree();
        }


         /**
          * With a null staticInfo there are no children.
          */
         public void makeMonitorTree()
         {
                if( staticInfo==null )
                        return;

		Hashtable contextGroupTable = staticInfo.getContextGroupInfo();            
		// When staticInfo is set, the group name must exist in the context-group table; otherwise
		// contextTable is null and the next get throws NullPointerException.
		Hashtable contextTable = (Hashtable)contextGroupTable.get(groupName);
		ServletInfo[] servletInfos = (ServletInfo[])contextTable.get(myName);

		// A context with no ServletInfo array gets no children; otherwise each servlet is passed
		// its own ServletInfo.
		for(int j=0;servletInfos != null &&  j < servletInfos.length; j++)
 		{
 			String servletName = servletInfos[j].getServletName();
 			WEBServletMonitor servletMonitor = new WEBServletMonitor (engineName, groupName, myName, servletName, servletInfos[j]);
 			childMonitors.add(servletMonitor);
 		}
	}


        public boolean isWorking (){ return true; }

        public int getType () { return type; }

        public String getName () { return myName; }

        public Enumeration elements() { return childMonitors.elements(); } 

        public HowToGet getHowToGet ()
        {
                // The path is [groupName, contextName], e.g. ["g1", "ctx"], one level deeper than
                // the group monitor's ["g1"] under the same category 4 and engine.
                String names[] = new String[2]; int index =0;
                names[index++] = groupName;
                names[index++] = myName;

                return new HowToGet (4, engineName, type, names);
        }


        public Object getMonitorObject (HowToGet thisway)
        {
                return null;
        }
        public Object getMonitorObject ()
        {
                return null;
        }
	 public String getMachineName() { return machineName; }

        public void setMachineName( String val ) { machineName = val; }

        public void setGroupName(String val) { GROUP_NAME = val; }

        public String getGroupName() { return GROUP_NAME; }
}
