/*
 * Builds a three-column table of node, engine and a select box listing every engine of type "ejb"
 * found in the local JEUSMain.xml. setInit loads that file from a per-host folder under
 * CONFIG_DIR, gathers engine names per node into engineMapTable, then adds one row per engine with
 * a preselected check box stored in selectionTable. getSelectedEngineList later regroups the
 * checked entries by node.
 */
package jeus.tool.converter.weblogicxslt.ui;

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

    /**
     * Node name mapped to a Vector of composed engine names, filled in setInit.
     */
    Hashtable engineMapTable = new Hashtable();

    /**
     * Keys are two-element String arrays of node and engine; arrays hash by identity, so entries
     * can only be reached by iterating the keys, as getSelectedEngineList does.
     */
    Hashtable selectionTable = new Hashtable();


    Color lineColor = Color.decode("#4F588B");

    /*****************************************************************
     *
     * Constructor
     *
     *****************************************************************/

    public EngineSelectPane(int type) {
        super();
        try {
            setInit(type);
        } catch (Exception e) {
        }
    }

    public void setInit(int type) {

        // Zero rows with three columns lets the grid grow, which requires every row, header
        // included, to add exactly three components.
        setLayout(new GridLayout(0, 3));

        JLabel nodeLB = new JLabel("  node ");
        JLabel engineLB = new JLabel("  engine ");
        JLabel selectLB = new JLabel("  select ");

        nodeLB.setBorder(BorderFactory.createLineBorder(lineColor));
        engineLB.setBorder(BorderFactory.createLineBorder(lineColor));
        selectLB.setBorder(BorderFactory.createLineBorder(lineColor));

        add(nodeLB);
        add(engineLB);
        add(selectLB);


        try {
            // Only the part before the first dot names the config folder; for example "alpha.lab"
            // becomes "alpha". A name starting with a dot is kept whole because the index must be
            // above 0.
            String localhost = JeusProperties.getLocalInetAddress().getHostName();
            int index = localhost.indexOf('.');
            if (index > 0) {
                localhost = localhost.substring(0, index);
            }

            String jeusMainPath = WIOParameters.CONFIG_DIR + FS + localhost + FS + "JEUSMain.xml";

            JeusSystemConfigConverter converter = new JeusSystemConfigConverter();
            JeusSystemConfig systemConfig = (JeusSystemConfig) converter.load(jeusMainPath);

            KeyTable nodeConfigTable = systemConfig.nodeConfigTable;
            // With no node table the pane shows only the header row.
            if (nodeConfigTable == null) return;

            Enumeration nodeNames = nodeConfigTable.keys();
            while (nodeNames.hasMoreElements()) {
                String nodeName = (String) nodeNames.nextElement();

                Vector allenglist = new Vector();

                NodeConfig nodeConfig = (NodeConfig) nodeConfigTable.get(nodeName);

                KeyTable engineContainers = nodeConfig.engineContainers;
                if (engineContainers == null) continue;

                Enumeration containerConfigs = engineContainers.elements();
                while (containerConfigs.hasMoreElements()) {

                    EngineContainerConfig containerConfig
                            = (EngineContainerConfig) containerConfigs.nextElement();
                    Vector commands = containerConfig.getEngineCommands();
                    if (commands == null) continue;

                    Enumeration commandEnum = commands.elements();
                    while (commandEnum.hasMoreElements()) {
                        EngineCommandConfig commandConfig = (EngineCommandConfig) commandEnum.nextElement();

                        String engineType = commandConfig.getType();

                        // Only engines of type "ejb" are listed; other types are skipped.
                        if (engineType.equals("ejb")) {
                            String name = commandConfig.getName();
                            // Node "n1" with an engine named "e1" gives "n1_ejb_e1".
                            String engineName = nodeName + "_" + engineType + "_" + name;
                            allenglist.add(engineName);
                        }

                    }
                }

                // A node without ejb engines still gets an empty Vector, which produces no rows.
                engineMapTable.put(nodeName, allenglist);
            }


        } catch (Exception e) {
            // Any failure returns before any rows are drawn, leaving just the header and an empty
            // selectionTable, so getSelectedEngineList returns an empty table.
            e.printStackTrace();
            return;
        }

        // Rows follow Hashtable enumeration order, not the order of nodes in the file.
        Enumeration mapNames = engineMapTable.keys();

        while (mapNames.hasMoreElements()) {
            String nodeName = (String) mapNames.nextElement();
            Vector engineList = (Vector) engineMapTable.get(nodeName);

            Enumeration engineNames = engineList.elements();
            while (engineNames.hasMoreElements()) {

                String engineName = (String) engineNames.nextElement();

                JLabel nodeNameLB = new JLabel("  " + nodeName);
                nodeNameLB.setBorder(BorderFactory.createLineBorder(lineColor));
                JLabel engineNameLB = new JLabel("  " + engineName);
                engineNameLB.setBorder(BorderFactory.createLineBorder(lineColor));

                add(nodeNameLB);
                add(engineNameLB);

                JCheckBox selectCB = new JCheckBox(" ");
                // Every engine starts selected, so by default all listed engines are returned.
                selectCB.setSelected(true);

                JPanel containerPane = new JPanel();
                containerPane.setLayout(new BorderLayout());
                containerPane.add(selectCB, BorderLayout.CENTER);
                containerPane.add(new JLabel("     "), BorderLayout.WEST);
                containerPane.setBorder(BorderFactory.createLineBorder(lineColor));
                selectCB.setBorder(BorderFactory.createLineBorder(lineColor));

                add(containerPane);

                selectionTable.put(new String[]{nodeName, engineName}, selectCB);

            }
        }
    }


    /** 
     * return the selected engine names, grouped by node name
     */
    public Hashtable getSelectedEngineList() {

        if (selectionTable == null) return null;

        // Nodes with no checked engine are left out, so the result is empty when nothing is
        // checked.
        Hashtable resultTable = new Hashtable();

        Enumeration enumeration = selectionTable.keys();
        while (enumeration.hasMoreElements()) {

            String twoName[] = (String[]) enumeration.nextElement();

            JCheckBox cm = (JCheckBox) selectionTable.get(twoName);

            if (cm != null && cm.isSelected()) {

                String nodeName = twoName[0];
                String engineName = twoName[1];

                if (resultTable.get(nodeName) == null) {
                    Vector engineList = new Vector();
                    engineList.add(engineName);
                    resultTable.put(nodeName, engineList);
                } else {
                    Vector engineList = (Vector) resultTable.get(nodeName);
                    engineList.add(engineName);
                }
            }
        }

        return resultTable;
    }

}
