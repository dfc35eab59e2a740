/*
 * Swing panel for opening or creating deploy units, listing them in a tree, and launching the
 * matching deploy or descriptor-edit dialog for the selected node. The top buttons and the tree
 * popup menu call openModule, createModule, deploy, ddCreate, close and closeall. Each of these
 * changes moduleRepository and then calls refreshContentTR, which rebuilds the tree from every
 * held unit and uses generateTree to add child nodes read from each unit's descriptor. Clicking a
 * node calls getMainPanel, which shows that node's detail panel in contentPane and caches it per
 * context in mappingTable. The first open, create or deploy replaces the splash image with the
 * tree and detail split pane, guarded by contentInit.
 */
package jeus.tool.manager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.plaf.FontUIResource;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import jeus.tool.common.DefaultPathFileChooser;
import jeus.tool.common.Translation;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.configui.ConfigContainerPanel;
import jeus.tool.configui.schema.ConfigContainer;
import jeus.tool.deployment.Application;
import jeus.tool.deployment.ApplicationClientModule;
import jeus.tool.deployment.DeployUnit;
import jeus.tool.deployment.EJBModule;
import jeus.tool.deployment.WEBModule;
import jeus.tool.manager.admindb.ConfigContainerDB;
import jeus.tool.manager.admindb.DeployUnitManager;
import jeus.tool.manager.admindb.WIOAdminDB;
import jeus.tool.manager.common.AnyMessageShowDialog;
import jeus.tool.manager.common.ConfigXMLEditDialog;
import jeus.tool.manager.common.ElementMapTable;
import jeus.tool.manager.common.FileDirMapDescriptor;
import jeus.tool.manager.common.NodeEngineTableFactory;
import jeus.tool.manager.deployui.DeployMainPanel;
import jeus.tool.manager.deployui.EJBModManager;
import jeus.tool.manager.deployui.EJBModuleDeployDialog;
import jeus.tool.manager.deployui.JeusEJBMainPanel;
import jeus.tool.manager.deployui.ModuleCreateDialog;
import jeus.tool.manager.deployui.appcli.AppClientDeployDialog;
import jeus.tool.manager.deployui.appcli.ClientDDManager;
import jeus.tool.manager.deployui.appcli.JeusAppClientMainPanel;
import jeus.tool.manager.deployui.application.EARDeployBasicPane;
import jeus.tool.manager.deployui.application.EARModuleDeployDialog;
import jeus.tool.manager.deployui.rar.RARModuleDeployDialog;
import jeus.tool.manager.deployui.web.WEBModManager;
import jeus.tool.manager.deployui.web.WEBModuleDeployDialog;
import jeus.tool.manager.tree.DeployTreeCellRenderer;
import jeus.tool.manager.tree.DeployTreeNode;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;

//--------------------DEPLOY MANAGER--------------------------------------------

public class WIODeployManager extends JPanel implements MainPanel, WIOChain, WIOObserver {

	
	/**
	 * Supplies localized labels and messages by key for LANGUAGE. setInit also uses it to set the
	 * UI font.
	 */
	Translation translation = new Translation();
	String LANGUAGE = WIOParameters.LANGUAGE;
	/**
	 * Context of the last clicked node. Starts as a fresh context so the first click is not taken
	 * as a repeat.
	 */
	WIOContext currentContext = new WIOContext();
	/**
	 * Caches one detail panel per context. close, closeall and ddCreate remove entries so that the
	 * next getMainPanel call rebuilds the panel.
	 */
	ElementMapTable mappingTable = new ElementMapTable();
	
	public static String RESOURCE_DIR = "." + WIOParameters.FS +
		"image";
	/**
	 * Platform path separator. generateTree uses it to join a unit root with a module URI, and
	 * uses its first char to replace '/' in that URI.
	 */
	public static final String fs = System.getProperty("file.separator");
	ImageIcon backImg = new ImageIcon(getClass().getResource(
			"/jeus/tool/manager/image/deployment.jpg"));
	ImageIcon openImg = new ImageIcon(getClass().getResource(
			"/jeus/tool/manager/image/module-open.gif"));
	ImageIcon deployImg = new ImageIcon(getClass().getResource(
			"/jeus/tool/manager/image/module-deploy.gif"));
	ImageIcon createImg = new ImageIcon(getClass().getResource(
			"/jeus/tool/manager/image/module-create.gif"));

	/**
	 * Width and height of backImg, set in setInitImage. The splash painter fills everything right
	 * of backX and below backY with backColor.
	 */
	int backX;
	int backY;
	Color backColor = Color.decode("#012547");

	/**
	 * Splash panel shown at CENTER until addDeployInfoPane removes it.
	 */
	JPanel imagePane;
	
	/**
	 * Gives ddCreate the UI schema for a descriptor type code.
	 */
	ConfigContainerDB schemaRepository = new ConfigContainerDB();
	/**
	 * ddCreate uses it to turn the edited descriptor into its encrypted form before saving.
	 */
	WIOAdminDB xmlManager = new WIOAdminDB();

	
	/**
	 * Set once the split pane has replaced the splash image, so addDeployInfoPane builds the
	 * layout only once.
	 */
	boolean contentInit = false;
	MainPanel currentMainPanel;
	
	/**
	 * Builds a detail panel when getMainPanel misses the cache. It can be replaced through
	 * setFactory.
	 */
	WIOUIFactory factory = new DeployMainPanelFactory();
	
	WIOChain nextChain;
	
	/**
	 * Holds every opened or created deploy unit. refreshContentTR rebuilds the tree from it.
	 */
	DeployUnitManager moduleRepository = new DeployUnitManager();

	
	//ui components
	//top button panel
	JButton openBT = new JButton(openImg);
	JButton createBT = new JButton(createImg);
	JButton deployBT = new JButton(deployImg);
	
	//content pane
	JTree contentTR = new JTree();
	
	//popup menus
	JPopupMenu popupMenu = new JPopupMenu();
	JMenuItem popupDeploy = new JMenuItem("deploy");
	JMenuItem popupDDCreate = new JMenuItem("create DD");
	JMenuItem popupClose = new JMenuItem("close");
	JMenuItem popupCloseAll = new JMenuItem("close all");
	
	/**
	 * Hidden root of the tree. refreshContentTR empties and refills it on every call.
	 */
	DeployTreeNode root = new DeployTreeNode("root", 0, "root");
	/**
	 * Right side of the split pane. getMainPanel clears it and puts a single detail panel or a
	 * label at CENTER.
	 */
	JPanel contentPane = new JPanel();

	/**
	 * Any exception from setInit is discarded, so a failure leaves the panel only partly built,
	 * with no message.
	 */
	public WIODeployManager() {
		try {
			setInit();
		} catch (Exception e) {
		}

	}

	/**
	 * Puts the button bar at NORTH and the splash image at CENTER, then wires the popup items.
	 * Each of these calls adds components or listeners again if it runs a second time.
	 */
	public void setInit() throws Exception {
		translation.setUIFont(new FontUIResource(WIOParameters.FONT,
				Font.BOLD, WIOParameters.FONT_SIZE));

		setLayout(new BorderLayout());
		addTopButtonPane();
		setInitImage();

		// set popup menu
		setPopupMenu();
	}

	/**
	 * Used by the interactive EAR path in deploy(). It returns false only when the user cancels
	 * the dialog for an EJB, web, RAR or client context. Any other context type opens no dialog
	 * and returns true, so the caller's loop goes on.
	 */
	public boolean deploy(WIOContext anyContext) {
		if (anyContext.getType() == WIOParameters.CONTEXT_TYPE_DEPLOY_EJB_MODULE) {
			EJBModuleDeployDialog deployDlg = new EJBModuleDeployDialog(
					anyContext);
			deployDlg.showDialog();
			if (!deployDlg.getOk())
				return false;
			return true;
		} else if (anyContext.getType() == WIOParameters.CONTEXT_TYPE_DEPLOY_WEB_MODULE) {
			WEBModuleDeployDialog deployDlg = new WEBModuleDeployDialog(
					anyContext);
			deployDlg.showDialog();
			if (!deployDlg.getOk())
				return false;
			return true;
		} else if (anyContext.getType() == WIOParameters.CONTEXT_TYPE_DEPLOY_RAR_MODULE) {
			RARModuleDeployDialog rarDlg = new RARModuleDeployDialog(
					anyContext);
			rarDlg.showDialog();
			if (!rarDlg.getOk())
				return false;
			return true;
		} else if (anyContext.getType() == WIOParameters.CONTEXT_TYPE_DEPLOY_CLIENT_MODULE) {
			AppClientDeployDialog cliDlg = new AppClientDeployDialog(
					anyContext);
			cliDlg.showDialog();
			if (!cliDlg.getOk())
				return false;
			return true;
		}
		return true;
	}

	// used for deploy and dd create operation
	private WIOContext getSelectedContext() {
		// A missing selection gives a localized prompt and null. Callers must check for null
		// before using the result.
		TreePath path = contentTR.getSelectionPath();
		if (path == null) {
			String msg =
				translation.getObject(LANGUAGE, "SelectModuleDeploy");
			JOptionPane.showMessageDialog(this, msg);
			return null;
		}

		DeployTreeNode node = (DeployTreeNode) path.getLastPathComponent();
		if (node == null) {
			String msg =
				translation.getObject(LANGUAGE, "SelectModuleDeploy");
			JOptionPane.showMessageDialog(this, msg);
			return null;
		}
		// The selected node's context carries both the type that picks a dialog and the value used
		// to find the unit.
		return node.getContext();
	}

	/**
	 * Builds the split pane first so the tree exists. After the selection check, the detail panel
	 * for the selected context is shown, created and cached if needed, and asked to save its
	 * current edits before any dialog opens. For EJB, web and application contexts, the engine
	 * count check aborts with a message when it returns zero.
	 */
	public void deploy() {
		addDeployInfoPane();
		WIOContext selectedContext = getSelectedContext();
		if (selectedContext == null)
			return;

		MainPanel mainPanel = getMainPanel(selectedContext);
		if (mainPanel != null)
			((DeployMainPanel) mainPanel).currentSave();

		// Only asked for an engine count in the EJB, web and application branches. The RAR and
		// client branches go straight to their dialogs.
		NodeEngineTableFactory tableFactory = new NodeEngineTableFactory();
		if (selectedContext.getType() == WIOParameters.CONTEXT_TYPE_DEPLOY_EJB_MODULE) {
			if (tableFactory.numOfEnalbleEngine(2,
					false) == 0) {
				AnyMessageShowDialog.showMessage(
						"You do not have any permitted ejb-engine", null);
				return;
			}

			EJBModuleDeployDialog deployDlg = new EJBModuleDeployDialog(
					selectedContext);

			deployDlg.showDialog();
			if (!deployDlg.getOk())
				return;
		} else if (selectedContext.getType() == WIOParameters.CONTEXT_TYPE_DEPLOY_WEB_MODULE) {
			if (tableFactory.numOfEnalbleEngine(4,
					false) == 0) {
				AnyMessageShowDialog.showMessage(
						"You do not have any permitted servlet-engine", null);
				return;
			}

			WEBModuleDeployDialog deployDlg = new WEBModuleDeployDialog(
					selectedContext);
			deployDlg.showDialog();
			if (!deployDlg.getOk())
				return;
		} else if (selectedContext.getType() == WIOParameters.CONTEXT_TYPE_DEPLOY_RAR_MODULE) {
			RARModuleDeployDialog rarDlg = new RARModuleDeployDialog(
					selectedContext);
			rarDlg.showDialog();
			if (!rarDlg.getOk())
				return;
		} else if (selectedContext.getType() == WIOParameters.CONTEXT_TYPE_DEPLOY_CLIENT_MODULE) {
			AppClientDeployDialog cliDlg = new AppClientDeployDialog(
					selectedContext);
			cliDlg.showDialog();
			if (!cliDlg.getOk())
				return;
		} else if (selectedContext.getType() == WIOParameters.CONTEXT_TYPE_DEPLOY_APPLICATION_MODULE) {
			if (tableFactory.numOfEnalbleEngineContainer(false) == 0) {
				AnyMessageShowDialog.showMessage(
						"You do not have any permitted engine container",
						null);
				return;
			}

			EARModuleDeployDialog earDlg = new EARModuleDeployDialog(
					selectedContext);

			earDlg.showDialog();
			if (!earDlg.getOk())
				return;
			//deploy sub-components in ear module
			if (earDlg.getDeployType() == EARDeployBasicPane.INTERACTIVE_MODE) {
				TreePath path = contentTR.getSelectionPath();
				DeployTreeNode node =
					(DeployTreeNode) path.getLastPathComponent();
				Enumeration children = node.elements();
				while (children.hasMoreElements()) {
					DeployTreeNode myNode =
						(DeployTreeNode) children.nextElement();
					if (!deploy(myNode.getContext()))
						return;
				}
			}
		}
	}

	/**
	 * Does nothing when nothing is selected. Otherwise it closes the unit by the node's value,
	 * drops its cached panel, rebuilds the tree and empties the detail pane.
	 */
	public void close() {
		TreePath path = contentTR.getSelectionPath();
		if (path == null)
			return;
		DeployTreeNode node = (DeployTreeNode) path.getLastPathComponent();
		WIOContext selectedContext = node.getContext();

		//remove from manger...
		moduleRepository.closeDeployUnit(selectedContext.getValue());

		//remove from mapping table..
		mappingTable.remove(selectedContext);
		refreshContentTR();
		clearContentPane();
	}

	/**
	 * Asks for confirmation, then closes every unit and clears the whole panel cache before
	 * rebuilding the tree and emptying the detail pane.
	 */
	public void closeall() {
		//show confirm dialog
		String msg = translation.getObject(LANGUAGE, "DeployCloseQuestion");
		String confirm_label = translation.getObject(LANGUAGE, "Confirm");
		
		int returnVal = JOptionPane.showConfirmDialog(this, msg,
				confirm_label, JOptionPane.YES_NO_OPTION);
		if (returnVal != JOptionPane.YES_OPTION)
			return;

		//remove from manger ...
		moduleRepository.closeAll();

		//remove from mapping table..
		mappingTable.removeAll();
		refreshContentTR();
		clearContentPane();
	}

	/**
	 * Item order in the menu follows the add order. Each item calls the same method as its toolbar
	 * button, where one exists.
	 */
	public void setPopupMenu() {
		popupMenu.add(popupDeploy);
		popupMenu.add(popupDDCreate);
		popupMenu.add(popupClose);
		popupMenu.add(popupCloseAll);

		popupDeploy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deploy();
			}
		});

		popupDDCreate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ddCreate();
			}
		});

		popupClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});

		popupCloseAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeall();
			}
		});
	}

	/**
	 * Edits the vendor deployment descriptor of the selected unit in a dialog, encrypts the
	 * result, and then either stores it in the unit and rebuilds its jar, or writes it to a chosen
	 * XML file.
	 */
	private void ddCreate() {
		WIOContext selectedContext = getSelectedContext();
		if (selectedContext == null)
			return;
		DeployUnitManager duManager = new DeployUnitManager();
		ConfigXMLEditDialog dlg = null;
		DeployUnit myUnit =
			duManager.getDeployUnit(selectedContext.getValue());
		XMLTree finalTree = null;
		XMLTree jeusDDTree = null;
		ConfigContainerPanel jdPane = null;

		// A type code of -1 means the context has no editable descriptor. The schema lookup runs
		// before this check, so it is also called with -1.
		int ddType =
			WIOParameters.getDeployDDContext(selectedContext.getType());
		ConfigContainer uischema = schemaRepository.getConfigContainer(ddType);
		if (ddType == -1) {
			String msg = "DD File edit is not supported!";
			JOptionPane.showMessageDialog(this, msg);
			return;
		}

		// jeus DD exist 
		jeusDDTree = myUnit.getJeusDescriptorTree();
		if (jeusDDTree != null) {
			String msg = translation.getObject(LANGUAGE, "CreateDDConfirmQuestion");
			String confirm_label = translation.getObject(LANGUAGE, "Confirm");
			
			int returnVal = JOptionPane.showConfirmDialog(this, msg,
					confirm_label, JOptionPane.YES_NO_OPTION);
			if (returnVal != JOptionPane.YES_OPTION)
				return;
		}

		// make DD edit pane
		if (myUnit instanceof EJBModule) {
			EJBModule myEJBModule = (EJBModule) myUnit;
			String moduleName = myEJBModule.getModuleName();
			EJBModManager manager =
				new EJBModManager(myEJBModule, moduleName, null);
			JeusEJBMainPanel.setEjbModManager(manager);
			jdPane = new JeusEJBMainPanel(uischema);
			jeusDDTree = manager.getFinalJeusDD();
			// Modules without relationships get the relation tab cleared.
			if (!manager.isRelationshipExist()) {
				((JeusEJBMainPanel) jdPane).clearRelationTab();
			}
		} else if (myUnit instanceof ApplicationClientModule) {
			ApplicationClientModule appCliModule =
				(ApplicationClientModule) myUnit;
			String moduleName = appCliModule.getModuleName();
			ClientDDManager cmanager =
				new ClientDDManager(appCliModule, moduleName, null);
			jeusDDTree = cmanager.getJeusDescriptor();
			jdPane = new JeusAppClientMainPanel(uischema);
		} else if (myUnit instanceof WEBModule) {
			WEBModule myWEBModule = (WEBModule) myUnit;
			String moduleName = myWEBModule.getModuleName();
			WEBModManager manager =
				new WEBModManager(myWEBModule, moduleName, null);
			jeusDDTree = manager.getJeusDescriptor();
			jdPane = new ConfigContainerPanel(uischema);
		}

		// The existing descriptor fills the edit pane. When no tree was produced, the pane keeps
		// its defaults.
		if (jeusDDTree != null)
			jdPane.setValue(jeusDDTree);

		dlg = new ConfigXMLEditDialog(jdPane);
		dlg.removeDistribute();
		dlg.showDialog();
		if (!dlg.getOk())
			return;
		XMLTree configTree = (XMLTree) dlg.getConfig();

		// encrypt the edited tree
		try {
			finalTree =
				xmlManager.processEncryptionToEncryptedTree(
						ddType,
						configTree);
		} catch (JeusException je) {
			String msg = ErrorMsgManager.getLocalizedString(je);
			AnyMessageShowDialog.showException(msg, je);
			return;
		} catch (Exception e) {
			String msg = e.toString();
			AnyMessageShowDialog.showException(msg, e);
			return;
		}

		// SAVE stores the encrypted tree in the unit and rebuilds the jar from the unit's source.
		// An error is shown, but the cache refresh below still runs.
		if (dlg.getFinalOP() == ConfigXMLEditDialog.SAVE) {

			//put the 'finalTree' into deplyUnit and invoke create Jar...
			myUnit.setJeusDescriptorTree(finalTree);
			try {
				myUnit.createJarWIO(myUnit.getSource());
			} catch (JeusException je) {
				String msg = ErrorMsgManager.getLocalizedString(je);
				AnyMessageShowDialog.showException(msg, je);
			} catch (Exception e) {
				String msg = e.toString();
				AnyMessageShowDialog.showException(msg, e);
			}
		} else if (dlg.getFinalOP() == ConfigXMLEditDialog.SAVE_AS) {

			// ask for the target file
			String[] EXTENSION = { "xml" };
			String description = WIOParameters.getConfigName(ddType)
				+ " file";

			DefaultPathFileChooser saveFileChooser =
				new DefaultPathFileChooser("Save to "
						+ WIOParameters.getConfigName(ddType), false, true);
			saveFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			saveFileChooser.setFilteringExtension(EXTENSION, description);

			int returnVal = saveFileChooser.showFileDialog(this, "Save As");
			if (returnVal != JFileChooser.APPROVE_OPTION)
				return;

			File saveFile = saveFileChooser.getSelectedFile();
			if (saveFile == null)
				return;

			//save
			try {
				XMLUtil xutil = new XMLUtil();
				xutil.saveWIO(finalTree, ddType, saveFile);
			} catch (JeusException je) {
				String msg = ErrorMsgManager.getLocalizedString(je);
				AnyMessageShowDialog.showException(msg, je);
			} catch (Exception e) {
				String msg = e.toString();
				AnyMessageShowDialog.showException(msg, e);
			}
		}

		//update detail information of current content pane..
		mappingTable.remove(selectedContext);
		currentMainPanel = getMainPanel(selectedContext);
		if (currentMainPanel == null)
			return;
	}

	/**
	 * Right-aligns the three icon buttons inside a bar at NORTH. Each button is 40x15 with an
	 * empty border and a localized tooltip, and calls openModule, createModule or deploy.
	 */
	public void addTopButtonPane() {

		//make top button panel
		JPanel topBtPanel = new JPanel();
		JPanel flowPanel = new JPanel();
		topBtPanel.setLayout(new BorderLayout());
		topBtPanel.add(flowPanel, BorderLayout.EAST);
		flowPanel.setLayout(new FlowLayout());

		// add button
		flowPanel.add(openBT);
		
		String openModule_label = translation.getObject(LANGUAGE, "OpenModule");
		String createModule_label = translation.getObject(LANGUAGE, "CreateModule");
		String deployModule_label = translation.getObject(LANGUAGE, "DeployModule");
		
		openBT.setToolTipText(openModule_label);
		flowPanel.add(createBT);
		createBT.setToolTipText(createModule_label);
		flowPanel.add(deployBT);
		deployBT.setToolTipText(deployModule_label);
		openBT.setPreferredSize(new Dimension(40, 15));
		createBT.setPreferredSize(new Dimension(40, 15));
		deployBT.setPreferredSize(new Dimension(40, 15));
		openBT.setBorder(BorderFactory.createEmptyBorder());
		createBT.setBorder(BorderFactory.createEmptyBorder());
		deployBT.setBorder(BorderFactory.createEmptyBorder());

		add(topBtPanel, BorderLayout.NORTH);

		// set button actions
		openBT.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openModule();
			}
		});

		createBT.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				createModule();
			}
		});

		deployBT.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deploy();
			}
		});
	}

	/**
	 * Records the image size, then builds a non-opaque panel that draws the image at the origin
	 * and paints the rest in backColor.
	 */
	public void setInitImage() {
		//compute image position
		backX = backImg.getIconWidth();
		backY = backImg.getIconHeight();

		//make image pane
		//here we use non-opaque panel
		imagePane = new JPanel() {
			// The image is drawn before super.paintComponent. Because the panel is non-opaque,
			// super does not clear the area, so the image stays visible.
			public void paintComponent(Graphics g) {
				g.drawImage(backImg.getImage(), 0, 0, this);
				super.paintComponent(g);
			}

			// Paints the margins after super.paint, so they cover anything drawn there. For
			// example, with a 400x300 image in an 800x600 panel, the first rectangle starts at
			// x=400 and the second at y=300. The oversized widths and heights are cut off at the
			// panel's edge.
			public void paint(Graphics g) {
				super.paint(g);
				Dimension size = super.getSize();
				g.setColor(backColor);
				//fill the area right of the image
				g.fillRect(backX, 0, size.width - 1, size.height - 1);
				//fill the area below the image
				g.fillRect(0, backY, size.width - 1, size.height - 1);
			}
		};
		imagePane.setOpaque(false);
		add(imagePane, BorderLayout.CENTER);

		repaint();
	}

	/**
	 * Runs only once, guarded by contentInit. It swaps the splash pane for a split pane with the
	 * tree on the left and contentPane on the right, divided at 150 px.
	 */
	public void addDeployInfoPane() {

		if (contentInit)
			return;

		remove(imagePane);

		JSplitPane splitMain = new JSplitPane();
		splitMain.setLastDividerLocation(150);
		splitMain.setDividerSize(4);
		splitMain.setMinimumSize(new Dimension(33, 56));
		splitMain.setPreferredSize(new Dimension(300, 397));
		splitMain.setToolTipText("");
		splitMain.setDividerLocation(150);

		//add content tree
		contentTR.setBackground(Color.white);
		contentTR.setRootVisible(false);

		//1. set customized renderer
		contentTR.setCellRenderer(new DeployTreeCellRenderer());

		//2. add mouse click and popup menu event listener ...
		contentTR.addMouseListener(new MouseAdapter() {
			// The path under the cursor may be null when the click is off any node. treeClicked
			// returns early in that case.
			public void mouseClicked(MouseEvent e) {
				TreePath selPath =
					contentTR.getPathForLocation(e.getX(), e.getY());
				treeClicked(selPath);
			}

			// The popup trigger is checked on both press and release because platforms differ on
			// which mouse event carries it.
			public void mousePressed(MouseEvent e) {
				maybeShowPopup(e);
			}

			public void mouseReleased(MouseEvent e) {
				maybeShowPopup(e);
			}

			// The popup only opens over a node. The menu actions then use the tree's selection,
			// not the node under the cursor.
			private void maybeShowPopup(MouseEvent e) {
				if (e.isPopupTrigger()) {
					TreePath selPath =
						contentTR.getPathForLocation(e.getX(), e.getY());
					if (selPath != null)
						showPopupMenu(e);
				}
			}
		});

		JScrollPane treeScroll = new JScrollPane();
		// The tree stays empty until refreshContentTR installs a model.
		contentTR.setModel(null);
		treeScroll.getViewport().add(contentTR, null);

		splitMain.add(treeScroll, "left");
		splitMain.add(contentPane, "right");

		//1. content pane layout
		contentPane.setLayout(new BorderLayout());

		add(splitMain, BorderLayout.CENTER);

		validate();
		repaint();
		contentInit = true;
	}

	/**
	 * Opens the menu at the click point when it has items. Otherwise the event is consumed.
	 */
	final void showPopupMenu(MouseEvent e) {

		//	  Only show the menu if there is a menu component.
		if (popupMenu.getComponentCount() > 0) {
			popupMenu.show(e.getComponent(), e.getX(), e.getY());
		} else {
			e.consume();
		}

	}

	/**
	 * Shows the detail panel for the clicked node. A null path, or a value that is the same object
	 * as the current one, changes nothing.
	 */
	public void treeClicked(TreePath path) {

		if (path == null)
			return;
		DeployTreeNode node = (DeployTreeNode) path.getLastPathComponent();
		WIOContext selectedContext = node.getContext();

		// if same, do not do anything
		if (selectedContext.getValue() == currentContext.getValue())
			return;
		currentContext = selectedContext;

		currentMainPanel = getMainPanel(selectedContext);
		if (currentMainPanel == null)
			return;
	}

	//	========= WIO interface mtehods ========================================

	public void setFactory(WIOUIFactory newFactory) {
		factory = newFactory;
	}

	public void setContext(WIOContext context) {
	}

	/**
	 * Registers this panel as an observer of the given source.
	 */
	public void registerSource(WIOSource source) {
		source.registerInterest(this);
	}

	public void sendNotify(WIOContext ctx) {
		sendToChain(ctx);
	}

	//========== MainPanel interface methods ========================
	public WIOContext getContext() {
		// Returns the context of the last clicked node, not of the current tree selection.
		return currentContext;
	}

	/**
	 * Lets the user pick a file or directory and opens it as a deploy unit. An open error is
	 * shown, but the split pane and tree are still set up and refreshed.
	 */
	public void openModule() {
		
		String openDeployUnit_label = translation.getObject(LANGUAGE, "OpenDeployUnit");
		String select_label = translation.getObject(LANGUAGE, "Select");
		
		DefaultPathFileChooser fileChooser =
			new DefaultPathFileChooser(openDeployUnit_label, false, true);
		fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		int returnVal = fileChooser.showFileDialog(this, select_label);
		if (returnVal != JFileChooser.APPROVE_OPTION)
			return;
		String sourcePath = fileChooser.getSelectedFile().getPath();

		// try to make a module with this source path and check exception ...
		// if exception occurs show exception message ...
		try {
			moduleRepository.openDeployUnit(sourcePath);
		}catch (WIOToolException we) {
			//show message
			String msg = ErrorMsgManager.getLocalizedString(we);
			AnyMessageShowDialog.showException(msg, we);
		}catch (JeusException je) {
			//show message
			String msg = ErrorMsgManager.getLocalizedString(je);
			AnyMessageShowDialog.showException(msg, je);
		}

		addDeployInfoPane();
		refreshContentTR();
	}

	//creates new deploy unit
	public void createModule() {

		ModuleCreateDialog dlg = new ModuleCreateDialog();
		dlg.showDialog();
		if (!dlg.getOk())
			return;

		String sourcePath = dlg.getSourceName();
		int moduleType = dlg.getModuleType();
		FileDirMapDescriptor fdesc = dlg.getFileInfo();
		XMLTree descTree = dlg.getDescriptor();
		Vector clientJarList = dlg.getClientJarList();

		moduleRepository.createDeployUnit(sourcePath, moduleType, fdesc,
				descTree, clientJarList);

		addDeployInfoPane();
		refreshContentTR();
	}

	public void clearContentPane() {
		// Leaves the cached panels in mappingTable. Only the view is cleared.
		contentPane.removeAll();
		repaint();
	}

	//1. repaint tree
	//2. fill information
	public void refreshContentTR() {
		root.removeAllChildren();

		//get all module list ..
		Vector moduleList = moduleRepository.getAllModule();
		Enumeration enumeration = moduleList.elements();
		while (enumeration.hasMoreElements()) {
			DeployUnit unit = (DeployUnit) enumeration.nextElement();

			//make new node ...
			DeployTreeNode unitNode =
				new DeployTreeNode(unit.getSource(), unit.getUnitType(),
						unit.toString());
			root.add(unitNode);

			//generate DD structure
			try {
				generateTree(unitNode, unit);
			} catch (JeusException je) {
				String msg = ErrorMsgManager.getLocalizedString(je);
				AnyMessageShowDialog.showException(msg, je);
				moduleRepository.closeDeployUnit(unit.getSource());
			} catch (Exception e) {
				String msg = e.toString();
				AnyMessageShowDialog.showException(msg, e);
				moduleRepository.closeDeployUnit(unit.getSource());
			}
		}

		// make default tree model
		TreeModel newModel = new DefaultTreeModel(root);

		// set new model ..
		contentTR.setModel(newModel);

		autoTreeExpand();
	}

	/**
	 * Adds child nodes to parent according to the unit's type code and descriptor root name. A
	 * null parent is ignored. A null unit throws, which ends the walk of the whole enclosing
	 * top-level unit.
	 */
	public void generateTree(DeployTreeNode parent, DeployUnit unit)
			throws WIOToolException {

		if (parent == null)
			return;
		if (unit == null)
			throw (new WIOToolException("Sub module is not reachable"));

		if (unit.getUnitType() == 1100) {
			XMLTree descTree = unit.getDescriptorTree();
			if (descTree == null)
				return;

			// Only an ejb-jar root yields children. There is one node per entry under
			// enterprise-beans, and entries without an ejb-name are skipped. Each child records
			// the parent's name as its module name.
			if (!descTree.getName().equals("ejb-jar"))
				return;
			XMLTree beansTree = descTree.getFirstElement("enterprise-beans");
			if (beansTree == null)
				return;
			Enumeration beanEnum = beansTree.elements();
			while (beanEnum.hasMoreElements()) {
				XMLTree anyBean = (XMLTree) beanEnum.nextElement();
				String beanName =
					XMLUtil.getSubtreeValue(anyBean, "ejb-name");
				if (beanName == null)
					continue;
				DeployTreeNode beanNode =
					new DeployTreeNode(beanName, 1104,
							beanName);
				beanNode.setModuleName(parent.getName());
				parent.add(beanNode);
			}

		} else if (unit.getUnitType() == 1101) {
			XMLTree descTree = unit.getDescriptorTree();
			if (descTree == null)
				return;
			// Only a web-app root yields children, one node per servlet element, named from
			// servlet-name.
			if (!descTree.getName().equals("web-app"))
				return;

			Vector servletTrees = descTree.getElements("servlet");
			Enumeration svEnum = servletTrees.elements();
			while (svEnum.hasMoreElements()) {
				XMLTree sv = (XMLTree) svEnum.nextElement();
				String svName =
					XMLUtil.getSubtreeValue(sv, "servlet-name");
				DeployTreeNode servletNode =
					new DeployTreeNode(svName, 1106,
							svName);
				servletNode.setModuleName(parent.getName());
				parent.add(servletNode);
			}

		} else if (unit.getUnitType() == 1103) {
			XMLTree descTree = unit.getDescriptorTree();
			if (descTree == null)
				return;
			// Each module element is checked for connector, ejb, web and java in that order. The
			// first match adds a node and recurses into the matching sub-unit, so one module gives
			// at most one node.
			if (!descTree.getName().equals("application"))
				return;

			Vector moduleTrees = descTree.getElements("module");
			Enumeration mEnum = moduleTrees.elements();
			// Overwritten in every branch. A node's value is the unit root, then fs, then the
			// module URI with '/' turned into the separator. For example, root "/apps/ear" and URI
			// "lib/a.rar" with fs "/" give "/apps/ear/lib/a.rar".
			String srcPath = unit.getRoot() + fs;
			while (mEnum.hasMoreElements()) {
				XMLTree moduleTree = (XMLTree) mEnum.nextElement();
				XMLTree connectorTree =
					moduleTree.getFirstElement("connector");
				if (connectorTree != null) {
					String connName = connectorTree.getValue();
					srcPath =
						unit.getRoot() + fs
						+ connName.replace('/', fs.charAt(0));
					DeployTreeNode connectorNode =
						new DeployTreeNode(srcPath,
								1105,
								connName);
					parent.add(connectorNode);

					//get relevant module ..
					Application app = (Application) unit;
					DeployUnit rarModule =
						app.getSubDeployUnit(connName);

					generateTree(connectorNode, rarModule);
					continue;
				}

				XMLTree ejbTree = moduleTree.getFirstElement("ejb");
				if (ejbTree != null) {
					String ejbName = ejbTree.getValue();
					srcPath =
						unit.getRoot() + fs
						+ ejbName.replace('/', fs.charAt(0));
					DeployTreeNode ejbNode =
						new DeployTreeNode(srcPath,
								1100,
								ejbName);
					parent.add(ejbNode);

					//get relevant module ..
					Application app = (Application) unit;
					DeployUnit ejbModule =
						app.getSubDeployUnit(ejbName);
					generateTree(ejbNode, ejbModule);
					continue;
				}

				XMLTree webTree = moduleTree.getFirstElement("web");
				if (webTree != null) {
					// A web module without web-uri is named "undefined", and the sub-unit lookup
					// uses that name.
					String webName =
						XMLUtil.getSubtreeValue(webTree, "web-uri");
					if (webName == null)
						webName = "undefined";

					srcPath =
						unit.getRoot() + fs
						+ webName.replace('/', fs.charAt(0));
					DeployTreeNode webNode =
						new DeployTreeNode(srcPath,
								1101,
								webName);
					parent.add(webNode);

					//get relevant module ..
					Application app = (Application) unit;
					DeployUnit webModule =
						app.getSubDeployUnit(webName);
					generateTree(webNode, webModule);
					continue;
				}

				XMLTree javaTree = moduleTree.getFirstElement("java");
				if (javaTree != null) {
					String javaName = javaTree.getValue();
					srcPath =
						unit.getRoot() + fs
						+ javaName.replace('/', fs.charAt(0));
					DeployTreeNode javaNode =
						new DeployTreeNode(srcPath,
								1102,
								javaName);
					parent.add(javaNode);

					//get relevant module ..
					Application app = (Application) unit;
					DeployUnit appCliModule =
						app.getSubDeployUnit(javaName);
					generateTree(javaNode, appCliModule);
				}
			}
		}
	}

	// make nodes up to four levels deep visible
	private void autoTreeExpand() {
		// scrollPathToVisible expands every ancestor of the given path. Calling it on each node up
		// to the fourth level opens all those branches. The view ends scrolled to the last node
		// visited.
		DeployTreeNode groupNode = null;
		Enumeration rootChildren = root.children();
		while (rootChildren.hasMoreElements()) {
			groupNode = (DeployTreeNode) rootChildren.nextElement();
			Enumeration groupChildren = groupNode.children();
			while (groupChildren.hasMoreElements()) {
				DeployTreeNode moduleNode =
					(DeployTreeNode) groupChildren.nextElement();
				contentTR.scrollPathToVisible(new TreePath(moduleNode
						.getPath()));
				Enumeration moduleChildren = moduleNode.children();
				while (moduleChildren.hasMoreElements()) {
					DeployTreeNode subNode =
						(DeployTreeNode) moduleChildren.nextElement();
					contentTR.scrollPathToVisible(new TreePath(subNode
							.getPath()));
					Enumeration subChildren = subNode.children();
					while (subChildren.hasMoreElements()) {
						DeployTreeNode leafNode =
							(DeployTreeNode) subChildren.nextElement();
						contentTR.scrollPathToVisible(new TreePath(
									leafNode.getPath()));
					}
				}
			}
		}
	}

	// search the table ...
	// if not found invoke a factory method ...
	// save it
	public MainPanel getMainPanel(WIOContext context) {

		MainPanel nextSubManager = (MainPanel) (mappingTable.get(context));

		contentPane.removeAll();

		if (nextSubManager == null) {
			nextSubManager = factory.createMainPanel(context);
			if (nextSubManager == null) {
				contentPane.add(new JLabel("no information found"),
						BorderLayout.CENTER);
			} else {
				mappingTable.put(context, nextSubManager);
				contentPane.add(((DeployMainPanel) nextSubManager),
						BorderLayout.CENTER);

				((DeployMainPanel) nextSubManager).setParentPane(this);
			}
		} else {
			DeployMainPanel subPane = ((DeployMainPanel) nextSubManager);
			contentPane.add(subPane, BorderLayout.CENTER);
		}

		validate();
		repaint();

		return nextSubManager;
	}

	//	========= chain methods ========================================
	public void sendToChain(WIOContext context) {
	}

	/**
	 * Returns the link set by addChain, or null if none was set.
	 */
	public WIOChain getChain() {
		return nextChain;
	}

	/**
	 * Replaces any earlier link, so only one next chain is kept.
	 */
	public void addChain(WIOChain chain) {
		nextChain = chain;
	}

}
