/*
 * Wizard panel that shows a module tree on the left and, on the right, tabs holding editor panels
 * for the selected node's J2EE and JEUS descriptor elements. Before the tree selection moves,
 * updateXMLTree checks the current panels. If a message dialog ends with OK, the selection snaps
 * back. Otherwise updateTab rebuilds the tabs for the new node's inspector. Edited elements are
 * written back to the node's inspector only when neither panel reports messages. Switching tabs
 * checks the tab being left, and both next and previous wizard events flush edits for this panel's
 * ID.
 */
package jeus.tool.builder.wizard.deploy;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import jeus.tool.builder.deploy.IDeployUnit;
import jeus.tool.builder.inspector.xml.ModuleXMLInspector;
import jeus.tool.builder.inspector.xml.XMLInspector;
import jeus.tool.builder.inspector.xml.XMLInspectorUtils;
import jeus.tool.builder.wizard.WizardEvent;
import jeus.tool.builder.wizard.WizardEventListener;
import jeus.tool.builder.wizard.WizardPanel;
import jeus.tool.xmlui.XMLUIDialog;
import jeus.tool.xmlui.XMLUIPanel;
import jeus.tool.xmlui.engine.XMLUIEngine;
import jeus.tool.xmlui.engine.XMLUINotFoundException;

import org.w3c.dom.Element;

/**
 * J2EE 및 JEUS Deployment Descriptor를 구성하기 위한 <code>WizardPanel</code>입니다.
 * 
 */
public class DescriptorEditPanel extends JPanel implements WizardPanel,
		WizardEventListener, TreeSelectionListener, ChangeListener {

	/**
	 * 이 <code>WizardPanel</code>의 ID입니다.
	 */
	public static final String ID = "jeus.tool.builder.deploy.edit-descriptor";

	/**
	 * Inspector for the whole deploy unit; it backs the tree root and is what getXMLInspector
	 * returns, while each tree node supplies its own inspector for editing.
	 */
	private ModuleXMLInspector insp;
	/**
	 * Builds the XMLUIPanel editor for a descriptor element from a config UI name and path.
	 */
	private XMLUIEngine engine;

	private JSplitPane splitPane = new JSplitPane();
	/**
	 * 모듈 및 서비스를 구성하는 {@link jeus.tool.builder.module.desc.XMLDescriptor}들을 보이기 위한 트리
	 */
	private JScrollPane treeScrollPane = new JScrollPane();
	private JTree moduleTree = new JTree();
	/**
	 * 구성된 {@link jeus.tool.builder.module.desc.XMLDescriptor}를 보이기 위한 탭
	 */
	JTabbedPane configTab = new JTabbedPane();

	/**
	 * 현재 선택된 트리의 노드
	 */
	private ModuleTreeNode currentNode;

	/**
	 * 현재 트리의 선택되어진 노드의 경로
	 */
	private TreePath currentSelectionPath;

	/**
	 * 현재 트리 노드의 J2EE DD에 대한 구성 패널 
	 */
	private XMLUIPanel currentJ2eePane;
	/**
	 * 현재 트리 노드의 JEUS DD에 대한 구성 패널 
	 */
	private XMLUIPanel currentJeusPane;
	
	/**
	 * 현재 선택된 탭의 index
	 */
	private int selectedTabIndex = -1;


	/**
	 * {@link jeus.tool.builder.module.desc.XMLDescriptor}의 DOM을 구성하는 속성 편집 패널을 초기화 합니다.
	 *
	 * @param unit deploy unit
	 * @param engine XML UI engine
	 */
	public DescriptorEditPanel(IDeployUnit unit, XMLUIEngine engine) {
		this.insp = XMLInspectorUtils.getModuleXMLInspector(unit);
		this.engine = engine;

		initializeUI();
	}

	/**
	 * 사용자 인터페이스를 초기화합니다.
	 */
	private void initializeUI() {

		moduleTree.setCellRenderer(new ModuleTreeCellRenderer());

		// The true flag makes the model decide leaves by asking each node whether it allows
		// children.
		moduleTree.setModel(new DefaultTreeModel(new ModuleTreeNode(insp), true));
		moduleTree.setPreferredSize(new Dimension(200, 0));
		moduleTree.setMinimumSize(new Dimension(200, 0));
		moduleTree.addTreeSelectionListener(this);
		// The listener is already registered and currentNode is still null, so this selection runs
		// valueChanged, which builds tabs for the root node; the assignments below then set the
		// root and rebuild the tabs again.
		moduleTree.setSelectionRow(0);
		currentSelectionPath = moduleTree.getSelectionPath();


		treeScrollPane.getViewport().add(moduleTree);

		splitPane.setLeftComponent(treeScrollPane);
		splitPane.setRightComponent(configTab);

		splitPane.setDividerSize(2);


		
		setLayout(new BorderLayout());
		add(splitPane, BorderLayout.CENTER);

		currentNode = (ModuleTreeNode) moduleTree.getModel().getRoot();

		updateTab(insp);
		// selectedTabIndex stays -1 when no tab was built, which makes stateChanged ignore tab
		// changes.
		if (configTab.getTabCount() > 0) {
			selectedTabIndex = 0;
		}
		// Registered last so that adding tabs during setup does not trigger the checks in
		// stateChanged.
		configTab.addChangeListener(this);
	}

	/* (non-Javadoc)
	 * @see jeus.tool.builder.wizard.WizardPanel#getWizardPanelID()
	 */
	public String getWizardPanelID() {
		return ID;
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.TreeSelectionListener#valueChanged(javax.swing.event.TreeSelectionEvent)
	 */
	public void valueChanged(TreeSelectionEvent e) {
		ModuleTreeNode curr = (ModuleTreeNode) e.getPath()
				.getLastPathComponent();
		// Re-selecting the current node does nothing, and this includes the programmatic revert
		// below.
		if (currentNode == curr)
			return;
		XMLInspector insp = curr.getXMLInspector();

		// When the current panels report messages and the dialog ends with OK, the selection is
		// forced back and the tabs stay as they are.
		if (!updateXMLTree()) {
			moduleTree.setSelectionPath(currentSelectionPath);
			return;
		}

		// Held at -1 while tabs are removed and added, so the change events this fires are ignored
		// by stateChanged.
		selectedTabIndex = -1;
		this.currentNode = curr;
		currentSelectionPath = moduleTree.getSelectionPath();

		updateTab(insp);
		moduleTree.repaint();

		if (configTab.getTabCount() > 0) {
			selectedTabIndex = 0;
		}
	}

	/**
	 * With no messages from either pane, stores their edited elements into the current node's
	 * inspector and returns true. With messages, shows an ignorable dialog and returns false only
	 * when it ends with OK; the elements are not stored either way. If no dialog is produced,
	 * returns true with nothing stored.
	 */
	private boolean updateXMLTree() {
		Vector mergedMessages = new Vector();
		
		Element j2eeElement = null;
		Element jeusElement = null;
		if (currentJ2eePane != null) {
			j2eeElement = (Element) currentJ2eePane.getValue();
			Vector message = currentJ2eePane.getMessage();
			if (message != null && message.size() > 0) {
				mergedMessages.addAll(message);
			}
		}

		if (currentJeusPane != null) {
			jeusElement = (Element) currentJeusPane.getValue();
			Vector message = currentJeusPane.getMessage();
			if (message != null && message.size() > 0) {
				mergedMessages.addAll(message);
			}
		}

		if (mergedMessages.size() > 0) {
			XMLUIDialog dlg = XMLUIDialog
					.getIgnorableDlg(mergedMessages);

			if (dlg != null) {
				dlg.showDialog();
				return !dlg.getOk();
			}
		} else {
			// Each element is written only if its pane exists, so a node lacking one of the
			// descriptors keeps whatever its inspector already holds.
			if (currentJ2eePane != null)
				currentNode.getXMLInspector().setJ2eeElement(j2eeElement);

			if (currentJeusPane != null)
				currentNode.getXMLInspector().setJeusElement(jeusElement);

		}
		return true;
	}

	/**
	 * Replaces the J2EE and JEUS tabs with new panels for the given inspector's elements. A null
	 * element or an XMLUINotFoundException leaves that pane null and without a tab, so the tab
	 * pane can end up empty. The J2EE tab is added first, so when present it sits at index 0.
	 */
	private void updateTab(XMLInspector insp) {
		if (currentJ2eePane != null) {
			configTab.remove(currentJ2eePane);
		}

		Element j2eeTree = insp.getJ2eeElement();
		if (j2eeTree != null) {
			try {
				currentJ2eePane = this.engine.getXMLUIPanel(j2eeTree, insp
						.getJ2eeConfigUIName(),
						insp.getJ2eeConfigPath());
				configTab.add(currentJ2eePane.getDisplayName(),
						currentJ2eePane);
			} catch (XMLUINotFoundException e1) {
				currentJ2eePane = null;
			}
		} else {
			currentJ2eePane = null;
		}

		if (currentJeusPane != null) {
			configTab.remove(currentJeusPane);
		}
		Element jeusTree = insp.getJeusElement();
		if (jeusTree != null) {
			try {
				currentJeusPane = this.engine.getXMLUIPanel(jeusTree, insp
						.getJeusConfigUIName(),
						insp.getJeusConfigPath());
				configTab.add(currentJeusPane.getDisplayName(),
						currentJeusPane);
			} catch (XMLUINotFoundException e1) {
				e1.printStackTrace();
				currentJeusPane = null;
			}
		} else {
			currentJeusPane = null;
		}

		configTab.updateUI();
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	public void stateChanged(ChangeEvent e) {
		// -1 while tabs are being rebuilt or when no tab exists.
		if (selectedTabIndex < 0)
			return;

		// selectedTabIndex still holds the tab being left, because it is updated only after that
		// tab passes.
		XMLUIPanel panel = (XMLUIPanel) configTab
				.getComponentAt(selectedTabIndex);
		if (panel == null)
			return;

		panel.createConfig();
		Vector msg = panel.getMessage();
		if (msg != null && msg.size() > 0) {
			XMLUIDialog dlg = XMLUIDialog
					.getIgnorableDlg(msg);
			if (dlg != null) {
				dlg.showDialog();
				// The listener is removed while the selection is forced back, so this programmatic
				// change does not re-enter the method.
				configTab.removeChangeListener(this);
				configTab.setSelectedIndex(selectedTabIndex);
				configTab.addChangeListener(this);
			}
		} else {
			// Only a tab without messages lets the new selection become the one checked next time;
			// if the dialog is null, the old index is kept.
			selectedTabIndex = configTab.getSelectedIndex();
		}
	}

	/* (non-Javadoc)
	 * @see jeus.tool.builder.wizard.WizardEventListener#begin(jeus.tool.builder.wizard.WizardEvent)
	 */
	public void begin(WizardEvent evt) {
		
	}

	/* (non-Javadoc)
	 * @see jeus.tool.builder.wizard.WizardEventListener#cancel(jeus.tool.builder.wizard.WizardEvent)
	 */
	public void cancel(WizardEvent evt) {
		
	}

	/* (non-Javadoc)
	 * @see jeus.tool.builder.wizard.WizardEventListener#finish(jeus.tool.builder.wizard.WizardEvent)
	 */
	public void finish(WizardEvent evt) {
		
	}

	/* (non-Javadoc)
	 * @see jeus.tool.builder.wizard.WizardEventListener#previous(jeus.tool.builder.wizard.WizardEvent)
	 */
	public void previous(WizardEvent evt) {
		// Going back flushes edits the same way as going forward.
		next(evt);
	}


	/* (non-Javadoc)
	 * @see jeus.tool.builder.wizard.WizardEventListener#next(jeus.tool.builder.wizard.WizardEvent)
	 */
	public void next(WizardEvent evt) {
		// Events for other panels are ignored; the result of updateXMLTree is discarded here, so
		// edits with messages are not stored.
		if (!evt.getWizardPanelID().equals(ID))
			return;
		 
		updateXMLTree();
	}


	/**
	 * 수행되고 있는 모듈의 <code>XMLInspector</code>를 반환합니다.
	 *
	 * @return XMLInspector
	 */
	public XMLInspector getXMLInspector() {
		// Returns the unit-level inspector given at construction, not the inspector of the
		// selected tree node.
		return insp;
	}

}
