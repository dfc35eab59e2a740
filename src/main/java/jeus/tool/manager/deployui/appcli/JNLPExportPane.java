/*
 * Wizard panel that edits a JNLP descriptor through a form generated from the UI schema of type
 * 602, and lets the user view the result as XML or save it to a file. setInit builds the form and
 * buttons once. setClientDDManager fetches a jnlp tree from ClientDDManager and loads it into the
 * form. Viewing, saving and getJNLPDescriptor all read the form through createValue, which returns
 * null while the form reports messages, so nothing is shown or written in that case.
 */
package jeus.tool.manager.deployui.appcli;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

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

public class JNLPExportPane extends JPanel implements WizardPanel {
	Translation translation = new Translation();
	String LANGUAGE = WIOParameters.LANGUAGE;
	String saveToXML_label = translation.getObject(LANGUAGE, "SaveToXML");
	String viewDescriptor_label = translation.getObject(LANGUAGE,"ViewDescriptor");

	/**
	 * The schema type selects the form layout and the public and system IDs used by viewXML, and
	 * it is passed to saveWIO.
	 */
	int schemaType = 602;
	String TITLE = "JNLP Descriptor";

	String id = "JNLPPane";

	JButton saveBT = new JButton(saveToXML_label);
	JButton viewBT = new JButton(viewDescriptor_label);

	XMLTree jnlpTree;

	ConfigContainerDB schemaRepository = new ConfigContainerDB();
	ConfigContainer uischema;
	ConfigContainerPanel confPanel; 

	/**
	 * Any exception from setInit is discarded, so the panel keeps whatever parts were added before
	 * the failure.
	 */
	public JNLPExportPane() {
		try {
			setInit();
		} catch (Exception e) {
		}

	}

	public String getPanelID() {
		return id;
	}

	public void setInit() throws Exception {

		setLayout(new BorderLayout());
		JPanel confPanelContainerPane = new JPanel();
		confPanelContainerPane.setLayout(new BorderLayout());

		add(confPanelContainerPane, BorderLayout.CENTER);

		try {
			uischema = schemaRepository.getConfigContainer(schemaType);
			confPanel = new ConfigContainerPanel(uischema);		
		} catch (Exception e) {
			JPanel noinfoPanel = new JPanel();
			noinfoPanel.setLayout(new BorderLayout());
			noinfoPanel.add(new JLabel(
					" No Structure Information available for this configuration"),
					BorderLayout.NORTH);
			confPanelContainerPane.add(noinfoPanel, BorderLayout.CENTER);
			return;
		}

		JScrollPane scrollConfig = new JScrollPane(confPanel);
		confPanelContainerPane.add(scrollConfig, BorderLayout.CENTER);

		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout());

		viewBT.setFont(Translation.getFont(this));
		saveBT.setFont(Translation.getFont(this));

		buttonPane.add(viewBT, null);
		buttonPane.add(saveBT, null);
		
		//add Listener

		viewBT.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				viewXML();
			}
		});

		saveBT.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				saveXML();
			}
		});		

		confPanelContainerPane.add(buttonPane, BorderLayout.SOUTH);
	}

	public XMLTree getJNLPDescriptor() {
		return createValue();
	}

	/**
	 * Returns null when no form exists, or when the form produces messages; in that case the
	 * messages are shown in a dialog from XMLSettingDialogFactory instead of returning the tree.
	 */
	private XMLTree createValue() {
		if (confPanel == null)
			return null;
		
		XMLTree descTree = (XMLTree)confPanel.getValue();

		Vector msgVector = confPanel.getMessage();

		ConfigDialog dlg = XMLSettingDialogFactory.getDlg(msgVector);
		if (dlg != null) {
			dlg.showDialog();
			return null;
		}
		return descTree;
	}

	public void setClientDDManager(ClientDDManager cmanager) {
		jnlpTree = cmanager.getJNLPDescriptor();
		setValue();
	}

	/**
	 * Does nothing until a jnlp tree has been supplied and the form has been built.
	 */
	public void setValue() {

		if (jnlpTree == null)
			return;
		if (confPanel!=null)
			confPanel.setValue(jnlpTree);
	}

	public void viewXML() {
		XMLTree descTree = createValue();

		if (descTree == null)
			return;

		try {
				XMLUtil xmlUtil = new XMLUtil();

				// The string carries the schema's public and system IDs, so the preview shows the
				// document header as well as the tree.
				String xmlString = xmlUtil.saveToString(descTree,
						WIOParameters.getPublicID(schemaType),
						WIOParameters.getSystemID(schemaType));

				JTextArea xmlArea = new JTextArea(xmlString);
				xmlArea.setLineWrap(true);
				xmlArea.setWrapStyleWord(true);
				xmlArea.setEditable(false);

				JScrollPane scroll = new JScrollPane(xmlArea);

				scroll.setPreferredSize(new Dimension(400,400));

				ConfigPane pane = new ConfigPane();					
				pane.setLayout(new BorderLayout());

				pane.add(scroll,BorderLayout.CENTER);
				
				ConfigDialog dlg = new ConfigDialog(pane);
				dlg.setTitle("Jeus Descriptor XML");
				// removeCancel leaves the read-only preview with a single button.
				dlg.removeCancel();
				dlg.showDialog();
				
			} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void saveXML() {
		XMLTree descTree = createValue();
	
		if (descTree == null)
			return;
	
		String title = "Select File to save" +TITLE;
	
		String extension = "xml";
		String description = TITLE + " File";
	
		// The current SecurityManager is cleared while the file chooser runs. It is put back on
		// cancel, and through finally after the save attempt.
		SecurityManager previousManager = System.getSecurityManager();
		System.setSecurityManager(null);
		DefaultPathFileChooser fileChooser = new DefaultPathFileChooser(title, false,
					false);
	
		fileChooser.setFilteringExtension(extension, description);
	
		// Proposes jnlp.xml in the chooser's default folder.
		fileChooser.setSelectedFile(new File(fileChooser.getDefaultPath(),
		"jnlp.xml"));
	
		int returnValue = fileChooser.showFileDialog(this,"save to XML");
	
		// 0 means the user approved the selection
		if (returnValue != 0) {
			System.setSecurityManager(previousManager);
			return;
		}
	
		String savePath = fileChooser.getSelectedFile().getPath();

		try {
			
				XMLUtil xmlUtil = new XMLUtil();
				// Save errors are printed and shown in a dialog.
				xmlUtil.saveWIO(descTree,	schemaType,	new File(savePath));
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.toString(), "save to XML",
					JOptionPane.ERROR_MESSAGE);
		} finally {
			System.setSecurityManager(previousManager);
		}


	}


}
