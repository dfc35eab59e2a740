/*
 * Wizard page that builds an editable configuration form for one deployment descriptor, chosen by
 * a module-type code, and lets the user preview the result as XML or save it to a file. The
 * constructor derives the title and identifiers from the type and builds the page, and setType
 * later rebuilds it for another type. Forms are cached per type in panelTable, so returning to an
 * earlier type shows the same form with the values already entered. Viewing, saving and
 * getDescriptor all go through createJarDD, which yields null after showing a validation dialog,
 * and each caller then stops.
 */
package jeus.tool.manager.deployui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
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
import jeus.tool.manager.WIOToolException;
import jeus.tool.manager.admindb.ConfigContainerDB;
import jeus.tool.manager.common.WizardPanel;
import jeus.tool.manager.common.XMLSettingDialogFactory;

public class MainXMLPane extends JPanel implements WizardPanel {
	Translation translation = new Translation();
	String LANGUAGE = WIOParameters.LANGUAGE;

	public String getPanelID() {
		return this.id;
	}

	String id = MainXMLPane.class.getSimpleName();

	/**
	 * Stays 0 when the constructor gets a code outside the five module types it handles, and TITLE
	 * then keeps its "dd descriptor" value.
	 */
	int contextType;
	ConfigContainer uischema;
	ConfigContainerPanel confPanel;
	ConfigContainerDB schemaRepository = new ConfigContainerDB();

	/**
	 * Maps an Integer type code to its form panel, and entries are never removed, so each type's
	 * schema is loaded and its panel built at most once per pane.
	 */
	Hashtable panelTable = new Hashtable();

	String saveToXML_label = translation.getObject(LANGUAGE, "SaveToXML");
	String viewDescriptor_label = translation.getObject(LANGUAGE,
			"ViewDescriptor");

	JButton saveBT = new JButton(saveToXML_label);
	JButton viewBT = new JButton(viewDescriptor_label);

	String TITLE = "dd descriptor";
	String PUBLIC_ID = "public id", SYSTEM_ID = "system id";

	public MainXMLPane(int type) {
		if (type == WIOParameters.CONTEXT_TYPE_DEPLOY_APPLICATION_MODULE) {
			TITLE = "Application Deployment Descriptor";
			contextType = type;
		} else if (type == WIOParameters.CONTEXT_TYPE_DEPLOY_EJB_MODULE) {
			TITLE = "EJB Deployment Descriptor";
			contextType = type;
		} else if (type == WIOParameters.CONTEXT_TYPE_DEPLOY_WEB_MODULE) {
			TITLE = "WEB Deployment Descriptor";
			contextType = type;
		} else if (type == WIOParameters.CONTEXT_TYPE_DEPLOY_CLIENT_MODULE) {
			TITLE = "App Client Deployment Descriptor";
			contextType = type;
		} else if (type == WIOParameters.CONTEXT_TYPE_DEPLOY_RAR_MODULE) {
			TITLE = "RAR Deployment Descriptor";
			contextType = type;
		}
		PUBLIC_ID = WIOParameters.getPublicID(type);
		SYSTEM_ID = WIOParameters.getSystemID(type);
		// Any exception from building the page is discarded here, so the pane is still created.
		try {
			setInit();
		} catch (Exception e) {
			// ignored
		}
	}

	/**
	 * Switches to another module type without redoing the font or layout, and discards build
	 * exceptions in the same way as the constructor.
	 */
	public void setType(int type) {
		contextType = type;
		try {
			setMainPanel();
		} catch (Exception e) {
			// ignored
		}
	}

	public void setInit() throws Exception {
		Translation.setUIFont(new javax.swing.plaf.FontUIResource(
				WIOParameters.FONT, Font.BOLD, WIOParameters.FONT_SIZE));
		this.setLayout(new BorderLayout());
		setMainPanel();
	}

	public void setMainPanel() throws Exception {
		// Clears the previous form and buttons so the rebuilt content replaces the old CENTER
		// component instead of stacking onto it.
		removeAll();
		try {
			confPanel = (ConfigContainerPanel) panelTable.get(new Integer(
					contextType));
			if (confPanel == null) {
				uischema = schemaRepository
						.getConfigContainer(contextType);
				// "wizard-key" is also the key ModuleCreateDialog uses when it registers the
				// selected file descriptor with ClassListHolder.
				uischema.setGlobalID("wizard-key");
				// The EJB type must get an EJBJarPanel, because getClientJarList casts confPanel
				// to that class for this type.
				if (contextType == WIOParameters.CONTEXT_TYPE_DEPLOY_EJB_MODULE) {
					confPanel = new EJBJarPanel(uischema);
				} else {
					confPanel = new ConfigContainerPanel(uischema);
				}
				panelTable.put(new Integer(contextType), confPanel);
			}

		} catch (Exception e) {
			// If loading the schema or building the panel throws, a placeholder message takes the
			// center, and when confPanel is left null the return below skips the form and buttons.
			JPanel noinfoPanel = new JPanel();
			noinfoPanel.setLayout(new BorderLayout());
			noinfoPanel.add(new JLabel(
					" No Structure Information available for this configuration"),
					BorderLayout.NORTH);
			this.add(noinfoPanel, BorderLayout.CENTER);
		}
		if (confPanel == null) {
			return;
		}
		JScrollPane scrollConfig = new JScrollPane(confPanel);
		JPanel confPanelContainerPane = new JPanel();
		confPanelContainerPane.setLayout(new BorderLayout());
		confPanelContainerPane.add(scrollConfig, BorderLayout.CENTER);

		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout());
		buttonPane.add(viewBT, null);
		buttonPane.add(saveBT, null);

		// the buttons are reused, so register their listeners only once
		if (viewBT.getActionListeners().length == 0) {
			viewBT.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					viewJarDD();
				}
			});
		}

		if (saveBT.getActionListeners().length == 0) {
			saveBT.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					saveJarDD();
				}
			});
		}

		confPanelContainerPane.add(buttonPane, BorderLayout.SOUTH);

		this.add(confPanelContainerPane, BorderLayout.CENTER);
	}

	public void viewJarDD() {
		XMLTree descTree = createJarDD();
		if (descTree == null) {
			return;
		}
		try {
			XMLUtil xmlUtil = new XMLUtil();
			// The tree is serialized for the current type code and shown read-only in a wrapped
			// 400 by 400 scroll area, and removeCancel leaves the dialog with only its confirming
			// button.
			String xmlString = xmlUtil.saveToString(descTree, contextType);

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
			dlg.setTitle("Deployment Descriptor XML");
			dlg.removeCancel();
			dlg.showDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public XMLTree getDescriptor() {
		return createJarDD();
	}

	public Vector getClientJarList() throws WIOToolException {
		// only the EJB jar panel provides client jars
		if (contextType == WIOParameters.CONTEXT_TYPE_DEPLOY_EJB_MODULE) {
			EJBJarPanel ejbPanel = (EJBJarPanel) confPanel;
			return ejbPanel.getClientJarList();
		}
		return null;
	}

	private XMLTree createJarDD() {
		if (confPanel == null) {
			return null;
		}
		// The value is read first but is returned only when XMLSettingDialogFactory produces no
		// dialog for the panel's messages; when it does produce one, that dialog is shown and null
		// tells callers to stop.
		XMLTree descTree = (XMLTree) confPanel.getValue();
		Vector msgVector = confPanel.getMessage();
		ConfigDialog dlg = XMLSettingDialogFactory.getDlg(msgVector);
		if (dlg != null) {
			dlg.showDialog();
			return null;
		}
		return descTree;
	}

	public void saveJarDD() {
		XMLTree descTree = createJarDD();
		if (descTree == null) {
			return;
		}
		String title = "Select File to save" + TITLE;
		String extension = "xml";
		String description = TITLE + " File";

		// The current security manager is cleared while the file chooser runs and is put back both
		// when the dialog is not approved and, through the finally block, after the write attempt.
		SecurityManager previousManager = System.getSecurityManager();
		System.setSecurityManager(null);

		DefaultPathFileChooser fileChooser = new DefaultPathFileChooser(title,
				false, false);
		fileChooser.setFilteringExtension(extension, description);
		String defaultFile = WIOParameters.getConfigName(contextType);
		fileChooser.setSelectedFile(new File(fileChooser.getDefaultPath(),
				defaultFile));
		int returnValue = fileChooser.showFileDialog(this, "save to XML");
		// Any result other than 0 is treated as a cancel.
		if (returnValue != 0) {
			System.setSecurityManager(previousManager);
			return;
		}

		String savePath = fileChooser.getSelectedFile().getPath();

		try {
			XMLUtil xmlUtil = new XMLUtil();
			// Write failures are only printed, and the user gets no message.
			xmlUtil.saveWIO(descTree, contextType, new File(savePath));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.setSecurityManager(previousManager);
		}

	}
}
