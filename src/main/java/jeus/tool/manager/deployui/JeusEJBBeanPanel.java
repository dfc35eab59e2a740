/*
 * Builds and runs a Swing editor for one bean entry of an EJB deployment descriptor, on top of the
 * generic schema-driven container panel. The layout methods turn the schema's items and
 * sub-containers into labelled inputs, a general tab, further tabs and a separate tuning dialog,
 * and register the inputs they build in the inherited panel registry under their schema names.
 * getConfigurationValue later looks those entries up by the same names, checks them and assembles
 * an XML tree plus a vector of error messages. setValue loads an existing tree and passes the bean
 * name to the schema-info and clustering sub-panes. It then removes tabs and marks the export-name
 * fields according to whether the bean has a remote interface, a local one or both.
 */
package jeus.tool.manager.deployui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Constructor;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import jeus.security.Base64;
import jeus.tool.common.ConfigDialog;
import jeus.tool.common.ConfigPane;
import jeus.tool.common.xml.XMLConverterException;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.configui.AdvancedConfigPanel;
import jeus.tool.configui.ConfigContainerPanel;
import jeus.tool.configui.ConfigItemPanel;
import jeus.tool.configui.DoubleConfigPanel;
import jeus.tool.configui.ExclusiveConfigPanel;
import jeus.tool.configui.MultiConfigList;
import jeus.tool.configui.MultiItemTable;
import jeus.tool.configui.XMLOptionParameter;
import jeus.tool.configui.schema.ConfigContainer;
import jeus.tool.configui.schema.ConfigExclusiveContainer;
import jeus.tool.configui.schema.ConfigItem;
import jeus.util.ErrorMsgManager;

public class JeusEJBBeanPanel extends ConfigContainerPanel {
	/**
	 * Grid panel shown inside the general tab; setInitSubItems creates it, so it must run before
	 * setInitSubContainers places run-as-identity or security-interop here.
	 */
	JPanel generalPane;
	/**
	 * Last used grid row in generalPane; row 0 holds the heading label and each added row
	 * pre-increments it.
	 */
	int general_y = 0;
	/**
	 * Tuning tabs reached only through the Advanced button.
	 */
	JTabbedPane tunningPane;
	/**
	 * Labels of export-name and local-export-name, kept so clearBaboTab can recolour them; they
	 * stay null if the schema lacks those items.
	 */
	JLabel exportLB, localExportLB;

	public JeusEJBBeanPanel() {}
	public JeusEJBBeanPanel(ConfigContainer desc) {
		super(desc);
	}

	/**
	 * Rebuilds this bean's XML from the panel contents in two passes: simple items become
	 * attributes or elements, then each sub-container adds its own tree. Problems go into
	 * msgVector instead of being thrown, and an item that fails a check is left out. Returns null
	 * when nothing was produced, except for a tree named method-params, which is returned even
	 * when empty.
	 */
	public XMLTree getConfigurationValue()  throws XMLConverterException { 
		msgVector = new Vector();

		String myName = mySchema.getName();
		myTree = new XMLTree(myName);
		// descriptor is pointed at the same new tree, so both inherited fields hold this call's
		// result.
		descriptor = myTree;
		
		ConfigItem[] subItems = mySchema.getConfigItem(); 	//subItems in the bean

		boolean isIntendedToSet = true;
		boolean thereIsRequiredField = false;
		boolean someRequiredFieldSet = false;
		// The bean name comes from the disabled ejb-name field and decides below whether
		// export-name or local-export-name is mandatory.
		ConfigItemPanel beanNamePanel = (ConfigItemPanel)configManagerList.getPanel("ejb-name");
		String beanName = (String)beanNamePanel.getValue();
		EJBModManager myInfo = JeusEJBMainPanel.getEJBModInfo();
		// Asks the module info shared through JeusEJBMainPanel whether the bean is remote-only,
		// local-only or both.
		int localOrRemote = myInfo.isRemoteLocalInterface(beanName);

		for (int i=0; (subItems != null) && (i<subItems.length); i++) {	// add configuration for each subItem 
			ConfigItem subItem = subItems[i];
			String itemName = subItem.getName();
			String itemDisplayName = subItem.getDisplayName();
			String itemType = subItem.getItemType();
			String defaultValue = subItem.getDefaultValue();
			String isMulti = subItem.getMulti();
			String xmlType = subItem.getXmlType();
			String isRequired = subItem.getRequired();

			// Each non-blank row becomes its own element named after the item, e.g. rows "a" and "
			// " yield a single element with text a; this branch does no required check.
			if (isMulti != null && isMulti.equals("true")) {	//multi ConfigItem(MultiItemTable)
				MultiItemTable multiItemTable = (MultiItemTable)configManagerList.getPanel(itemName);
				String[] valueList = (String[])multiItemTable.getValue();
				if (valueList.length > 0) {
					for (int k=0; k<valueList.length; k++) {
						XMLTree elementTree = new XMLTree(itemName);
						elementTree.setValue(valueList[k]);
						if (valueList[k] != null && !(valueList[k].trim().equals(""))) {
							myTree.addElement(elementTree);
						}
					}
				}
			} else {
				ConfigItemPanel confItemPane =
					(ConfigItemPanel)configManagerList.getPanel(itemName);
				if (confItemPane == null) {
					confItemPane = (ConfigItemPanel)configManagerList.getPanel(itemName);
				}
				String value = (String)confItemPane.getValue();
				if (value != null && !(value.trim().equals(""))) {	// subItem selected

					// Attribute items skip the type checks; with SHOW_DEFAULT_XML off, a value
					// equal to the schema default is omitted, e.g. default 100 with value 100
					// writes nothing while value 200 writes the attribute.
					if (xmlType.equals("attr") || xmlType.equals("attribute")) {
						if (XMLOptionParameter.SHOW_DEFAULT_XML) {
							myTree.addAttribute(itemName, value);
						} else if (!value.equals(defaultValue)) {
							myTree.addAttribute(itemName, value);
						}
					} else {
						// Only a filled element-type required item counts here, so a filled
						// required attribute does not prevent the clearing step after this loop.
						if (isRequired != null && isRequired.equals("true"))
							someRequiredFieldSet = true;

						XMLTree elementTree = new XMLTree(itemName);	// basic add configuration for each subItem
						// Password values are decoded with Base64; a decoded value shorter than
						// seven characters is reported with message 12502 and the item is left
						// out.
						if (confItemPane.getType() != null &&
							confItemPane.getType().equalsIgnoreCase("Password")) {
							if (value == null || value.trim().equals("")) {
								msgVector.add(
									ErrorMsgManager.getLocalizedString(12502, new String[]{myName, itemName} ) );
								continue;
							} else {
								String decodedValue = Base64.decode(value);
								if (decodedValue.length() < 7) {
									msgVector.add(
										ErrorMsgManager.getLocalizedString(12502, new String[]{myName, itemName} ) );
									continue;
								}
							}
						}
						// Numeric types are only parse-checked and the untrimmed string is what
						// gets written; a failure records an English message and drops the item,
						// e.g. Integer "12x" throws NumberFormatException.
						if (confItemPane.getType() != null &&
								confItemPane.getType().equalsIgnoreCase("Integer") &&  value != null && !value.trim().equals("")) {
							try {
								Integer.parseInt(value.trim());
							} catch(Exception e) {
								msgVector.add("Integer value must be set for : [" + myName + "]" + " " + itemName);
								continue;
							}
						}
						if (confItemPane.getType() != null &&
								confItemPane.getType().equalsIgnoreCase("Long") &&  value != null && !value.trim().equals("")) {
							try {
								Long.parseLong(value.trim());
							} catch(Exception e) {
								msgVector.add("Long value must be set for : [" + myName + "]" + " " + itemName);
								continue;
							}
						}
						if (confItemPane.getType() != null &&
								confItemPane.getType().equalsIgnoreCase("Float") &&  value != null && !value.trim().equals("")) {
							try {
								Float.parseFloat(value.trim());
							} catch(Exception e) {
								msgVector.add("Float value must be set for : [" + myName + "]" + " " + itemName);
								continue;
							}
						}
						// Empty-type items act as flags: the value true yields a bare element with
						// no text, and any other value yields nothing.
						if (confItemPane.getType() != null &&
								confItemPane.getType().equals("Empty")) {
							if (confItemPane.getValue() != null && confItemPane.getValue().equals("true"))
								myTree.addElement(new XMLTree(itemName));
						} else {
							// Other elements follow the same default-omission rule as attributes.
							elementTree.setValue(value);
							if (XMLOptionParameter.SHOW_DEFAULT_XML) {
								myTree.addElement(elementTree);
							} else if (!value.equals(defaultValue)) {
								myTree.addElement(elementTree);
							}
						}
					}
				} else {	// subItem not selected
					// A blank required item is reported with message 12500 and marks the bean as
					// missing a required field.
					if (isRequired != null && isRequired.equals("true")) {
						thereIsRequiredField = true;
						msgVector.add(
							ErrorMsgManager.getLocalizedString(12500, new String[]{myName, itemName} ) );
					}
					// export-name, local-export-name
					if (itemName != null && itemName.equals("export-name") &&
						(localOrRemote == EJBModManager.REMOTE_ONLY ||
							localOrRemote == EJBModManager.RL_BOTH)) {
						// export-name becomes required when the bean has a remote interface,
						// either remote-only or both; local-export-name below is required in the
						// same way when it has a local one.
						thereIsRequiredField = true;
						msgVector.add(
							ErrorMsgManager.getLocalizedString(12500, new String[]{myName, itemName} ) );
					}
					if (itemName != null && itemName.equals("local-export-name") &&
						(localOrRemote == EJBModManager.LOCAL_ONLY ||
							localOrRemote == EJBModManager.RL_BOTH)) {
						thereIsRequiredField = true;
						msgVector.add(
							ErrorMsgManager.getLocalizedString(12500, new String[]{myName, itemName} ) );
					}

					if (confItemPane.getType() != null && confItemPane.getType().equals("Empty")) {
						myTree.addElement(new XMLTree(itemName));
					}
				}
			}
		}

		// if a required field exist but blank, element will not be added.
		if (thereIsRequiredField && !someRequiredFieldSet) {
			// Everything gathered from the items is dropped when some required field is blank and
			// no required element item was filled; the sub-containers below are still added, so
			// the result may hold only their trees.
			myTree.clear();
		}

		// Second, get each containers configuration
		ConfigContainer[] subContainers = mySchema.getConfigContainer();
		// The kind tests run in the same order as in setInitSubContainers, because the class of
		// each registry entry depends on the kind and each cast below must match it.
		for (int j=0; (subContainers != null) && (j<subContainers.length); j++) {
			ConfigContainer subContainer = subContainers[j];
			String containerName = subContainer.getName();
			String isRequired = subContainer.getRequired();

			if (subContainer.getMulti() != null &&
				subContainer.getMulti().equals("true")) { // is MultiConfigList
				MultiConfigList newMultiPanel = null;
				// exclusive element(mulit)
				// each subcontainer is added to configManager
				// instead of itself. use first subcontainer

				if (subContainer instanceof ConfigExclusiveContainer) {
					// Exclusive multi containers are registered under the name of their first
					// alternative, not under their own name.
					String oneSubContainerName =
						subContainer.getConfigContainer(0).getName();
					newMultiPanel = (MultiConfigList)configManagerList.getPanel(oneSubContainerName);
					if (newMultiPanel == null) {
						newMultiPanel =
							(MultiConfigList)configManagerList.getPanel( oneSubContainerName);
					}
				} else {	// non-exclusive
					newMultiPanel = (MultiConfigList)configManagerList.getPanel( containerName);
					if (newMultiPanel == null) {
						newMultiPanel = (MultiConfigList)configManagerList.getPanel( containerName);
					}
				}

				// A null value means the list gave nothing, and only then is a required container
				// reported with message 12501; otherwise its trees are appended and the list's own
				// messages are merged.
				Vector multiValue = (Vector)newMultiPanel.getValue();
				if (multiValue == null) {
					if (subContainer.getRequired() != null &&
						subContainer.getRequired().equals("true")) {
						msgVector.add(
							ErrorMsgManager.getLocalizedString(12501, new String[]{containerName} ) );
					}
				} else {
					myTree.addElements(multiValue);
					Vector multimsg = newMultiPanel.getMessage();
					if (multimsg != null) {
						msgVector.addAll(multimsg);
					}
				}

			} // double config
			else if (subContainer.getType() != null &&
				subContainer.getType().equals("Double")) {
				DoubleConfigPanel doublePane =
					(DoubleConfigPanel)configManagerList.getPanel( containerName);
				// Double containers follow the same rule: trees are appended when present, and
				// message 12501 is raised only for a required container with none.
				Vector doubleValue = (Vector)doublePane.getValue();
				if (doubleValue == null) {
					if (subContainer.getRequired() != null &&
						subContainer.getRequired().equals("true")) {
						msgVector.add(
							ErrorMsgManager.getLocalizedString(12501, new String[]{containerName} ) );
					}
				} else if (doubleValue != null) {
					myTree.addElements(doubleValue);
				}
			} // exclusive, single
			else if (subContainer instanceof ConfigExclusiveContainer) {
				// getAnySubName gives the registry key for the exclusive group, and a null key
				// skips the group. The panel yields either a vector of trees or a single tree.
				String oneSubContainerName =
					((ConfigExclusiveContainer)subContainer).getAnySubName();
				if (oneSubContainerName != null) {

					ExclusiveConfigPanel exPane = (ExclusiveConfigPanel)
						configManagerList.getPanel(
							oneSubContainerName);
					Object exPaneValue = exPane.getValue();
					if (exPaneValue != null) {
						if (exPaneValue instanceof Vector) {
							Vector exVector = (Vector)exPaneValue;
							myTree.addElements(exVector);
						} else if (exPaneValue instanceof XMLTree) {
							XMLTree exTree = (XMLTree)exPaneValue;
							myTree.addElement(exTree);
						}
					} else {
						if (isRequired != null && isRequired.equals("true")) {
							msgVector.add(
								ErrorMsgManager.getLocalizedString(12500, new String[]{myName, oneSubContainerName} ) );
						}
					}
				}
			} // advanced container
			else if (subContainer.getAdvanced() != null &&
				subContainer.getAdvanced().equals("true")) {
				// setInitSubContainers replaces advanced containers in the registry with
				// AdvancedConfigPanel wrappers, which is why this cast differs from the plain
				// case.
				AdvancedConfigPanel newPanel = (AdvancedConfigPanel) 
					configManagerList.getPanel(containerName);
				XMLTree newTree = (XMLTree)newPanel.getValue();
				if (newTree != null) {
					myTree.addElement(newTree);
				}
			} // single
			else {
				ConfigContainerPanel newPanel = (ConfigContainerPanel)
					configManagerList.getPanel(containerName);
				if (newPanel == null) {
					newPanel = (ConfigContainerPanel)
						configManagerList.getPanel(containerName);
				}
				// A plain sub-panel's messages are merged when it produced a tree; when it
				// produced none they are merged only for a required container, so messages from
				// optional unfilled containers are dropped.
				XMLTree newTree = (XMLTree)newPanel.getValue();	// get next subconfiguration
				Vector newMessage = newPanel.getMessage();

				if (newTree != null) {	// store subelement
					myTree.addElement(newTree);
					if (newMessage != null) {	//  get unassigned container's error message
						msgVector.addAll(newMessage);
					}
				} else {	// subelement not selected
					if (isRequired != null && isRequired.equals("true") &&
						newMessage != null) {
						msgVector.addAll(newMessage);	// add unassigned error message all
					}
				}
			}
		}

		if (myTree.getElementCount() == 0 && myTree.getAttributeCount() == 0) {
			if (myTree.getName() != null && myTree.getName().equals("method-params")) {
				return myTree;
			}
			return null;
		} else {
			return myTree;
		}
	}

	/**
	 * Loads an existing bean tree. The ejb-name is passed to the schema-info and clustering
	 * sub-panes before the tree is applied. A non-tree argument leaves that name null and loads
	 * nothing, but clearBaboTab still runs.
	 */
	public void setValue(Object val) {
		String ejbName = null;
		if (val instanceof XMLTree) {
			XMLTree valTree = (XMLTree)val;
			ejbName = XMLUtil.getSubtreeValue(valTree, "ejb-name");
		}
		// get schema-info pane.
		ConfigContainerPanel subPane = (ConfigContainerPanel)configManagerList.
			getPanel("schema-info");
		if (subPane != null) {
			JeusDDSchemaPane schemaPane = (JeusDDSchemaPane)subPane;
			schemaPane.setEJBName(ejbName);
		}

		// get clustering pane.
		subPane = (ConfigContainerPanel)configManagerList.
			getPanel("clustering");
		if (subPane != null) {
			ClusterJeusDDPane clusterPane = (ClusterJeusDDPane)subPane;
			clusterPane.setEJBName(ejbName);
		}

		if (val instanceof XMLTree) {
			XMLTree valTree = (XMLTree)val;
			setConfigurationValue(valTree);
			setConfigObject(valTree);
		}
		clearBaboTab();
	}
	/**
	 * Adjusts the UI to the tree read back through getConfigObject, so it depends on setValue
	 * having stored one, and it expects export-name and local-export-name panels in the registry.
	 * For the bean's interface kind it colours the needed export labels as required and disables
	 * the export field that does not apply. It then removes the env, ejb-ref, res-ref and
	 * res-env-ref tabs when the tree has no such element.
	 */
	public void clearBaboTab() {
		XMLTree valTree = (XMLTree)getConfigObject();
		EJBModManager myInfo = JeusEJBMainPanel.getEJBModInfo();
		String beanName = XMLUtil.getSubtreeValue(
			valTree, "ejb-name");
		ConfigItemPanel exportPanel = 
			(ConfigItemPanel)configManagerList.getPanel("export-name");
		ConfigItemPanel localExportPanel = 
			(ConfigItemPanel)configManagerList.getPanel("local-export-name");

		int localOrRemote = myInfo.isRemoteLocalInterface(beanName);
		if (localOrRemote == EJBModManager.LOCAL_ONLY) {
			if (localExportLB != null)
				localExportLB.setForeground(REQUIRED_COLOR);
			exportPanel.setEnabled(false);
		} else if (localOrRemote == EJBModManager.REMOTE_ONLY) {
			if (exportLB != null)
				exportLB.setForeground(REQUIRED_COLOR);
			localExportPanel.setEnabled(false);
		} else if (localOrRemote == EJBModManager.RL_BOTH) {
			if (exportLB != null)
				exportLB.setForeground(REQUIRED_COLOR);
			if (localExportLB != null)
				localExportLB.setForeground(REQUIRED_COLOR);
		}

		Vector envTrees = valTree.getElements("env");
		if (envTrees == null || envTrees.size() == 0) {
			// indexOfTab returns -1 when the tab is absent, for example after an earlier removal,
			// so calling this again removes nothing extra.
			int tabid = tabPane.indexOfTab("env");
			if (tabid != -1) {
				tabPane.removeTabAt(tabid);
			}
		}
		XMLTree ejbRefTree = valTree.getFirstElement("ejb-ref");
		if (ejbRefTree == null) {
			int tabid = tabPane.indexOfTab("ejb-ref");
			if (tabid != -1) {
				tabPane.removeTabAt(tabid);
			}
		}
		XMLTree resRefTree = valTree.getFirstElement("res-ref");
		if (resRefTree == null) {
			int tabid = tabPane.indexOfTab("res-ref");
			if (tabid != -1) {
				tabPane.removeTabAt(tabid);
			}
		}
		XMLTree resEnvRefTree = valTree.getFirstElement("res-env-ref");
		if (resEnvRefTree == null) {
			int tabid = tabPane.indexOfTab("res-env-ref");
			if (tabid != -1) {
				tabPane.removeTabAt(tabid);
			}
		}
	}

	// add each super container tree
	static Class configContainerClass;
	/**
	 * Builds a panel for each sub-container, registers it under the container name and places it
	 * in basicPane, the general tab, the main tabs or the tuning tabs; y_index is the first
	 * basicPane row this method may use.
	 */
	public void setInitSubContainers(ConfigContainer[] subContainers, int y_index) {
		int advancedCount = 0;
		// A new tuning tab set on every call; the Advanced button reads the field, so it always
		// shows the latest set.
		tunningPane = new JTabbedPane();
		for (int i=0; i<subContainers.length; i++) {
			ConfigContainer subContainer = subContainers[i];
			// When externalID is set, it is passed to each sub-container schema before its panel
			// is built.
			if (externalID != null) {
				subContainer.setGlobalID(externalID);
			}
			ConfigContainerPanel newPanel = null;
			// Multi, Double and exclusive kinds are handled by the setInit helpers; only plain
			// containers are built in this method.
			if (subContainer.getMulti() != null && subContainer.getMulti().equals("true")) {
				if (subContainer instanceof ConfigExclusiveContainer) {
					setInitExclusiveMulti(subContainer);
				} // non-exclusive multi
				else {
					setInitMulti(subContainer);
				}
			} // double config
			else if (subContainer.getType() != null && subContainer.getType().equals("Double")) {
				setInitDouble(subContainer);
			} // exclusive, single
			else if (subContainer instanceof ConfigExclusiveContainer) {
				setInitExclusiveSingle(subContainer);
			} // non-exclusive, single
			else {
				if (subContainer.getContainerUIClass() != null &&
					!(subContainer.getContainerUIClass().trim().equals(""))) {	// user-defined class

					// A custom panel class needs a public constructor taking a ConfigContainer;
					// that class object is loaded once and cached in the static field. If
					// construction fails with an exception, the finally block falls back to a
					// plain ConfigContainerPanel.
					try {
						String uri = subContainer.getContainerUIClass();
						Class containerPanelClass = Class.forName(uri);

						Constructor c = containerPanelClass.getConstructor
							( new Class[] {configContainerClass == null ? (configContainerClass = loadClass( "jeus.tool.configui.schema.ConfigContainer")) : configContainerClass});
						newPanel = (ConfigContainerPanel)c.newInstance(new Object[] {subContainer});
					} catch (ClassNotFoundException notFound){
						System.out.println("class not found : " + subContainer.getContainerUIClass() );
					} catch (InstantiationException instEx) {
						System.out.println("class instantiation error : " + subContainer.getContainerUIClass() );
					} catch (IllegalAccessException accessEx ){
					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						if (newPanel == null) {
							newPanel = new ConfigContainerPanel(subContainer);
						}
					}

				} else {	//default class
					newPanel = new ConfigContainerPanel(subContainer);
				}
				// The plain panel is registered first so the advanced branch can fetch it back and
				// wrap it.
				configManagerList.setPanel( subContainer.getName(),	newPanel);

				if (subContainer.getAdvanced() != null &&
					subContainer.getAdvanced().equals("true")) {
					advancedCount++;
					JLabel advancedNameLB = new JLabel();
					if (subContainer.getDisplayName() != null &&
						!subContainer.getDisplayName().trim().equals("")) {
						advancedNameLB.setText(subContainer.getDisplayName());
					} else {
						advancedNameLB.setText(subContainer.getName());
					}
					ConfigContainerPanel subPane =
						(ConfigContainerPanel) configManagerList.getPanel(
							subContainer.getName());
					AdvancedConfigPanel advancedPane = new AdvancedConfigPanel(
						subContainer, subPane);

					// run-as-identity and security-interop go on the general tab, while other
					// advanced containers take row y_index of basicPane. y_index advances in both
					// cases, so the general-tab ones leave their basicPane row empty.
					if (subContainer.getName().equals("run-as-identity") ||
						subContainer.getName().equals("security-interop")) {
						general_y++;
						generalPane.add(advancedNameLB,
							new GridBagConstraints(0, general_y, 1, 1, 0.0, 0.0,
								GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
								new Insets(5, 5, 5, 5), 0, 0));
						generalPane.add(advancedPane,
							new GridBagConstraints(1, general_y, 1, 1, 0.0, 0.0,
								GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
								new Insets(5, 5, 5, 5), 0, 0));
					} else {
						basicPane.add(advancedNameLB,
							new GridBagConstraints(0, y_index, 1, 1, 0.0, 0.0,
								GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
								new Insets(5, 5, 5, 5), 0, 0));
						basicPane.add(advancedPane,
							new GridBagConstraints(1, y_index, 1, 1, 0.0, 0.0,
								GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
								new Insets(5, 5, 5, 5), 0, 0));
					}
					// The wrapper replaces the plain panel under the same name, so later lookups,
					// including getConfigurationValue's advanced branch, get the
					// AdvancedConfigPanel.
					configManagerList.setPanel(subContainer.getName(), advancedPane);
					y_index++;
				} else {
					String displayName = subContainer.getDisplayName();
					if (displayName == null || displayName.trim().equals("")) {
						displayName = subContainer.getName();
					}
					// These tuning containers go into the separate tuning tabs; every other plain
					// container gets a tab in the main tab pane.
					if (subContainer.getName().equals("file-db-info") ||
						subContainer.getName().equals("object-management") ||
						subContainer.getName().equals("clustering") ||
						subContainer.getName().equals("thread-pool") ||
						subContainer.getName().equals("persistence-optimize") ||
						subContainer.getName().equals("cm-persistence-optimize") ||
						subContainer.getName().equals("invoke-http")) {
						tunningPane.addTab(displayName, newPanel);
					} else {
						tabPane.addTab(displayName, newPanel);
					}
				}
			}
		}

		// The tab pane spans xml_x_max columns on the row after the advanced rows; its tab count
		// includes the general tab added by setInitSubItems.
		if (tabPane.getTabCount() > 0) {
			basicPane.add(tabPane,
				new GridBagConstraints(0, y_index, xml_x_max, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
					new Insets(2, 2, 2, 2), 0, 0));
		}
		// The Advanced button row is added only when there are tuning tabs, on the row below the
		// tab pane.
		if (tunningPane.getTabCount() > 0) {
			y_index++;
			JButton tunningBT = new JButton("Advanced");
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout( new BorderLayout());
			buttonPane.add(tunningBT, BorderLayout.EAST);
			tunningBT.addActionListener( new ActionListener() {
				public void actionPerformed( ActionEvent e ) {
					showTunningOption();
				}
			});
			basicPane.add(buttonPane,
				new GridBagConstraints(0, y_index, xml_x_max, 1, 0.0, 0.0,
					GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,
					new Insets(2, 2, 0, 2), 0, 0));
		}
	}

	/**
	 * Each click builds a new dialog around the shared tuning tabs; adding tunningPane to the new
	 * pane moves it there, because a Swing component has only one parent. Edits go straight into
	 * the registered sub-panels, where getConfigurationValue reads them.
	 */
	public void showTunningOption() {
		ConfigPane myPane = new ConfigPane();
		myPane.setLayout(new BorderLayout());
		myPane.add(tunningPane, BorderLayout.CENTER);
		ConfigDialog dlg = new ConfigDialog(myPane);
		dlg.removeCancel();
		dlg.showDialog();
	}

	/**
	 * Creates the general tab as the first tab, then builds one input per schema item and
	 * registers it under the item name, which getConfigurationValue uses to look it up.
	 */
	public void setInitSubItems(ConfigItem[] subItems) {	// layout basic panel
		generalPane = new JPanel();
		generalPane.setLayout(new GridBagLayout());
		generalPane.add(new JLabel("general"),
			new GridBagConstraints(0, general_y, 2, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		JPanel basePanel = new JPanel();
		basePanel.setLayout(new BorderLayout());
		basePanel.add(generalPane, BorderLayout.NORTH);
		tabPane.addTab("general", basePanel);

		for (int i=0; i<subItems.length; i++) {
			ConfigItem subItem = subItems[i];
			String itemName = subItem.getName();
			String itemDisplayName = subItem.getDisplayName();
			String itemType = subItem.getItemType();
			String defaultValue = subItem.getDefaultValue();
			String isMulti = subItem.getMulti();
			String required = subItem.getRequired();

			if (isMulti != null && isMulti.equals("true")) {
				// A multi item becomes a one-column table named after the item, spanning both grid
				// columns of a new basicPane row.
				MultiItemTable mTable = new MultiItemTable();
				String[] colNames = {itemName};
				mTable.setColumnNames(colNames);
				configManagerList.setPanel( itemName, mTable);
				pane_xml_y++;
				basicPane.add(mTable,
					new GridBagConstraints(0, pane_xml_y, 2, 1, 0.0, 0.0,
						GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 5), 0, 0));
			} // single
			else {
				// An empty default is turned into null, so no component is preselected and
				// setDefaultValue receives null.
				if (defaultValue == null || defaultValue.equals("") ) {
					defaultValue = null;
				}

				String []candValues = new String[0];

				if (itemType != null && itemType.equals("Choice")) {
					candValues = subItem.getCandidateValue();
				}

				String labelName = "";
				if (itemDisplayName != null && !itemDisplayName.trim().equals("") ) {
					labelName = itemDisplayName;
				} else {
					labelName = itemName;
				}
				JLabel itemLB = new JLabel(labelName);

				if ( required!= null && required.equals("true"))
					itemLB.setForeground(REQUIRED_COLOR);

				// Kept so clearBaboTab can recolour these labels by interface kind.
				if (itemName.equals("export-name"))
					exportLB = itemLB;
				if (itemName.equals("local-export-name"))
					localExportLB = itemLB;


				JComponent itemValueCmp = null;
				// A missing item type is treated as String, which gives a text field and no
				// numeric or password check.
				if (itemType == null)
					itemType = "String";

				if (itemType.equals("Boolean")) {
					itemValueCmp = new JCheckBox();
					if (defaultValue != null && defaultValue.equals("true") )
						((JCheckBox)itemValueCmp).setSelected(true);
				} else if (itemType.equals("Choice")) {
					itemValueCmp = new JComboBox();
					// setSelectedItem takes effect only once the default is among the added items,
					// so the default ends up selected wherever it appears in the list.
					for (int j = 0; j < candValues.length; j++) {
						((JComboBox)itemValueCmp).addItem(candValues[j]);
						if (defaultValue != null) {
							((JComboBox)itemValueCmp).setSelectedItem(defaultValue);
						}
					}
				} else {
					itemValueCmp = new JTextField();
					if (defaultValue != null ) {
						((JTextField)itemValueCmp).setText(defaultValue);
					}
				}

				ConfigItemPanel itemPanel = new ConfigItemPanel(itemValueCmp);
				// getConfigurationValue tests the type set here for Password, Integer, Long, Float
				// and Empty.
				itemPanel.setType(itemType);
				itemPanel.setDefaultValue(defaultValue);

				configManagerList.setPanel( itemName, itemPanel);
				// ejb-name is read-only; its value comes from the loaded tree and identifies the
				// bean for the interface lookup.
				if (itemName.equals("ejb-name")) {
					itemPanel.setEnabled(false);
				}
				// These five items go on the general tab; the rest go into basicPane rows counted
				// by pane_xml_y.
				if (itemName.equals("export-iiop") ||
					itemName.equals("single-vm-only") ||
					itemName.equals("is-pooling-bean") ||
					itemName.equals("local-invoke-optimize") ||
					itemName.equals("export-port")) {
					general_y++;
					generalPane.add(itemLB,
						new GridBagConstraints(0, general_y, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
							new Insets(5, 5, 5, 5), 0, 0));
					generalPane.add(itemPanel,
						new GridBagConstraints(1, general_y, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
							new Insets(5, 5, 5, 5), 0, 0));
				} // others
				else {
					pane_xml_y++;
					basicPane.add(itemLB,
						new GridBagConstraints(0, pane_xml_y, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
							new Insets(5, 5, 5, 5), 0, 0));
					basicPane.add(itemPanel,
						new GridBagConstraints(1, pane_xml_y, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
							new Insets(5, 5, 5, 5), 0, 0));
				}
			}
		}
	}

	/**
	 * Resolves a class by name and turns a ClassNotFoundException into a NoClassDefFoundError; as
	 * an Error, it is not caught by the Exception handlers around custom-panel construction.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
