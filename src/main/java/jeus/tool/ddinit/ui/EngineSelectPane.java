/*
 * Builds a three-column grid (node, engine, select) of the EJB engines found in the local host's
 * JEUSMain.xml, each with a checkbox that starts ticked, and reports the ticked ones grouped by
 * node. setInit first fills engineMapTable from the loaded configuration, then adds one row of
 * components per engine. Each row's checkbox is stored in selectionTable, keyed by a {node,
 * engine} array, and getSelectedEngineList reads those checkboxes back.
 */
package jeus.tool.ddinit.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import jeus.tool.admin.config.EngineCommandConfig;
import jeus.tool.admin.config.EngineContainerConfig;
import jeus.tool.admin.config.JeusSystemConfig;
import jeus.tool.admin.config.NodeConfig;
import jeus.tool.common.xml.JeusSystemConfigConverter;
import jeus.tool.manager.WIOParameters;
import jeus.tool.util.KeyTable;
import jeus.util.JeusProperties;

public class EngineSelectPane extends JPanel {
	public static int EJB = 1;
	String FS = System.getProperty("file.separator");
	String JEUS_HOME = WIOParameters.JEUS_HOME;
	/**
	 * Maps each node name to a Vector of the engine names built for it in setInit.
	 */
	Hashtable engineMapTable = new Hashtable();
	/**
	 * Keys are String[] arrays, which compare by identity. A lookup therefore succeeds only with
	 * the same array instance, so getSelectedEngineList walks the keys instead of building new
	 * arrays.
	 */
	Hashtable selectionTable = new Hashtable();
	Color lineColor = Color.decode("#4F588B");
	/**
	 * Any exception from setInit is dropped, leaving whatever header and rows were already added.
	 */
	public EngineSelectPane(int type) {
		super();
		try{
			setInit(type);
		}catch(Exception ee) { }
	}
	public void setInit(int type) {
		this.setLayout(new GridLayout(0,3));
		
		JLabel nodeLB = new JLabel("  node ");
		JLabel engineLB = new JLabel("  engine ");
		JLabel selectLB = new JLabel("  select ");
		
		nodeLB.setBorder(BorderFactory.createLineBorder(lineColor));
		engineLB.setBorder(BorderFactory.createLineBorder(lineColor));
		selectLB.setBorder(BorderFactory.createLineBorder(lineColor));
		
		this.add(nodeLB);
		this.add(engineLB);
		this.add(selectLB);
		
		try {
			String localhost = JeusProperties.getLocalInetAddress().getHostName();
			// The host name is cut at its first dot, so "node1.local" becomes "node1". Because the
			// check is index > 0, a name that starts with '.' is kept whole.
			int index = localhost.indexOf('.');
			if( index > 0 )
				localhost = localhost.substring(0,index);
			String jeusMainPath = new StringBuffer().append(WIOParameters.CONFIG_DIR).append(FS).append(localhost).append(FS).append("JEUSMain.xml").toString();
			JeusSystemConfigConverter converter = new JeusSystemConfigConverter();
			JeusSystemConfig systemConfig = (JeusSystemConfig)converter.load(jeusMainPath);

			KeyTable nodeConfigTable = systemConfig.nodeConfigTable;
			// With no node table, the pane shows only the header row.
			if( nodeConfigTable == null ) return;
			Enumeration e = nodeConfigTable.keys();
			while(e.hasMoreElements() ) {
				String nodeName = (String)e.nextElement();
				Vector allenglist = new Vector();
				NodeConfig nodeConfig = (NodeConfig)nodeConfigTable.get(nodeName);
				KeyTable engineContainers = nodeConfig.engineContainers;
				// A node with no engine containers is skipped before the put below, so it gets no
				// entry in engineMapTable.
				if( engineContainers == null ) continue;
				Enumeration e2 = engineContainers.elements();
				while(e2.hasMoreElements()) {
					EngineContainerConfig containerConfig = (EngineContainerConfig)e2.nextElement();
					Vector commands = containerConfig.getEngineCommands();
					if( commands == null ) continue;
					Enumeration e3 = commands.elements();
					while(e3.hasMoreElements()) {
						EngineCommandConfig  commandConfig = (EngineCommandConfig)e3.nextElement();
						String engineType = commandConfig.getType();
						// Only commands whose type is exactly "ejb" are listed, named
						// node_ejb_name. For example, node "n1" with command "e1" gives
						// "n1_ejb_e1".
						if( engineType.equals("ejb")) {
							String name = commandConfig.getName();
							String engineName = new StringBuffer().append(nodeName).append("_").append(engineType).append("_").append(name).toString();
							allenglist.add(engineName);
						}
					}
				}
				// A node whose containers hold no EJB commands still gets an empty Vector, which
				// adds no rows.
				engineMapTable.put(nodeName, allenglist);
			}
		}catch(Exception ee) {
			ee.printStackTrace();
			return ;
		}

		Enumeration ee = engineMapTable.keys();
		while(ee.hasMoreElements()) {
			String nodeName = (String)ee.nextElement();
			Vector engineList = (Vector)engineMapTable.get(nodeName);
			Enumeration eg = engineList.elements();
			while(eg.hasMoreElements()) {
				String engineName = (String)eg.nextElement();
				JLabel nodeNameLB = new JLabel(new StringBuffer().append("  ").append(nodeName).toString());
				nodeNameLB.setBorder(BorderFactory.createLineBorder(lineColor));
				JLabel engineNameLB = new JLabel(new StringBuffer().append("  ").append(engineName).toString());
				engineNameLB.setBorder(BorderFactory.createLineBorder(lineColor));
				this.add(nodeNameLB);
				this.add(engineNameLB);
				JCheckBox selectCB = new JCheckBox(" ");
				// Every engine starts selected, so by default the result lists all of them.
				selectCB.setSelected(true);
				JPanel containerPane = new JPanel();
				containerPane.setLayout(new BorderLayout());
				containerPane.add(selectCB,"Center");
				containerPane.add(new JLabel("     "),"West");
				containerPane.setBorder(BorderFactory.createLineBorder(lineColor));
				selectCB.setBorder(BorderFactory.createLineBorder(lineColor));
				this.add(containerPane);
				selectionTable.put(new String[]{nodeName, engineName},selectCB);
			}
		}

	}
	/**
	 * Groups the engines whose checkbox is ticked into a Vector per node name. Nodes with nothing
	 * ticked are absent. Order inside a Vector follows Hashtable enumeration, not the order of the
	 * rows on screen.
	 */
	public Hashtable getSelectedEngineList() {
		if( selectionTable == null ) return null;
		Hashtable resultTable= new Hashtable();
		for(Enumeration enumeration= selectionTable.keys(); enumeration.hasMoreElements();) {
			String[] twoName = (String[])(enumeration.nextElement());
			JCheckBox  cm = (JCheckBox)selectionTable.get(twoName);
			if( cm != null &&  cm.isSelected() ) {
				String nodeName = twoName[0];
				String engineName = twoName[1];
				// The first ticked engine of a node creates that node's Vector; later ones append
				// to it.
				if(resultTable.get(nodeName) == null) {
					Vector engineList = new Vector();
					engineList.add(engineName);
					resultTable.put(nodeName,engineList);
				} else {
					Vector engineList = (Vector)resultTable.get(nodeName);
					engineList.add(engineName);
				}
			}
		}
		return resultTable;
	}
}
