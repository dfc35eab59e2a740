/*
 * Builds the subtree for one web context group. It creates one WEBContextMonitor per context name,
 * plus a "Listener Group" label holding one label per listener id when the group has connectors.
 * params carries a ContextGroupInfo at index 0 and a WebStaticInfo at index 1, and the same list
 * is handed to every child. The group reports no monitor data of its own: both getMonitorObject
 * overloads return null.
 */
package jeus.tool.manager.monitor;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import jeus.servlet.common.ConnectorInfo;
import jeus.servlet.common.ContextGroupInfo;
import jeus.servlet.common.WebStaticInfo;

public class WEBContextGroupMonitor implements AdminMonitor
{
        int type = 401;
        String engineName; // engine
        String myName;                 // group name
        ContextGroupInfo groupInfo = null;
        WebStaticInfo staticInfo = null;
        Vector childMonitors = new Vector();
		
        ArrayList params;
        String machineName;
		String GROUP_NAME;

        /**
         * params must hold at least two entries of the cast types, otherwise get or the casts
         * throw.
         */
        public WEBContextGroupMonitor (String engineName, String groupName, ArrayList params)
        {
                this.engineName = engineName;
                this.myName = groupName;
                groupInfo = (ContextGroupInfo)params.get(0);
                staticInfo = (WebStaticInfo)params.get(1);
                this.params = params;

                makeMonitorTree();
        }


         /**
          * With a null groupInfo the monitor has no children.
          */
         public void makeMonitorTree()
         {
                if( groupInfo==null )
                        return;


                String[] contextNames = groupInfo.getContextNames();

                for(int i=0;contextNames != null &&  i < contextNames.length; i++)
                {
        		String contextName = contextNames[i];
			// The "__DEFAULT_CONTEXT__" entry is skipped; a null name still gets a
			// WEBContextMonitor.
			if(contextName != null && contextName.equals("__DEFAULT_CONTEXT__")) continue;
                        WEBContextMonitor ctxMonitor = new WEBContextMonitor (engineName, myName, contextName, params);
                        childMonitors.add(ctxMonitor);
                }

		ConnectorInfo[] listenerInfos = groupInfo.getConnectorInfo();

		// The label node (type 404) is added only when at least one connector exists; each
		// listener id becomes a type 405 label under it.
		if(listenerInfos != null && listenerInfos.length > 0) {
			LabelMonitor listenergroup = 
				new LabelMonitor("Listener Group", 404);
                        String listenerName; 
			for(int j=0; j<listenerInfos.length; j++) {
		                listenerName = listenerInfos[j].getListenerId();
				LabelMonitor listenerEntity =
                                new LabelMonitor(listenerName, 405);
        
                        	listenergroup.addChild(listenerEntity);
			}
			childMonitors.add(listenergroup);
		}

         }


        public boolean isWorking (){ return true; }

        public int getType () { return type; }

        public String getName () { return myName; }

        public Enumeration elements() { return childMonitors.elements(); } 

        /**
         * The lookup path holds only the group name, e.g. ["g1"] under category 4 and this engine;
         * context monitors add their own name after it.
         */
        public HowToGet getHowToGet ()
        {
                String names[] = new String[1]; int index =0;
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
