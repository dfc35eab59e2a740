/*
 * Edits the deployment descriptors of a module in a wizard step: a tree of ModuleTreeNode objects
 * rooted at the module's XML inspector sits beside tabs holding an XMLUIPanel for the selected
 * node's J2EE descriptor and, when present, its JEUS descriptor. Changing the tree selection, the
 * tab or the wizard page first validates the visible panel, warns through an ignorable dialog, and
 * writes the edited element back to the node's inspector when there are no messages. adjust then
 * replays the J2EE panel's change history on the JEUS document and asks the enclosing module
 * inspector to adjust. getDocuments returns the committed root documents. The selected node and
 * module type sit in static fields shared by all instances.
 */
package jeus.tool.builder.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.enterprise.deploy.shared.ModuleType;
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

import jeus.management.j2ee.EJBModule;
import jeus.management.j2ee.EntityBean;
import jeus.management.j2ee.J2EEApplication;
import jeus.management.j2ee.MessageDrivenBean;
import jeus.management.j2ee.ResourceAdapterModule;
import jeus.management.j2ee.StatefulSessionBean;
import jeus.management.j2ee.StatelessSessionBean;
import jeus.tool.builder.Constants;
import jeus.tool.builder.deploy.IDeployUnit;
import jeus.tool.builder.inspector.xml.AppClientModuleXMLInsp;
import jeus.tool.builder.inspector.xml.EJBModuleXMLInsp;
import jeus.tool.builder.inspector.xml.J2EEApplicationXMLInsp;
import jeus.tool.builder.inspector.xml.ModuleXMLInspector;
import jeus.tool.builder.inspector.xml.ResourceAdapterModuleXMLInsp;
import jeus.tool.builder.inspector.xml.WebModuleXMLInsp;
import jeus.tool.builder.inspector.xml.XMLInspector;
import jeus.tool.builder.wizard.WizardEvent;
import jeus.tool.builder.wizard.WizardEventListener;
import jeus.tool.builder.wizard.WizardPanel;
import jeus.tool.builder.wizard.deploy.ModuleTreeCellRenderer;
import jeus.tool.builder.wizard.deploy.ModuleTreeNode;
import jeus.tool.xmlui.XMLUIDialog;
import jeus.tool.xmlui.XMLUIPanel;
import jeus.tool.xmlui.engine.ChangeHistory;
import jeus.tool.xmlui.engine.XMLUIEngine;
import jeus.tool.xmlui.engine.XMLUIEvent;
import jeus.tool.xmlui.engine.XMLUIListener;
import jeus.tool.xmlui.engine.XMLUINotFoundException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DescriptorEditPanel extends JPanel implements WizardPanel, WizardEventListener,
        TreeSelectionListener, ChangeListener, XMLUIListener {

    public static final String ID = "jeus.tool.builder.deploy.edit-descriptor";

    /**
     * Root inspector chosen from the deploy unit's module type; the tree's root node wraps it.
     */
    private ModuleXMLInspector insp;
    private XMLUIEngine engine;

    private JSplitPane splitPane = new JSplitPane();

    private JScrollPane treeScrollPane = new JScrollPane();
    private JTree moduleTree = new JTree();

    JTabbedPane configTab = new JTabbedPane();

    /**
     * Static, so it holds the node selected in the most recently built panel;
     * getCurrentSelectedModuleInfo and adjust read it.
     */
    private static ModuleTreeNode currentNode;
    private TreePath currentSelectionPath;

    private XMLUIPanel currentJ2eePane;
    private XMLUIPanel currentJeusPane;

    /**
     * Index of the tab shown before the latest tab change, or -1 while no tab exists; stateChanged
     * commits that tab's edits.
     */
    private int selectedTabIndex = -1;

    private Hashtable introspectHashtable;

    /**
     * Static, set by getModuleXMLInspector for the last panel built.
     */
    private static ModuleType moduleType;

    public DescriptorEditPanel(IDeployUnit deployUnit, XMLUIEngine engine, Hashtable introspectHashtable) {
        this.engine = engine;
        this.introspectHashtable = introspectHashtable;
        insp = getModuleXMLInspector(deployUnit);
        initializeUI();
    }

    private ModuleXMLInspector getModuleXMLInspector(IDeployUnit deployUnit) {
        // Any type other than EAR, EJB, WAR or RAR falls through to the application client
        // inspector.
        if (deployUnit.getModuleType().equals(ModuleType.EAR)) {
            moduleType = ModuleType.EAR;
            return new J2EEApplicationXMLInsp(deployUnit);
        } else if (deployUnit.getModuleType().equals(ModuleType.EJB)) {
            moduleType = ModuleType.EJB;
            return new EJBModuleXMLInsp(deployUnit);
        } else if (deployUnit.getModuleType().equals(ModuleType.WAR)) {
            moduleType = ModuleType.WAR;
            return new WebModuleXMLInsp(deployUnit);
        } else if (deployUnit.getModuleType().equals(ModuleType.RAR)) {
            moduleType = ModuleType.RAR;
            return new ResourceAdapterModuleXMLInsp(deployUnit);
        } else {
            moduleType = ModuleType.CAR;
            return new AppClientModuleXMLInsp(deployUnit);
        }
    }

    private void initializeUI() {
        moduleTree.setCellRenderer(new ModuleTreeCellRenderer());
        // asksAllowsChildren is true, so the tree decides leaves from each node's allowsChildren.
        moduleTree.setModel(new DefaultTreeModel(new ModuleTreeNode(insp), true));
        moduleTree.setPreferredSize(new Dimension(200, 0));
        moduleTree.setMinimumSize(new Dimension(200, 0));
        currentSelectionPath = moduleTree.getSelectionPath();
        treeScrollPane.getViewport().add(moduleTree);

        splitPane.setLeftComponent(treeScrollPane);
        splitPane.setRightComponent(configTab);
        splitPane.setDividerSize(2);

        setLayout(new BorderLayout());
        add(splitPane, "Center");

        currentNode = (ModuleTreeNode) moduleTree.getModel().getRoot();
        updateTab(insp);
        if(configTab.getTabCount() > 0) {
            selectedTabIndex = 0;
        }
        // The root is selected and both listeners are added only after updateTab, so building the
        // first tabs and the initial selection do not trigger a commit.
        moduleTree.setSelectionRow(0);
        moduleTree.addTreeSelectionListener(this);
        configTab.addChangeListener(this);
    }

    public String getWizardPanelID() {
        return ID;
    }

    public synchronized void valueChanged(TreeSelectionEvent e) {

        ModuleTreeNode node = (ModuleTreeNode) e.getPath().getLastPathComponent();

        // Reselecting the current node does nothing; this also stops the reverted selection below
        // from looping back into a second commit.
        if (currentNode == node) {
            return;
        }

        // A false result means the user chose to keep editing invalid input, so the old selection
        // is restored.
        if (!updateXMLTree()) {
            moduleTree.setSelectionPath(currentSelectionPath);
            return;
        }

        // adjust runs before currentNode moves, so it applies to the module containing the node
        // being left.
        adjust();

        // Reset before updateTab so the first tab of the new node is the one stateChanged will
        // commit next.
        selectedTabIndex = 0;
        currentNode = node;
        currentSelectionPath = e.getPath();
        updateTab(currentNode.getXMLInspector());

        if(configTab.getTabCount() < 0) {
            selectedTabIndex = 0;
        }
    }

    /**
     * Only the selected tab is read. With validation messages the ignorable dialog decides: OK
     * returns false to keep the user here, Cancel returns true without storing the edits; if no
     * dialog comes back, true is returned with nothing stored.
     */
    private boolean updateXMLTree() {
        Component selected = configTab.getSelectedComponent();
        if (selected == null) {
            return true;
        }
        Vector mergedMessages = new Vector();
        Element j2eeElement = null, jeusElement = null;
        if (currentJ2eePane == selected) {
            j2eeElement = (Element) currentJ2eePane.getValue();
            Vector message = currentJ2eePane.getMessage();
            if ((message != null) && (message.size() > 0)) {
                mergedMessages.addAll(message);
            }
        }
        if (currentJeusPane == selected) {
            jeusElement = (Element) currentJeusPane.getValue();
            Vector message = currentJeusPane.getMessage();
            if ((message != null) && (message.size() > 0)) {
                mergedMessages.addAll(message);
            }
        }
        if (mergedMessages.size() > 0) {
            XMLUIDialog dlg = XMLUIDialog.getIgnorableDlg(mergedMessages);
            if (dlg != null) {
                dlg.showDialog();
                return !dlg.getOk();
            }
        } else {
            if (currentJ2eePane == selected) {
                currentNode.getXMLInspector().setJ2eeElement(j2eeElement);
            }
            if (currentJeusPane == selected) {
                currentNode.getXMLInspector().setJeusElement(jeusElement);
            }
        }
        return true;
    }

    /**
     * Returns module type, name and J2EE type of the selected node from the static state, so a
     * panel must have been built first.
     */
    public static Vector getCurrentSelectedModuleInfo(){
    	Vector v = new Vector();
    	v.add(moduleType);
    	v.add(currentNode.getXMLInspector().getName());
    	v.add(currentNode.getXMLInspector().getType());
    	return v;
    }

    /**
     * Returns null when the user keeps editing invalid input; otherwise commits and adjusts, then
     * sets the J2EE root element's version to 1.4 for an application or 1.5 for a resource
     * adapter.
     */
    public Document[] getDocuments(){
		if(!updateXMLTree()){
			return null;
		}
		adjust();

		ModuleTreeNode rootNode = (ModuleTreeNode) moduleTree.getModel().getRoot();
        Document j2eeDocument = rootNode.getXMLInspector().getJ2eeElement().getOwnerDocument();
        String moduletype = rootNode.getXMLInspector().getType();
        if(moduletype.equals(J2EEApplication.J2EE_TYPE)) {
        	Element ele = j2eeDocument.getDocumentElement();
        	ele.setAttribute("version", "1.4");
        }
        else if(moduletype.equals(ResourceAdapterModule.J2EE_TYPE)) {
        	Element ele = j2eeDocument.getDocumentElement();
        	ele.setAttribute("version", "1.5");
        }

        Document jeusDocument = null;
		// The JEUS descriptor may be absent
		Element jeusElement = rootNode.getXMLInspector().getJeusElement();
		if(jeusElement != null) {
			jeusDocument = jeusElement.getOwnerDocument();
		}
		// The second entry is null when the module has no JEUS descriptor.
		return new Document[]{j2eeDocument, jeusDocument};
    }

    /**
     * Walks only the root's direct children and keeps those backed by a ModuleXMLInspector, such
     * as the modules of an application.
     */
    public XMLInspector[] getEmbeddedXMLInspectors() {
        ModuleTreeNode rootNode = (ModuleTreeNode) moduleTree.getModel().getRoot();
        ArrayList result = new ArrayList();

        for (Enumeration childNodes = rootNode.children(); childNodes.hasMoreElements();) {
            ModuleTreeNode node = (ModuleTreeNode)childNodes.nextElement();

            XMLInspector xmlInspector = node.getXMLInspector();

            if (xmlInspector instanceof ModuleXMLInspector) {
                result.add(xmlInspector);
            }
        }
        return (XMLInspector[]) result.toArray(new XMLInspector[result.size()]);
    }

    /**
     * Keyed by the shown node's name, an underscore and the config UI name; each panel built by
     * updateTab is stored here.
     */
    private Hashtable parentXmlUIPanelsTable = new Hashtable();
    public Hashtable getParentXmlUIPanels(){
    	return parentXmlUIPanelsTable;
    }

    private void updateTab(XMLInspector inspector) {
    	updateJ2eePanel(inspector);
    	updateJeusPanel(inspector);
    	configTab.updateUI();
    }

    /**
     * Swaps the J2EE tab for one built on a deep clone of the inspector's element, so edits stay
     * in the panel until committed. The change listener is detached while removing the old tab so
     * the removal does not run stateChanged.
     */
    private void updateJ2eePanel(XMLInspector inspector) {
    	if (currentJ2eePane != null) {
            configTab.removeChangeListener(this);
            configTab.remove(currentJ2eePane);
            configTab.addChangeListener(this);
        }

        String configUiName = inspector.getJ2eeConfigUIName();
    	Element j2eeTree = inspector.getJ2eeElement();

        if (j2eeTree != null) {
            try {
                Map attrs = new HashMap();
                // The panel session gets a copy of the symbols and a fresh ChangeHistory, which
                // adjust later replays on the JEUS document.
                attrs.put("jeus.tool.xmlui.symbols", new HashMap(inspector.getSymbols()));
                attrs.put("jeus.tool.xmlui.history", new ChangeHistory());

            	String type = inspector.getType();
                String rootType = ((ModuleTreeNode)moduleTree.getModel().getRoot()).getXMLInspector().getType();
                // Under an application root the bean introspection tables are nested and keyed by
                // module name: an EJB module node uses its own name, a bean node its parent
                // module's name.
                if(J2EEApplication.J2EE_TYPE.equals(rootType)){
                	if(J2EEApplication.J2EE_TYPE.equals(type)){
                		attrs.put("EAR_Inspector", introspectHashtable.get("EAR_Inspector"));
                	}else {
                		Hashtable temp = null;
                        if (EJBModule.J2EE_TYPE.equals(type)){
                        	String moduleName = inspector.getName();
                            new StringBuffer().append(Constants.JEUS_ASSEMBLY_DIR).append(Constants.FS).append(moduleName).append(".jar").toString();

                            temp = (Hashtable)introspectHashtable.get("Entity_Bean_Inspector");
                            if(temp != null) {attrs.put("Entity_Bean_Inspector", temp.get(moduleName));}

                            temp = (Hashtable)introspectHashtable.get("Session_Bean_Inspector");
                            if(temp != null) {attrs.put("Session_Bean_Inspector", temp.get(moduleName));}

                            temp = (Hashtable)introspectHashtable.get("Message_Driven_Bean_Inspector");
                            if(temp != null) {attrs.put("Message_Driven_Bean_Inspector", temp.get(moduleName));}
                        }else{
                            // Takes the module name from the tree selection, so this branch needs
                            // a selected node whose parent is the EJB module.
                            ModuleTreeNode selectedNode =  (ModuleTreeNode)moduleTree.getSelectionPath().getLastPathComponent();
                            XMLInspector parentXMLInspector = ((ModuleTreeNode)selectedNode.getParent()).getXMLInspector();
                            String moduleName = parentXMLInspector.getName();
                            new StringBuffer().append(Constants.JEUS_ASSEMBLY_DIR).append(Constants.FS).append(moduleName).append(".jar").toString();
                            if (StatelessSessionBean.J2EE_TYPE.equals(type) || StatefulSessionBean.J2EE_TYPE.equals(type)) {
                                temp = (Hashtable)introspectHashtable.get("Session_Bean_Inspector");
                                if(temp != null) {attrs.put("Session_Bean_Inspector", temp.get(moduleName));}
                            }else if(EntityBean.J2EE_TYPE.equals(type)){
                                temp = (Hashtable)introspectHashtable.get("Entity_Bean_Inspector");
                                if(temp != null) {attrs.put("Entity_Bean_Inspector", temp.get(moduleName));}
                            }else if(MessageDrivenBean.J2EE_TYPE.equals(type)){
                                temp = (Hashtable)introspectHashtable.get("Message_Driven_Bean_Inspector");
                                if(temp != null) {attrs.put("Message_Driven_Bean_Inspector", temp.get(moduleName));}
                            }
                        }
                	}
                }else if(EJBModule.J2EE_TYPE.equals(rootType)){
                	Object ejbInsp = null;
                    if (EJBModule.J2EE_TYPE.equals(type)){
                        ejbInsp = introspectHashtable.get("Entity_Bean_Inspector");
                        if(ejbInsp != null) {attrs.put("Entity_Bean_Inspector", ejbInsp);}

                        ejbInsp = introspectHashtable.get("Session_Bean_Inspector");
                        if(ejbInsp != null) {attrs.put("Session_Bean_Inspector", ejbInsp);}

                        ejbInsp = introspectHashtable.get("Message_Driven_Bean_Inspector");
                        if(ejbInsp != null) {attrs.put("Message_Driven_Bean_Inspector", ejbInsp);}
                    }else if (StatelessSessionBean.J2EE_TYPE.equals(type) || StatefulSessionBean.J2EE_TYPE.equals(type)) {
                        ejbInsp = introspectHashtable.get("Session_Bean_Inspector");
                        if(ejbInsp != null) {attrs.put("Session_Bean_Inspector", ejbInsp);}
                    }else if(EntityBean.J2EE_TYPE.equals(type)){
                        ejbInsp = introspectHashtable.get("Entity_Bean_Inspector");
                        if(ejbInsp != null) {attrs.put("Entity_Bean_Inspector", ejbInsp);}
                    }else if(MessageDrivenBean.J2EE_TYPE.equals(type)){
                        ejbInsp = introspectHashtable.get("Message_Driven_Bean_Inspector");
                        if(ejbInsp != null) {attrs.put("Message_Driven_Bean_Inspector", ejbInsp);}
                    }
                }
                currentJ2eePane = engine.getXMLUIPanel(j2eeTree.cloneNode(true), configUiName,
                                              inspector.getJ2eeConfigPath(), attrs);
                configTab.add(currentJ2eePane.getDisplayName(), currentJ2eePane);
                parentXmlUIPanelsTable.put(currentNode.getXMLInspector().getName()+"_"+configUiName, currentJ2eePane);
            } catch (XMLUINotFoundException e) {
                currentJ2eePane = null;
            } catch (Throwable t) {
            	t.printStackTrace();
            }
        } else {
            currentJ2eePane = null;
        }

        if (currentJ2eePane == null) {
            return;
        }

        // Only the J2EE panel gets an XMLUI listener, so its edits refresh the tree as they
        // happen.
        currentJ2eePane.getSession().addXMLUIListener(this);
    }

    /**
     * Same as the J2EE panel but with no session attributes and no listener.
     */
    private void updateJeusPanel(XMLInspector inspector) {
        if (currentJeusPane != null) {
            configTab.removeChangeListener(this);
            configTab.remove(currentJeusPane);
            configTab.addChangeListener(this);
        }

    	Element jeusTree = inspector.getJeusElement();

        if (jeusTree != null) {
            try {
            	String configUiName = inspector.getJeusConfigUIName();
                currentJeusPane = engine.getXMLUIPanel(jeusTree.cloneNode(true), configUiName, inspector.getJeusConfigPath());
                configTab.add(currentJeusPane.getDisplayName(), currentJeusPane);
                parentXmlUIPanelsTable.put(currentNode.getXMLInspector().getName()+"_"+configUiName, currentJeusPane);
            } catch (XMLUINotFoundException e) {
            	e.printStackTrace();
                currentJeusPane = null;
            }
        } else {
        	currentJeusPane = null;
        }
    }

    /**
     * Runs after the tab has changed; selectedTabIndex still points at the tab being left, whose
     * edits are checked here.
     */
    public synchronized void stateChanged(ChangeEvent e) {
        if (selectedTabIndex < 0) {
            return;
        }

        XMLUIPanel panel= (XMLUIPanel) configTab.getComponentAt(selectedTabIndex);
        Element newTree = (Element) panel.getValue();
        Vector message = panel.getMessage();
        if ((message != null) && (message.size() > 0)) {
            XMLUIDialog dlg = XMLUIDialog.getIgnorableDlg(message);
            dlg.showDialog();
            // OK keeps the user on the tab being left; the listener is detached so reselecting it
            // does not re-enter here.
            if (dlg.getOk()) {
                configTab.removeChangeListener(this);
                configTab.setSelectedIndex(selectedTabIndex);
                configTab.addChangeListener(this);
                return;
            }
        }
        // Leaving the J2EE tab refreshes the tree, replays its history onto the JEUS descriptor
        // via adjust, and loads a clone of the adjusted JEUS element into the JEUS tab so both
        // tabs agree.
        if(panel == currentJ2eePane){
            refresh(newTree);
            // j2ee config ui adjust jeus config
            adjust();
            if(currentJeusPane != null && currentNode.getXMLInspector().getJeusElement() != null){
                currentJeusPane.setValue(currentNode.getXMLInspector().getJeusElement().cloneNode(true));
            }
        }else{
            // Leaving the JEUS tab just stores its element.
            currentNode.getXMLInspector().setJeusElement(newTree);
        }
        selectedTabIndex = configTab.getSelectedIndex();
    }

    public void begin(WizardEvent event) {
    }

    public void cancel(WizardEvent event) {
    }

    public void finish(WizardEvent event) {
    }

    /**
     * Moving either way out of this panel commits the displayed tab the same way.
     */
    public void previous(WizardEvent event) {
        next(event);
    }

    public void next(WizardEvent event) {
        if (!event.getWizardPanelID().equals(ID)) {
            return;
        }

        updateXMLTree();
    }

    public XMLInspector getXMLInspector() {
        return insp;
    }

    /**
     * Finds the nearest ModuleXMLInspector at or above currentNode, replays the J2EE panel's
     * change history onto that module's JEUS document when both exist, then lets the module
     * inspector adjust itself. Any exception is printed to the debug stream and gives false.
     */
    protected boolean adjust() {
        try {
            ModuleXMLInspector modinsp = null;
            ModuleTreeNode node = currentNode;
            while (node != null) {
                if (node.getXMLInspector() instanceof ModuleXMLInspector) {
                    modinsp = (ModuleXMLInspector) node.getXMLInspector();
                    break;
                }
                node = (ModuleTreeNode) node.getParent();
            }
            if (modinsp != null) {
                if (modinsp.getJeusElement() != null && currentJ2eePane != null) {
                    ChangeHistory history = (ChangeHistory)currentJ2eePane.
                            getSession().
                            getAttribute("jeus.tool.xmlui.history");
                    history.execute(modinsp.getJeusElement().getOwnerDocument());
                }
                modinsp.adjust();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace(MessagePanel.getDebugPrintStream());
            return false;
        }
    }

    /**
     * Keeps the tree in step with each edit made in the J2EE panel.
     */
    public void xmlChanged(XMLUIEvent event) {
        refresh((Element) currentJ2eePane.getValue());
    }

    private void refresh(Element newTree) {
        currentNode.refresh((DefaultTreeModel)moduleTree.getModel(), newTree);
        moduleTree.repaint();
    }
}
