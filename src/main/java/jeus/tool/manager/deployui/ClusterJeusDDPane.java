/*
 * Builds and runs a Swing editing pane for one jeus.xml element whose layout comes from a schema
 * ConfigContainer. setInitSimple turns each simple item into a labelled field and each multi item
 * into a table tab, and turns each sub-container into a tab. The two idempotent-method items are
 * instead selection tables opened from buttons beside the matching failover checkboxes. Every
 * editor is registered in configManagerList under its element name, which is the key that
 * setConfigurationValue uses to load an XMLTree into the editors and that getConfigurationValue
 * uses to rebuild one. setEJBName fills the selection candidates from the EJBModManager that
 * JeusEJBMainPanel supplies, so setInitSimple must run before that method or either value method
 * is called.
 */
package jeus.tool.manager.deployui;

import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jeus.tool.common.ConfigDialog;
import jeus.tool.common.xml.XMLConverterException;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.configui.ConfigContainerPanel;
import jeus.tool.configui.ConfigItemPanel;
import jeus.tool.configui.ConfigPanel;
import jeus.tool.configui.MultiConfigList;
import jeus.tool.configui.MultiItemTable;
import jeus.tool.configui.MultiSelectTable;
import jeus.tool.configui.XMLOptionParameter;
import jeus.tool.configui.schema.ConfigContainer;
import jeus.tool.configui.schema.ConfigItem;
import jeus.util.ErrorMsgManager;

/**
 * 
 * pane for creating a jeus.xml element of deployment descriptor
 * 
 */
public class ClusterJeusDDPane extends ConfigContainerPanel {

	/**
	 * Created in setInitSimple and registered under the ejb-home/remote-idempotent-method names.
	 * The generic load loop in setConfigurationValue therefore fills them through its
	 * MultiSelectTable branch.
	 */
	MultiSelectTable selectionHome;
	MultiSelectTable selectionRemote;
	JCheckBox homeCheck;
	JCheckBox remoteCheck;
	JButton homeMethodBT;
	JButton remoteMethodBT;

	/**
	 * The starting empty vectors are the candidates the selection tables are built with;
	 * setEJBName replaces them with the chosen bean's method lists.
	 */
	Vector candidateValueHome = new Vector();
	Vector candidateValueRemote = new Vector();

	public ClusterJeusDDPane(ConfigContainer desc) {
		super(desc);
	}

	/**
	 * Enables the method-selection button only while the failover checkbox is ticked. homeCheck
	 * exists only when the schema has an ejb-home-failover Boolean item, hence the null check; the
	 * button is always created in setInitSimple before any checkbox.
	 */
	public void homeCheckChange() {
		if (homeCheck != null) {
			if (homeCheck.isSelected())
				homeMethodBT.setEnabled(true);
			else
				homeMethodBT.setEnabled(false);
		}
	}

	public void remoteCheckChange() {
		if (remoteCheck != null) {
			if (remoteCheck.isSelected())
				remoteMethodBT.setEnabled(true);
			else
				remoteMethodBT.setEnabled(false);
		}
	}

	/**
	 * Cancel is removed, so the dialog can only be closed by accepting whatever is selected in the
	 * table.
	 */
	public void showHomePanel() {
		selectionHome.setTitle("Home Idempotent Method Selection");
		ConfigDialog dlg = new ConfigDialog(selectionHome);
		dlg.removeCancel();
		dlg.showDialog();
	}

	public void showRemotePanel() {
		selectionRemote.setTitle("Remote Idempotent Method Selection");
		ConfigDialog dlg = new ConfigDialog(selectionRemote);
		dlg.removeCancel();
		dlg.showDialog();
	}

	/**
	 * A null name, or no module info from JeusEJBMainPanel, leaves the current candidates
	 * unchanged; otherwise both tables switch to that bean's home and remote method lists.
	 */
	public void setEJBName(String ejbName) {
		EJBModManager myEJBInfo = JeusEJBMainPanel.getEJBModInfo();

		if (ejbName != null) {
			if (myEJBInfo == null)
				return;

			candidateValueHome = myEJBInfo.getHomeMethodList(ejbName);
			candidateValueRemote = myEJBInfo.getRemoteMethodList(ejbName);
			selectionHome.setCandidateValue(candidateValueHome);
			selectionRemote.setCandidateValue(candidateValueRemote);
		}
	}

	/**
	 * Both branches reset every editor first, so a null or unnamed tree simply clears the pane
	 * rather than leaving old values behind.
	 */
	public void setConfigurationValue(XMLTree xmlTree) {
		myTree = xmlTree;
		descriptor = xmlTree;

		if (myTree == null || myTree.getName() == null) {
			resetValue();
			return;
		}
		resetValue();

		// set the values from the jeus.xml tree
		Hashtable elementTable = xmlTree.getElementMappingTable();
		int count = xmlTree.getElementCount();
		Enumeration keyEnum = elementTable.keys();
		while (keyEnum.hasMoreElements()) {

			String elementName = (String) keyEnum.nextElement();
			Vector elementVector = (Vector) elementTable.get(elementName);
			// Only an element that occurs exactly once supplies childValue and elementTree. For an
			// element found twice, elementVector has size 2, childValue stays "" and elementTree
			// stays null.
			String childName = "";
			String childValue = "";
			XMLTree elementTree = null;
			if (elementVector != null && elementVector.size() == 1) {
				elementTree = (XMLTree) elementVector.get(0);
				childName = elementTree.getName();
				childValue = elementTree.getValue();

			}
			ConfigPanel confElementPane = configManagerList
					.getPanel(elementName);
			if (confElementPane != null) {
				if (confElementPane instanceof ConfigItemPanel) {
					ConfigItemPanel confItemPane = (ConfigItemPanel) confElementPane;
					// For an "Empty" item the element carries no text; its mere presence means the
					// box is ticked.
					if (confItemPane.getType() != null
							&& confItemPane.getType().equals("Empty")) {
						confItemPane.setValue("true");
					} else {
						confItemPane.setValue(childValue);
						// Re-syncs the selection button with the failover value just loaded, so a
						// ticked box read from XML also enables its button.
						if (elementName.equals("ejb-home-failover"))
							homeCheckChange();
						if (elementName.equals("ejb-remote-failover"))
							remoteCheckChange();
					}

				} else if (confElementPane instanceof MultiItemTable) {
					MultiItemTable mTablePane = (MultiItemTable) confElementPane;
					// One table row per occurrence of the element; this branch relies on
					// elementVector being non-null.
					String tmpList[] = new String[elementVector.size()];
					for (int x = 0; x < tmpList.length; x++) {
						XMLTree tmpTree = (XMLTree) elementVector.get(x);
						tmpList[x] = tmpTree.getValue();
					}
					mTablePane.setValue(tmpList);
				} else if (confElementPane instanceof MultiSelectTable) {
					MultiSelectTable mSelectPane = (MultiSelectTable) confElementPane;
					Vector valueList = new Vector();
					if (elementVector != null) {
						Enumeration enumeration = elementVector.elements();
						while (enumeration.hasMoreElements()) {
							XMLTree valueTree = (XMLTree) enumeration
									.nextElement();
							String val = valueTree.getValue();
							valueList.add(val);
						}
					}
					mSelectPane.setValue(valueList);

				} else if (confElementPane instanceof ConfigContainerPanel) {
					ConfigContainerPanel confContainerPane = (ConfigContainerPanel) confElementPane;
					// Receives null when the container element occurs more than once, because
					// elementTree is set only for single occurrences.
					confContainerPane.setValue(elementTree);

				} else if (confElementPane instanceof MultiConfigList) {
					MultiConfigList mListPane = (MultiConfigList) confElementPane;
					mListPane.setValue(elementVector);

				} else {
					System.out
							.println("Something is wrong : ClusterJeusDDPane(--)");
				}
			}
		}

	}

	/**
	 * Rebuilds the element from the current editors into a new tree and starts a new message list
	 * on every call. Item values are written first, then sub-containers; null is returned when
	 * nothing at all was produced.
	 */
	public XMLTree getConfigurationValue() throws XMLConverterException {
		msgVector = new Vector();
		String myName = mySchema.getName();
		myTree = new XMLTree(myName);
		descriptor = myTree;
		ConfigItem[] subItems = mySchema.getConfigItem();

		boolean thereIsRequiredField = false;
		boolean someRequiredFieldSet = false;

		for (int i = 0; subItems != null && i < subItems.length; i++) {
			ConfigItem subItem = subItems[i];
			String itemName = subItem.getName();
			String itemDisplayName = subItem.getDisplayName();
			String itemType = subItem.getItemType();
			String defaultValue = subItem.getDefaultValue();
			String isMulti = subItem.getMulti();
			String xmlType = subItem.getXmlType();
			String isRequired = subItem.getRequired();

			if (isMulti != null && isMulti.equals("true")) {

				// The selected idempotent methods are written only while the matching failover box
				// is ticked. With the box unticked, the selections stay in the table but are left
				// out of the XML.
				if (itemName.equals("ejb-home-idempotent-method")) {
					// method check box is selected ?
					if (homeCheck != null && homeCheck.isSelected()) {
						MultiSelectTable homeTable = (MultiSelectTable) configManagerList
								.getPanel(itemName);
						Vector valueList = (Vector) homeTable.getValue();
						Enumeration valueEnum = valueList.elements();
						while (valueEnum.hasMoreElements()) {
							String value = (String) valueEnum.nextElement();
							XMLTree elementTree = new XMLTree(itemName);
							elementTree.setValue(value);
							myTree.addElement(elementTree);
						}
					}
				} else if (itemName.equals("ejb-remote-idempotent-method")) {
					// method check box is selected ?
					if (remoteCheck != null && remoteCheck.isSelected()) {
						MultiSelectTable remoteTable = (MultiSelectTable) configManagerList
								.getPanel(itemName);
						Vector valueList = (Vector) remoteTable.getValue();
						Enumeration valueEnum = valueList.elements();
						while (valueEnum.hasMoreElements()) {
							String value = (String) valueEnum.nextElement();
							XMLTree elementTree = new XMLTree(itemName);
							elementTree.setValue(value);
							myTree.addElement(elementTree);
						}
					}
				} else {
					MultiItemTable multiItemTable = (MultiItemTable) configManagerList
							.getPanel(itemName);
					String valueList[] = (String[]) multiItemTable.getValue();
					// Each non-blank row becomes its own element; rows that are null or only
					// whitespace are dropped.
					if (valueList.length > 0) {
						for (int k = 0; k < valueList.length; k++) {
							XMLTree elementTree = new XMLTree(itemName);
							elementTree.setValue(valueList[k]);
							if (valueList[k] != null
									&& !valueList[k].trim().equals(""))
								myTree.addElement(elementTree);
						}
					}
				}
				// end of multi-else

			}// end of multi if
			else {
				ConfigItemPanel confItemPane = (ConfigItemPanel) configManagerList
						.getPanel(itemName);
				String value = (String) confItemPane.getValue();
				if (value != null && !value.trim().equals("")) {
					// check is required and there is value
					if (isRequired != null && isRequired.equals("true"))
						someRequiredFieldSet = true;

					XMLTree elementTree = new XMLTree(itemName);
					// An "Empty" item is written as a bare element with no text.
					if (confItemPane.getType() != null
							&& confItemPane.getType().equals("Empty"))
						myTree.addElement(new XMLTree(itemName));
					else {
						elementTree.setValue(value);
						// With SHOW_DEFAULT_XML off, a value equal to the schema default is
						// omitted. For example, a default of "30" and an entered "30" writes
						// nothing, while "40" is written.
						if (XMLOptionParameter.SHOW_DEFAULT_XML) {
							myTree.addElement(elementTree);
						} else {
							if (!value.equals(defaultValue)) {
								myTree.addElement(elementTree);
							}
						}
					}
				} else {
					// A blank required item adds localized message 12500, naming this element and
					// the item.
					if (isRequired != null && isRequired.equals("true")) {
						thereIsRequiredField = true;
						msgVector
								.add(ErrorMsgManager.getLocalizedString(12500,  
										new String[]{myName, itemName}));
					}
					if (confItemPane.getType() != null
							&& confItemPane.getType().equals("Empty")) {
						myTree.addElement(new XMLTree(itemName));
					}
				}
			}
		}
		// The items are discarded only when at least one required item is blank and no required
		// item is filled. With two required items and one filled, the tree is kept; with both
		// blank, it is cleared. Sub-containers are added after this point, so they survive the
		// clear.
		if (thereIsRequiredField) {
			if (!someRequiredFieldSet)
				myTree.clear();
		}
		ConfigContainer[] subContainers = mySchema.getConfigContainer();
		for (int j = 0; subContainers != null && j < subContainers.length; j++) {
			ConfigContainer subContainer = subContainers[j];
			String containerName = subContainer.getName();
			String isRequired = subContainer.getRequired();
			if (subContainer.getMulti() != null
					&& subContainer.getMulti().equals("true")) {
				MultiConfigList newMultiPanel = null;
				newMultiPanel = (MultiConfigList) configManagerList
						.getPanel(containerName);
				Vector multiValue = (Vector) newMultiPanel.getValue();

				// A multi container with no value contributes nothing and adds message 12501 only
				// when it is required.
				if (multiValue == null) {
					if (subContainer.getRequired() != null
							&& subContainer.getRequired().equals("true"))
						msgVector
								.add(ErrorMsgManager.getLocalizedString(12501, 
										new String[]{containerName}));
				} else {
					myTree.addElements(multiValue);
				}
			} else {
				ConfigContainerPanel newPanel = (ConfigContainerPanel) configManagerList
						.getPanel(containerName);
				XMLTree newTree = (XMLTree) newPanel.getValue();
				Vector newMessage = newPanel.getMessage();
				// A child container's messages are merged when it produced a tree, or when it
				// produced none but is required.
				if (newTree != null) {

					myTree.addElement(newTree);
					if (newMessage != null) {
						msgVector.addAll(newMessage);
					}
				} else {
					if (isRequired != null && isRequired.equals("true")
							&& newMessage != null) {
						msgVector.addAll(newMessage);
					}
				}
			}
		} // end of for
		// Returning null lets callers treat an element with no children and no attributes as
		// absent.
		if (myTree.getElementCount() == 0 && myTree.getAttributeCount() == 0)
			return null;
		else
			return myTree;
	}// end of method

	/**
	 * Lays out the pane from the schema. The selection tables and buttons are created first so
	 * that they exist when the matching items are reached in the loop.
	 */
	public void setInitSimple(ConfigContainer anyConfig) {
		selectionHome = new MultiSelectTable(candidateValueHome);
		selectionRemote = new MultiSelectTable(candidateValueRemote);

		JPanel homeFailOverPane = new JPanel();
		JPanel remoteFailOverPane = new JPanel();
		homeFailOverPane.setLayout(new GridLayout());
		remoteFailOverPane.setLayout(new GridLayout());

		homeMethodBT = new JButton("home selection");
		homeMethodBT.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showHomePanel();
			}
		});
		remoteMethodBT = new JButton("remote selection");
		remoteMethodBT.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showRemotePanel();
			}
		});

		// Unlike getConfigurationValue, this loop assumes the schema returns a non-null item
		// array.
		ConfigItem[] subItems = anyConfig.getConfigItem();
		for (int i = 0; i < subItems.length; i++) {
			ConfigItem subItem = subItems[i];
			if (externalID != null)
				subItem.setGlobalID(externalID);
			String itemName = subItem.getName();
			String itemDisplayName = subItem.getDisplayName();
			String itemType = subItem.getItemType();
			String defaultValue = subItem.getDefaultValue();
			String isMulti = subItem.getMulti();
			String required = subItem.getRequired();
			if (isMulti != null && isMulti.equals("true")) {
				MultiItemTable mTable = new MultiItemTable();
				String multiItemDisplay = itemName;
				if (itemDisplayName != null
						&& !itemDisplayName.trim().equals(""))
					multiItemDisplay = itemDisplayName;
				String[] colNames = new String[] { multiItemDisplay };
				mTable.setColumnNames(colNames);

				// The idempotent-method items get the selection table plus a button in the
				// failover row instead of a tab of their own.
				if (itemName.equals("ejb-home-idempotent-method")) {
					homeFailOverPane.add(homeMethodBT);
					configManagerList.setPanel(itemName, selectionHome);
				} else if (itemName.equals("ejb-remote-idempotent-method")) {
					remoteFailOverPane.add(remoteMethodBT);
					configManagerList.setPanel(itemName, selectionRemote);
				} else {
					configManagerList.setPanel(itemName, mTable);
					tabPane.addTab(multiItemDisplay, mTable);
				}
			} // multi = false , label and component
			else {
				// An empty default is treated the same as no default.
				if (defaultValue == null || defaultValue.equals(""))
					defaultValue = null;

				String[] candValues = new String[0];
				if (itemType != null && itemType.equals("Choice")) {
					candValues = subItem.getCandidateValue();
				}
				String labelName = "";
				if (itemDisplayName != null && !itemDisplayName.trim().equals(""))
					labelName = itemDisplayName;
				else
					labelName = itemName;

				JLabel itemLB = new JLabel(labelName);
				if (required != null && required.equals("true")) {
					itemLB.setForeground(REQUIRED_COLOR);
				}

				// Each simple item takes one grid row, with the label in column 0 and the editor
				// in column 1.
				pane_xml_y++;

				JComponent itemValueCmp = null;
				// A missing type is treated as String, which gives a text field.
				if (itemType == null)
					itemType = "String";

				if (itemType.equals("Boolean")) {
					itemValueCmp = new JCheckBox();
					// The checkbox is kept in a field so the change handlers and
					// getConfigurationValue can read its state.
					if (itemName.equals("ejb-home-failover")) {
						homeCheck = (JCheckBox) itemValueCmp;
						homeCheck.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								homeCheckChange();
							}
						});
					}
					if (itemName.equals("ejb-remote-failover")) {
						remoteCheck = (JCheckBox) itemValueCmp;
						remoteCheck.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								remoteCheckChange();
							}
						});
					}

					if (defaultValue != null && defaultValue.equals("true"))
						((JCheckBox) itemValueCmp).setSelected(true);

				} else if (itemType.equals("Choice")) {
					itemValueCmp = new JComboBox();
					for (int j = 0; j < candValues.length; j++) {
						((JComboBox) itemValueCmp).addItem(candValues[j]);
						// The default is reselected after each add, so it takes effect once the
						// matching candidate has been added.
						if (defaultValue != null) {
							((JComboBox) itemValueCmp)
									.setSelectedItem(defaultValue);
						}
					}
				} else if (itemType.equals("Empty")) {
					itemValueCmp = new JCheckBox();
				} else {
					itemValueCmp = new JTextField();
					if (defaultValue != null)
						((JTextField) itemValueCmp).setText(defaultValue);
				}

				// The item panel is registered under the item name, the key both value methods use
				// to find it.
				ConfigItemPanel itemPanel = new ConfigItemPanel(itemValueCmp);
				itemPanel.setType(itemType);
				itemPanel.setDefaultValue(defaultValue);
				configManagerList.setPanel(itemName, itemPanel);

				// For a failover item, the checkbox panel and its method button share one
				// GridLayout panel in column 1.
				if (itemName.equals("ejb-home-failover")) {
					homeFailOverPane.add(itemPanel);
					basicPane
							.add(
									itemLB,
									new GridBagConstraints(0, pane_xml_y, 1, 1,
											0.0, 0.0, GridBagConstraints.CENTER,
											GridBagConstraints.HORIZONTAL,
											new Insets(5, 5, 5, 5), 0, 0));
					basicPane
							.add(
									homeFailOverPane,
									new GridBagConstraints(1, pane_xml_y, 1, 1,
											0.0, 0.0, GridBagConstraints.CENTER,
											GridBagConstraints.HORIZONTAL,
											new Insets(5, 5, 5, 5), 0, 0));
				} else if (itemName.equals("ejb-remote-failover")) {
					remoteFailOverPane.add(itemPanel);
					basicPane
							.add(
									itemLB,
									new GridBagConstraints(0, pane_xml_y, 1, 1,
											0.0, 0.0, GridBagConstraints.CENTER,
											GridBagConstraints.HORIZONTAL,
											new Insets(5, 5, 5, 5), 0, 0));
					basicPane
							.add(
									remoteFailOverPane,
									new GridBagConstraints(1, pane_xml_y, 1, 1,
											0.0, 0.0, GridBagConstraints.CENTER,
											GridBagConstraints.HORIZONTAL,
											new Insets(5, 5, 5, 5), 0, 0));
				} else {
					basicPane
							.add(
									itemLB,
									new GridBagConstraints(0, pane_xml_y, 1, 1,
											0.0, 0.0, GridBagConstraints.CENTER,
											GridBagConstraints.HORIZONTAL,
											new Insets(5, 5, 5, 5), 0, 0));
					basicPane
							.add(
									itemPanel,
									new GridBagConstraints(1, pane_xml_y, 1, 1,
											0.0, 0.0, GridBagConstraints.CENTER,
											GridBagConstraints.HORIZONTAL,
											new Insets(5, 5, 5, 5), 0, 0));
				}
			}
			// Runs on every item pass, so a button follows its checkbox's default state as soon as
			// the checkbox exists; before that, the call does nothing.
			homeCheckChange();
			remoteCheckChange();
		}

		ConfigContainer[] subContainers = anyConfig.getConfigContainer();
		// Reserves the row below the simple items for the tab pane.
		pane_xml_y++;
		ConfigContainerPanel newPanel = null;
		int advancedCount = 0;
		for (int i = 0; i < subContainers.length; i++) {
			ConfigContainer subContainer = subContainers[i];

			if (externalID != null && !externalID.trim().equals("")) {
				subContainer.setGlobalID(externalID);
			}
			newPanel = null;

			if (subContainer.getMulti() != null
					&& subContainer.getMulti().equals("true")) {
				// A multi container is laid out by setInitMulti and gets no ConfigContainerPanel
				// or tab in this loop.
				setInitMulti(subContainer);
			} else {
				// load the configured container UI class, falling back to the default panel
				if (subContainer.getContainerUIClass() != null
						&& !subContainer.getContainerUIClass().trim().equals("")) {
					try {
						String uri = subContainer.getContainerUIClass();
						// The named class needs a public constructor taking a single
						// ConfigContainer. Any failure, including ones that are caught silently,
						// leaves newPanel null, and the finally block then substitutes the default
						// panel.
						Class containerPanelClass = Class.forName(uri);
						Constructor c = containerPanelClass
								.getConstructor(new Class[] { configContainerClass==null? (configContainerClass=loadClassByName("jeus.tool.configui.schema.ConfigContainer")):configContainerClass });
						newPanel = (ConfigContainerPanel) c
								.newInstance(new Object[] { subContainer });
					}

					catch (ClassNotFoundException e) {
						System.out.println("class not found : "
								+ subContainer.getContainerUIClass());
					} catch (InstantiationException ie) {
						System.out.println("class instantiation error : "
								+ subContainer.getContainerUIClass());
					} catch (IllegalAccessException il) {
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (newPanel == null) {
							newPanel = new ConfigContainerPanel(subContainer);
						}
					}
				} else {
					newPanel = new ConfigContainerPanel(subContainer);
				}

				// Registered under the container name, so both value methods can find it.
				configManagerList.setPanel(subContainer.getName(), newPanel);

				if (subContainer.getDisplayName() != null && !subContainer.getDisplayName().trim().equals(""))
					tabPane.addTab(subContainer.getDisplayName(), newPanel);
				else
					tabPane.addTab(subContainer.getName(), newPanel);
			}
		}

		// The tab pane is added, spanning xml_x_max columns, only when at least one tab was
		// created.
		if (tabPane.getTabCount() > 0) {
			basicPane.add(tabPane, new GridBagConstraints(0, pane_xml_y,
					xml_x_max, 1, 0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0,
					0));
		}
	}

	/**
	 * Caches the ConfigContainer class the first time a custom container panel is loaded by
	 * reflection.
	 */
	static Class configContainerClass;

	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so a missing class
	 * surfaces as an error.
	 */
	static Class loadClassByName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException classNotFoundException) {
			throw new NoClassDefFoundError(classNotFoundException.getMessage());
		}
	}


}// end of class
