/*
 * Builds and runs a Swing editor for one entity bean's JEUS schema section, laying out fields from
 * a ConfigContainer schema and turning user input back into an XMLTree. Plain items go on the
 * basic pane. Table items go on a "table info" tab. The prim-key-field and cm-field entries become
 * checkbox-and-button rows on a "field mapping" tab, and each button opens a dialog. setValue
 * loads a tree and syncs the checkboxes, while getConfigurationValue rebuilds the tree and gathers
 * validation messages in msgVector. setInitSubItems must run before setEJBName and before
 * setInitMulti for cm-field, because only it creates fieldMapPane and primKeyPane.
 */
package jeus.tool.manager.deployui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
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
import jeus.tool.configui.MultiConfigList;
import jeus.tool.configui.MultiItemTable;
import jeus.tool.configui.MultiSelectTable;
import jeus.tool.configui.XMLOptionParameter;
import jeus.tool.configui.schema.ConfigContainer;
import jeus.tool.configui.schema.ConfigItem;
import jeus.util.ErrorMsgManager;

/**
 * JEUS Descriptor Editor GUI에서 현재 Entity가 가지고 있는 Field정보와 관련된 panel입니다.
 */
public class JeusDDSchemaPane extends ConfigContainerPanel {

	/**
	 * Key passed to every EJBModManager lookup in setEJBName.
	 */
	String entityName; // 현재 처리하고 있는 entity의 이름을 담고있다.
	JLabel containerLB;
	/**
	 * Filled from EJBModManager and shown only in the containerLB header text.
	 */
	String cmpVersion;
	/**
	 * Normalized to an empty Vector when the manager returns null, then handed to primKeyPane as
	 * its candidate values.
	 */
	Vector cmpFieldList; // EJB JAR.xml에 있는 speficic binding 정보에 있는 cmp field 정보를 담는다.

	JPanel fieldMapPane;
	/**
	 * Row 0 holds the "field mapping" header, and each checkbox row pre-increments this, so the
	 * first row added lands on row 1 and the second on row 2.
	 */
	int fieldMap_y; // fieldMapPane에서의 GridBagLayout의 y index
	/**
	 * While unchecked, getConfigurationValue writes no prim-key-field elements and the matching
	 * button stays disabled.
	 */
	JCheckBox primKeyCB;
	JCheckBox cmpFieldCB;
	JButton primKeyBT;
	JButton cmpFieldBT;
	/**
	 * Also registered in configManagerList under "prim-key-field", which is how
	 * getConfigurationValue reads the selection.
	 */
	MultiSelectTable primKeyPane;
	MultiConfigList cmpFieldPane;

	public JeusDDSchemaPane(ConfigContainer desc) {
		super(desc);
	}

	/**
	 * Stores the schema and docks basicPane at NORTH inside a black line border before checking
	 * for a schema, so even an empty pane gets its layout.
	 */
	public void setInit(ConfigContainer anyConfig) throws Exception {
		this.mySchema = anyConfig;

		setLayout(new BorderLayout());

		basicPane.setLayout(new GridBagLayout());

		this.setBorder(BorderFactory.createLineBorder(Color.black));
		add(basicPane, BorderLayout.NORTH);

		// With no schema, no header label is created, so containerLB stays null.
		if (anyConfig == null)
			return;

		containerLB = new JLabel("schema info");

		// The header spans both grid columns at the current pane_xml_y row.
		basicPane.add(containerLB, new GridBagConstraints(0, pane_xml_y, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		// Moves on past the header so the field rows that follow sit below it.
		pane_xml_y++;

		setInitSimple(anyConfig);
	}

	/**
	 * Only XMLTree values are applied, and anything else is ignored.
	 */
	public void setValue(Object val) {
		if (val instanceof XMLTree) {
			XMLTree valTree = ((XMLTree) val);
			setConfigurationValue(valTree);
			setConfigObject(valTree);
			if (primKeyCB != null)
				primKeyCB.setSelected(valTree.getElementCount("prim-key-field") > 0);
			if (cmpFieldCB != null)
				cmpFieldCB.setSelected(valTree.getElementCount("cm-field") > 0);
			primkeyChange();
			cmfieldChange();
		}
	}

	public XMLTree getConfigurationValue() throws XMLConverterException {
		// Reset on each call, so messages reflect only this build.
		msgVector = new Vector();

		String myName = mySchema.getName();
		// Builds a fresh tree named after the schema on each call, and descriptor is pointed at it
		// too.
		myTree = new XMLTree(myName);
		descriptor = myTree;

		ConfigItem[] subItems = mySchema.getConfigItem();
		for (int i = 0; ((subItems != null) && (i < subItems.length)); i++) {
			ConfigItem subItem = subItems[i];
			String itemName = subItem.getName();
			String itemDisplayName = subItem.getDisplayName();
			String itemType = subItem.getItemType();
			String defaultValue = subItem.getDefaultValue();
			String isMulti = subItem.getMulti();
			String xmlType = subItem.getXmlType();
			String isRequired = subItem.getRequired();

			//스키마에 다중이라는 속성이 들어있으면...
			if ((isMulti != null) && (isMulti.equals("true"))) {
				// Each string in the selection becomes its own element. For example, selecting
				// "id" and "name" yields two prim-key-field elements, and nothing is written while
				// the checkbox is unchecked.
				if (itemName.equals("prim-key-field")) {
					if ((primKeyCB != null) && (primKeyCB.isSelected())) {
						MultiSelectTable primKeySelectTable = (MultiSelectTable) configManagerList.getPanel(itemName);

						//사용자가 입력한 primaray key field의 값으로 tree를 구성한다.
						Vector valueList = (Vector) primKeySelectTable.getValue();
						Enumeration valueEnum = valueList.elements();
						while (valueEnum.hasMoreElements()) {
							String value = (String) valueEnum.nextElement();
							XMLTree elementTree = new XMLTree(itemName);
							elementTree.setValue(value);
							myTree.addElement(elementTree);
						}
					}
				} else {
					// Other multi-valued items write one element per array entry, in table order.
					String[] valueList = (String[]) configManagerList.getPanel(itemName).getValue();
					for (int k = 0; k < valueList.length; k++)
						myTree.addElement(new XMLTree(itemName, valueList[k]));
				}

			} else {
				ConfigItemPanel confItemPane = (ConfigItemPanel) configManagerList.getPanel(itemName);
				String value = (String) confItemPane.getValue();
				//값이 입력되지 않았으면...
				if ((value == null) || (value.trim().equals(""))) {
					if ((isRequired != null) && isRequired.equals("true"))
						msgVector.add(ErrorMsgManager.getLocalizedString(12500, new String[] { myName, itemName }));

					//값이 입력되지 않았는데, 엘리먼트이면 트리를 만들어 붙임
					if ((confItemPane.getType() != null) && (confItemPane.getType().equals("Empty"))) {
						myTree.addElement(new XMLTree(itemName));
					}
				} else {
					XMLTree elementTree = new XMLTree(itemName);

					//validation
					//타입이 Integer인데, 정수형으로 파싱안되면 error
					if ((confItemPane.getType() != null) && (confItemPane.getType().equalsIgnoreCase("Integer")) && (value != null) && (!value.trim().equals(""))) {
						try {
							Integer.parseInt(value);
						} catch (Exception e) {
							msgVector.add("Integer value must be set for : [" + myName + "]" + " " + itemName);
							continue;
						}
					}
					//타입이 Long인데, Long형으로 파싱안되면 error
					if ((confItemPane.getType() != null) && (confItemPane.getType().equalsIgnoreCase("Long")) && (value != null) && (!value.trim().equals(""))) {
						try {
							Long.parseLong(value);
						} catch (Exception e) {
							msgVector.add("Long value must be set for : [" + myName + "]" + " " + itemName);
							continue;
						}
					}
					//타입이 Float인데, Float형으로 파싱안되면 error
					if ((confItemPane.getType() != null) && (confItemPane.getType().equalsIgnoreCase("Float")) && (value != null) && (!value.trim().equals(""))) {
						try {
							Float.parseFloat(value);
						} catch (Exception e) {
							msgVector.add("Float value must be set for : [" + myName + "]" + " " + itemName);
							continue;
						}
					}

					//타입이 element이면 element로 추가
					if ((confItemPane.getType() != null) && (confItemPane.getType().equals("Empty"))) {
						myTree.addElement(new XMLTree(itemName));
					} else {
						elementTree.setValue(value);
						// With the flag off, only values that differ from the schema default are
						// written. For example, a default of "5" and a value of "5" write nothing.
						if (XMLOptionParameter.SHOW_DEFAULT_XML) {
							myTree.addElement(elementTree);
						} else {
							//기본값과 다르게 지정된 경우만 xml에 추가
							if (!value.equals(defaultValue)) {
								myTree.addElement(elementTree);
							}
						}
					}
				}
			}
		}

		// Nested containers follow the simple items, so their elements come after them in the
		// tree.
		ConfigContainer[] subContainers = mySchema.getConfigContainer();
		for (int j = 0; ((subContainers != null) && (j < subContainers.length)); j++) {
			ConfigContainer subContainer = subContainers[j];
			String containerName = subContainer.getName();

			//스키마에 다중이라는 속성이 들어있으면...
			if ((subContainer.getMulti() != null) && (subContainer.getMulti().equals("true"))) {
				MultiConfigList newMultiPanel = null;
				newMultiPanel = (MultiConfigList) configManagerList.getPanel(containerName);
				if (newMultiPanel != null) {
					// cm-field rows are dropped entirely whenever its checkbox is absent or
					// unchecked, even if the list holds rows.
					if ((containerName.equals("cm-field")) && ((cmpFieldCB == null) || (!cmpFieldCB.isSelected())))
						continue;

					Vector multiValue = (Vector) newMultiPanel.getValue();

					//값이 없으면 error
					if (multiValue == null) {
						// A null vector means no rows, which adds message 12501 only when the
						// container is required.
						if ((subContainer.getRequired() != null) && (subContainer.getRequired().equals("true")))
							msgVector.add(ErrorMsgManager.getLocalizedString(12501, new String[] { containerName }));
					} else {
						myTree.addElements(multiValue);
					}
				}
			} else {
				// A non-multi child contributes its own tree, and a null result leaves it out.
				ConfigContainerPanel newPanel = (ConfigContainerPanel) configManagerList.getPanel(containerName);
				XMLTree newTree = (XMLTree) newPanel.getValue();

				if (newTree != null) {
					myTree.addElement(newTree);
				}
			}
		}

		// Returning null rather than an empty tree lets the caller leave this section out.
		if ((myTree.getElementCount() == 0) && (myTree.getAttributeCount() == 0)) {
			return null;
		}

		return myTree;
	}

	/**
	 * 현재 작업하고 있는 ejb의 CMP 버젼 및 CMP 필드들의 정보를 저장한다.
	 */
	public void setEJBName(String ejbName) {
		// The name is stored first, and a null name or a missing static manager leaves the other
		// state unchanged. containerLB must exist, which only happens when setInit received a
		// schema.
		this.entityName = ejbName;

		EJBModManager myEJBInfo = JeusEJBMainPanel.getEJBModInfo();
		if (entityName != null) {
			if (myEJBInfo == null)
				return;

			//현재 ejb의 cmp 버젼을 가져온다.
			this.cmpVersion = myEJBInfo.getCMPVersion(entityName);

			containerLB.setText("schema info ( CMP Version : " + cmpVersion + " )");

			// When the entity needs no primary-key setting, the checkbox and button are disabled,
			// and nothing in this file re-enables them.
			boolean enablePrimKey = myEJBInfo.needPrimKeySet(entityName);
			if (enablePrimKey == false)
				disablePrimKeySetting();

			//EJB JAR.xml에 존재했던 현재 ejb의 cmp field 정보를 담은 vector를 가져온다.
			cmpFieldList = myEJBInfo.getCMPFields(entityName);
			if (cmpFieldList == null)
				cmpFieldList = new Vector();

			//Primary key setting panel에서도 가지고 있어야 하므로, CandidateValue로 등록함.
			this.primKeyPane.setCandidateValue(cmpFieldList);
		}
	}

	/**
	 * Needs the prim-key-field controls that setInitSubItems creates.
	 */
	public void disablePrimKeySetting() {
		this.primKeyCB.setEnabled(false);
		this.primKeyBT.setEnabled(false);
	}

	/**
	 * Vector형태의 element들에 대한 스키마 정보를 가진 각각의 ConfigItem들에 대한 setting페인을
	 * 생성한다.
	 */
	public void setInitSubItems(ConfigItem[] subItems) {
		// Row counter for the table tab. Row 0 is its header, and each table item pre-increments
		// it.
		int table_y = 0;

		JPanel tablePane = new JPanel();
		tablePane.setLayout(new GridBagLayout());

		this.fieldMapPane = new JPanel();
		this.fieldMapPane.setLayout(new GridBagLayout());

		JLabel tableLB = new JLabel("DB table info");
		tablePane.add(tableLB, new GridBagConstraints(0, table_y, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		// The table tab is added before the field-mapping tab, which fixes their order.
		this.tabPane.addTab("table info", tablePane);

		this.fieldMap_y = 0;
		JLabel fieldMapLB = new JLabel("field mapping");

		this.fieldMapPane.add(fieldMapLB, new GridBagConstraints(0, fieldMap_y, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		this.tabPane.addTab("field mapping", fieldMapPane);

		// Schema order decides row and tab order. subItems must be non-null here because it has no
		// null guard.
		for (int i = 0; i < subItems.length; i++) {
			ConfigItem subItem = subItems[i];

			// Passes this panel's external ID down to each item before it is rendered.
			if (this.externalID != null)
				subItem.setGlobalID(this.externalID);

			String itemName = subItem.getName();
			String itemDisplayName = subItem.getDisplayName();
			String itemType = subItem.getItemType();
			String defaultValue = subItem.getDefaultValue();
			String isMulti = subItem.getMulti();
			String required = subItem.getRequired();
			//다중이라는 옵션이 켜져 있으면....
			if ((isMulti != null) && (isMulti.equals("true"))) {
				//primary key 설정인 경우... field mapping 탭에 체크박스와 버튼으로 표시한다.
				if (itemName.equals("prim-key-field")) {
					// Pre-increments so this row sits below whatever rows are already present.
					fieldMap_y++;
					primKeyCB = new JCheckBox("prim key field");
					primKeyBT = new JButton("set..");
					primKeyBT.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							showPrimKey();
						}
					});

					fieldMapPane.add(primKeyCB, new GridBagConstraints(0, fieldMap_y, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
					fieldMapPane.add(primKeyBT, new GridBagConstraints(1, fieldMap_y, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

					// Built with whatever cmpFieldList holds at this moment, and setEJBName later
					// replaces the candidates.
					primKeyPane = new MultiSelectTable(cmpFieldList);
					this.configManagerList.setPanel(itemName, primKeyPane);

					primKeyCB.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							primkeyChange();
						}
					});
				}

				else {
					// Each other multi-valued item gets its own tab with a one-column table.
					MultiItemTable mTable = new MultiItemTable();
					// DisplayName이 있으면 - 이를 화면에 표시
					String multiItemDisplay = itemName;
					// The label falls back to the raw item name when the display name is null or
					// blank.
					if (itemDisplayName != null) {
						if (!itemDisplayName.trim().equals(""))
							multiItemDisplay = itemDisplayName;
					}
					String[] colNames = { multiItemDisplay };
					mTable.setColumnNames(colNames);

					this.configManagerList.setPanel(itemName, mTable);

					this.tabPane.addTab(multiItemDisplay, mTable);
				}
			} else {
				// An empty default is normalized to null, so later checks test only for null.
				if ((defaultValue == null) || (defaultValue.equals("")))
					defaultValue = null;

				String[] candValues = new String[0];
				// Candidate values are read only for "Choice" items, and every other type keeps
				// the empty array.
				if ((itemType != null) && (itemType.equals("Choice"))) {
					candValues = subItem.getCandidateValue();
				}

				String labelName = "";
				if ((itemDisplayName != null) && (!itemDisplayName.trim().equals("")))
					labelName = itemDisplayName;
				else
					labelName = itemName;

				JLabel itemLB = new JLabel(labelName);

				// Required items get REQUIRED_COLOR labels. getConfigurationValue enforces the
				// rule separately.
				if ((required != null) && (required.equals("true")))
					itemLB.setForeground(REQUIRED_COLOR);

				JComponent itemValueCmp = null;

				// An untyped item is treated as "String" and gets a text field.
				if (itemType == null)
					itemType = "String";

				if (itemType.equals("Boolean")) {
					itemValueCmp = new JCheckBox();
					if ((defaultValue != null) && (defaultValue.equals("true")))
						((JCheckBox) itemValueCmp).setSelected(true);
				} else if (itemType.equals("Choice")) {
					itemValueCmp = new JComboBox();
					// Selection is retried after each addition, so it settles on the default once
					// that candidate is in the list.
					for (int j = 0; j < candValues.length; j++) {
						((JComboBox) itemValueCmp).addItem(candValues[j]);
						if (defaultValue != null)
							((JComboBox) itemValueCmp).setSelectedItem(defaultValue);
					}
				} else if (itemType.equals("Empty")) {
					// "Empty" items get an unchecked checkbox and have no default applied.
					itemValueCmp = new JCheckBox();
				} else {
					itemValueCmp = new JTextField();
					if (defaultValue != null)
						((JTextField) itemValueCmp).setText(defaultValue);
				}
				ConfigItemPanel itemPanel = new ConfigItemPanel(itemValueCmp);
				// The type is stored on the panel because getConfigurationValue validates by it.
				itemPanel.setType(itemType);
				itemPanel.setDefaultValue(defaultValue);

				this.configManagerList.setPanel(itemName, itemPanel);

				// Only these three names go to the table tab, and every other simple item
				// continues pane_xml_y on the basic pane.
				if (itemName.equals("table-name") || itemName.equals("creating-table") || itemName.equals("deleting-table")) {
					table_y++;

					tablePane.add(itemLB, new GridBagConstraints(0, table_y, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
					tablePane.add(itemPanel, new GridBagConstraints(1, table_y, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
				} else {
					pane_xml_y++;

					basicPane.add(itemLB, new GridBagConstraints(0, pane_xml_y, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
					basicPane.add(itemPanel, new GridBagConstraints(1, pane_xml_y, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
				}
			}
		}
	}

	public void showPrimKey() {
		primKeyPane.setTitle("Primaray Key Field Selection");

		// The dialog has no cancel button, and edits stay in primKeyPane until
		// getConfigurationValue reads them.
		ConfigDialog dlg = new ConfigDialog(primKeyPane);
		dlg.removeCancel();

		dlg.showDialog();
	}

	public void showCmpField() {
		cmpFieldPane.setTitle("CM Field Setting");

		ConfigDialog dlg = new ConfigDialog(cmpFieldPane);
		dlg.removeCancel();

		dlg.showDialog();
	}

	/**
	 * The button mirrors the checkbox, and this does nothing before the prim-key-field controls
	 * exist.
	 */
	public void primkeyChange() {
		if (primKeyCB != null) {
			if (this.primKeyCB.isSelected())
				this.primKeyBT.setEnabled(true);
			else
				this.primKeyBT.setEnabled(false);
		}
	}

	public void setInitMulti(ConfigContainer anyConfig) {
		// The clone is marked non-multi so each row is edited as a single container.
		ConfigContainer childConfig = anyConfig.cloneMe();
		childConfig.setMulti("false");

		MultiConfigList mList = null;
		// A named UI class is loaded by reflection through a constructor that takes a
		// ConfigContainer. Any failure is logged, or swallowed for IllegalAccessException, and a
		// plain MultiConfigList is used instead.
		if ((anyConfig.getContainerUIClass() != null) && (!anyConfig.getContainerUIClass().trim().equals(""))) {
			try {
				String uri = anyConfig.getContainerUIClass();

				Class containerPanelClass = Class.forName(uri);
				// The ConfigContainer Class object is looked up once and cached in a static field.
				Constructor constructor = containerPanelClass.getConstructor(new Class[] { (cachedConfigContainerClass != null) ? cachedConfigContainerClass : (cachedConfigContainerClass = classForName("jeus.tool.configui.schema.ConfigContainer")) });
				Object[] oParam = new Object[1];
				oParam[0] = childConfig;
				mList = (MultiConfigList) constructor.newInstance(oParam);
			} catch (ClassNotFoundException e) {
				System.out.println("class not found : " + anyConfig.getContainerUIClass());
			} catch (InstantiationException instantiationEx) {
				System.out.println("class instantiation error : " + anyConfig.getContainerUIClass());
			} catch (IllegalAccessException illegalAccessEx) {
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				// Runs on every path, so mList is never null when registered below.
				if (mList == null)
					mList = new MultiConfigList(childConfig);
			}
		} else {
			mList = new MultiConfigList(childConfig);
		}

		// Registered under the container name, and getConfigurationValue finds it there by that
		// name.
		this.configManagerList.setPanel(anyConfig.getName(), mList);

		// cm-field is placed on the field-mapping tab, which needs fieldMapPane from
		// setInitSubItems, and every other container gets its own tab.
		if (anyConfig.getName().equals("cm-field")) {
			//cm-field는 별도의 탭 대신 field mapping 탭의 체크박스와 버튼으로 설정한다.
			fieldMap_y++;
			cmpFieldCB = new JCheckBox("cm field");
			cmpFieldBT = new JButton("set..");
			cmpFieldPane = mList;

			cmpFieldBT.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showCmpField();
				}
			});

			fieldMapPane.add(cmpFieldCB, new GridBagConstraints(0, fieldMap_y, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
			fieldMapPane.add(cmpFieldBT, new GridBagConstraints(1, fieldMap_y, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

			cmpFieldCB.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					cmfieldChange();
				}
			});
		} else {
			// The tab title uses the display name unless it is null or blank.
			if ((anyConfig.getDisplayName() != null) && (!anyConfig.getDisplayName().trim().equals("")))
				tabPane.addTab(anyConfig.getDisplayName(), mList);
			else
				tabPane.addTab(anyConfig.getName(), mList);
		}

		//초기에 적당히 셋팅
		cmfieldChange();
		// Both checkboxes start unchecked, so these calls leave any existing buttons disabled
		// until the user checks them.
		primkeyChange();
	}

	/**
	 * Same toggle as primkeyChange, applied to the cm-field button.
	 */
	public void cmfieldChange() {
		if (cmpFieldCB != null) {
			if (this.cmpFieldCB.isSelected())
				this.cmpFieldBT.setEnabled(true);
			else
				this.cmpFieldBT.setEnabled(false);
		}
	}

	static Class cachedConfigContainerClass;

	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so callers need no try
	 * block.
	 */
	static Class classForName(String className) {
		try {
			return (Class.forName(className));
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}
}
