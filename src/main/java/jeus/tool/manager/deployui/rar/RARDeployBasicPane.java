/*
 * First wizard page for deploying a RAR module. It shows an explanation, an editable module name,
 * a table of target nodes and a table of native libraries found in the archive. The constructor
 * runs setInit, which lays out every component and fills both tables, and the getters then read
 * back the user's choices for the dialog that builds the deploy argument. The module name defaults
 * to the file name of the source path, and a library row starts selected when its extension suits
 * the local operating system.
 */
package jeus.tool.manager.deployui.rar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import jeus.tool.common.Translation;
import jeus.tool.configui.MultiSelectTable;
import jeus.tool.deployment.FileInfo;
import jeus.tool.deployment.RARModule;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.common.NodeEngineTableFactory;
import jeus.tool.manager.common.WizardPanel;

public class RARDeployBasicPane extends JPanel implements WizardPanel {
    Translation translation = new Translation();
    String LANGUAGE = WIOParameters.LANGUAGE;

    /**
     * Identifier returned by getPanelID for the wizard.
     */
    String id = "RARDeployBasicPane";

    String TITLE = translation.getObject(LANGUAGE, "RARModuleDeployment");

    JPanel backPane = new JPanel();

    String sourcePath = "";

    JLabel explainLB = new JLabel();
    String moduleName_label = translation.getObject(LANGUAGE, "ModuleName");
    String nodeSelection_label = translation.getObject(LANGUAGE, "NodeSelection");

    JLabel moduleNameLB = new JLabel(moduleName_label);
    JTextField moduleNameTF = new JTextField();

    MultiSelectTable nodeSelectTB;
    MultiSelectTable ftpSelectTB;

    String rarExplain_label = translation.getObject(LANGUAGE, "RARExplain");

    JTextArea explainArea = new JTextArea(rarExplain_label);

    JLabel nodeSelectLB = new JLabel(nodeSelection_label);

    /**
     * May be null, in which case the library table is empty.
     */
    RARModule rarModule;

    /**
     * Exceptions from setInit fail construction, because getNodeList and getFTPList depend on
     * setInit having reached the creation of both tables.
     */
    public RARDeployBasicPane(String sourcePath, RARModule myUnit) {
        // Both fields must be set before setInit, which reads sourcePath for the default module
        // name and rarModule for the library list.
        this.sourcePath = sourcePath;
        rarModule = myUnit;

        try {
            setInit();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String getPanelID() {
        return id;
    }

    /**
     * All components share one GridBagLayout spanning two columns. Rows 5, 6, 9, 10, 14 and 15 are
     * never used, and empty GridBag rows take no space, so the visible gaps come from the blank
     * labels and the insets. Each of the two tables is given an extra 40 pixels of internal
     * height.
     */
    public void setInit() throws Exception {
        setLayout(new BorderLayout());

        add(backPane, BorderLayout.CENTER);

        explainArea.setLineWrap(true);
        explainArea.setWrapStyleWord(true);
        explainArea.setEditable(false);
        explainArea.setOpaque(false);

        explainLB.setText(TITLE);
        explainLB.setFont(Translation.getFont(this));
        moduleNameTF.setText(getModuleName(sourcePath));

        backPane.setLayout(new GridBagLayout());

        backPane.add(explainLB, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 15, 5, 15), 0, 0));

        backPane.add(new JLabel("  "), new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 15, 5, 15), 0, 0));

        backPane.add(explainArea, new GridBagConstraints(0, 2, 2, 2, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(0, 15, 0, 15), 0, 0));

        backPane.add(new JLabel(" "), new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        backPane.add(new JLabel(" "), new GridBagConstraints(0, 7, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        backPane.add(moduleNameLB, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 15, 5, 15), 0, 0));

        backPane.add(moduleNameTF, new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(5, 15, 5, 15), 0, 0));

        NodeEngineTableFactory tableFactory = new NodeEngineTableFactory();
        nodeSelectTB = tableFactory.getNodeTable();
        nodeSelectTB.setPreferredSize(new Dimension(170, 70));
        backPane.add(nodeSelectLB, new GridBagConstraints(0, 11, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(0, 15, 0, 15), 0, 0));

        backPane.add(nodeSelectTB, new GridBagConstraints(0, 12, 2, 2, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(5, 15, 5, 15), 0, 40));

        backPane.add(new JLabel(" "), new GridBagConstraints(0, 16, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(0, 15, 0, 15), 0, 0));

        Hashtable systemList = getSystemFTPList();
        ftpSelectTB = new MultiSelectTable(systemList);
        ftpSelectTB.setPreferredSize(new Dimension(170, 70));
        String libSelection_label = translation.getObject(LANGUAGE, "SystemLibSelection");
        JLabel systemSelectionLB = new JLabel(libSelection_label);

        backPane.add(systemSelectionLB, new GridBagConstraints(0, 17, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(0, 15, 0, 15), 0, 0));

        backPane.add(ftpSelectTB, new GridBagConstraints(0, 18, 2, 2, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(0, 15, 0, 15), 0, 40));
    }

    /**
     * Strips everything up to the last WIOParameters.FS, then the last extension. Example with FS
     * "/": "/home/x/conn.rar" gives "conn", "a.b.rar" gives "a.b", and "conn" with no separator
     * and no dot comes back unchanged. Null or blank input is returned as given.
     */
    public String getModuleName(String source) {
        if (source == null || source.trim().equals(""))
            return source;

        String name = source.substring(source.lastIndexOf(WIOParameters.FS) + 1);
        int index = name.lastIndexOf('.');

        if (index >= 0) {
            return name.substring(0, index);
        }
        else {
            return name;
        }
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public Vector getNodeList() {
        return (Vector) nodeSelectTB.getValue();
    }

    public Vector getFTPList() {
        return (Vector) ftpSelectTB.getValue();
    }

    public String getModuleName() {
        return moduleNameTF.getText();
    }

    /**
     * Keys are the names of native libraries in the RAR contents (.dll, .sl or .so, never .jar),
     * each mapped to whether it starts selected. Entries with the same name collapse into one key.
     * An empty table comes back when there is no module or no file list.
     */
    public Hashtable getSystemFTPList() {
        Hashtable systemList = new Hashtable();

        if (rarModule == null)
            return systemList;

        Vector fileList = rarModule.getFileContents();

        if (fileList != null && fileList.size() > 0) {
            for (int k = 0; k < fileList.size(); k++) {
                FileInfo fInfo = (FileInfo) fileList.get(k);

                if (!fInfo.getFileName().endsWith(".jar")) {
                    if (fInfo.getFileName().endsWith(".dll") || fInfo.getFileName().endsWith(".sl")
                        || fInfo.getFileName().endsWith(".so")) {
                        systemList.put(fInfo.getFileName(), new Boolean(isForFTP(fInfo.getFileName())));
                    }
                }
            }
        }
        return systemList;
    }

    /**
     * Accepts only the one extension that matches os.name: names starting with "Windows" take
     * .dll, names starting with "HP" take .sl, and every other system takes .so. For example, on
     * Linux "lib.so" gives true and "lib.dll" gives false.
     */
    public boolean isForFTP(String fileName) {
        String osName = System.getProperty("os.name");

        if (osName.startsWith("Windows")) {
            if (fileName.endsWith(".dll"))
                return true;
            else
                return false;
        }
        else if (osName.startsWith("HP")) {
            if (fileName.endsWith(".sl"))
                return true;
            else
                return false;
        }
        else {
            if (fileName.endsWith(".so"))
                return true;
            else
                return false;
        }
    }
}
