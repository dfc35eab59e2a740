/*
 * Builds a Swing form from a MonitorContainer schema and moves monitoring data between that form
 * and an XMLTree. setInit lays out a title row, one label-and-widget row per item, and a nested
 * panel holding a table for each multi container or a recursive MonitorContainerPanel otherwise.
 * Every panel is registered by schema name in configManagerList. setMonitorValue routes each
 * element of an incoming tree to the panel of the same name, and getMonitorValue walks the schema
 * to rebuild a tree from the panels. In repeat mode, incoming values are also pushed to chart
 * panels registered under the element name plus ":chart".
 */
package jeus.tool.monitorui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jeus.tool.common.ConfigPane;
import jeus.tool.common.xml.XMLConverterException;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.configui.ConfigManagerList;
import jeus.tool.configui.ConfigPanel;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.common.chart.ChartItemPanel;
import jeus.tool.monitorui.schema.MonitorContainer;
import jeus.tool.monitorui.schema.MonitorItem;

public class MonitorContainerPanel extends ConfigPane implements ConfigPanel {
	/**
	 * Schema this panel was built from. getMonitorValue dereferences it, so it must be set by
	 * setInit first.
	 */
	MonitorContainer mySchema;
	XMLTree myTree;
	Vector xmlChildTrees;
	/**
	 * Next GridBagLayout row in this panel. It advances as the title and item rows are placed.
	 */
	int pane_xml_y = 0;
    /**
     * Holds every sub-container panel, one per row, and sits in a single row spanning both columns
     * of this panel.
     */
    JPanel containerPane = new JPanel();
    /**
     * When true, setMonitorValue also feeds chart panels. setRepeat sets it and pauses or resumes
     * the charts to match.
     */
    boolean isRepeat = false;
    int chartShowTime = 60;
    /**
     * Every ChartItemPanel that setInitSubItems creates, kept so setChartShowingTime can reach
     * them.
     */
    Vector chartItemPanelList = new Vector();
	String LANGUAGE = WIOParameters.LANGUAGE;
	/**
	 * Maps item and container names to their panels. Schema names, XML element names and widgets
	 * all meet through these keys.
	 */
	ConfigManagerList configManagerList = new ConfigManagerList();
	
	/**
	 * Leaves the panel empty. setInit must run before getMonitorValue, which needs mySchema.
	 */
	public MonitorContainerPanel () {
	}
	
	public MonitorContainerPanel(MonitorContainer desc) {
		this.mySchema = desc;
		setInit(desc);
	}

	/**
	 * Asks every registered panel, nested containers and tables included, to reset itself through
	 * its own resetValue.
	 */
	public void resetValue(){
		Enumeration elementEnum = configManagerList.keys();
		while (elementEnum.hasMoreElements()) {
			String itemName = (String)elementEnum.nextElement();
			ConfigPanel mip = configManagerList.getPanel(itemName);
			mip.resetValue();
		}
	}

	public Vector getMessage() {
		return null;
	}
	
	public void setMonitorValue(XMLTree xmlTree) {
		myTree = xmlTree;
		// Also stores the tree in the descriptor field inherited from ConfigPane.
		descriptor = xmlTree;
		//get all child elements and set the values
		Hashtable elementTable = xmlTree.getElementMappingTable();
		Enumeration keyEnum2 = elementTable.keys();
		while( keyEnum2.hasMoreElements() )
		{
			String elementName = (String)keyEnum2.nextElement();
			Vector elementVector = (Vector)elementTable.get(elementName);
			String childName = "";
			String childValue = "";
			XMLTree elementTree = null;
			// A single value is read only when the element occurs exactly once. A repeated element
			// leaves childValue as "" and elementTree null. Tables are unaffected because they
			// take the whole vector, but an item panel would receive an empty string.
			if ( elementVector != null && elementVector.size() == 1 ) {
				elementTree = (XMLTree)elementVector.get(0);
				childName = elementTree.getName();
				childValue = elementTree.getValue();
			}
			// Elements with no registered panel are ignored.
			ConfigPanel confElementPane = configManagerList.getPanel(elementName);
			if (confElementPane != null) {
				if (confElementPane instanceof MonitorItemPanel ) {
					//if repeat mode then
					MonitorItemPanel monItemPane = (MonitorItemPanel)confElementPane;
					monItemPane.setValue(childValue);
					
					if (isRepeat) {
						// The chart for item "count" is looked up as "count:chart". Its maximum is
						// getMaxDefault unless getMaxItem names another item, whose current text
						// is used instead. Because Hashtable keys come in no set order, that item
						// may or may not already hold this tree's value.
						String possibleChartName = elementName + ":chart";
						if (configManagerList.containsKey(possibleChartName)) {
							MonitorItemPanel chartPane = (MonitorItemPanel)configManagerList.getPanel(possibleChartName);
							String maxValue = chartPane.getMaxDefault();
							String maxValueItem = chartPane.getMaxItem();
							if (maxValueItem != null) {
								MonitorItemPanel maxValueItemPane = (MonitorItemPanel)configManagerList.getPanel(maxValueItem);
								if (maxValueItemPane != null) {
									maxValue = (String)maxValueItemPane.getValue();
								} 
							} 
							chartPane.setChart(childValue, maxValue);
						}
					} 
				}

				else if (confElementPane instanceof MonitorContainerPanel ) {
					MonitorContainerPanel monContainerPane = (MonitorContainerPanel)confElementPane;
					// For a container element that occurs more than once, elementTree is null, so
					// the nested setValue only resets the panel.
					monContainerPane.setValue(elementTree);
				}
				
				else if (confElementPane instanceof MonitorTablePane ) {
					MonitorTablePane mListPane = (MonitorTablePane)confElementPane;
					// The table receives every occurrence of the element, one row per XMLTree.
					mListPane.setValue(elementVector);
					//build table and set values

					//if repeat mode then
					if (isRepeat) {
						String possibleChartName = elementName + ":chart";
						if (configManagerList.containsKey(possibleChartName)) {
							mListPane.setColoring();
							MonitorItemPanel chartPane = (MonitorItemPanel)configManagerList.getPanel(possibleChartName);
							String maxValue = chartPane.getMaxDefault();
							String maxItem = chartPane.getMaxItem();
							String chartItem = chartPane.getChartItem();
							String chartIndex = chartPane.getChartIndex();
							// A missing index or item path is replaced by the literal "undefined"
							// before it is passed to getSubtreeValue.
							if (chartIndex == null) {
								chartIndex = "undefined";
							}
							if (chartItem == null) {
								chartItem = "undefined";
							}
							if (maxItem != null) {
								MonitorItemPanel maxValueItemPane = (MonitorItemPanel)configManagerList.getPanel(maxItem);
								if (maxValueItemPane != null) {
									maxValue = (String)maxValueItemPane.getValue();
								}
							} 
							// Each row yields an id from the chartIndex subtree and a value from
							// the chartItem subtree, kept at matching positions. Three rows give
							// three ids and three values.
							if (elementVector != null) {
								Vector chartValueVector = new Vector();
								Vector idValueVector = new Vector();
								Enumeration xmlEnum = elementVector.elements();
								while (xmlEnum.hasMoreElements()) {
									XMLTree oneValue = (XMLTree)xmlEnum.nextElement();
									String idValue = XMLUtil.getSubtreeValue(oneValue, chartIndex);
									String chartValue = XMLUtil.getSubtreeValue(oneValue, chartItem);
									chartValueVector.add(chartValue);
									idValueVector.add(idValue);
								}
								chartPane.setChart(chartValueVector, idValueVector, maxValue);
							}
						}
					}
				} else {
					// Reached when a registered panel is none of the three handled types. The
					// element is logged and skipped.
					System.out.println("Something is wrong : MonitorContainerPane --");
				}
			}

		}
	}
		
	//builds an XMLTree from the current panel values
	public XMLTree getMonitorValue() throws XMLConverterException {
		// A panel made with the no-argument constructor and never initialised fails here because
		// mySchema is null.
		String myName = mySchema.getName();
		myTree = new XMLTree(myName);
		descriptor = myTree;

		MonitorItem[] subItems = mySchema.getMonitorItem();
		for (int i = 0; subItems != null && i < subItems.length; i++) {
			MonitorItem subItem = subItems[i];
			String itemName = subItem.getName();
			String itemDisplayName = subItem.getDisplayName();
			String itemType = subItem.getType();
			String multi = subItem.getMulti();
			//skip chart items
			if ("Chart".equals(itemType)) {
				continue;
			}
			MonitorItemPanel monItemPane = (MonitorItemPanel)configManagerList.getPanel(itemName);
			if (monItemPane != null) {
				// Each item becomes one element named after the item, with the panel's value as
				// its text. Items without a registered panel are left out.
				String value = (String)monItemPane.getValue();
				XMLTree elementTree = new XMLTree(itemName);
				elementTree.setValue(value);
				myTree.addElement( elementTree );
			}
		}
		
		MonitorContainer[] subContainers = mySchema.getMonitorContainer();
		for (int j = 0; subContainers != null && j < subContainers.length; j++) {
			MonitorContainer subContainer = subContainers[j];
			String containerName = subContainer.getName();
			// Only a multi flag equal to "true" marks a table. Its rows are added straight under
			// this tree, and a null vector adds nothing.
			if (subContainer.getMulti() != null && subContainer.getMulti().equals("true")){
				MonitorTablePane newMultiPanel = (MonitorTablePane)configManagerList.getPanel(containerName);
				Vector multiValue = (Vector)newMultiPanel.getValue();
				if (multiValue != null) {
					myTree.addElements( multiValue );
				}
			}
			else {
				MonitorContainerPanel newPanel = (MonitorContainerPanel)configManagerList.getPanel(containerName);
				// A single container recurses and contributes the subtree it builds from its own
				// schema.
				myTree.addElement( newPanel.getMonitorValue() );
			}
		}

		return myTree;
	}

	public void createConfig() {
		// Runs the build only to refresh myTree and descriptor. The returned tree is discarded.
		this.getValue();
	}
	
	public Object getValue() {
		Object val = null;
		try { 
			val = this.getMonitorValue();
		} catch (XMLConverterException e) {
			System.out.println(e.toString());
		}
		return val;
	}

	public void setRepeat(boolean val) {
		isRepeat = val;
		Enumeration enumeration = configManagerList.keys();
		while (enumeration.hasMoreElements()) {
			String itemName = (String)enumeration.nextElement();
			// Only keys ending in ":chart" are touched, so chart items must be named that way in
			// the schema to be paused or resumed.
			if (itemName.endsWith(":chart")) {
				MonitorItemPanel chartPanel = (MonitorItemPanel)configManagerList.getPanel(itemName);
				if (isRepeat) {
					chartPanel.setResume();
				} else { 
					chartPanel.setPause();
				}
			}
		
		}
	}


	public void setChartShowingTime(int val) {
		// Covers only charts created by this panel's own setInitSubItems. Nested containers keep
		// separate lists.
		Enumeration chartEnum = chartItemPanelList.elements();
		while (chartEnum.hasMoreElements()) {
			ChartItemPanel myPanel = (ChartItemPanel)chartEnum.nextElement();
			myPanel.setSecondsToShow(val);
		}
	}

	public void setValue(Object val) {
		// if val is not XMLTree, only reset
		this.resetValue();
		if (val instanceof XMLTree) {
			XMLTree valTree = (XMLTree)val;
			setMonitorValue(valTree);
			setConfigObject(valTree);
		}
	}

	public void setInitSubItems(MonitorItem[] subItems) {
		// subItems must not be null here, unlike in getMonitorValue, which checks for null. Each
		// item takes one row: label in column 0 and widget in column 1, with pane_xml_y advanced
		// before the row is placed.
		for (int i = 0; i < subItems.length; i++) {
			MonitorItem subItem = subItems[i];
			String itemName = subItem.getName();
			String itemDisplayName = subItem.getDisplayName();
			String itemType = subItem.getType();
			String defaultValue = subItem.getDefaultValue();
		
			////////////////////////
			//ConfigPanel name panel
			////////////////////////
			JLabel itemLB;
			// The display name is used when it has non-blank text; otherwise the item name is
			// used.
			if (itemDisplayName != null && !itemDisplayName.trim().equals("")) {
				itemLB = new JLabel(itemDisplayName);
			}
			else {		
				itemLB = new JLabel(itemName);
			}
			pane_xml_y++;
			this.add(itemLB, 
			new GridBagConstraints( 0, pane_xml_y, 1, 1, 0.00, 0.00,
										GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
										new Insets( 5, 5, 5, 5 ), 0, 0 ));
			////////////////////////
			//value panel
			////////////////////////
			JComponent itemValueCmp = null;
			// A missing type falls through to a plain text field. Only Status and text fields
			// receive the schema default value.
			if (itemType == null) {
				itemType = "String";
			}
			
			if ( itemType.equals("Boolean")){
				itemValueCmp = new JCheckBox();
			}
			else {
				if (itemType.equals("Status")) {
					itemValueCmp = new StatusTextField();
					if (defaultValue != null) {
						((StatusTextField)itemValueCmp).setText(defaultValue);
					}
				}
				else if (itemType.equals("Chart")) {
					// A chart widget takes its max item, max default, index path and item path
					// from the schema, and is recorded in chartItemPanelList.
					itemValueCmp = new ChartItemPanel(3000);
					((ChartItemPanel)itemValueCmp).setPreferredSize(new Dimension(50,200));
					((ChartItemPanel)itemValueCmp).setChartMaxItem(subItem.getChartMaxItem());
					((ChartItemPanel)itemValueCmp).setMaxValueDefault(subItem.getMaxDefaultValue());
					((ChartItemPanel)itemValueCmp).setChartIndex(subItem.getChartIndex());
					((ChartItemPanel)itemValueCmp).setChartItem(subItem.getChartItem());
					chartItemPanelList.add(itemValueCmp);
				}
				else {
					itemValueCmp = new JTextField();
					if (defaultValue != null) {
						((JTextField)itemValueCmp).setText(defaultValue);
					}
				}
			}
			MonitorItemPanel itemPanel = new MonitorItemPanel(itemValueCmp);
			// Registered under the schema item name, which setMonitorValue and getMonitorValue
			// match against element names.
			configManagerList.setPanel(itemName, itemPanel);
			this.add(itemPanel, 
			new GridBagConstraints( 1, pane_xml_y, 1, 1, 0.00, 0.00,
										GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
										new Insets( 5, 5, 5, 5 ), 0, 0 ));
		}
	}

	public void setInitSubContainers(MonitorContainer[] subContainers, int y_index) {
		// containerPane is placed at row y_index only when there is at least one sub-container.
		if (subContainers.length > 0) {
			this.add(containerPane,
				new GridBagConstraints( 0, y_index, 2, 1, 0.00, 0.00,
										GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
											new Insets( 5, 5, 5, 5 ), 0, 0 ));
		}
		// multiIndex stays 0, so sub-container i goes to row i of containerPane.
		int multiIndex = 0;
		containerPane.setLayout(new GridBagLayout());
		for (int i = 0; i < subContainers.length; i++) {
			MonitorContainer subContainer = subContainers[i];
			// Any multi value other than "true", null included, yields a nested
			// MonitorContainerPanel that builds its own subtree recursively.
			if (subContainer.getMulti() != null && subContainer.getMulti().equals("true")){
				MonitorTablePane newTable = new MonitorTablePane(subContainer);
				configManagerList.setPanel(subContainer.getName(), newTable);
				containerPane.add( newTable, 
					new GridBagConstraints(0, (multiIndex + i), 1, 1, 1.00, 
						0.00, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets( 5, 5, 5, 5 ), 0, 0));
			
			} else {
				MonitorContainerPanel newPanel = null;
				newPanel = new MonitorContainerPanel(subContainer);
				configManagerList.setPanel(subContainer.getName(), newPanel);
				containerPane.add(newPanel, 			
					new GridBagConstraints(0, (multiIndex + i), 1, 1, 1.00,
					   0.00, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
					   new Insets( 5, 5, 5, 5 ), 0, 0));
			}
		}
	}

	/**
	 * Row trace for a fresh panel with two items: title at row 0, pane_xml_y goes to 1, the items
	 * land on rows 2 and 3, and pane_xml_y then goes to 4 for the containers. GridBagLayout
	 * collapses the empty row 1.
	 */
	public void setInit(MonitorContainer anyConfig) {
		this.mySchema = anyConfig;
		this.setLayout(new GridBagLayout());
		this.setBorder(BorderFactory.createLineBorder(Color.black));

		String containerName = anyConfig.getName();
		//ContainerPanel name panel
		JLabel containerLB;
		if (anyConfig.getDisplayName() != null && !anyConfig.getDisplayName().trim().equals("")) {
			String container_label = anyConfig.getDisplayName();
			containerLB = new JLabel(container_label);
		}
		else {
			String container_label = containerName;
			containerLB = new JLabel(container_label);
		}
		this.add(containerLB,
				new GridBagConstraints( 0, pane_xml_y, 2, 1, 1.00, 0.00,
												GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
												new Insets( 5, 5, 5, 5 ), 0, 0 ));
		pane_xml_y++;
		// The schema must return non-null item and container arrays, because both setInitSubItems
		// and setInitSubContainers read their lengths without checking.
		MonitorItem[] subItems = anyConfig.getMonitorItem();
		this.setInitSubItems(subItems);
		MonitorContainer[] subContainers = anyConfig.getMonitorContainer();
		pane_xml_y++;
		this.setInitSubContainers(subContainers, pane_xml_y);
	}

}
