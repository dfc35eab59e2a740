/*
 * Offers a checkbox that enables a settings button, which opens a web-service editing dialog. On
 * the first click, makeWebserviceTabPane finds the current module's archive, makes sure both the
 * standard and the runtime web-service descriptors exist in it, parses and validates them, and
 * builds one XMLUI panel for each; these results are kept in fields and handed to a new
 * WebserviceDlg. The dialog is cached so later clicks reuse it, while a failed build leaves it
 * null and the next click tries again.
 */
package jeus.tool.builder.ui.custom;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.enterprise.deploy.shared.ModuleType;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.deploy.io.WebservicesDeploymentDescriptorFile;
import jeus.deploy.io.runtime.WebservicesRuntimeDDFile;
import jeus.management.j2ee.EJBModule;
import jeus.service.descriptor.DescriptorFile;
import jeus.tool.builder.Constants;
import jeus.tool.builder.JEUSBuilder;
import jeus.tool.builder.module.EmptyDescriptor;
import jeus.tool.builder.ui.DescriptorEditPanel;
import jeus.tool.builder.ui.MessagePanel;
import jeus.tool.builder.ui.WebserviceDlg;
import jeus.tool.builder.util.ArchiveUtil;
import jeus.tool.builder.util.RuntimeDDAdjuster;
import jeus.tool.xmlui.XMLUIPanel;
import jeus.tool.xmlui.component.XMLUIComponent;
import jeus.tool.xmlui.engine.ChangeHistory;
import jeus.tool.xmlui.util.XMLUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WebservicePanel extends XMLUIComponent implements FocusListener {
	/**
	 * Built from the DConfigBean root for the module type and descriptor path, and handed to the
	 * dialog.
	 */
	RuntimeDDAdjuster adjuster;
	AbstractArchive	assemblyArchive = null;
	String		j2eeDDFilePath = null;
	String		jeusDDFilePath = null;

	DescriptorFile	standardWebserviceDescriptor = null;
	DescriptorFile	jeusWebserviceDescriptor = null;
	Element		j2eeElement = null;
	Element		jeusElement = null;

	XMLUIPanel j2eePanel;
	XMLUIPanel jeusPanel;

	private static final String	FS = Constants.FS;
	private JCheckBox cbEnable = new JCheckBox("");
	private JButton btnWebservice = new JButton("settings...");
	/**
	 * Created on the first successful click and reused afterwards.
	 */
	WebserviceDlg webserviceDlg = null;

	/**
	 * Focus events on both controls go to this panel's own focusGained and focusLost.
	 */
	public WebservicePanel() {
		cbEnable.addFocusListener(this);
		btnWebservice.addFocusListener(this);

		this.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(0, 0 , 0, 0);
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.ipadx = 0;
		constraints.ipady = 5;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		add(cbEnable, constraints);
		constraints.insets = new Insets(0, 5, 0, 0);
		constraints.gridx = 1;
		constraints.ipady = 0;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		add(btnWebservice, constraints);

		btnWebservice.setMnemonic('W');
		// The button starts disabled and then follows the checkbox state through
		// setEnableWebservice.
		btnWebservice.setEnabled(false);
		btnWebservice.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showWebserviceDlg();
			}
		});

		cbEnable.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setEnableWebservice();
			}
		});
	}

	private void setEnableWebservice() {
		if(cbEnable.isSelected()) {
			btnWebservice.setEnabled(true);
		} else {
			btnWebservice.setEnabled(false);
		}
	}

	private void showWebserviceDlg() {
			if(webserviceDlg == null) {
				if(!makeWebserviceTabPane()) return;

				webserviceDlg = new WebserviceDlg(assemblyArchive, adjuster, j2eeDDFilePath, jeusDDFilePath, standardWebserviceDescriptor, jeusWebserviceDescriptor, j2eeElement, jeusElement, j2eePanel, jeusPanel);
			}

			webserviceDlg.show();
	}

	private boolean makeWebserviceTabPane() {
		// The vector is read by position: 0 is the ModuleType, 1 the module name and 2 a J2EE type
		// string.
		Vector vInfo = DescriptorEditPanel.getCurrentSelectedModuleInfo();
		ModuleType moduleType = (ModuleType)vInfo.elementAt(0);
		String		moduleName = (String)vInfo.elementAt(1);
		String		embeddedModuleType = (String)vInfo.elementAt(2);


		// Inside an EAR, the embedded type decides the descriptor family: the EJB J2EE type maps
		// to EJB, and any other value maps to WAR.
		ModuleType wsModuleType = moduleType;
		if(wsModuleType.equals(ModuleType.EAR)) {
			if(EJBModule.J2EE_TYPE.equals(embeddedModuleType)) {
				wsModuleType = ModuleType.EJB;
			} else {
				wsModuleType = ModuleType.WAR;
			}
		}

		// EJB modules keep webservices.xml under META-INF and WAR modules under WEB-INF; this
		// slash path is used only for the DConfigBean lookup.
		String 	filename = "META-INF/webservices.xml";
		if(wsModuleType.equals(ModuleType.WAR)) 
			 filename = "WEB-INF/webservices.xml";

		adjuster = new RuntimeDDAdjuster(JEUSBuilder.dconfsource.getDConfigBeanRootSpecification(wsModuleType, filename));


		InputStream			j2eeInputstream = null;
		InputStream			jeusInputstream = null;

		try {

			if(moduleType == ModuleType.EAR) {
				String ext = null;

				if(EJBModule.J2EE_TYPE.equals(embeddedModuleType)) {
					ext = ".jar";
				} else {
					ext = ".war";
				}

				String archivepath = null;

				// The embedded module is found among the EAR's entries by its name plus .jar or
				// .war.
				AbstractArchive earArchive = ArchiveUtil.getEarArchiveFileArchive();
				Enumeration entries = earArchive.entries();
				while(entries.hasMoreElements()) {
					String entry = (String)entries.nextElement();

					// The whole file name must match, and the first entry that matches wins. For
					// example, "orders" with ".jar" matches "lib/orders.jar".
					if(entry.equals(moduleName + ext) || entry.endsWith("/" + moduleName + ext)) {
						archivepath = entry;
						break;
					}

				}

				String dirInf = null;

				// The matched entry path is opened below the JEUS assembly directory.
				assemblyArchive = FileArchiveFactory.openArchiveStatic(Constants.JEUS_ASSEMBLY_DIR+FS+archivepath);

				ModuleType tempModuleType = null;

				if(EJBModule.J2EE_TYPE.equals(embeddedModuleType)) {
					dirInf = "META-INF";
					tempModuleType = ModuleType.EJB;
				} else {
					dirInf = "WEB-INF";
					tempModuleType = ModuleType.WAR;
				}

				// These paths use the platform file separator and are kept in fields for the
				// dialog.
				j2eeDDFilePath = dirInf+FS+"webservices.xml";
				jeusDDFilePath = dirInf+FS+"jeus-webservices-dd.xml";

				// When a descriptor is absent, EmptyDescriptor writes an empty one into the
				// archive and it is read again; the same is done for the runtime descriptor below.
				j2eeInputstream = assemblyArchive.getEntry(j2eeDDFilePath);
				if(j2eeInputstream == null) {
					EmptyDescriptor.makeJ2eeWebserviceDescriptor(assemblyArchive, tempModuleType);
					j2eeInputstream = assemblyArchive.getEntry(j2eeDDFilePath);
				}

				jeusInputstream = assemblyArchive.getEntry(jeusDDFilePath);
				if(jeusInputstream == null) {
					EmptyDescriptor.makeJeusWebserviceDescriptor(assemblyArchive, tempModuleType);
					jeusInputstream = assemblyArchive.getEntry(jeusDDFilePath);
				}
			} else {

				String dirInf = null;

				// A standalone module is the assembly archive itself, and its descriptor directory
				// follows the module type.
				assemblyArchive = ArchiveUtil.getAssemblyFileArchive();

				if(moduleType == ModuleType.EJB) {
					dirInf = "META-INF";
				} else if(moduleType == ModuleType.WAR) {
					dirInf = "WEB-INF";
				}

				j2eeDDFilePath = dirInf+FS+"webservices.xml";
				jeusDDFilePath = dirInf+FS+"jeus-webservices-dd.xml";

				j2eeInputstream = assemblyArchive.getEntry(j2eeDDFilePath);
				if(j2eeInputstream == null) {
					EmptyDescriptor.makeJ2eeWebserviceDescriptor(assemblyArchive, moduleType);
					j2eeInputstream = assemblyArchive.getEntry(j2eeDDFilePath);
				}

				jeusInputstream = assemblyArchive.getEntry(jeusDDFilePath);
				if(jeusInputstream == null) {
					EmptyDescriptor.makeJeusWebserviceDescriptor(assemblyArchive, moduleType);
					jeusInputstream = assemblyArchive.getEntry(jeusDDFilePath);
				}
			}

			// Both descriptor helpers are bound to the archive URI, and each input stream is
			// turned into a schema-based stream before it is parsed into a root element.
			standardWebserviceDescriptor = new WebservicesDeploymentDescriptorFile(assemblyArchive.getArchiveUri());
			jeusWebserviceDescriptor = new WebservicesRuntimeDDFile(assemblyArchive.getArchiveUri());

			j2eeElement = XMLUtil.getDescriptorElement(standardWebserviceDescriptor.getSchemaBasedStream(j2eeInputstream));
			jeusElement = XMLUtil.getDescriptorElement(jeusWebserviceDescriptor.getSchemaBasedStream(jeusInputstream));

			// Validation runs before any panel is built, so an invalid file ends in the catch
			// block with no panels made.
			validateDDFiles(j2eeElement.getOwnerDocument(), jeusElement.getOwnerDocument());
			HashMap args = new HashMap();
			// Only the standard-descriptor panel receives a fresh ChangeHistory; the runtime panel
			// is built with null arguments.
			args.put("jeus.tool.xmlui.history", new ChangeHistory());
			j2eePanel = JEUSBuilder.getXMLUIEngine().getXMLUIPanel(j2eeElement, "webservices", "/webservices", args);
			jeusPanel = JEUSBuilder.getXMLUIEngine().getXMLUIPanel(jeusElement, "jeus-webservices-dd", "/jeus-webservices-dd", null);
			return true;
		} catch (Exception ex) {
			MessagePanel.showMessage(ex.getMessage());
			JOptionPane.showMessageDialog(null, ex.getMessage(), "Open Error", JOptionPane.ERROR_MESSAGE);
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Checks each document against the element order table for its namespace; a failure is
	 * rethrown as a plain Exception whose message names the file and carries the cause's message,
	 * and true is returned only when both pass.
	 */
	private boolean validateDDFiles(Document j2eeDocument, Document jeusDocument) throws Exception {
		// validates both descriptor documents against their element order tables
		try {
			XMLUtil.validateDDFile(
					j2eeDocument,
					XMLUtil.getElementOrderTable(j2eeDocument, "http://java.sun.com/xml/ns/j2ee")
			);
		} catch (Exception ex) {
			throw new Exception("[ERROR]Openning webservices.xml\n\t"+ex.getMessage());
		}

		try {
			XMLUtil.validateDDFile(
					jeusDocument,
					XMLUtil.getElementOrderTable(jeusDocument, "http://www.tmaxsoft.com/xml/ns/jeus")
			);
		} catch (Exception ex) {
			throw new Exception("[ERROR]Openning jeus-webservices-dd.xml\n\t"+ex.getMessage());
		}
		return true;
	}

	/**
	 * The value methods and focus callbacks of this component do nothing; getValue and getItemComp
	 * return null.
	 */
	public void resetValue() {}
	public void setValue(Object val){}
	public Object getValue() { return null;}
	public JComponent getItemComp() { return null;}
	public void setEnabled(boolean enabled) {}
	public void focusGained(FocusEvent e) {}
	public void focusLost(FocusEvent e) {}
}
