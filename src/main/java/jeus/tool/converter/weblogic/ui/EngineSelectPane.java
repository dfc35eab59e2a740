/*
 * Builds the engine-selection table used for predeploying. It reads the local node's JEUSMain.xml,
 * collects the EJB engines of each configured node, and shows one row per engine: a node label, an
 * engine label and a checkbox that starts checked. Each checkbox is stored against its node and
 * engine names, and getSelectedEngineList turns the checked ones back into a map from node name to
 * engine names. If the configuration cannot be read, only the header row is shown and the result
 * is empty.
 */
package jeus.tool.converter.weblogic.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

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

public class EngineSelectPane extends JPanel
{
    public static int EJB = 1;
    String FS = System.getProperty("file.separator");

    Hashtable engineMapTable = new Hashtable(); //Hashtable<node name, Vector<engine name>>
    /**
     * Keys are new String arrays, which hash by identity. Entries can therefore only be found
     * again by walking the keys, as getSelectedEngineList does.
     */
    Hashtable selectionTable = new Hashtable(); //HashTable<String[],JCheckBox>
    Color lineColor = Color.decode("#4F588B");

    public EngineSelectPane(int type)
    {
        try
        {
            setInit(type);
        }
        catch (Exception e)
        {
        }
    }

    public void setInit(int type)
    {
        // Zero rows with three columns lets the grid grow by one row for every three components,
        // so the header and each engine row must add exactly three components.
        setLayout(new GridLayout(0, 3));

        JLabel nodeLB = new JLabel("  node ");
        JLabel engineLB = new JLabel("  engine ");
        JLabel selectLB = new JLabel("  select ");

        nodeLB.setBorder(javax.swing.BorderFactory.createLineBorder(lineColor));
        engineLB.setBorder(javax.swing.BorderFactory.createLineBorder(lineColor));
        selectLB.setBorder(javax.swing.BorderFactory.createLineBorder(lineColor));
        add(nodeLB);
        add(engineLB);
        add(selectLB);

        // Collect Enigne List from JEUSMain.xml
        try
        {
            // The host name is cut at its first dot to find the node's configuration folder, for
            // example alpha.beta.gamma becomes alpha. A name with no dot, or with a dot only at
            // position 0, is kept whole.
            String localhost = JeusProperties.getLocalInetAddress().getHostName();
            int index = localhost.indexOf('.');
            if (index > 0)
                localhost = localhost.substring(0, index);

            String jeusMainPath =
                    WIOParameters.CONFIG_DIR + FS + localhost + FS + "JEUSMain.xml";
            JeusSystemConfigConverter converter = new JeusSystemConfigConverter();
            JeusSystemConfig systemConfig = (JeusSystemConfig) converter.load(jeusMainPath);

            KeyTable nodeConfigTable = systemConfig.nodeConfigTable;
            if (nodeConfigTable == null)
                return;

            for (Enumeration e = nodeConfigTable.keys(); e.hasMoreElements();)
            {
                String nodeName = (String) e.nextElement();
                Vector allenglist = new Vector();

                NodeConfig nodeConfig = (NodeConfig) nodeConfigTable.get(nodeName);
                KeyTable engineContainers = nodeConfig.engineContainers;
                // A node without engine containers is skipped and gets no entry in engineMapTable.
                // A node that has containers but no EJB commands gets an empty list and so no
                // rows.
                if (engineContainers == null)
                    continue;

                for (Enumeration e2 = engineContainers.elements(); e2.hasMoreElements();)
                {
                    EngineContainerConfig containerConfig = (EngineContainerConfig) e2.nextElement();

                    Vector commands = containerConfig.getEngineCommands();
                    if (commands == null)
                        continue;

                    for (Enumeration e3 = commands.elements(); e3.hasMoreElements();)
                    {
                        EngineCommandConfig commandConfig = (EngineCommandConfig) e3.nextElement();
                        String engineType = commandConfig.getType();
                        // Only commands of type ejb are listed. Example: node n1 with a command
                        // named e1 yields the engine name n1_ejb_e1.
                        if (engineType.equals("ejb"))
                        {
                            String name = commandConfig.getName();
                            String engineName = nodeName + "_" + engineType + "_" + name;
                            allenglist.add(engineName);
                        }
                    }
                }
                engineMapTable.put(nodeName, allenglist);
            }
        }
        catch (Exception e)
        {
            // Any failure while loading or walking the configuration returns before any engine
            // rows are added, leaving only the header, even if some nodes were already collected.
            e.printStackTrace();
            return;
        }

        // Add Engine List
        for (Enumeration ee = engineMapTable.keys(); ee.hasMoreElements();)
        {
            String nodeName = (String) ee.nextElement();
            Vector engineList = (Vector) engineMapTable.get(nodeName);

            for (Enumeration eg = engineList.elements(); eg.hasMoreElements();)
            {
                String engineName = (String) eg.nextElement();

                JLabel nodeNameLB = new JLabel("  " + nodeName);
                nodeNameLB.setBorder(javax.swing.BorderFactory.createLineBorder(lineColor));

                JLabel engineNameLB = new JLabel("  " + engineName);
                engineNameLB.setBorder(javax.swing.BorderFactory.createLineBorder(lineColor));
                add(nodeNameLB);
                add(engineNameLB);

                JCheckBox selectCB = new JCheckBox(" ");
                // Every engine starts selected, so by default all listed engines are included in
                // the selection.
                selectCB.setSelected(true);

                JPanel containerPane = new JPanel();
                containerPane.setLayout(new BorderLayout());

                containerPane.add(selectCB, BorderLayout.CENTER);
                containerPane.add(new JLabel("     "), BorderLayout.WEST);
                containerPane.setBorder(javax.swing.BorderFactory.createLineBorder(lineColor));
                selectCB.setBorder(javax.swing.BorderFactory.createLineBorder(lineColor));
                add(containerPane);
                // The name pair stored here is what getSelectedEngineList reports, since the
                // checkbox's own label is blank.
                selectionTable.put(new String[]{nodeName, engineName}, selectCB);
            }
        }
    }

    /**
     * Groups the checked rows by node. Each node name maps to a Vector of its selected engine
     * names, created on the first match and appended to after that. Returns an empty table when
     * nothing is checked or no engines were found.
     */
    public Hashtable getSelectedEngineList()
    {
        if (selectionTable == null)
            return null;

        String nodeName = null;
        String engineName = null;

        Hashtable resultTable = new Hashtable();
        Enumeration enumeration = selectionTable.keys();
        while (enumeration.hasMoreElements())
        {
            String[] twoName = (String[]) enumeration.nextElement();
            JCheckBox cm = (JCheckBox) selectionTable.get(twoName);
            if (cm != null && cm.isSelected())
            {
                nodeName = twoName[0];
                engineName = twoName[1];

                if (resultTable.get(nodeName) == null)
                {
                    Vector engineList = new Vector();
                    engineList.add(engineName);
                    resultTable.put(nodeName, engineList);
                } else
                {
                    Vector engineList = (Vector) resultTable.get(nodeName);
                    engineList.add(engineName);
                }
            }
        }

        return resultTable;
    }

}
