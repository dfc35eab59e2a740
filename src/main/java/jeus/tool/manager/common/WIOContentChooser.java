/*
 * Builds a Swing panel where the user picks a base directory, browses its contents in a tree
 * loaded one level at a time, and collects chosen files into a FileDirMapDescriptor shown as a
 * sorted list. The directory text field drives refreshTree, which roots a new tree model at that
 * directory; expanding a node re-reads that directory from disk. Adding walks the selected nodes,
 * makes every file path relative to the tree root and stores it with that root in the descriptor,
 * after which refreshList rebuilds the list. A separate dialog edits external library paths kept
 * in the same descriptor and shown by refreshExternalList.
 */
package jeus.tool.manager.common;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import jeus.tool.common.ConfigDialog;
import jeus.tool.common.ConfigPane;
import jeus.tool.common.DefaultPathFileChooser;
import jeus.tool.common.Translation;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.tree.FileTreeNodeRenderer;

/**
 * This class is a tool for the user to choose what files are packed
 * The viewport of this class has two sub-panes.
 * One is a tree view of the  whole directory. And you can set the scope of the directory tree by filling
 * the base directory name. The tree actually view only inner files and directories under
 * the basedir.
 * The other is a list view of selected files.
 */
public class WIOContentChooser extends JPanel {
    //Source for the translation
    Translation translation = new Translation();
    /**
     * Field initialisers run in declaration order, so these labels must stay above the button and
     * label fields that read them, or those components would be built with null text.
     */
    String LANGUAGE = WIOParameters.LANGUAGE;

    String fileContentsInfo_label = translation.getObject(LANGUAGE, "FileContentsInfo");
    String fileInfoList_label = translation.getObject(LANGUAGE, "FileInfoList");
    String browse_label = translation.getObject(LANGUAGE, "Browse");
    String add_label = translation.getObject(LANGUAGE, "Add");
    String remove_label = translation.getObject(LANGUAGE, "Remove");
    String externalLib_label = translation.getObject(LANGUAGE, "ExternalLib");
    String select_label = translation.getObject(LANGUAGE, "Select");
    String addExternalClassPath_label = translation.getObject(LANGUAGE, "AddExternalClassPath");
    String externalLibSetting_label = translation.getObject(LANGUAGE, "ExternalLibSetting");

    //Components of the viewport
    JLabel topLabel = new JLabel(fileContentsInfo_label);
    /**
     * Only selectedLabel receives a value here; setInit uses it as the title of the selection
     * panel's border.
     */
    String directoryLabel, selectedLabel = fileInfoList_label;
    JTextField topDirectoryTF = new JTextField();
    JButton topBT = new JButton(browse_label);
    JTree fileContentTree = new JTree();
    JList selectedList = new JList();
    /**
     * setInit installs this model, but refreshList installs a new local model each time, so after
     * the first refresh this field no longer backs the visible list.
     */
    DefaultListModel dlm = new DefaultListModel();
    JButton addBT = new JButton(add_label);
    JButton removeBT = new JButton(remove_label);

    JButton externalBT = new JButton(externalLib_label);

    /**
     * Holds the chosen files with their base directories and the external library entries;
     * setFileDescriptor replaces it as a whole.
     */
    private FileDirMapDescriptor fileDirectoryMap;       // data structure
    /**
     * This filter accepts every name, so the tree and the recursive scan in getAllFilesUnder see
     * every entry on disk.
     */
    private FilenameFilter filenameFilter = new FileNameFilterDefault();

    /**
     * Built once in setInit and wrapped in a new ConfigDialog by each externalAction call, so its
     * list and buttons carry over between openings.
     */
    ConfigPane exLibPane = new ConfigPane();
    JList exLibList = new JList();
    DefaultListModel exdm = new DefaultListModel();
    JButton exAddBT = new JButton(add_label);
    JButton exRemoveBT = new JButton(remove_label);

    /**
     * A single directory dialog instance serves every click of the browse button.
     */
    DirectoryDialog dirdlg = new DirectoryDialog();

    public WIOContentChooser() {
        fileDirectoryMap = new FileDirMapDescriptor();
        try {
            // Any exception from layout setup is swallowed, so construction goes on and
            // refreshTree still runs on whatever was set up.
            setInit();
        } catch (Exception e) {
        }
        // Must come after setInit, which seeds the directory field with the absolute JEUS_HOME
        // path that refreshTree reads.
        refreshTree();
    }

    /**
     * @return FileDescriptor
     */
    public FileDirMapDescriptor getFileDescriptor() {
        return fileDirectoryMap;
    }

    /**
     * @param desc the file descriptor
     */
    public void setFileDescriptor(FileDirMapDescriptor desc) {
        // Only the selection list is rebuilt here; the external library list keeps its old
        // contents until refreshExternalList is called.
        fileDirectoryMap = desc;
        refreshList();
    }

    /*
     * initiate the components
     */
    public void setInit() throws Exception {
        Translation.setUIFont(new javax.swing.plaf.FontUIResource(WIOParameters.FONT, Font.BOLD, WIOParameters.FONT_SIZE));
        topBT.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                WIOContentChooser.this.browingDirectory();
            }
        });
        topBT.setToolTipText("Set the base directory for browsing the files");
        File jeusHomeDir = new File(WIOParameters.JEUS_HOME);

        topDirectoryTF.setText(jeusHomeDir.getAbsolutePath());

        // Losing focus and releasing Enter both lead to changeDirectoryAction, which ignores text
        // that does not name an existing directory, so a bad entry leaves the current tree in
        // place.
        topDirectoryTF.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(FocusEvent fe) {
                WIOContentChooser.this.changeDirectoryAction();
            }
        });

        topDirectoryTF.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(KeyEvent ke) {
                if (WIOContentChooser.isEnterKey(ke)) {
                    WIOContentChooser.this.changeDirectoryAction();
                }
            }
        });

        // The hidden root still holds the base directory as its user object; addAction reads it to
        // make selected paths relative.
        fileContentTree.setRootVisible(false);

        fileContentTree.addTreeExpansionListener(new javax.swing.event.TreeExpansionListener() {
            public void treeCollapsed(javax.swing.event.TreeExpansionEvent te) {
            }

            // Each expansion re-reads the directory from disk and replaces the node's children, so
            // the tree loads one level at a time and picks up changes; collapsing does nothing and
            // leaves loaded nodes in place.
            public void treeExpanded(javax.swing.event.TreeExpansionEvent te) {
                WIOContentChooser.this.updateForPathExpansion(te.getPath());
            }
        });

        fileContentTree.setCellRenderer(new FileTreeNodeRenderer());
        JScrollPane fileContentScroll = new JScrollPane(fileContentTree);

        JPanel selectedPanel = new JPanel();
        selectedPanel.setLayout(new BorderLayout());
        JPanel btPanel = new JPanel();
        btPanel.setLayout(new FlowLayout());

        btPanel.add(addBT, null);
        btPanel.add(removeBT, null);

        addBT.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                WIOContentChooser.this.addAction();
            }
        });

        addBT.setToolTipText("Add selected file to the file content list");

        removeBT.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                WIOContentChooser.this.removeAction();
            }
        });

        removeBT.setToolTipText("Remove selected file from the file content list");

        externalBT.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                WIOContentChooser.this.externalAction();
            }
        });

        externalBT.setToolTipText("Set the external library for the class reflection");

        exAddBT.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                WIOContentChooser.this.externalAdd();
            }
        });

        exRemoveBT.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                WIOContentChooser.this.externalRemove();
            }
        });

        selectedList.setModel(dlm);
        selectedPanel.setBorder(new TitledBorder(selectedLabel));

        JPanel longBTPanel = new JPanel();
        longBTPanel.setLayout(new BorderLayout());
        longBTPanel.add(btPanel, BorderLayout.CENTER);
        longBTPanel.add(externalBT, BorderLayout.EAST);
        longBTPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 4, 4));

        selectedPanel.add(longBTPanel, BorderLayout.NORTH);

        JScrollPane selectedScroll = new JScrollPane(selectedList);
        selectedPanel.add(selectedScroll, BorderLayout.CENTER);

        exLibList.setModel(exdm);

        exLibPane.setLayout(new BorderLayout());

        JPanel exButtonPane = new JPanel();
        exButtonPane.setLayout(new FlowLayout());

        exLibPane.add(exButtonPane, BorderLayout.NORTH);
        exButtonPane.add(exAddBT, null);
        exButtonPane.add(exRemoveBT, null);

        exLibPane.add(exLibList, BorderLayout.CENTER);
        // Preferred size of the external library pane that externalAction shows inside its dialog.
        exLibPane.setPreferredSize(new java.awt.Dimension(250, 200));
        exLibPane.setTitle(externalLibSetting_label);

        JPanel topPanel = new JPanel();
        topPanel.setLayout(new GridBagLayout());
        // Row 0 holds the caption across both columns; row 1 holds the browse button and the
        // directory field. Only the caption has horizontal weight.
        topPanel.add(topLabel, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        topPanel.add(topBT, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        topPanel.add(topDirectoryTF, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        // Stacks the directory controls, the file tree and the selection panel vertically with
        // 5-pixel gaps between them.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        add(topPanel);
        add(Box.createRigidArea(new Dimension(0, 5)));
        add(fileContentScroll);
        add(Box.createRigidArea(new Dimension(0, 5)));
        add(selectedPanel);
    }

    /**
     * Add the selected files and directory
     */
    public void addAction() {
        //Get the path of root direcotory
        File directory = (File) ((DefaultMutableTreeNode) fileContentTree.getModel().getRoot()).getUserObject();
        // getSelectionPaths returns null when nothing is selected, so the method ends with no
        // change.
        TreePath[] tp = fileContentTree.getSelectionPaths();

        if (tp == null)
            return;

        Vector files = new Vector();
        for (int i = 0; i < tp.length; i++) {
            // Every selected path contributes its files relative to the base directory of the
            // tree. A selected directory contributes only the files beneath it, never itself.
            files.addAll(getSelectedFilesFrom(tp[i], directory));
        }

        Enumeration e = files.elements();
        while (e.hasMoreElements()) {
            File f = (File) e.nextElement();
            // Every file from this add is stored with the same base directory, namely the
            // directory the tree is rooted at right now.
            fileDirectoryMap.add(f, directory);
        }
        refreshList();
    }

    /**
     * Collect the included files
     */
    public void refreshList() {
        // The TreeSet sorts the descriptor's entries by their natural order and merges equal ones
        // before they reach the list.
        TreeSet sortedSet = new TreeSet();
        Enumeration e = fileDirectoryMap.getFiles();
        while (e.hasMoreElements()) sortedSet.add(e.nextElement());

        // This local model shadows the dlm field and becomes the list's new model, so the field is
        // left behind.
        DefaultListModel dlm = new DefaultListModel();

        Iterator itr = sortedSet.iterator();
        while (itr.hasNext())
            dlm.addElement(itr.next());

        selectedList.setModel(dlm);
    }

    /**
     * Initiate the file tree
     */
    public void refreshTree() {
        // The field text is used without checking; a missing directory gives a root whose
        // listFiles result is null and so has no children.
        TreeModel tm = getTreeModelFor(new File(topDirectoryTF.getText()));
        fileContentTree.setModel(tm);
    }

    private TreeModel getTreeModelFor(File directory) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(directory);
        // With asksAllowsChildren set to true, each node's own allowsChildren flag decides whether
        // it is drawn as a folder. Unexpanded directories therefore still show an expand handle
        // even though their children are not loaded yet.
        TreeModel tm = new DefaultTreeModel(root, true);
        updateDirectoryChildren(root, directory);
        return tm;
    }

    /**
     * Change the file directory to be set
     */
    public void changeDirectoryAction() {
        // Guards the refresh so only an existing directory replaces the tree.
        File directory = new File(topDirectoryTF.getText());
        if (directory.exists() && directory.isDirectory()) {
            refreshTree();
        }
    }

    /**
     * Update the children of the expanded directory node
     *
     * @param tp the expanded tree path
     */
    void updateForPathExpansion(TreePath tp) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tp.getLastPathComponent();
        File f = (File) node.getUserObject();
        // Files are created as leaf nodes and cannot expand, but this check keeps a non-directory
        // from being listed if one ever reaches here.
        if (f.isDirectory()) {
            updateDirectoryChildren(node, f);
        }
    }

    private void updateDirectoryChildren(DefaultMutableTreeNode parentNode, File directory) {
        // Clearing first keeps repeated expansions of the same node from stacking duplicate
        // children.
        parentNode.removeAllChildren();
        File[] subDirectories = directory.listFiles(filenameFilter);

        TreeSet sortedFiles = new TreeSet();

        // listFiles returns null for missing or unreadable directories
        if (subDirectories != null) {
            for (int i = 0; i < subDirectories.length; i++)
                sortedFiles.add(subDirectories[i]);
        }
        Iterator itr = sortedFiles.iterator();
        while (itr.hasNext()) {
            File next = (File) itr.next();
            DefaultMutableTreeNode node = null;
            // Directories get allowsChildren true so the tree offers to expand them; plain files
            // become leaves.
            if (next.isDirectory()) {
                node = new DefaultMutableTreeNode(next, true);
            } else {
                node = new DefaultMutableTreeNode(next, false);
            }
            parentNode.add(node);
        }

        ((DefaultTreeModel) fileContentTree.getModel()).reload(parentNode);
    }

    /**
     * Make the selected file list
     *
     * @param tp            the selected tree path
     * @param rootDirectory the base directory
     * @return Vector
     */
    private Vector getSelectedFilesFrom(TreePath tp, File rootDirectory) {
        // A selected directory contributes every file found under it at any depth, but never the
        // directory itself, so an empty directory adds nothing. A selected file contributes just
        // itself, relative to the root.
        Vector v = new Vector();
        Object o = tp.getLastPathComponent();
        if (o instanceof DefaultMutableTreeNode) {
            File f = (File) ((DefaultMutableTreeNode) o).getUserObject();
            if (f.isDirectory()) {
                try {
                    Iterator itr = getAllFilesUnder(f, filenameFilter).iterator();
                    while (itr.hasNext()) {
                        File next = (File) itr.next();
                        // getAllFilesUnder returns paths relative to f, so each is rebuilt under f
                        // and then made relative to the tree root. Example: root /opt/jeus,
                        // selected lib, found a/b.jar gives /opt/jeus/lib/a/b.jar and then
                        // lib/a/b.jar.
                        File absolute = new File(f, next.toString());
                        File relativeFile = relativize(rootDirectory, absolute);
                        v.add(relativeFile);
                    }
                } catch (Throwable ioe) {
                    // Any failure, including a directory removed since it was listed, ends the
                    // walk and returns only the files gathered so far.
                    return v;
                }
            } else {
                File relativeFile = relativize(rootDirectory, f);
                v.add(relativeFile);
            }
        }
        return v;
    }

    /**
     * Remove the selected file from the included ones
     */
    public void removeAction() {
        // The list entries are the File objects that refreshList copied from the descriptor, so
        // each one can be passed straight back for removal.
        Object[] toRemove = selectedList.getSelectedValues();
        for (int i = 0; i < toRemove.length; i++) {
            fileDirectoryMap.removeFile((File) toRemove[i]);
        }
        refreshList();
    }

    /**
     * Show the dialog for the external classpath
     */
    public void externalAction() {
        // A new dialog wraps the shared pane each time; removeCancel leaves no cancel choice, so
        // changes made through the pane's buttons take effect at once.
        ConfigDialog exLibDialog = new ConfigDialog(exLibPane);
        exLibDialog.removeCancel();
        exLibDialog.showDialog();
    }

    /**
     * Add the files and directory for external libraries
     */
    public void externalAdd() {
        DefaultPathFileChooser fileChooser = new DefaultPathFileChooser(addExternalClassPath_label, false, true);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

        int returnVal = fileChooser.showFileDialog(this, select_label);

        // Returns without change when the user does not approve the chooser.
        if (returnVal != fileChooser.APPROVE_OPTION)
            return;
        String externalPath = fileChooser.getSelectedFile().getPath();
        fileDirectoryMap.addExternalFile(new File(externalPath));
        refreshExternalList();
    }

    /**
     * Remove the external files and direcotry
     */
    public void externalRemove() {
        Object[] toRemove = exLibList.getSelectedValues();
        for (int i = 0; i < toRemove.length; i++) {
            // refreshExternalList stores entries as strings, so each is turned back into a File to
            // match the descriptor's entry.
            fileDirectoryMap.removeExternalFiles(new File((String) toRemove[i]));
        }
        refreshExternalList();
    }

    /**
     * Collect the included files
     */
    public void refreshExternalList() {
        TreeSet sortedSet = new TreeSet();
        // With no descriptor or no external set, the list keeps whatever it showed before.
        if (fileDirectoryMap == null || fileDirectoryMap.getExternalFiles() == null) return;

        Iterator itr = fileDirectoryMap.getExternalFiles().iterator();

        DefaultListModel dlm = new DefaultListModel();

        while (itr.hasNext()) {
            File next = (File) itr.next();
            // Entries keep the descriptor's iteration order and are stored as path strings, which
            // externalRemove converts back to File objects.
            dlm.addElement(next.toString());
        }

        exLibList.setModel(dlm);
    }

    /**
     * Change the directory to be browsed.
     */
    public void browingDirectory() {

        dirdlg.showDialog();
        // Only an OK result changes the directory; any other result leaves the field and tree as
        // they were.
        if (!dirdlg.getOk()) return;

        File selectedDir = dirdlg.getSelectedDirectory();
        topDirectoryTF.setText(selectedDir.getAbsolutePath());
        // Goes through changeDirectoryAction so the chosen path is checked again before the tree
        // is rebuilt.
        changeDirectoryAction();
    }

    /**
     * Revise the path by cutting off the root directory path from the include one
     *
     * @param parent the root directory
     * @param child  the included file
     * @return File
     */
    public static File relativize(File parent, File child) {
        String baseDir = parent.getAbsolutePath();
        String baseDirAndChild = child.getAbsolutePath();

        // Drops as many leading characters as the parent's absolute path has, without checking
        // that child lies under parent. Example: parent /opt/jeus, child /opt/jeus/lib/x.jar gives
        // /lib/x.jar, then lib/x.jar once the separator is removed. A child path shorter than the
        // parent's makes substring throw StringIndexOutOfBoundsException.
        String relative = baseDirAndChild.substring(baseDir.length(), baseDirAndChild.length());
        if (relative.startsWith(File.separator)) relative = relative.substring(1);

        return new File(relative);
    }

    public static Set getAllFilesUnder(File directory, FilenameFilter filenameFilter) throws java.io.IOException {
        // A missing path or a plain file raises IOException; otherwise the result is a sorted
        // TreeSet of file paths relative to the given directory.
        if (directory.exists() && directory.isDirectory()) {
            Set allFiles = new TreeSet();
            // Passing false for returnDirectories means only plain files are collected, while
            // subdirectories are still descended into.
            recursiveGetFilesUnder(directory, directory, filenameFilter, allFiles, false);
            return allFiles;

        } else {
            throw (new IOException("Problem with: " + directory + ". You must supply a directory that exists"));
        }
    }

    private static void recursiveGetFilesUnder(File relativizingRoot, File directory,
                                               FilenameFilter filenameFilter, Set set, boolean returnDirectories) {
        // listFiles returns null for unreadable or vanished directories, which this method treats
        // as having no entries. relativizingRoot stays the same through the recursion, so every
        // path is relative to the top directory and not to the subdirectory being read.
        File[] files = directory.listFiles(filenameFilter);
        if (files == null) return;
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                recursiveGetFilesUnder(relativizingRoot, files[i], filenameFilter, set, returnDirectories);
                if (returnDirectories) {
                    set.add(relativize(relativizingRoot, files[i]));
                }
            } else {
                set.add(relativize(relativizingRoot, files[i]));
            }
        }
    }

    public static boolean isEnterKey(KeyEvent ke) {
        // Only the key code is checked, so Enter with any modifier also counts.
        return (ke.getKeyCode() == KeyEvent.VK_ENTER);
    }

    /**
     * Filter for objects to be sent to the tree view.
     */
    public class FileNameFilterDefault implements FilenameFilter {
        /**
         * Accepting every name makes hidden and system files appear in the tree as well.
         */
        public boolean accept(File dir, String name) {
            return true;
        }
    }
}
