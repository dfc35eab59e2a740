/*
 * Lets the user browse a directory tree, pick files, and gather them into a second "Selected File
 * Contents" tree that mirrors what goes into a module's assembly directory. The source tree holds
 * File nodes and loads each directory's children only when it is expanded. The Add button routes
 * the selection one of two ways. For EAR modules, addContentActionWhenEarMode copies files on disk
 * and then rebuilds the contents tree from the assembly directory. For other modules,
 * _addContentAction only inserts nodes, and copySelectedFileToTempDir copies the files later. Both
 * trees share contentsRootNode and contentTreeModel, and the index of cbModuleType is treated as a
 * ModuleType value throughout.
 */
package jeus.tool.builder.ui.common;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import javax.enterprise.deploy.shared.ModuleType;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import jeus.deploy.JeusDeploymentManager;
import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.deploy.archivist.JarArchiveFactory;
import jeus.tool.builder.Constants;
import jeus.tool.builder.JEUSBuilder;
import jeus.tool.builder.module.ModuleUtil;
import jeus.tool.builder.ui.DefaultFileFilter;
import jeus.tool.builder.ui.MessagePanel;
import jeus.tool.builder.ui.wizard.ModuleClassPathDlg;
import jeus.tool.builder.util.ArchiveUtil;
import jeus.tool.builder.util.ClassUtil;
import jeus.tool.builder.util.StringUtil;
import jeus.tool.util.FileUtil;
import jeus.util.JarExtractor;
import jeus.util.JeusBootstrapProperties;
import jeus.webservices.utils.FileUtils;

public class FileContentsChooserPanel extends JPanel {

	/**
	 * Start directory of the source tree. refreshTree and changeDirectoryAction read its raw text,
	 * and it starts at the JEUS home directory.
	 */
	JTextField topDirectoryTF = new JTextField(JeusBootstrapProperties.JEUS_HOME);
	JButton topBT = new JButton("Browse");
	/**
	 * Source tree whose nodes all carry File user objects. refreshTree replaces its model, and
	 * each expansion reloads a node's children from disk.
	 */
	JTree fileContentTree = new JTree();
	/**
	 * Only stored and returned through getFileDescriptor and setFileDescriptor; nothing else in
	 * this panel reads it.
	 */
	private FileDirMapDescriptor fileDirectoryMap;

	// Filter specifying what subfiles can be viewed.
	private FilenameFilter filenameFilter = new FileNameFilterDefault();

	/**
	 * Path of the target archive. Readers trim it, and setArchiveClasspath uses it only to derive
	 * the name shown in the classpath dialog.
	 */
	JTextField tfArchiveFilePath = new JTextField();

	JComboBox cbFileType = new JComboBox();
	/**
	 * The item order must match ModuleType integer values. getModuleType maps the index straight
	 * to a ModuleType, init(ModuleType, String) selects moduleType.getValue(), and EAR checks
	 * compare the index with ModuleType.EAR.getValue().
	 */
	JComboBox cbModuleType =
	new JComboBox(new String[] { "Application(ear)", "Enterprise Bean(jar)",
								"Application Client(jar)", "Resouce Adapter(rar)", "Web Component(war)" });
	/**
	 * Index 0 is Archive and index 1 is Extraction, matching the two constants below. The combo is
	 * shown in the button panel only while the module type is EAR.
	 */
	JComboBox cbEarDisplayMode = new JComboBox(new String[] { "Archive", "Extraction" });
	/** EAR 데이터 출력 방식
	 * Archive 방식
	 * Extraction 방식
	 */
	private static final int Ear_Display_Mode_Archive = 0;
	private static final int Ear_Display_Mode_Extraction = 1;

	private JFrame mainFrame = null;
	/**
	 * Static, so every instance shares it, even though setDlgWorkMode writes it through an
	 * instance.
	 */
	private static boolean DLG_WORK_MODE_NEW;

	/**
	 * The four fields below are created by createTargetContentsPanel, which must run before any
	 * addFileContentNode, init or reload call touches them.
	 */
	JTree selectedFileContentsTree;
	DefaultMutableTreeNode contentsRootNode;
	TreeModel contentTreeModel;
	JPanel selectedFileBtnPanel;

	/**
	 * The GUI must be built before refreshTree, because refreshTree reads topDirectoryTF and
	 * installs a new model on fileContentTree.
	 */
	public FileContentsChooserPanel( JFrame mainFrame ) {
		this.mainFrame = mainFrame;
		createGuiAndShow();
		refreshTree();
	}

	/**
	 * Resets the panel for a new module: the type can be edited again, the path is cleared, the
	 * source tree is reloaded from JEUS home, and the selected contents are emptied.
	 */
	public void init() {
		cbModuleType.setEnabled(true);
		// Index 1 is "Enterprise Bean(jar)". Selecting it may fire the cbModuleType listener,
		// which takes the EAR display combo off the panel.
		cbModuleType.setSelectedIndex( 1 );	//default: enterprise bean
		tfArchiveFilePath.setText("");
		topDirectoryTF.setText( JeusBootstrapProperties.JEUS_HOME );
		changeDirectoryAction();
		cbFileType.setSelectedIndex(0);
		// removeAllChildren changes the node without notifying the model, so the reload on the
		// next statement is what makes the cleared tree visible.
		contentsRootNode.removeAllChildren();

   		((DefaultTreeModel)contentTreeModel).reload();
	}

	/**
	 * Variant for an existing module: the type is fixed and locked, and the given path is shown.
	 * It relies on the combo order matching moduleType.getValue().
	 */
	public void init( ModuleType moduleType, String filePath ) {
		cbModuleType.setEnabled(false);
		cbModuleType.setSelectedIndex( moduleType.getValue() );
		tfArchiveFilePath.setText(filePath);
		topDirectoryTF.setText( JeusBootstrapProperties.JEUS_HOME );
		changeDirectoryAction();
		cbFileType.setSelectedIndex(0);
		contentsRootNode.removeAllChildren();

   		((DefaultTreeModel)contentTreeModel).reload();
	}
	public void setDlgWorkMode( boolean mode ) {
		// Writes the shared static flag, so the last call from any instance wins.
		this.DLG_WORK_MODE_NEW = mode;
	}

	public String getModuleName() {
		// The module name is derived by ModuleUtil from the trimmed path text.
		return ModuleUtil.getModuleName(tfArchiveFilePath.getText().trim() );
	}
	public String getArchiveFilePath() {
		return tfArchiveFilePath.getText().trim();
	}
	public void setArchiveFilePath( String filePath ) {
		tfArchiveFilePath.setText( filePath );
	}

	/**
	 * Maps a ModuleType onto the combo's fixed item order. A type outside the five listed keeps
	 * cbIndex at -1, and JComboBox treats setSelectedIndex(-1) as clearing the selection.
	 */
	public void setCBModuleType( ModuleType type ) {

		/* combo index: 0 Application, 1 Enterprise Bean, 2 Application Client,
		 * 3 Resource Adapter, 4 Web Component */
		int cbIndex = -1;
		if( type.equals(ModuleType.EAR) ) {
			cbIndex = 0;
		}
		else if( type.equals(ModuleType.EJB) ) {
			cbIndex = 1;
		}
		else if( type.equals(ModuleType.CAR) ) {
			cbIndex = 2;
		}
		else if( type.equals(ModuleType.RAR) ) {
			cbIndex = 3;
		}
		else if( type.equals(ModuleType.WAR) ) {
			cbIndex = 4;
		}
		cbModuleType.setSelectedIndex( cbIndex );
	}

	public FileDirMapDescriptor getFileDescriptor() {
			return fileDirectoryMap;
		}

	public void setFileDescriptor( FileDirMapDescriptor fileDirMapDesc ) {
		this.fileDirectoryMap = fileDirMapDesc;
	}

	/**
	 * Module info goes across the top, and the split view of source and selected contents fills
	 * the rest.
	 */
	private void createGuiAndShow() {
		setLayout(new BorderLayout());
		add(createFilePathPanel(), BorderLayout.NORTH);
		add(createFileContentsPanel(), BorderLayout.CENTER);
	}

	/**
	 * Builds a two-row grid: module type on row 0, and location plus its browse button on row 1.
	 * Column 1 gets weightx 1, so it takes all extra width.
	 */
	private JPanel createFilePathPanel() {
		JPanel panel = new JPanel();
		panel.setBorder( new TitledBorder( new EtchedBorder( EtchedBorder.LOWERED ), "Module Info" ) );
		panel.setLayout( new GridBagLayout() );

		JButton btnSearch = new JButton("...");
		btnSearch.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					searchArchiveFilePath();
				}
			});
		btnSearch.setToolTipText( "Search the archive file path" );
		// The listener dereferences selectedFileBtnPanel, which createFileContentsPanel creates
		// afterwards during construction, so it must not fire before that point.
		cbModuleType.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					repaintComboBoxInSelectedFilePanel();
				}
			});
		// Base constraints shared by every cell. Each cell below overwrites only insets, weightx,
		// gridx and gridy before it is added.
		GridBagConstraints constraint = new GridBagConstraints();
		constraint.insets = new Insets( 0, 5, 5, 0 );
		constraint.weightx = 0.0f;
		constraint.weighty = 0.0f;
		constraint.gridx = 0;
		constraint.gridy = 0;
		constraint.ipadx = 0;
		constraint.ipady = 0;
		constraint.gridheight = 1;
		constraint.anchor = GridBagConstraints.WEST;
		constraint.fill = GridBagConstraints.BOTH;

		//add left side comp
		constraint.insets = new Insets( 0, 5, 5, 0 );
		constraint.weightx = 0.0f;
		constraint.gridx = 0;
		constraint.gridy = 0;
		panel.add( new JLabel("Module Type :"), constraint );

		constraint.insets = new Insets( 0, 0, 5, 5 );
		constraint.weightx = 1.0f;
		constraint.gridx = 1;
		panel.add( cbModuleType, constraint );

		//add left side comp
		constraint.insets = new Insets( 0, 5, 5, 0 );
		constraint.weightx = 0.0f;
		constraint.gridx = 0;
		constraint.gridy = 1;
		panel.add( new JLabel("Location : "), constraint );

		constraint.insets = new Insets( 0, 0, 5, 5 );
		constraint.weightx = 1.0f;
		constraint.gridx = 1;
		panel.add( tfArchiveFilePath, constraint );

		constraint.insets = new Insets( 0, 0, 5, 5 );
		constraint.weightx = 0.0f;
		constraint.gridx = 2;
		panel.add( btnSearch, constraint );

		return panel;
	}

	/**
	 * Shows the EAR display combo only for EAR. Container.add first detaches a component from its
	 * current parent, so adding it again on repeated EAR selections does not duplicate it.
	 * Removing it when it is absent has no effect.
	 */
	private void repaintComboBoxInSelectedFilePanel() {
		if( cbModuleType.getSelectedIndex() == ModuleType.EAR.getValue() ) {
			//if cbEarDisplayMode was already removed from the drawing then re-add
			selectedFileBtnPanel.add( cbEarDisplayMode );
		}else {
			//here remove from drawing, not show it
			selectedFileBtnPanel.remove( cbEarDisplayMode );
		}
		// invalidate plus updateUI forces the button panel to lay out again after it gains or
		// loses the combo.
		selectedFileBtnPanel.invalidate();
		selectedFileBtnPanel.updateUI();
	}

	/**
	 * Stacks the source tree above the selected-contents tree, with the divider starting 200
	 * pixels from the top.
	 */
	private JPanel createFileContentsPanel() {
		JPanel mainPanel = new JPanel( new BorderLayout() );
		mainPanel.setBorder( new TitledBorder( new EtchedBorder( EtchedBorder.LOWERED ), "File Contents" ) );
		JSplitPane splitPane = new JSplitPane( JSplitPane.VERTICAL_SPLIT, createSourceContentsPanel(), createTargetContentsPanel() );
		splitPane.setOneTouchExpandable( false );
		splitPane.setDividerLocation(200);
		splitPane.setDividerSize( 4 );

		mainPanel.add( splitPane, BorderLayout.CENTER );

		return mainPanel;
	}

	/**
	 * Source half: directory field on top, the lazily loaded file tree in the middle, and the
	 * filter combo and Add button below.
	 */
	private JPanel createSourceContentsPanel() {
		fileContentTree.setDragEnabled( true );
		JPanel mainPanel = new JPanel( new BorderLayout() );
		JPanel startDirInfoPanel = createStartDirInfoPanel();
		JPanel btnPanel = createBtnPanel();
		fileContentTree.setRootVisible( true );

		// Only expansion matters. Each expansion reloads that directory's children from disk, so
		// re-expanding a node picks up any files added since.
		fileContentTree.addTreeExpansionListener(new TreeExpansionListener() {
				public void treeCollapsed(TreeExpansionEvent ev) {
				}

				public void treeExpanded( TreeExpansionEvent ev) {
					updateForPathExpansion( ev.getPath() );
				}
			});
		fileContentTree.setCellRenderer(new FileTreeNodeRenderer());

		mainPanel.add( startDirInfoPanel, BorderLayout.NORTH );
		mainPanel.add( new JScrollPane(fileContentTree), BorderLayout.CENTER );
		mainPanel.add( btnPanel, BorderLayout.SOUTH );

		return mainPanel;
	}

	/**
	 * The directory text is applied when the field loses focus or Enter is released. A path that
	 * is not an existing directory is ignored by changeDirectoryAction.
	 */
	private JPanel createStartDirInfoPanel() {
		JPanel panel = new JPanel( new GridBagLayout() );
		JButton btnSearch = new JButton("...");
		btnSearch.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					browingDirectory();
				}
			});
		btnSearch.setToolTipText( "Search Starting Dir Path" );
		topDirectoryTF.addFocusListener(new FocusAdapter(){
				public void focusLost( FocusEvent fe ) {
					changeDirectoryAction();
				}
		});

		topDirectoryTF.addKeyListener(new KeyAdapter(){
			public void keyReleased( KeyEvent ke ) {
				if( isEnterKey(ke) ) {
					changeDirectoryAction();
				}
			}
		});
		GridBagConstraints constraint = new GridBagConstraints();
		constraint.insets = new Insets( 5, 5, 5, 0 );
		constraint.weightx = 0.0f;
		constraint.weighty = 0.0f;
		constraint.gridx = 0;
		constraint.gridy = 0;
		constraint.ipadx = 0;
		constraint.ipady = 0;
		constraint.gridheight = 1;
		constraint.anchor = GridBagConstraints.WEST;
		constraint.fill = GridBagConstraints.BOTH;

		//add left side comp
		panel.add( new JLabel("Directory : "), constraint );

		constraint.insets = new Insets( 5, 0, 5, 5 );
		constraint.weightx = 1.0f;
		constraint.gridx = 1;
		panel.add( topDirectoryTF, constraint );

		constraint.insets = new Insets( 5, 0, 5, 5 );
		constraint.weightx = 0.0f;
		constraint.gridx = 2;
		panel.add( btnSearch, constraint );

		return panel;
	}

	/**
	 * The four filter items must stay in the order of the FILE_TYPE_* constants (0 to 3), which
	 * updateDirectoryChildren compares against the selected index.
	 */
	private JPanel createBtnPanel() {
		JPanel panel = new JPanel();

		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		JPanel leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

		cbFileType.addItem("All Files");
		cbFileType.addItem("Class File");
		cbFileType.addItem("Jsp File");
		cbFileType.addItem("Archive File");
		cbFileType.setSelectedIndex(0);

		leftPanel.add(cbFileType);

		JPanel rightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		JButton btnAdd = new JButton("Add");
		btnAdd.setMnemonic( 'A' );
		rightPanel.add(btnAdd);

		// This listener is registered after setSelectedIndex(0), so the initial selection does not
		// trigger a directory reload.
		cbFileType.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
						changeDirectoryAction();
				}
			});
		btnAdd.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent ae) {
					// EAR modules copy the selection to disk at once; other module types only
					// insert tree nodes here.
					boolean changed = false;
					/* EAR module: {@link #cbEarDisplayMode} is visible
					 * 화면에 Ear_Display Mode이 있는 상태 */
					if( cbModuleType.getSelectedIndex() == ModuleType.EAR.getValue() ){
						changed = addContentActionWhenEarMode();
					}else{
						changed = _addContentAction();
					}
						setFileContentsChanged( changed );
				}
			});
		panel.add(leftPanel);
		panel.add(rightPanel);

		return panel;
	}

	/**
	 * Only a true result is forwarded. mainFrame must be a JEUSBuilder at that point, or the cast
	 * throws ClassCastException.
	 */
	private void setFileContentsChanged( boolean changed ) {
		if( changed ){
			((JEUSBuilder)mainFrame).setFileContentsChanged( changed );
		}
	}

	/** 화면에 보여지는 파일 컨텐츠 panel. */
	private JPanel createTargetContentsPanel() {
		// Target half: the "Contents" root tree, with Remove, Classpath and the EAR display-mode
		// combo above it.
		JPanel panel = new JPanel( new BorderLayout() );

		selectedFileContentsTree = new JTree();

    	contentsRootNode = new DefaultMutableTreeNode("Contents");
   		// The model is created with asksAllowsChildren true, so directory nodes made with
   		// allowsChildren true render as folders even when they are empty.
   		contentTreeModel = new DefaultTreeModel( contentsRootNode, true );

   		selectedFileContentsTree.setModel( contentTreeModel );
   		selectedFileContentsTree.setRootVisible( true );
		selectedFileContentsTree.setDragEnabled( true );

		// Both callbacks are empty, so expanding this tree loads nothing; its nodes are built
		// ahead of time.
		selectedFileContentsTree.addTreeExpansionListener(new TreeExpansionListener() {
			public void treeCollapsed(TreeExpansionEvent ev) {}

			public void treeExpanded(TreeExpansionEvent ev) {}
		});

   		selectedFileContentsTree.setCellRenderer(new FileTreeNodeRenderer());
   		JPanel northPanelOfSelectedFile = new JPanel();
   		northPanelOfSelectedFile.setLayout( new BoxLayout( northPanelOfSelectedFile, BoxLayout.X_AXIS ) );
   		JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		labelPanel.add(new JLabel("Selected File Contents"));

		JButton btnRemove = new JButton("Remove");
		btnRemove.setMnemonic('R');
		btnRemove.addActionListener(new ActionListener() {
				public void actionPerformed( ActionEvent ae ) {
					setFileContentsChanged( removeContentAction() );
				}
			});

		JButton btnClassPath = new JButton("Classpath");
		btnClassPath.setMnemonic('L');
		btnClassPath.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					setArchiveClasspath();
				}
			});

		// cbEarDisplayMode starts in this panel, and repaintComboBoxInSelectedFilePanel later
		// removes it for non-EAR types.
		selectedFileBtnPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		cbEarDisplayMode.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				repaintSelectedFileTreeInEAR();
			}
		});
		selectedFileBtnPanel.add(btnRemove);
		selectedFileBtnPanel.add(btnClassPath);
		selectedFileBtnPanel.add( cbEarDisplayMode );

   		northPanelOfSelectedFile.add( labelPanel );
   		northPanelOfSelectedFile.add( selectedFileBtnPanel );

   		panel.add(northPanelOfSelectedFile, BorderLayout.NORTH);
    	panel.add(new JScrollPane(selectedFileContentsTree), BorderLayout.CENTER);

    	return panel;
	}

	/** cbEarDisplayMode(EAR_Display_Mode)의 값에 따라,
	 *              EAR_Display_MODE에 따라 화면이 다시 repain되고,
	 *              해당 컨텐츠 모드 선택된 목록을 보여줌.
	 */
	private void repaintSelectedFileTreeInEAR() {
		// Both modes rebuild the tree from the assembly directory on disk. Archive mode then turns
		// each top-level directory named like a module back into a single file node.
		if( cbEarDisplayMode.getSelectedIndex() == Ear_Display_Mode_Archive ) {
			contentsRootNode.removeAllChildren();
			_addFileContentsFromMain();
			// Only the direct children of the root are visited, so a module directory nested
			// deeper stays shown as a directory.
			Enumeration nodes = contentsRootNode.children();
			updateSelectedFileTreeWhenArchiveModeInEAR( nodes );
		}
		else if( cbEarDisplayMode.getSelectedIndex() == Ear_Display_Mode_Extraction ) {
			contentsRootNode.removeAllChildren();
			_addFileContentsFromMain();
		}
		((DefaultTreeModel)contentTreeModel).reload();
	}



	/** EAR의 Archive 모드에서 Embedded Archive 파일을 디렉토리로 바뀌는 로직이 실행된 선택목록
	 *      리소스 목록을 보여줌.
	 *                       Jeus\temp\Assembly[EAR 파일명] 아래의 임시 디렉토리를 보여줌.
	 * @param nodes
	 */
	private void updateSelectedFileTreeWhenArchiveModeInEAR( Enumeration nodes ) {
		// Replaces each String node named with a module suffix by a File node of the same name
		// under the same parent. For example, a top-level "ejb.jar" directory gets
		// getDestinationDirs equal to the assembly directory, the substring leaves "", and the new
		// node holds File("ejb.jar").
		while( nodes.hasMoreElements() ) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes.nextElement();
			Object userObject = node.getUserObject();
			if( userObject instanceof String ) {
				String dirName = (String)userObject;
				/* directories named like an archive are replaced by an archive file node */
				if( isSupportedModule(dirName) ) {

					String dirPath = getDestinationDirs( node );
					// Strips the assembly-directory prefix, so the File node holds a path relative
					// to it rather than an absolute one.
					dirPath = dirPath.substring( Constants.JEUS_ASSEMBLY_DIR.length() );
					DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)node.getParent();
					node.removeFromParent();
					addFileContentNode( parentNode, new File(dirPath+dirName), false );
				}
			}
		}
	}



	/**
	 * Splits a dotted package into nested directory nodes below the root, reusing any that already
	 * exist, then adds the file as a leaf. For example, "com.acme" with "A.class" yields
	 * Contents/com/acme/A.class. A null package puts the file directly under the root.
	 */
	private void addFileContentNode( String pkgName, String fileName ) {
		DefaultMutableTreeNode parentNode = contentsRootNode;
		if( pkgName != null ) {
			StringTokenizer st = new StringTokenizer( pkgName, "." );
			while( st.hasMoreTokens() ) {
				String nodeName = st.nextToken();

				//exist node check
				DefaultMutableTreeNode childNode = existPkgNode( parentNode, nodeName );
				if( childNode == null ) {
					parentNode = addFileContentNode( parentNode, nodeName, true );
				}
				else {
					parentNode = childNode;
				}
			}
		}
		addFileContentNode( parentNode, fileName, false );
	}

	/**
	 * Linear search for the first child whose text equals nodeName; returns null when there is
	 * none.
	 */
	private DefaultMutableTreeNode existPkgNode( DefaultMutableTreeNode parentNode, String nodeName  ) {
		Enumeration	nodes = parentNode.children();

		while( nodes.hasMoreElements() ) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes.nextElement();
			if( node.toString().equals(nodeName) ) {
				return node;
			}
		}
		return null;
	}

	/**
	 * Inserts a child under parent (the root when parent is null), keeping siblings in ascending
	 * toString order, and returns the new node. If an existing sibling has the same name as the
	 * new child, that sibling is returned and nothing is inserted. For example, adding
	 * "Bar.class" next to a File node for /src/Bar.class returns the File node.
	 */
	private DefaultMutableTreeNode addFileContentNode( DefaultMutableTreeNode parent, Object childUserObject, boolean setAsksAllowsChildren ) {
		if( parent == null ) {
			parent = contentsRootNode;
		}

		String childName = null;
		if( childUserObject instanceof String ) {
			childName = (String)childUserObject;
		}
		else {
			childName = ((File)childUserObject).getName();
		}

		DefaultMutableTreeNode childNode = new DefaultMutableTreeNode( childUserObject, setAsksAllowsChildren );
		int count = 0;
		Enumeration	nodes = parent.children();
		while( nodes.hasMoreElements() ) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes.nextElement();
			String nodeName = node.toString();
			// A File node's text is its whole path, so it is cut to the last segment. That way a
			// File node and a String node with the same name count as duplicates.
			int lastIndex = nodeName.lastIndexOf( File.separator );
			if( lastIndex>0 ) {
				nodeName = nodeName.substring(lastIndex + 1);
			}

			if( childName.equals( nodeName )) {
				return node;
			}
			else if( node.toString().compareTo( childNode.toString() ) > 0 ) {
				break;
			}
			count++;
		}

		// insertNodeInto notifies the model's listeners, so the view updates. A failure is only
		// printed, and the unattached node is still returned.
		try {
			// insertNodeInto 함수에서 child를 삽입하며 UpdateTree()를 같이 진행함.
			( (DefaultTreeModel)contentTreeModel ).insertNodeInto( childNode, parent, count );
		} catch (Throwable t) {
			t.printStackTrace();
		}

		// auto scrolling of newly inserted node
		selectedFileContentsTree.scrollPathToVisible( new TreePath(childNode.getPath()) );
		return childNode;
	}

	/**
	 * Copies every File node into the assembly directory at the path formed by its ancestors. For
	 * example, A.class under "com" and "acme" goes to the assembly directory plus "com/acme/" plus
	 * "A.class". For EAR modules, each copied file is also inspected as an archive and, if it is a
	 * module, unpacked into the EAR working directory.
	 */
	public void copySelectedFileToTempDir() throws IOException {
			// 다 돌아가면서 복사한다.
			Vector vAllFiles = getSelectedFiles( contentsRootNode.children(), new Vector(), SEARCH_TYPE_ALL_FILE );

			for( int k=0; k<vAllFiles.size(); k++ ) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)vAllFiles.elementAt(k);
				File sourceFile = (File)node.getUserObject();
				String fileName = sourceFile.getName();
				String dirPath = getDestinationDirs( node );
				File destFile = new File( dirPath+FS+fileName );
				// An existing destination is never overwritten, so a file added a second time
				// keeps its first copy.
				if( destFile.exists() == false ){
					FileUtil.copy( sourceFile, destFile );
				}

				// embedded modules are also extracted under the EAR working directory
				if( getModuleType().equals(ModuleType.EAR) ) {
					AbstractArchive archive = null;
					//Enterprise Bean, War, Application Client, Resource Adapter,
					ModuleType targetModuleType = null;
					try {
						archive = JarArchiveFactory.openArchiveStatic( sourceFile );
						targetModuleType = JeusDeploymentManager.getModuleType( archive );
					}
					finally {
						if( archive != null ) {
							archive.close();
							archive = null;
						}
					}
					if( targetModuleType != null ) {
						// Archives whose upper-cased destination path contains APP-INF/lib after
						// its first character count as libraries and are not extracted.
						if( destFile.toString().toUpperCase().indexOf( "APP-INF"+File.separatorChar+"LIB" ) > 0 ) {
							continue;
						}
						// The extraction target is a directory named after the archive, for
						// example "ejb.jar", under the EAR working directory.
						File archiveFile = new File( Constants.JEUS_ASSEMBLY_EAR_DIR+File.separatorChar+destFile.getName()+File.separatorChar );
						if( archiveFile.exists() == false )
							archiveFile.mkdirs();
						JarExtractor extractor = new JarExtractor();
						extractor.unJar( sourceFile.toString(), archiveFile.toString(), true);
					}
				}
			}

	}

	/**
	 * Builds the on-disk directory of a node from its ancestors' names, outermost first. For
	 * example, a node under "WEB-INF" then "classes" gives the assembly directory plus FS plus
	 * "WEB-INF/classes/". A node directly under the root gives the assembly directory with no
	 * trailing separator. The node must descend from contentsRootNode; otherwise the walk reaches
	 * a null parent and throws.
	 */
	private String getDestinationDirs( DefaultMutableTreeNode node ) {
		Vector vDirs = new Vector();
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
		while( true ) {

			if( contentsRootNode != parent ) {
				vDirs.add( parent.toString() );
				parent = (DefaultMutableTreeNode)parent.getParent();
			}
			else {
				break;
			}
		}
		StringBuffer sbDir = new StringBuffer("");
		for( int k=vDirs.size()-1; k>=0; k-- ) {
			sbDir.append( (String)vDirs.elementAt(k) + File.separatorChar );
		}
		if( sbDir.length() == 0 ) {
			return Constants.JEUS_ASSEMBLY_DIR;
		}
		else {
			return Constants.JEUS_ASSEMBLY_DIR+FS+sbDir.toString();
		}
	}

	/**
	 * The FILE_TYPE_* constants equal cbFileType item indices. The SEARCH_TYPE_* constants choose
	 * which File nodes getSelectedFiles collects.
	 */
	private static final String FS = File.separator;
	private static final int FILE_TYPE_ALL = 0;
	private static final int FILE_TYPE_CLASS = 1;
	private static final int FILE_TYPE_JSP = 2;
	private static final int FILE_TYPE_JAR = 3;
	private static final int SEARCH_TYPE_ARCHIVE_FILE = 1;
	private static final int SEARCH_TYPE_ALL_FILE = 2;

	/**
	 * Depth-first walk: String (directory) nodes are descended into and File nodes are collected.
	 * Archive search keeps only module-suffixed names. Results are appended to v, and the same
	 * vector is returned.
	 */
	private Vector getSelectedFiles( Enumeration nodes, Vector v, int searchType ) {
		while( nodes.hasMoreElements() ) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes.nextElement();
			Object userObject = node.getUserObject();
			if( userObject instanceof String ) {
				getSelectedFiles( node.children(), v, searchType );
			}
			else if( userObject instanceof File ) {
				if( searchType == SEARCH_TYPE_ARCHIVE_FILE ) {

					if( isSupportedModule( ((File)userObject).getName()) ) {

						v.add( node );
					}
				}
				else if( searchType == SEARCH_TYPE_ALL_FILE ) {
					v.add( node );
				}
			}
		}

		return v;
	}

	/**
	 * The suffix test is case-sensitive, so "A.JAR" gives false, and ".car" is not among the
	 * accepted suffixes.
	 */
	private boolean isSupportedModule( String fileName ) {
		if( fileName.endsWith( ".jar" )
			|| fileName.endsWith( ".ear" )
			|| fileName.endsWith( ".rar" )
			|| fileName.endsWith( ".war" ) )
			return true;
		else
			return false;
	}

	/**
	 * Opens the classpath dialog. The main entry is named "(EMPTY)" when the path has no dot;
	 * otherwise it is named by the file name, so "/x/app.ear" shows as "app.ear". For non-EAR
	 * modules the selection is first copied to disk so the assembly archive is current. Errors are
	 * printed, and the dialog still opens.
	 */
	private void setArchiveClasspath() {
		ModuleClassPathDlg classpathDlg = new ModuleClassPathDlg();
		String mainArchiveName = tfArchiveFilePath.getText().trim();
		if( mainArchiveName == null || "".equals(mainArchiveName) || mainArchiveName.lastIndexOf('.')<0 ) {
			mainArchiveName = "(EMPTY)";
		}
		else {
			File mainArchiveFile = new File( mainArchiveName );
			mainArchiveName = new File( mainArchiveName ).getName();
		}
		ModuleType moduletype = getModuleType();
		try {
			if( !moduletype.equals( ModuleType.EAR ) ) {
				//Application 타입의 경우 temp/Assembly/APP-INF/lib 에 해당 모듈을 복사해야 하는 경우는 없다.
				// EAR 파일의 경우 Embedded Archive에 대해 Add했을 때 jar 파일이 카피된다.
				copySelectedFileToTempDir();
			}
		}
		catch( Throwable t ) {
			t.printStackTrace();
		}
		try {
			AbstractArchive archive = ArchiveUtil.getAssemblyFileArchive();
			String classpath = ArchiveUtil.getArchiveClasspath( archive );

			classpathDlg.insert( mainArchiveName, classpath );
			if( moduletype.equals( ModuleType.EAR ) ) {
				// For EAR modules, each embedded module directory directly under the assembly
				// directory adds its own row.
				Vector v = traverseEmbeddedArchiveAndCheckManifest( new File(Constants.JEUS_ASSEMBLY_DIR), new Vector() );
				for( int k=0; k<v.size(); k++ ) {
					String[] s = (String[])v.elementAt( k );
					classpathDlg.insert( s[0], s[1] );
				}
			}
		}
		catch( Throwable t ) {
			t.printStackTrace();
		}
		classpathDlg.show();
	}

	/**
	 * Looks only at the direct children of file, which must be an existing, readable directory;
	 * otherwise listFiles returns null and the loop throws. A directory is opened when its name
	 * has a module suffix and contains neither APP-INF nor META-INF after its first character.
	 */
	private Vector traverseEmbeddedArchiveAndCheckManifest( File file, Vector vector ) {
		File[] files = file.listFiles();

		for( int k=0; k<files.length; k++ ) {
			if( files[k].isDirectory() ) {
				String dirName = files[k].getName();

				if( dirName.indexOf("APP-INF")<=0 && dirName.indexOf("META-INF")<=0 ) {

					if( isSupportedModule(dirName) == false ) {
						continue;
					}
				}
				else
					continue;

				// Drops the assembly-directory prefix and separator, so assemblyDir/ejb.jar is
				// listed as "ejb.jar".
				int startIndex = (Constants.JEUS_ASSEMBLY_DIR+Constants.FS).length();
				String embeddedArchivePath = files[k].toString().substring( startIndex );

				try {
					AbstractArchive embeddedArchive = FileArchiveFactory.openArchiveStatic( files[k].toString() );
					try {
						String classpath = ArchiveUtil.getArchiveClasspath( embeddedArchive );
						vector.add( new String[]{ embeddedArchivePath,  classpath } );
					}
					finally {
						embeddedArchive.close();
					}
				}
				catch( IOException e ) {
					e.printStackTrace();
				}
			}
		}
		return vector;
	}

	/**
	 * Joins ancestor names below the root with '/', nearest first. For WAR modules it skips
	 * ancestors other than "lib" or "classes" and stops at one whose parent is WEB-INF. For
	 * example, WEB-INF/classes/com/A.class gives "".
	 */
	private String getUpperPath( DefaultMutableTreeNode node ) {
		Vector vPath = new Vector();
		DefaultMutableTreeNode parent = null;
		while( true ) {
			parent = (DefaultMutableTreeNode)node.getParent();
			String parentNodeName = parent.toString();
			if( contentsRootNode == parent ) {
				break;
			}
			else if( getModuleType() == ModuleType.WAR ) {
				if(  parentNodeName.equals("lib")== false && parentNodeName.equals("classes") == false ) {
					node = parent;
					continue;
				}
				DefaultMutableTreeNode tempParent = (DefaultMutableTreeNode)parent.getParent();

				String tempParentName = tempParent.toString();
				if( tempParentName.equals( "WEB-INF" )) {
					break;
				}
				vPath.add( parent.toString() );

			}
			else {
				vPath.add( parent.toString() );
			}
			node = parent;
		}
		StringBuffer sb = new StringBuffer();
		for( int k=0; k<vPath.size(); k++ ) {
			sb.append( (String)vPath.elementAt(k)+'/' );
		}
		if( sb.length() > 0 ) {
			return sb.toString();
		}
		else {
			return "";
		}
	}


	/*<ul>
* <li> Checks the selected file(s) from tree and confirms whether
* the file(s) should be removed or not.
* <li> Returns true if deletion of file(s) is performed.
* <li> If there is no selected data from tree, the warning dialog is enabled.
* </ul>
*/
	private boolean removeContentAction() {
		TreePath[] treePath = selectedFileContentsTree.getSelectionPaths();
		if( treePath == null ) {
			JOptionPane.showMessageDialog( (JFrame)null, "There is no seleted data", "Warning", JOptionPane.WARNING_MESSAGE );
			return false;
		}
		else if ( getModuleType().equals(ModuleType.EAR ) && cbEarDisplayMode.getSelectedIndex() == Ear_Display_Mode_Extraction ) {
			JOptionPane.showMessageDialog( (JFrame)null, "On Extraction mode, data cannot be deleted\nChange Extraction into Archive and try again", "Warning", JOptionPane.WARNING_MESSAGE );
			return false;
		}

		int answer = JOptionPane.showConfirmDialog( (JFrame)null, "Do you want to delete selected data?", "Question", JOptionPane.YES_NO_OPTION );
		if( answer != JOptionPane.YES_OPTION )
			return false;

		// The first pass deletes from disk while every node is still attached, because
		// getDestinationDirs needs each node's full ancestry. The nodes are detached only in the
		// second pass.
		DefaultMutableTreeNode node = null;
		for( int k=0; k<treePath.length; k++ ) {
			node = (DefaultMutableTreeNode)treePath[k].getLastPathComponent();
			if( node != contentsRootNode ) {
				/*<LI> Target data of deleting operation might be a 'File' or 'String'
				* */
				Object userObject = node.getUserObject();
				if( userObject instanceof String ) {

					// A directory node deletes its whole directory under the assembly directory
					// when that directory exists.
					String dirPath = getDestinationDirs( node );
					try {
						/*<LI> To delete the String data means to delete that data with
						* all the sub data of it.<BR>
						* At this time, the file object who points to the deleting object is
						* produced and then used to delete it by the 'rmdir' function.*/
						File dir = new File( dirPath + FS + (String)userObject );
						if( dir.exists() ){
							FileUtil.rmdir( dir );
						}
					}
					catch( Throwable t ) {
						t.printStackTrace();
					}
				}
				else if( userObject instanceof File ) {
					// In EAR archive mode, only module-suffixed files are deleted on disk; other
					// selected file nodes are still removed from the tree in the second pass.
					String dirPath = getDestinationDirs( node );
					if( getModuleType().equals(ModuleType.EAR)
					    && cbEarDisplayMode.getSelectedIndex() == Ear_Display_Mode_Archive ) {
						String fileName = ((File)userObject).getName();
						if( isSupportedModule(fileName) ) {
							dirPath = getDestinationDirs( node );
							try {
								/*<LI> An embedded archive is removed together with its
								* extracted directory under the assembly directory and
								* its entry under the EAR working directory.
								*/
								File dir = new File( dirPath + FS + fileName );
								if( dir.exists() ){
									FileUtil.rmdir( dir );
								}

								//Maps the assembly directory path onto the EAR working directory.
								String earDirPath = StringUtil.replaceString( dirPath, Constants.JEUS_ASSEMBLY_DIR, Constants.JEUS_ASSEMBLY_EAR_DIR );
								File dir2 = new File(earDirPath + FS + fileName);
								if( dir2.exists() ){
									dir2.delete();
								}
							}
							catch( Throwable t ) {
								t.printStackTrace();
								MessagePanel.showMessage( "[ERROR]removing file failed:" + fileName );
							}
						}
					}
					else {
						// Reached only for non-EAR modules, since extraction mode was rejected
						// earlier. Only files whose absolute path contains the assembly archive
						// URI are deleted, so source files added by reference stay on disk. An
						// exception returns false before any node is detached.
						try {
							File targetFile = (File)userObject;
							String targetFileName = targetFile.getAbsolutePath();
							/*<LI> Only a file inside the assembly archive is removed. */
							if( targetFileName.indexOf( ArchiveUtil.getAssemblyFileArchive().getArchiveUri() ) >= 0 ) {
						   		if( !targetFile.delete() ) {
						   			MessagePanel.showMessage( "[ERROR]removing file failed:" + ((File)userObject).toString() );
						   		}
							}
						}
						catch( Throwable t ) {
							t.printStackTrace();
							return false;
						}
					}
				}
			}
		}

		/*<ul>
* <li> Remove all the tree nodes which are selected from tree.
*/
		for( int k=0; k<treePath.length; k++ ) {
			// Detaching a selected node also removes any selected descendants with it, so they are
			// not detached separately.
			node = (DefaultMutableTreeNode)treePath[k].getLastPathComponent();
			if( node != contentsRootNode ) {
				node.removeFromParent();

		   		selectedFileContentsTree.updateUI();
			}
		}

		return true;
	}

	/**
	 * Rebuilds the root's children from the assembly directory; a null parent means the root.
	 */
	public void _addFileContentsFromMain() {
		addFileContentsFromMain( new File( Constants.JEUS_ASSEMBLY_DIR ), null );
	}

	/**
	 * Mirrors dir recursively: subdirectories become String nodes and files become File nodes.
	 * Resetting parentNode to tempNode after each entry keeps siblings under the same parent. dir
	 * must exist and be listable, or listFiles returns null and the loop throws.
	 */
	public void addFileContentsFromMain( File dir, DefaultMutableTreeNode parentNode ) {
		File[] fileContents = dir.listFiles();
		DefaultMutableTreeNode tempNode = parentNode;
		for( int k=0; k<fileContents.length; k++ ) {
			if( fileContents[k].isDirectory() ) {

				parentNode = addFileContentNode( parentNode, new String( fileContents[k].getName() ), true );

				addFileContentsFromMain( fileContents[k], parentNode );
			}
			else {
				addFileContentNode( parentNode, fileContents[k], false );
			}
			parentNode = tempNode;
		}
	}

	/**
	 * Copies the source selection into a target directory on disk. In Extraction mode the target
	 * is the one selected node; in Archive mode it is the EAR working directory. Archive mode then
	 * re-extracts the working directory into the assembly directory. Returns false on no
	 * selection, an invalid target, or any copy failure.
	 */
	private boolean addContentActionWhenEarMode() {
		String TARGET_DIR = null;
		//getting source
		ArrayList topLevelFiles = this.getSelectedUpmostSourceFiles();
		if( topLevelFiles == null ) {
			return false;
		}
		if( cbEarDisplayMode.getSelectedIndex() == Ear_Display_Mode_Extraction ) {
			TreePath[] targetTreePath = selectedFileContentsTree.getSelectionPaths();
			if( targetTreePath == null || targetTreePath.length != 1 ) {
				//존재하지 않는 경우
				JOptionPane.showMessageDialog(this, "Select one target directory", "Error", JOptionPane.ERROR_MESSAGE );
				return false;
			}
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) targetTreePath[0].getLastPathComponent();
			// isLeaf counts children, so an empty directory node is rejected just like a file
			// node. File nodes never get children, so the String cast below is reached only for
			// directory nodes.
			if( node.isLeaf() == true ) {
				JOptionPane.showMessageDialog(this, "Select a directory", "Error", JOptionPane.ERROR_MESSAGE );
				return false;
			}
			// Only directories named like jar, rar or war modules can receive content in
			// Extraction mode.
			String nodeName = (String)node.getUserObject();
			if( nodeName.endsWith(".jar") == false
			    && nodeName.endsWith(".rar") == false
			    && nodeName.endsWith(".war") == false
			) {
				JOptionPane.showMessageDialog(this, "Select valid directory(*.jar, *.war, *.rar))", "Error", JOptionPane.ERROR_MESSAGE );
				return false;
			}
			String dirs = getDestinationDirs( node );
			TARGET_DIR = dirs+FS+nodeName;
		}
		if( cbEarDisplayMode.getSelectedIndex() == Ear_Display_Mode_Archive ) {
			TARGET_DIR = Constants.JEUS_ASSEMBLY_EAR_DIR;
		}

		try {
			for( int k=0; k<topLevelFiles.size(); k++ ) {
				File tempFile = (File)topLevelFiles.get( k );
				// A selected directory is copied whole under the target, keeping its name.
				if( tempFile.isDirectory() == true ) {
					FileUtils.copyDirectory( tempFile.toString(), TARGET_DIR+FS+tempFile.getName() );
				}
				else {
					jeus.tool.builder.util.FileUtils.makeEarArchiveDir();

					//(1) 선택된 영역이 class인 경우.
					if( tempFile.getName().endsWith(".class") ) {
						String pkgName = ClassUtil.getClassFilePackageName( tempFile );
							pkgName = pkgName.replace( '.', File.separatorChar );

						if( cbEarDisplayMode.getSelectedIndex() == Ear_Display_Mode_Archive ) {
							FileUtil.copy( tempFile.toString(), TARGET_DIR+FS+Constants.DIR_APP_INF_CLASSES+FS+pkgName+FS+tempFile.getName() );
						}
						else {
							if( TARGET_DIR.endsWith(".war")  ) {
								FileUtil.copy( tempFile.toString(), TARGET_DIR+FS+Constants.DIR_WEB_INF_CLASSES+FS+pkgName+FS+tempFile.getName() );
							}
							else {
								FileUtil.copy( tempFile.toString(), TARGET_DIR+FS+pkgName+FS+tempFile.getName() );
							}
						}

					}
					else {
						// The archive is opened only to learn its module type. Archive mode sends
						// a non-module jar to APP-INF/lib, asks the user for EJB and client jars,
						// and puts other modules at the EAR root. Extraction mode sends a plain
						// jar in a war to WEB-INF/lib.
						if (this.isSupportedModule(tempFile.getName())) {
							AbstractArchive archive = JarArchiveFactory.openArchiveStatic( tempFile );
							ModuleType moduleType = null;
							try {
								moduleType = JeusDeploymentManager.getModuleType( archive );
							}
							finally {
								archive.close();
							}

							if( cbEarDisplayMode.getSelectedIndex() == Ear_Display_Mode_Archive ) {
								if( moduleType == null ) {
									FileUtil.copy( tempFile.toString(), TARGET_DIR+FS+Constants.DIR_APP_INF_LIB+FS+tempFile.getName() );
								}
								else {
									boolean flag = false;
									if( moduleType.equals(ModuleType.EJB) || moduleType.equals(ModuleType.CAR) ) {
										int result = JOptionPane.showConfirmDialog( this, "Do you want to place this file under /APP-INF/lib?("+tempFile.getName()+")", "Question", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE );
										flag = ( result == JOptionPane.YES_OPTION );
									}
									if( flag ) {
										FileUtil.copy( tempFile.toString(), TARGET_DIR+FS+Constants.DIR_APP_INF_LIB+FS+tempFile.getName() );
									}
									else {
										FileUtil.copy( tempFile.toString(), TARGET_DIR+FS+tempFile.getName() );
									}
								}
								continue;
							}
							else {
								if( TARGET_DIR.endsWith( ".war" ) && (moduleType == null) ) {
									FileUtil.copy( tempFile.toString(), TARGET_DIR+FS+Constants.DIR_WEB_INF_LIB+FS+tempFile.getName() );
								}
								else {
									FileUtil.copy( tempFile.toString(), TARGET_DIR+FS+tempFile.getName() );
								}
								continue;
							}
						} else {
							// Any other file is copied directly under the target directory.
							FileUtil.copy( tempFile.toString(), TARGET_DIR+FS+tempFile.getName() );
						}
					}
				}
			}
		}
		catch( Throwable t ) {
			t.printStackTrace();
			return false;
		}

		// The working directory is extracted into the assembly directory and then removed, so the
		// tree rebuilt next reflects the new contents.
		if( cbEarDisplayMode.getSelectedIndex() == Ear_Display_Mode_Archive ) {

			try {
				jeus.tool.builder.util.FileUtils.makeAssemblyDir();
				jeus.tool.builder.util.FileUtils.extractEmbeddedContentsFromEAR( new File(Constants.JEUS_ASSEMBLY_EAR_DIR) );
				jeus.tool.builder.util.FileUtils.removeEarArchiveDir();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}

		//repaint selected files
		repaintSelectedFileTreeInEAR();

		return true;
	}

	/**
	 * Only adds tree nodes for the selection; nothing is copied to disk until
	 * copySelectedFileToTempDir runs.
	 */
	private boolean _addContentAction() {
		//getting source
		ArrayList topLevelFiles = this.getSelectedUpmostSourceFiles();
		if( topLevelFiles == null ) {
			return false;
		}

		for( int i = 0; i < topLevelFiles.size(); i++ ) {
			_addFileContentNode( contentsRootNode, (File) topLevelFiles.get( i ) );
		}

		return true;
	}

	/** get upmost source files from the selection of the source tree.*/
	private ArrayList getSelectedUpmostSourceFiles() {
		// Returns null when nothing is selected, which both add actions treat as "no change".
		TreePath[] treePath = fileContentTree.getSelectionPaths();
		if( treePath == null ) {
			return null;
		}

		ArrayList topLevelFiles = new ArrayList();
		DefaultMutableTreeNode node = null;

		// A file is dropped when an already collected file is its ancestor. The check runs only
		// against earlier entries, so selecting /a/b.txt before /a keeps both.
		for( int k = 0; k < treePath.length; k++ ) {
			node = (DefaultMutableTreeNode) treePath[k].getLastPathComponent();
			File file = (File) node.getUserObject();

			boolean contains = false;

			for( int j = 0; j < topLevelFiles.size(); j++ ) {
				File top = (File) topLevelFiles.get( j );

				if( isParentFile( top, file ) ) {
					contains = true;
				}
			}

			if( !contains ) {
				topLevelFiles.add( file );
			}
		}
		return topLevelFiles;
	}

    /** judge whether the candidate file is a parent file of the child file*/
	private boolean isParentFile( File candidate, File child ) {
		File parent = null;
		while( ( parent = child.getParentFile() ) != null ) {

			if( parent.equals( candidate ) ) {
				return true;
			}
			child = parent;
		}
		return false;
	}


	/**
	 * Directories become String nodes with their contents added recursively. Outside WAR modules,
	 * a class file is placed under package nodes built from the root rather than from parent. If
	 * package parsing fails, the error is printed and the file is added under whatever parent was
	 * reached.
	 */
	private void _addFileContentNode( DefaultMutableTreeNode parent, File file ) {
		if( file.isDirectory() == true ) {
			parent = addFileContentNode( parent, file.getName(), true );

			File[] children = file.listFiles();
			for( int i = 0; children != null && i < children.length; i++ ) {
				_addFileContentNode( parent, children[i] );
			}
		}
		else {
			try {
				if( file.toString().endsWith(".class") ) {
					String pkgName = ClassUtil.getClassFilePackageName( file );
					StringTokenizer st = new StringTokenizer( pkgName, "." );
					if( getModuleType().equals(ModuleType.WAR) == false ) {
						parent = contentsRootNode;
						while( st.hasMoreElements() ) {
							String dir = (String)st.nextElement();
							parent = addFileContentNode( parent, dir, true );
						}
					}
				}
			}
			catch( Throwable t ) {
				t.printStackTrace();
			}
			addFileContentNode( parent, file, false );
		}
	}





	/**
	 * Returns the first child whose text equals targetNodeString, or null when none matches.
	 */
	private DefaultMutableTreeNode getNodeInWebmodule( DefaultMutableTreeNode parent, String targetNodeString ) {
		Enumeration	nodes = parent.children();
		DefaultMutableTreeNode targetNode = null;
		while( nodes.hasMoreElements() ) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes.nextElement();
			String nodeName = node.toString();
			if( nodeName.equals( targetNodeString ) ) {
				targetNode = node;
				break;
			}
		}
		if( targetNode == null ) {
			return null;
		}
		return targetNode;
	}
	/**
	 * Rebuilds the contents tree from the assembly directory for the currently selected display
	 * mode.
	 */
	public void initDisplayMode() {
		repaintSelectedFileTreeInEAR();
	}

	public ModuleType getModuleType() {
		// Converts the combo index with ModuleType.getModuleType, so it depends on the item order
		// matching ModuleType values.
		return ModuleType.getModuleType(cbModuleType.getSelectedIndex());
	}

	/**
	 * Flattens the already loaded source-tree children below node into package-based content
	 * nodes. Children not yet loaded by expansion are not visited.
	 */
	private void addFileContentsFromDirectory( DefaultMutableTreeNode node ) {
		Enumeration nodes = node.children();

		DefaultMutableTreeNode child = null;
		File f = null;
		while( nodes.hasMoreElements() ) {
			child = (DefaultMutableTreeNode)nodes.nextElement();
			f = (File)child.getUserObject();
			if( f.isDirectory() == true ) {
				addFileContentsFromDirectory( child );
			}
			else {
				addFileContentsFromFile( f );
			}
		}
	}

	/**
	 * A class file is filed under its declared package, and any other file goes under the root. A
	 * file with no extension makes fileExt null, and the resulting exception is printed, so that
	 * file is not added.
	 */
	private void addFileContentsFromFile( File f ) {
		String path = f.toString();
		String fileExt = getFileExtension( f );
		String fileName = getFileName( f );
		String pkgName = null;

		try {
			if( fileExt.equals("class") ) {
				pkgName = ClassUtil.getClassFilePackageName(f);
			}
			addFileContentNode( pkgName, fileName );
		}
		catch( Throwable t ) {
			t.printStackTrace();
		}
	}

	/**
	 * Returns the text after the last separator, or the whole path when there is none.
	 */
	private String getFileName( File f ) {
		String path = f.toString();
		int index = path.lastIndexOf( File.separatorChar );
		return path.substring( index + 1 );
	}

	/**
	 * Installs a fresh model each time, so the expansion state of the old source tree is lost.
	 */
	public void refreshTree() {
		TreeModel tm = getTreeModelFor(new File(topDirectoryTF.getText()));
		fileContentTree.setModel(tm);
	}

	private TreeModel getTreeModelFor(File directory) {
		// Only the root's immediate children are loaded here; deeper levels wait for expansion.
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(directory);

		TreeModel tm = new DefaultTreeModel(root, true);

		updateDirectoryChildren(root, directory);

		return tm;
	}

	public void changeDirectoryAction() {
		/*<ul>
* <LI> Checks the starting directory is available or not.
* <LI> If there is no file or given directory, it does noting return.
* <LI> Otherwise, it tries to refresh the directory contents tree.
*/
		File directory = new File( topDirectoryTF.getText() );
		// A missing path or a plain file leaves the current source tree untouched.
		if(directory.exists() && directory.isDirectory())
			refreshTree();
		else
			return;
	}

	void updateForPathExpansion(TreePath tp) {
		DefaultMutableTreeNode node =
			(DefaultMutableTreeNode)tp.getLastPathComponent();
		// Every source-tree node holds a File, which this cast relies on.
		File f = (File)node.getUserObject();
		if(f.isDirectory()) {
			updateDirectoryChildren(node, f);
		}
	}

	/**
	 * Replaces the node's children with a sorted listing of the directory. Directories are always
	 * kept. When filtering, a file is kept only if its lower-cased extension matches the chosen
	 * type, and a file with no extension is dropped. dmtn must belong to fileContentTree's model,
	 * because that model is the one reloaded.
	 */
	private void updateDirectoryChildren(DefaultMutableTreeNode dmtn,
			                         File directory) {
		dmtn.removeAllChildren();


		String ext = null;
		File[] subDirectories = directory.listFiles(filenameFilter);
		// A TreeSet of File orders entries by pathname, so both directories and files appear in
		// path order.
		TreeSet sortedFiles = new TreeSet();

		for(int i = 0;subDirectories != null && i < subDirectories.length;i++) {
			/*<LI> If the file which will be displayed is class or jsp, check its extension */
			if( subDirectories[i].isFile() && cbFileType.getSelectedIndex() != FILE_TYPE_ALL ) {
				ext = getFileExtension( subDirectories[i] );
				/*<LI> If its extension is not null, compare it with given type of file */
				if( ext != null ) {
					//class file을 보여줄 경우.
					if( cbFileType.getSelectedIndex() == FILE_TYPE_CLASS ) {
							if( ext.toLowerCase().equals("class") ) {
								sortedFiles.add( subDirectories[i] );
							}
					}
					//jsp file을 보여줄 경우.
					else if( cbFileType.getSelectedIndex() == FILE_TYPE_JSP ) {
							if( ext.toLowerCase().equals("jsp") ) {
								sortedFiles.add( subDirectories[i] );
							}
					}
					//jar 형태의 파일만 보여줄 경우.
					else if( cbFileType.getSelectedIndex() == FILE_TYPE_JAR ) {
						if( (ext.toLowerCase().equals("jar") || ext.toLowerCase().equals("ear")
								|| ext.toLowerCase().equals("rar") || ext.toLowerCase().equals("war")
								|| ext.toLowerCase().equals("car") )
						) 	{
								sortedFiles.add( subDirectories[i] );
							}
					}
				}
			}
			else {
				// Reached for every directory, and for every file when "All Files" is selected.
				sortedFiles.add( subDirectories[i] );
			}
		}

		Iterator itr = sortedFiles.iterator();

		DefaultMutableTreeNode node = null;
		while( itr.hasNext() ) {
			File next = (File)itr.next();
			node = null;
			// Directories allow children so they render as expandable before their contents are
			// loaded; files are created as leaves.
			if( next.isDirectory() ) {
				node = new DefaultMutableTreeNode( next, true );
			}
			else {
				node = new DefaultMutableTreeNode( next, false );
			}
			dmtn.add( node );
		}

		((DefaultTreeModel)fileContentTree.getModel()).reload(dmtn);
	}

	/**
	 * Returns the text after the last dot: "a.tar.gz" gives "gz", ".profile" gives "profile", and
	 * "Makefile" gives null.
	 */
	private String getFileExtension( File file ) {
		String path = file.getName();
		int index = path.lastIndexOf( '.' );
		if( index < 0 ) {
			return null;
		}
		else {
			return path.substring( index + 1 );
		}
	}

	/**
	 * Returns the selected file, or every file under a selected directory, as paths relative to
	 * rootDirectory. getAllFilesUnder yields paths relative to f, so they are rebuilt against f
	 * before relativizing. Errors are swallowed, which can leave the result partial or empty.
	 */
	private Vector getSelectedFilesFrom(TreePath tp, File rootDirectory) {
		Vector v = new Vector();
		Object o = tp.getLastPathComponent();
		if(o instanceof DefaultMutableTreeNode) {
			File f = (File)((DefaultMutableTreeNode)o).getUserObject();
			if(f.isDirectory()) {
				// recursive search
				try {
					Iterator itr = getAllFilesUnder(f, filenameFilter).iterator();
					while(itr.hasNext()) {
						File next = (File)itr.next();
						// note here, we append this to the working directory

						File absolute = new File(f, next.toString());

						// note here, this is relative to
						// the base directory selected for processing
						File relativeFile = relativize(rootDirectory, absolute);
						v.add(relativeFile);
					}
				}
				catch(Throwable ioe) {
				}
			}
			else {
				File relativeFile = relativize(rootDirectory, f);
				v.add(relativeFile);
			}
		}
		return v;
	}

	public void browingDirectory() {
		// The chooser always opens at JEUS home and accepts directories only. Cancelling leaves
		// the field unchanged.
		JFileChooser chooser = new JFileChooser( new File(JeusBootstrapProperties.JEUS_HOME) );
		chooser.setDialogTitle("Select Work Directory");
		DefaultFileFilter filter = new DefaultFileFilter();
		filter.addExtension("*.*");
		filter.setDescription("");
		chooser.setFileFilter(filter);

		chooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY  );
		int returnVal = chooser.showOpenDialog( this );
		File selectedFile = null;
		if( returnVal == JFileChooser.APPROVE_OPTION ) {
			selectedFile = chooser.getSelectedFile();
		}
		else {
			return;
		}
		topDirectoryTF.setText( selectedFile.getAbsolutePath() );
		changeDirectoryAction();
	}

	private void searchArchiveFilePath() {
		// The chooser starts in the directory of the current path, so "/opt/app/x.ear" starts in
		// "/opt/app". An empty path, or one with no separator after its first character, starts at
		// JEUS home.
		String currentDir = getArchiveFilePath();

		if( currentDir.length() > 0 ) {
			int index = currentDir.lastIndexOf( File.separatorChar );
			if( index > 0 ) {
				currentDir = currentDir.substring( 0, index );
			}
			else {
				currentDir = JeusBootstrapProperties.JEUS_HOME;
			}
		}
		else
			currentDir = JeusBootstrapProperties.JEUS_HOME;

		JFileChooser chooser = new JFileChooser( new File(currentDir) );
		chooser.setDialogTitle("Select Archive File Path");
		DefaultFileFilter filter = new DefaultFileFilter();
    	filter.addExtension("car");
		filter.addExtension("ear");
		filter.addExtension("jar");
		filter.addExtension("rar");
		filter.addExtension("war");
		filter.setDescription("Archive");
		chooser.setFileFilter(filter);

		// Directories are accepted as well as archive files, so an exploded module can be chosen.
		chooser.setFileSelectionMode( JFileChooser.FILES_AND_DIRECTORIES  );
		int returnVal = chooser.showOpenDialog( this );
		File selectedFile = null;
		if( returnVal == JFileChooser.APPROVE_OPTION ) {
			selectedFile = chooser.getSelectedFile();

			MessagePanel.showMessage( "Target archive file is selected:"+selectedFile.toString() );
		}
		else {
			return;
		}

		tfArchiveFilePath.setText( selectedFile.toString() );
	}

	/**
	 * Cuts the parent's absolute path length off the child's absolute path, assuming the child
	 * starts with it. Parent "/work" and child "/work/com/A.class" give "com/A.class". A child
	 * path shorter than the parent path throws StringIndexOutOfBoundsException.
	 */
	public static File relativize(File parent, File child) {
		String baseDir = parent.getAbsolutePath();
		String baseDirAndChild = child.getAbsolutePath();
		String relative =	baseDirAndChild.substring(baseDir.length(),
										baseDirAndChild.length());
		if(relative.startsWith(File.separator)) {
			relative = relative.substring(1);
		}
		return new File(relative);
	}

	public static boolean isEnterKey( KeyEvent ke ) {
		// 10 is the value of KeyEvent.VK_ENTER.
		if( ke.getKeyCode() == 10 ) {
			return true;
		}
		else {
			return false;
		}
	}

	// Our default file name filter which lets all files be viewable
	public class FileNameFilterDefault implements FilenameFilter {
		/**
		 * Accepts every name, so the source tree shows all entries until the type combo narrows
		 * files.
		 */
		public boolean accept(File dir, String name) {
			return true;
		}
	}

	/**
	 * Returns the files under directory, but not the subdirectories themselves, as relative paths
	 * sorted in a TreeSet. Throws IOException when directory is missing or is not a directory.
	 */
	public static Set getAllFilesUnder(File directory, FilenameFilter filenameFilter)
							throws IOException {
		if(directory.exists() && directory.isDirectory()) {
			Set allFiles = new TreeSet();
			recursiveGetFilesUnder(directory, directory, filenameFilter, allFiles, false);
			return allFiles;
		}
		else
			throw new IOException("Problem with: " + directory +
												". You must supply a directory that exists");
	}

	private static void recursiveGetFilesUnder(File relativizingRoot, File directory,
									FilenameFilter filenameFilter, Set set, boolean returnDirectories) {
		// listFiles returns null for an unreadable directory, which would make this loop throw.
		// Subdirectories are added to the set only when returnDirectories is true.
		File f[] = directory.listFiles(filenameFilter);
		for(int i = 0;i < f.length;i++) {
			if(f[i].isDirectory()) {
				recursiveGetFilesUnder(relativizingRoot, f[i],
											filenameFilter, set, returnDirectories);
				if(returnDirectories) {
					set.add(relativize(relativizingRoot, f[i]));
				}
			}
			else {
				set.add(relativize(relativizingRoot, f[i]));
			}
		}
	}
}
