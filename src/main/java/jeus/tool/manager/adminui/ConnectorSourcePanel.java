/*
 * Configuration panel for a connector source that can fill some of its fields from a RAR
 * deployment descriptor (ra.xml). setInitSubItems builds an input for each schema item, puts
 * rar-name and transaction-support in a "from RAR file" box with a setting button, and keeps those
 * two inputs in fields. rarSet lets the user pick an XML descriptor, then fills the rar name from
 * the file name, the transaction choice from the descriptor, and the "property" list from its
 * properties. Labels are looked up through getObject in the ObjectResource bundle for
 * WIOParameters.LANGUAGE.
 */
package jeus.tool.manager.adminui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jeus.descriptor.jeusserver.ConnectorProperty;
import jeus.descriptor.tool.RARModuleDescriptor;
import jeus.tool.common.DefaultPathFileChooser;
import jeus.tool.common.Parameters;
import jeus.tool.common.xml.RARModuleDescriptorConverter;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.configui.ConfigContainerPanel;
import jeus.tool.configui.ConfigItemPanel;
import jeus.tool.configui.MultiConfigList;
import jeus.tool.configui.schema.ConfigContainer;
import jeus.tool.configui.schema.ConfigItem;
import jeus.tool.manager.WIOParameters;

public class ConnectorSourcePanel extends ConfigContainerPanel {
	JPanel rarPanel;
	JButton rarSetBT;
	/**
	 * Next free row in rarPanel; row 0 holds the setting button.
	 */
	int rar_y =0;
	JTextField rarNameTF;
	JComboBox transactionCB;

	public ConnectorSourcePanel(){}
	public ConnectorSourcePanel(ConfigContainer desc) {
		super(desc);
	}
	
	public void setInitSubItems(ConfigItem[] subItems){
		rarPanel = new JPanel();
		rarPanel.setLayout(new GridBagLayout());
		String rarBorder_label = getObject(WIOParameters.LANGUAGE, "settingFromRarFile");
		rarPanel.setBorder(BorderFactory.createTitledBorder(rarBorder_label));
		
		String rarSetting_label = getObject(WIOParameters.LANGUAGE, "RARSetting");
		rarSetBT = new JButton(rarSetting_label);
		rarSetBT.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				rarSet();
			}
		});
		rarPanel.add(rarSetBT , new GridBagConstraints(0, rar_y, 1, 1, 1,
					0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0));
		rar_y++;

		// Claims a row of basicPane for the RAR box before the generic items are laid out below
		// it.
		pane_xml_y ++;
			basicPane.add(rarPanel , new GridBagConstraints(0, pane_xml_y, 2, 1, 0,
			0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0));
		pane_xml_y++;
		
		for(int i=0; i<subItems.length; i++) {
			ConfigItem sd = subItems[i];
			
			String itemName = sd.getName();

			String itemDisplayName = sd.getDisplayName();
			String itemType = sd.getItemType();
			String defaultValue = sd.getDefaultValue();
			sd.getMulti();
			String required = sd.getRequired();
			// An empty default is treated the same as no default.
			if(defaultValue==null||defaultValue.equals("")) defaultValue = null;
			String[] candValues = new String[0];
			if(itemType!=null&&itemType.equals("Choice")) {
				candValues = sd.getCandidateValue();
			}
			String labelName = "";
			// Falls back to the raw item name when no display name is given, and the chosen text
			// is then used as a resource key.
			if(itemDisplayName==null||itemDisplayName.trim().equals("")) labelName = itemName;
			else labelName = itemDisplayName;

			JLabel itemLB = new JLabel(getObject(WIOParameters.LANGUAGE, labelName));
			// Only the exact string "true" marks an item as required and colours its label.
			if(required!=null&&required.equals("true")) 	{
				itemLB.setForeground(ConfigContainerPanel.REQUIRED_COLOR);
			}
			pane_xml_y++;
			JComponent itemValueCmp = null;
			// Items without a type get a plain text field.
			if(itemType==null) itemType = "String";
			if(itemType.equals("Boolean")) {
				itemValueCmp = new JCheckBox();
				if(defaultValue!=null&&defaultValue.equals("true")) {
					((JCheckBox)itemValueCmp).setSelected(true);
				}
			} else if(itemType.equals("Choice")) {
				itemValueCmp = new JComboBox();
				for(int j=0; j<candValues.length; j++) {
					((JComboBox)itemValueCmp).addItem(candValues[j]);
					// Runs after every added candidate, so the default ends up selected once it
					// exists in the list; a default absent from the candidates leaves the first
					// item selected.
					if(defaultValue!=null) ((JComboBox)itemValueCmp).setSelectedItem(defaultValue);
				}
				// for rarXml setting
				if(itemName.equals("transaction-support")) transactionCB = (JComboBox)itemValueCmp;	
			} else {
				itemValueCmp = new JTextField();
				if(defaultValue!=null) ((JTextField)itemValueCmp).setText(defaultValue);
				// for rarXml setting
				if(itemName.equals("rar-name")){
					 	rarNameTF = (JTextField)itemValueCmp;
						// Disabled, so the rar name can only be filled by rarSet.
						rarNameTF.setEnabled(false);	
				}
			}

			ConfigItemPanel itemPanel = new ConfigItemPanel(itemValueCmp);
			itemPanel.setType(itemType);
			itemPanel.setDefaultValue(defaultValue);
			// Registered under the item name, which is how rarSet later reaches the "property"
			// list with getPanel.
			configManagerList.setPanel(itemName, itemPanel);
			// These two items go into the RAR box on their own rows; every other item goes into
			// basicPane.
			if(itemName.equals("rar-name")||itemName.equals("transaction-support")){
				rar_y++;
				rarPanel.add(itemLB , new GridBagConstraints(0, rar_y, 1, 1, 0,
					0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0));
				rarPanel.add(itemPanel , new GridBagConstraints(1, rar_y, 1, 1, 0,
					0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0));
			}else{
				pane_xml_y++;
				basicPane.add(itemLB , new GridBagConstraints(0, pane_xml_y, 1, 1, 0,
					0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0));
				basicPane.add(itemPanel , new GridBagConstraints(1, pane_xml_y, 1, 1, 0,
					0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0));
			}			
		}

	}
	/**
	 * Returns the localized text for a key, or the key itself when the bundle has no entry or
	 * lookup fails.
	 */
	public String getObject(String language, String target){
		// default language: English
		if(language == null)  language = "English";		
		// The same string is used as both language and country, so a null language becomes the
		// locale ("English", "English").
		Locale locale = new Locale(language, language);
		ResourceBundle resourceBundle = ResourceBundle.getBundle("jeus.tool.common.ObjectResource", locale);
		String result = "";	
		
		try{
			return (String)resourceBundle.getObject(target);		
		}catch(Exception e){	
		// if target is undefined, return the key itself
		return target;
		}
	}
	/**
	 * Needs setInitSubItems to have seen both rar-name and transaction-support, since their inputs
	 * are written here through fields set only there.
	 */
	public void rarSet(){
		String title = "Open RAR deployment descriptor";
		String[] extension = {"xml"};
		String description = "RAR deployment descriptor(from ra.xml)";

		String datasourcePath = Parameters.RAR_LIB_DIR;
			
		DefaultPathFileChooser fileChooser = new DefaultPathFileChooser(datasourcePath, title, false, false);
		fileChooser.setFilteringExtension(extension, description);
		String open_label = getObject(WIOParameters.LANGUAGE, "Open");
		int returnVal = fileChooser.showFileDialog(this, open_label);
		// A cancelled or failed dialog returns without changing any field.
		if(returnVal!=JFileChooser.APPROVE_OPTION) {
			return;
		}
		
		File selectedFile = fileChooser.getSelectedFile();
		String source = selectedFile.getPath();

		RARModuleDescriptor rarDescriptor = null;
		RARModuleDescriptorConverter converter = new RARModuleDescriptorConverter();
		String openError_label = getObject(WIOParameters.LANGUAGE, "OpenError");
		
		try {
			rarDescriptor = (RARModuleDescriptor)converter.load(new File(source));
		} catch(Exception ee) {
			ee.printStackTrace();
			rarDescriptor = null;
			String msg = ee.getMessage();
			if(msg==null) msg = ee.toString();
			JOptionPane.showMessageDialog(this, msg, openError_label, JOptionPane.ERROR_MESSAGE);
		}
		// A descriptor that failed to load stops here, after the error has been shown.
		if(rarDescriptor==null) return;
		
		// Takes the file name after the last separator and drops its extension: "lib/myra.xml"
		// gives "myra", and a file named ".xml" gives an empty name.
		String rarName = source.substring(source.lastIndexOf(Parameters.FSC)+1);
		int index = rarName.lastIndexOf('.');
		if(index>=0) rarName = rarName.substring(0, index);
		rarNameTF.setText(rarName);
		
		// Values 0, 1 and 2 pick the combo item at that position, so the candidate order must
		// match these codes; any other value leaves the current selection.
		int trType = rarDescriptor.getTransactionSupport();
		if(trType==0)
			transactionCB.setSelectedIndex(0);
		if(trType==1)
			transactionCB.setSelectedIndex(1);
		if(trType==2)
			transactionCB.setSelectedIndex(2);
			
		Vector properties = rarDescriptor.properties;
		// An empty or missing property list leaves the existing property entries untouched.
		if(properties!=null&&properties.size()>0) {
			MultiConfigList pList = (MultiConfigList)configManagerList.getPanel("property");
			Vector pXMLList = new Vector();
			for(int i=0; i<properties.size(); i++) {
				ConnectorProperty cp = (ConnectorProperty)properties.get(i);
				String pname = cp.getName();
				String ptype = cp.getType();
				String pvalue = cp.getValue();
				// Each connector property becomes a "property" tree with name, type and value
				// children, the form the property list accepts.
				XMLTree pTree = new XMLTree("property");
				XMLUtil.constructSubtree(pTree, "name", pname);
				XMLUtil.constructSubtree(pTree, "type", ptype);
				XMLUtil.constructSubtree(pTree, "value", pvalue);
				pXMLList.add(pTree);
			}
			// Replaces the whole property list, not adding to it.
			pList.setValue(pXMLList);
		}
		JOptionPane.showMessageDialog(this, "RAR Setting Success!!", "RAR Setting", JOptionPane.INFORMATION_MESSAGE);
	}
}
