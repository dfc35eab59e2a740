/*
 * Builds a wizard page for one of three descriptor kinds, chosen by the constructor's type. It
 * loads a matching UI schema and form panel and puts view and save buttons below it. The
 * setEJBModManager, setWEBModManager and setClientDDManager setters each store a descriptor tree
 * and push it into the form through setValue. createJeusDD reads the edited tree back out of the
 * form. viewJeusDD, saveJeusDD and getJeusDDDescriptor all go through createJeusDD and do nothing
 * further when it yields null.
 */
package jeus.tool.manager.deployui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.plaf.FontUIResource;

import jeus.tool.common.ConfigDialog;
import jeus.tool.common.ConfigPane;
import jeus.tool.common.DefaultPathFileChooser;
import jeus.tool.common.Translation;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.configui.ConfigContainerPanel;
import jeus.tool.configui.schema.ConfigContainer;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.admindb.ConfigContainerDB;
import jeus.tool.manager.common.WizardPanel;
import jeus.tool.manager.common.XMLSettingDialogFactory;
import jeus.tool.manager.deployui.appcli.ClientDDManager;
import jeus.tool.manager.deployui.appcli.JeusAppClientMainPanel;
import jeus.tool.manager.deployui.web.WEBModManager;

// Wizard panel that shows a JEUS deployment descriptor for editing
// and lets the user view it as XML or save it to a file.
public class JeusDDPane extends JPanel implements WizardPanel 
{
	Translation translation = new Translation();
	String LANGUAGE = WIOParameters.LANGUAGE;
	String id = "JeusDDPane";
	String TITLE = "jeus dd descriptor";
	String PUBLIC_ID = "public id";
	String SYSTEM_ID = "system id";	
	/**
	 * Maps a schema type to the ConfigContainer that describes the form for that descriptor.
	 */
	ConfigContainerDB schemaRepository = new ConfigContainerDB();
	ConfigContainer	uischema;
	ConfigContainerPanel confPanel;
	
	
	/**
	 * Field initializers run top to bottom, so translation and LANGUAGE already exist when these
	 * labels are looked up.
	 */
	String saveToXML_label = translation.getObject(LANGUAGE, "SaveToXML");
	String viewDescriptor_label = translation.getObject(LANGUAGE, "ViewDescriptor");
	
	JButton saveBT = new JButton(saveToXML_label);
	JButton viewBT = new JButton(viewDescriptor_label);
	
	XMLTree jeusDDTree;
	int schemaType;	
	/**
	 * Static, so the manager most recently set on any instance is what getEJBModInfo returns
	 * everywhere.
	 */
	public static EJBModManager ejbModInfo;
	public static WEBModManager webModInfo;

	public String getPanelID() {
		return id;
	}

	public JeusDDPane(int type)	
	{
		// 1107: EJB, 1108: application client, 1109: web descriptor
		if(type == WIOParameters.CONTEXT_TYPE_DEPLOY_JEUS_DD) {
			TITLE = "JEUS EJB Deployment Descriptor";
			schemaType = type;
		} else if(type == WIOParameters.CONTEXT_TYPE_DEPLOY_JEUS_CLIENT_DD) {
			TITLE = "JEUS Application Client Deployment Descriptor";
			schemaType = type;
		} else if(type == WIOParameters.CONTEXT_TYPE_DEPLOY_JEUS_WEB_DD) {
			TITLE = "JEUS WEB Deployment Descriptor";
			schemaType = type;
		}
				
		PUBLIC_ID = WIOParameters.getPublicID(type);
		SYSTEM_ID = WIOParameters.getSystemID(type);				
		
		// setInit reads schemaType, so it must run after the type is recorded above. A type
		// matching none of the three branches leaves schemaType at 0.
		try {			
			setInit();					
		} catch(Exception e) {	
		}		
	}
	
	public void setInit() throws Exception{	
		Translation.setUIFont(new FontUIResource(WIOParameters.FONT, Font.BOLD, WIOParameters.FONT_SIZE)); 		
		setLayout(new BorderLayout());
	
		JPanel confPanelContainerPane = new JPanel();
		confPanelContainerPane.setLayout(new BorderLayout());
		add(confPanelContainerPane, BorderLayout.CENTER);				
		
		try {			
			// If the repository throws, a message label takes the form's place and the method
			// returns before the buttons are added. confPanel then stays null, and createJeusDD
			// returns null.
			uischema = schemaRepository.getConfigContainer(schemaType);				
			if(schemaType == WIOParameters.CONTEXT_TYPE_DEPLOY_JEUS_CLIENT_DD) {
				confPanel = new JeusAppClientMainPanel(uischema);
			} else if(schemaType == WIOParameters.CONTEXT_TYPE_DEPLOY_JEUS_DD) {
				confPanel = new JeusEJBMainPanel(uischema);				
			} else {
				// Web descriptors and any other type use the generic schema-driven panel.
				confPanel = new ConfigContainerPanel(uischema);
			}			
			
		} catch(Exception e) {
			JPanel noinfoPanel = new JPanel();
			noinfoPanel.setLayout(new BorderLayout());		
			noinfoPanel.add(new JLabel(" No Structure Information available for this configuration"), BorderLayout.NORTH);			
			confPanelContainerPane.add(noinfoPanel, BorderLayout.CENTER);
			return;
		}
			
		JScrollPane scrollConfig = new JScrollPane(confPanel);		
		confPanelContainerPane.add(scrollConfig, BorderLayout.CENTER);					
		
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout());
		buttonPane.add(viewBT, null);
		buttonPane.add(saveBT, null);
		
		viewBT.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						viewJeusDD();	
				}
			});
		
		saveBT.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					saveJeusDD();
				}
			});
			
		confPanelContainerPane.add(buttonPane, BorderLayout.SOUTH);
		
		// During construction jeusDDTree is still null, so this call returns at once. The form is
		// filled later by one of the manager setters.
		setValue();
	}
	
	public void setValue() {		
		if(jeusDDTree == null) return;		
		if(confPanel != null) 	confPanel.setValue(jeusDDTree);	

	}
	
	public XMLTree getJeusDDDescriptor() {	
		return createJeusDD();
	}

	/**
	 * The manager is handed to JeusEJBMainPanel before its final tree is loaded. The cast below
	 * requires this pane to have been built with the EJB descriptor type.
	 */
	public void setEJBModManager(EJBModManager manager) {		
		ejbModInfo = manager;
		JeusEJBMainPanel.setEjbModManager(manager);
		
		jeusDDTree = manager.getFinalJeusDD();		
		
		if(!manager.isRelationshipExist()) {
			if(confPanel != null) 	((JeusEJBMainPanel)confPanel).clearRelationTab();
		}
		
		setValue();		
	}
	
	
	public void setWEBModManager(WEBModManager manager) {	
		webModInfo = manager;
		jeusDDTree = manager.getJeusDescriptor();
		setValue();		
	}
	
	public void setClientDDManager(ClientDDManager cmanager) {		
		jeusDDTree = cmanager.getJeusDescriptor();		
		setValue();	
	}
	
	public static EJBModManager getEJBModInfo() {
		return ejbModInfo;
	}

	/**
	 * When the message dialog factory returns a dialog for the form's messages, that dialog is
	 * shown and null is returned instead of the tree.
	 */
	private XMLTree createJeusDD() {		
		if(confPanel == null) return null;		
		XMLTree descTree = (XMLTree) confPanel.getValue();	

		Vector msgVector = confPanel.getMessage();
		
		ConfigDialog dlg = XMLSettingDialogFactory.getDlg(msgVector);
		
		if(dlg != null) {
			dlg.showDialog();
			return null;
		}	
		
		return descTree;
	}
	
	public void viewJeusDD() {
		XMLTree descTree = createJeusDD();
		if(descTree == null) return;
		
		try {
			XMLUtil xmlUtil = new XMLUtil();					
			// The doctype IDs are looked up again from schemaType, so the XML text matches the
			// descriptor kind this pane was built for.
			String xmlString = xmlUtil.saveToString(descTree, WIOParameters.getPublicID(schemaType), WIOParameters.getSystemID(schemaType));			
			JTextArea xmlArea = new JTextArea(xmlString);	
			xmlArea.setLineWrap(true);
			xmlArea.setWrapStyleWord(true);	
			xmlArea.setEditable(false);		
			JScrollPane scroll = new JScrollPane(xmlArea);
			scroll.setPreferredSize(new Dimension(400, 400));
			ConfigPane pane = new ConfigPane();
			pane.setLayout(new BorderLayout());
			pane.add(scroll, BorderLayout.CENTER);		
			ConfigDialog dlg = new ConfigDialog(pane);
			
			String jeusDescriptorXML_label = translation.getObject("JeusDescriptorXml");
			dlg.setTitle(jeusDescriptorXML_label);
			// The viewer is read-only, so the dialog keeps only its confirming button.
			dlg.removeCancel();
			dlg.showDialog();						
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void saveJeusDD() {
		XMLTree descTree = createJeusDD();
		if(descTree == null) return;
		
		String title = translation.getObject(LANGUAGE, "SelectFileToSave") + TITLE;
		String extension = "xml";
		String description = TITLE + " File";
		
		// The security manager is cleared while the chooser and the save run. The finally block
		// puts back the previous one on every exit, including the early return when the dialog is
		// not approved.
		SecurityManager previousManager = System.getSecurityManager();
		System.setSecurityManager(null);	
		try {
		DefaultPathFileChooser fileChooser = new DefaultPathFileChooser(title, false, false);
		fileChooser.setFilteringExtension(extension, description);
		
		// The suggested name uses module-name from the tree passed in by the manager setter. For
		// example, module-name orders gives jeus-ejb-dd_orders.xml, and with no tree or no
		// module-info element it is jeus-ejb-dd_undefined.xml.
		if(schemaType == WIOParameters.CONTEXT_TYPE_DEPLOY_JEUS_DD) {
			String possibleModuleName = "undefined";
			if(jeusDDTree != null) {
				XMLTree moduleInfoTree = jeusDDTree.getFirstElement("module-info");				
				if(moduleInfoTree != null) {
					possibleModuleName = XMLUtil.getSubtreeValue(moduleInfoTree, "module-name");				
				}
			}
			String possibleJEUSDDFile = "jeus-ejb-dd_" + possibleModuleName + ".xml";			
			fileChooser.setSelectedFile(new File(fileChooser.getDefaultPath(), possibleJEUSDDFile));
		} else if(schemaType == WIOParameters.CONTEXT_TYPE_DEPLOY_JEUS_CLIENT_DD) {			
			fileChooser.setSelectedFile(new File(fileChooser.getDefaultPath(), "jeus-client-dd.xml"));			
		} else if(schemaType == WIOParameters.CONTEXT_TYPE_DEPLOY_JEUS_WEB_DD) {
			String possibleModuleName = "undefined";
			if(jeusDDTree != null) {
				XMLTree contextTree = jeusDDTree.getFirstElement("context");				
				if(contextTree != null) {
					possibleModuleName = XMLUtil.getSubtreeValue(contextTree, "context-name");				
				}
			}
			String possibleJEUSDDFile = "jeus-web-dd_" + possibleModuleName + ".xml";			
			fileChooser.setSelectedFile(new File(fileChooser.getDefaultPath(), possibleJEUSDDFile));			
		}
					
		String saveToXml_label = translation.getObject(LANGUAGE, "SaveToXML");	
		int returnValue = fileChooser.showFileDialog(this, saveToXml_label);		
		
		// Cancel or a dialog error ends the save with nothing written.
		if (returnValue != JFileChooser.APPROVE_OPTION) return;
		String savePath = fileChooser.getSelectedFile().getPath();
			
		try {
			XMLUtil xmlUtil = new XMLUtil();					
			// Save errors are printed to stderr and reported to the user in an error dialog.
			xmlUtil.saveWIO(descTree, schemaType, new File(savePath));
		} catch(Exception e) {
			e.printStackTrace();	
			JOptionPane.showMessageDialog(this, e.toString(), saveToXml_label, JOptionPane.ERROR_MESSAGE);
		}	
		} finally {
			System.setSecurityManager(previousManager);
		}
		
	}	
}
