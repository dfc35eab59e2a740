/*
 * Builds the editing panel for one deployable module, chosen by the context's value and type, and
 * writes the user's edits back. The constructor stores the context and calls setInit, which lays
 * out the name bar, the tab pane and the Save, Save As and To XML buttons. setInit then calls
 * setFileInfo and setXMLInfo, which add tabs in a fixed order: File Info, the standard descriptor,
 * then the JEUS descriptor when one applies. Each save method fetches the same DeployUnit from
 * moduleRepository by the context value, copies the editors' trees, file descriptor and EJB client
 * jar list into it, and asks the unit to write an archive. To XML instead writes one descriptor
 * tree to a file, and every failure is reported in a message dialog rather than thrown.
 */
package jeus.tool.manager.deployui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.plaf.FontUIResource;

import jeus.tool.common.DefaultPathFileChooser;
import jeus.tool.common.Translation;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.configui.ConfigContainerPanel;
import jeus.tool.configui.schema.ConfigContainer;
import jeus.tool.deployment.DeployUnit;
import jeus.tool.deployment.EJBModule;
import jeus.tool.manager.MainPanel;
import jeus.tool.manager.WIOContext;
import jeus.tool.manager.WIODeployManager;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.WIOToolException;
import jeus.tool.manager.admindb.ConfigContainerDB;
import jeus.tool.manager.admindb.DeployUnitManager;
import jeus.tool.manager.common.FileDirMapDescriptor;
import jeus.tool.manager.common.WIOContentChooser;
import jeus.tool.manager.deployui.appcli.JeusAppClientMainPanel;
import jeus.util.ErrorMsgManager;

public class DeployMainPanel extends JPanel implements MainPanel {
    Translation translation = new Translation();
    String LANGUAGE = WIOParameters.LANGUAGE;

    public static final String fs = System.getProperty("file.separator");
    public static final String RESOURCE_DIR = ".." +fs+ "image";
	/**
	 * Replaced by the constructor; every lookup in this class keys the module repository by its
	 * value and picks editor kinds by its type.
	 */
	WIOContext currentContext = new WIOContext();


    public ImageIcon ejbModuleIcon = new ImageIcon(getClass().getResource("/jeus/tool/manager/image/ejb_module.gif"));
    public ImageIcon webModuleIcon = new ImageIcon(getClass().getResource("/jeus/tool/manager/image/web_module.gif"));
    public ImageIcon appClientModuleIcon = new ImageIcon(getClass().getResource("/jeus/tool/manager/image/app_client.gif"));
    public ImageIcon applicationIcon = new ImageIcon(getClass().getResource("/jeus/tool/manager/image/application.gif"));
	public ImageIcon rarIcon = new ImageIcon(getClass().getResource("/jeus/tool/manager/image/rar_module.gif"));

    XMLTree mainXmlTree;
    ConfigContainer uischema;
    ConfigContainer dduischema;
    /**
     * Editor for the standard descriptor; it stays null when its schema cannot be loaded and is
     * set back to null when its tree cannot be loaded, and either case makes every save method
     * return early.
     */
    ConfigContainerPanel xmlPanel;
    /**
     * Editor for the JEUS descriptor; it stays null when the context has none, and the save
     * methods then skip the JEUS tree.
     */
    ConfigContainerPanel jeusXMLPanel;
	/**
	 * Holds the module's file mapping; it is null when the unit has no file descriptor, which
	 * makes the save methods return early.
	 */
	WIOContentChooser fileInfoPanel;

    String save_label = translation.getObject(LANGUAGE,"Save");
    String saveAs_label = translation.getObject(LANGUAGE,"SaveAs");
    String toXml_label = translation.getObject(LANGUAGE,"ToXml");
    JButton saveBT = new JButton(save_label);
    JButton saveAsBT = new JButton(saveAs_label);
    JButton toXMLBT = new JButton(toXml_label);

    /**
     * Source of the UI schemas, looked up either by a context type or by a JEUS descriptor type.
     */
    ConfigContainerDB schemaRepository = new ConfigContainerDB();
    /**
     * Source of the DeployUnit objects, looked up by the context's value; setFileInfo, setXMLInfo
     * and every save method read from it.
     */
    DeployUnitManager moduleRepository = new DeployUnitManager();
    JLabel sourceNameLB = new JLabel();
    JPanel topPane = new JPanel();
    JTabbedPane tabPane = new JTabbedPane();
    JPanel allContainerPane = new JPanel();

	WIODeployManager parent;

	public void setContext(WIOContext context) {
		currentContext = context;
	}
	public WIOContext getContext() {
		return currentContext;
	}
	public MainPanel getMainPanel(WIOContext context) {
		return null;
	}
    /**
     * The context must be stored before setInit, because setFileInfo and setXMLInfo read it. Any
     * exception from setInit is reported in a message dialog, and the panel keeps only the tabs
     * built before the failure.
     */
    public DeployMainPanel(WIOContext context) {
		currentContext = context;
        try {
            setInit();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(this, ex.toString());
        }
    }
	public void setParentPane(WIODeployManager parent) {
		this.parent = parent;
	}
    /**
     * Saves in place by copying the standard tree, the file descriptor, the EJB client jar list
     * and the JEUS tree into the unit, then rebuilding the archive at the unit's own source path.
     * It returns silently, without refreshing the parent, when either the standard editor or the
     * file panel is missing.
     */
    public void currentSave() {
        if(xmlPanel == null) {
            return;
        }
        XMLTree mainTree = (XMLTree)xmlPanel.getValue();

        if(fileInfoPanel == null)
            return;
        FileDirMapDescriptor fdesc = fileInfoPanel.getFileDescriptor();

            DeployUnit selectedUnit;
        try {
            selectedUnit = moduleRepository.getDeployUnit(currentContext.getValue());

            selectedUnit.setDescriptorTree(mainTree);
            selectedUnit.setFileDesc(fdesc);

            // Only the EJB editor keeps a client jar list and only an EJBModule can take one, so
            // both checks must pass before the list is copied.
            if (xmlPanel instanceof EJBJarPanel) {
                EJBJarPanel ejbJarPanel = (EJBJarPanel) xmlPanel;

                Vector clientJarList = ejbJarPanel.getClientJarList();
                if (selectedUnit instanceof EJBModule) {//  ejb module
                    EJBModule ejbModule = (EJBModule)selectedUnit;
                    ejbModule.setClientJarList(clientJarList);
                }
            }

            // Without a JEUS editor the unit keeps whatever JEUS tree it already held.
            if (jeusXMLPanel != null) {
                XMLTree jeusDDTree = (XMLTree)jeusXMLPanel.getValue();
                selectedUnit.setJeusDescriptorTree(jeusDDTree);
            }
            // Runs last so that the archive includes every tree and descriptor set above.
            selectedUnit.createJarWIO(selectedUnit.getSource());

        } catch(WIOToolException toolException) {
	      	// Tool errors carry a localized message; any other exception is shown through its
	      	// toString.
	      	String msg = ErrorMsgManager.getLocalizedString(toolException);
		   	JOptionPane.showMessageDialog(this, msg);
        } catch(Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, e.toString());
        }
		// Runs after both a successful save and a reported failure, so the content tree is
		// refreshed either way; the early returns above skip it.
		if(parent != null) {
			parent.refreshContentTR();
		}

    }
    /**
     * Same steps as currentSave, but the archive goes to a chosen path. The path dialog comes
     * before the panel checks, so a cancel and a missing panel both
     * end with nothing written.
     */
    public void currentSaveAs() {
        String selectPath_label = translation.getObject(LANGUAGE,"SelectPath");
        String save_label = translation.getObject(LANGUAGE,"Save");
        DefaultPathFileChooser fileChooser = new DefaultPathFileChooser(selectPath_label,false,true);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

        int returnVal = fileChooser.showFileDialog(this,save_label);
        if(returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }
        // Both files and directories may be chosen, and the path goes to createJarWIO unchanged.
        String saveAsPath = fileChooser.getSelectedFile().getPath();


        if(xmlPanel == null) {
            return;
        }
        XMLTree mainTree = (XMLTree)xmlPanel.getValue();

        if(fileInfoPanel == null)
            return;
        FileDirMapDescriptor fdesc = fileInfoPanel.getFileDescriptor();

            DeployUnit selectedUnit;
        try {
            selectedUnit = moduleRepository.getDeployUnit(currentContext.getValue());
            selectedUnit.setDescriptorTree(mainTree);
            selectedUnit.setFileDesc(fdesc);
            if (xmlPanel instanceof EJBJarPanel) {
                Vector clientJarList = ((EJBJarPanel) xmlPanel).getClientJarList();
                if (selectedUnit instanceof EJBModule) {
                    ((EJBModule)selectedUnit).setClientJarList(clientJarList);
                }
            }
            if (jeusXMLPanel != null) {
                selectedUnit.setJeusDescriptorTree((XMLTree)jeusXMLPanel.getValue());
            }
            selectedUnit.createJarWIO(saveAsPath);
        } catch(WIOToolException toolException) {
	      	String msg = ErrorMsgManager.getLocalizedString(toolException);
		   	JOptionPane.showMessageDialog(this, msg);
        } catch(Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, e.toString());
        }


    }
    /**
     * Exports the descriptor on the selected tab as an XML file without touching the archive. Tabs
     * are added File Info first, then the standard descriptor, then the JEUS descriptor. Indexes 0
     * and 1, and -1 when nothing is selected, export the standard tree with the context type.
     * Index 2 exports the JEUS tree with its descriptor type.
     */
    public void currentSaveXML() {
        String selectPathXML_label = translation.getObject(LANGUAGE,"SelectPathXML");
        DefaultPathFileChooser fileChooser = new DefaultPathFileChooser(selectPathXML_label,false,true);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        String possibleDefaultName = "undefined.xml";
        XMLTree mainTree = null;
        int ddType = -1;

        if(tabPane.getSelectedIndex() < 2 ) {
            ddType = currentContext.getType();
            // For an EJB module context this proposes ejb-jar.xml; an unmatched type proposes "not
            // defined".
            if(getMainXMLName() != null) {
                possibleDefaultName = getMainXMLName();
            }
            if (xmlPanel == null) {
                return;
            }

            mainTree = (XMLTree)xmlPanel.getValue();
        } 
		else {
            // Maps the module type to its JEUS descriptor type, which names the proposed file and
            // is passed to saveWIO together with the tree.
            ddType = WIOParameters.getDeployDDContext(currentContext.getType());
            possibleDefaultName = WIOParameters.getConfigName(ddType);
            if (jeusXMLPanel == null) {
                return;
            }

            mainTree = (XMLTree)jeusXMLPanel.getValue();
        }

        // Proposes the default name inside the chooser's default directory; the user may still
        // pick another path.
        fileChooser.setSelectedFile(new java.io.File(fileChooser.getDefaultPath(),possibleDefaultName));

        String saveToXML_label = translation.getObject(LANGUAGE,"SaveToXML");
        int returnVal = fileChooser.showFileDialog(this,saveToXML_label);
        if(returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }
        String xmlPath = fileChooser.getSelectedFile().getPath();

        try {
            XMLUtil xmlUtil = new XMLUtil();
            xmlUtil.saveWIO(mainTree, ddType, new java.io.File(xmlPath));
        } catch(WIOToolException toolException) {
	      	String msg = ErrorMsgManager.getLocalizedString(toolException);
		   	JOptionPane.showMessageDialog(this, msg);
        } catch(Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, e.toString());
        }
    }
    /**
     * Builds the layout and wires the three buttons, then adds the tabs. setFileInfo must run
     * before setXMLInfo so that File Info is tab 0, which currentSaveXML relies on when it reads
     * the selected index.
     */
    public void setInit() throws Exception{

        Translation translation = this.translation;
        // Static call that applies the font from WIOParameters before any tab is built.
        Translation.setUIFont(new FontUIResource(WIOParameters.FONT, Font.BOLD, WIOParameters.FONT_SIZE));
        setLayout(new BorderLayout());
        topPane.setLayout(new GridLayout());
        add(topPane,"North");

        topPane.setBorder(BorderFactory.createEmptyBorder(1,5,1,5));
        allContainerPane.setLayout(new BorderLayout());
        allContainerPane.add(tabPane,"Center");
        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new FlowLayout());
        buttonPane.add(saveBT,null);
        buttonPane.add(saveAsBT,null);
        buttonPane.add(toXMLBT,null);
        JPanel tmpPane = new JPanel();
        tmpPane.setLayout(new BorderLayout());

        tmpPane.add(buttonPane,"East");
        allContainerPane.add(tmpPane,"South");
        add(allContainerPane,"Center");

        saveBT.addActionListener(new ActionListener() {
            // implements java.awt.event.ActionListener
            public void actionPerformed(ActionEvent e) {
                currentSave();
            }
        });
        saveAsBT.addActionListener(new ActionListener() {
            // implements java.awt.event.ActionListener
            public void actionPerformed(ActionEvent e) {
                currentSaveAs();
            }
        });
        toXMLBT.addActionListener(new ActionListener() {
            // implements java.awt.event.ActionListener
            public void actionPerformed(ActionEvent e) {
                currentSaveXML();
            }
        });

        setFileInfo();
        setXMLInfo();

        // The listener is attached only when the standard editor survived setXMLInfo, and it is
        // given that editor.
        if (xmlPanel != null)
            tabPane.addChangeListener(new EJBJarTabListener(xmlPanel));
    }
    /**
     * Picks the name label's icon from the context type; the checks are independent, so an
     * unmatched type leaves the label without an icon.
     */
    public void getIconLB() {
        if(currentContext.getType() == WIOParameters.CONTEXT_TYPE_DEPLOY_EJB_MODULE) {
            sourceNameLB.setIcon(ejbModuleIcon);
        }
        if(currentContext.getType() == WIOParameters.CONTEXT_TYPE_DEPLOY_WEB_MODULE) {
            sourceNameLB.setIcon(webModuleIcon);
        }
        if(currentContext.getType() == WIOParameters.CONTEXT_TYPE_DEPLOY_CLIENT_MODULE) {
            sourceNameLB.setIcon(appClientModuleIcon);
        }
        if(currentContext.getType() == WIOParameters.CONTEXT_TYPE_DEPLOY_APPLICATION_MODULE) {
            sourceNameLB.setIcon(applicationIcon);
        }
        if(currentContext.getType() == WIOParameters.CONTEXT_TYPE_DEPLOY_RAR_MODULE) {
            sourceNameLB.setIcon(rarIcon);
        }
    }
    /**
     * Maps the context type to the standard descriptor file name, used as the tab title and as the
     * default export name; an unmatched type gives "not defined".
     */
    public String getMainXMLName() {
        if(currentContext.getType() == WIOParameters.CONTEXT_TYPE_DEPLOY_EJB_MODULE) {
            return "ejb-jar.xml";
        }
        if(currentContext.getType() == WIOParameters.CONTEXT_TYPE_DEPLOY_WEB_MODULE) {
            return "web.xml";
        }
        if(currentContext.getType() == WIOParameters.CONTEXT_TYPE_DEPLOY_CLIENT_MODULE) {
            return "application-client.xml";
        }
        if(currentContext.getType() == WIOParameters.CONTEXT_TYPE_DEPLOY_APPLICATION_MODULE) {
            return "application.xml";
        }
	    if(currentContext.getType() == WIOParameters.CONTEXT_TYPE_DEPLOY_RAR_MODULE) {
            return "ra.xml";
        }
        return "not defined";
    }
    /**
     * Adds the module name label, then the standard descriptor tab and, when the type has one, the
     * JEUS descriptor tab. A standard schema that cannot be loaded gets a placeholder tab and ends
     * the method, so no JEUS tab follows a failed standard one.
     */
    public void setXMLInfo() {
        if(currentContext == null) return;

        getIconLB();
        sourceNameLB.setText(currentContext.getValue());
        topPane.add(sourceNameLB);

        XMLTree mainTree = null;
        // Fetched before the try blocks; both descriptor sections work on this one unit.
        DeployUnit selectedUnit = moduleRepository.getDeployUnit(currentContext.getValue());
        try {
            uischema = schemaRepository.getConfigContainer(currentContext.getType());
            // Tags the schema with the module name; getContextIDForThisPanel reports this global
            // ID.
            uischema.setGlobalID(currentContext.getValue());
            // EJB modules get the EJB editor, which also keeps the client jar list that the save
            // methods copy back.
            if (currentContext.getType() == WIOParameters.CONTEXT_TYPE_DEPLOY_EJB_MODULE) {
                xmlPanel = new EJBJarPanel(uischema);
            } else {
                xmlPanel = new ConfigContainerPanel(uischema);
            }
        } catch (Exception e){ // create error panel for this problem
            JPanel noinfoPanel = new JPanel();
            noinfoPanel.setLayout(new BorderLayout());
            noinfoPanel.add(new JLabel(" No Structure Information available for this configuration"),BorderLayout.NORTH);
            tabPane.addTab(getMainXMLName(),noinfoPanel);
            return;
        }

        JScrollPane scrollConfig = new javax.swing.JScrollPane(xmlPanel);
        tabPane.addTab(getMainXMLName(),scrollConfig);

        try {
            mainTree = selectedUnit.getDescriptorTree();

            // A null tree leaves the editor unfilled but still held in xmlPanel.
            if(mainTree != null) {
                xmlPanel.setValue(mainTree);
                if (xmlPanel instanceof EJBJarPanel) {
                    ((EJBJarPanel) xmlPanel).setClientJarList(((EJBModule)selectedUnit).getContentsOfEJBClientJar());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The panel does not hold the unit's descriptor, so Save must not write it back.
            xmlPanel = null;
        }
// End of main xml stuffs here.
// start Jeus based stuffs here.
        int ddType = WIOParameters.getDeployDDContext(currentContext.getType());
        // getDeployDDContext gives -1 for a module type without a JEUS descriptor.
        if (ddType == -1) {
            return; // there is no JEUS descriptor for this context.
        }
        XMLTree ddTree = selectedUnit.getJeusDescriptorTree();
        // EJB modules go on even with no JEUS tree, because the EJBModManager block below replaces
        // ddTree.
        if (ddTree == null && !(selectedUnit instanceof EJBModule)) {
            return; // there is no JEUS descriptor tree for this unit.
        }
        try {
            dduischema = schemaRepository.getConfigContainer(ddType);
            dduischema.setGlobalID(currentContext.getValue());
            // The two descriptor types tested here get dedicated editors; every other type uses
            // the generic one.
            if (ddType == 1107) {
                jeusXMLPanel = new JeusEJBMainPanel(dduischema);
            } else if (ddType == 1108) {
                jeusXMLPanel = new JeusAppClientMainPanel(dduischema);
            } else {
                jeusXMLPanel = new ConfigContainerPanel(dduischema);
            }
        } catch (Exception e){ // create error panel for this problem
            JPanel noinfoPanel = new JPanel();
            noinfoPanel.setLayout(new BorderLayout());
            noinfoPanel.add(new JLabel(" No Structure Information available for this configuration"),BorderLayout.NORTH);
            tabPane.addTab(WIOParameters.getConfigName(ddType),noinfoPanel);
            return;
        }
        JScrollPane scrollDDConfig = new javax.swing.JScrollPane(jeusXMLPanel);
        tabPane.addTab(WIOParameters.getConfigName(ddType),scrollDDConfig);  //  Jeus Descriptor added here

        try {
         
			// For an EJB module the tree shown comes from EJBModManager, built from the module
			// name and, only when the unit already has a JEUS tree, the path from
			// getJeusDDToBePath. The manager is handed to JeusEJBMainPanel through a static
			// setter, not to this panel's editor instance.
			if(selectedUnit instanceof EJBModule) {
                EJBModule myEJBModule = (EJBModule)selectedUnit;
                String moduleName = myEJBModule.getModuleName();
                String jeusDDPath = null;
                if(myEJBModule.getJeusDescriptorTree() != null) {
                    jeusDDPath = myEJBModule.getJeusDDToBePath();
                }
                EJBModManager manager = new EJBModManager(myEJBModule,moduleName, jeusDDPath);
                JeusEJBMainPanel.setEjbModManager(manager);
               
                ddTree = manager.getFinalJeusDD();
                // The relation tab is dropped when the manager reports no relationship.
                if(manager.isRelationshipExist() == false) {
                    ((JeusEJBMainPanel)jeusXMLPanel).clearRelationTab();
                 }
            }

            // A failure here is only printed; the JEUS tab stays and jeusXMLPanel remains set,
            // unlike the standard editor.
            jeusXMLPanel.setValue(ddTree);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Adds the File Info tab first. For an EJB module, the module and then the file descriptor are
     * registered in ClassListHolder under the context value. A missing descriptor or any exception
     * gives a placeholder tab and leaves fileInfoPanel null, which stops the save methods early.
     */
    public void setFileInfo() {
        try {
            DeployUnit selectedUnit = moduleRepository.getDeployUnit(currentContext.getValue());
            if(selectedUnit instanceof EJBModule ) {
                ClassListHolder.setEJBModule(currentContext.getValue(),
                    (EJBModule)selectedUnit);
            }
            FileDirMapDescriptor fdesc = selectedUnit.getFileDesc();
            if(fdesc == null)
            {
                JPanel nofilePanel = new JPanel();
                nofilePanel.setLayout(new BorderLayout());
                nofilePanel.add(new JLabel(" No File Info available for this module"),BorderLayout.NORTH);
                tabPane.addTab("File Info",nofilePanel);
                return;
            }
            fileInfoPanel = new WIOContentChooser();
            fileInfoPanel.setFileDescriptor(fdesc);
            ClassListHolder.setFileDescriptor(currentContext.getValue(),fdesc);
            tabPane.addTab("File Info",fileInfoPanel);

        } catch (Exception e) {
            e.printStackTrace();
            JPanel nofilePanel = new JPanel();
            nofilePanel.setLayout(new BorderLayout());
            nofilePanel.add(new JLabel(" No File Info available for this module"),BorderLayout.NORTH);
            tabPane.addTab("File Info",nofilePanel);
            return;
       }
    }
    /**
     * Builds a diagnostic string from the editor's external ID and the schema's global ID, for
     * example "XML Panel external ID = X...uischema Global ID=Y". With neither set it reads "XML
     * Panel external ID = XML Panel not exist...uischema is null".
     */
    public String getContextIDForThisPanel() {
        String contextID = "XML Panel external ID = ";
        if(xmlPanel == null) {
            contextID += "XML Panel not exist";
        }
        else {
            contextID += xmlPanel.getExternalID();
        }
        contextID += "...";

        if(uischema == null) {
            contextID += "uischema is null";
        }
        else {
            contextID += "uischema Global ID=";
            contextID += uischema.getGlobalID();
        }
        return contextID;
    }

}
