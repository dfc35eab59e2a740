/*
 * Builds the editing form for a container's config items by turning each item into either a
 * multi-value table on its own tab or a label plus an input component chosen by the item type.
 * Items named max, min and step are laid out in a separate pooling panel, and all other
 * single-value items go into the inherited basic pane. Every built component is registered under
 * its item name in the inherited configManagerList. getPoolingPanel hands out the panel made by
 * the latest setInitSubItems call and is null before that call.
 */
package jeus.tool.manager.adminui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import jeus.tool.configui.ConfigContainerPanel;
import jeus.tool.configui.ConfigItemPanel;
import jeus.tool.configui.MultiItemTable;
import jeus.tool.configui.schema.ConfigContainer;
import jeus.tool.configui.schema.ConfigItem;

/**
 * SessionServer Config를 수행하기 위한 class
 */
public class SessionServerPanel extends ConfigContainerPanel {
    /**
     * pooling 항목(max, min, step)을 배치하는 panel
     */
    public JPanel poolingPanel;

    /**
     * Row counter for poolingPanel, where row 0 holds the "pooling" heading and pooling items
     * start at row 1.
     */
    public int poolingPane_xml_y;

    /**************************************************************************
     * <p> 생성자
     **************************************************************************/
    public SessionServerPanel(ConfigContainer desc) {
        super(desc);
    }

    /**
     * item 들을 배치하기 위해서 overriding한 부분
     *
     * @param subItems configitem array
     */
    public void setInitSubItems(ConfigItem[] subItems) {
        // Reset so each call lays out from the top: with max, min and step present, their rows are
        // 1, 2 and 3.
        poolingPane_xml_y = 0;

        // A new panel is made on each call, so getPoolingPanel afterwards returns this one and not
        // any earlier one.
        poolingPanel = new JPanel();
        poolingPanel.setLayout(new GridBagLayout());

        JLabel poolingLabel = new JLabel("pooling");
        // The heading spans two columns with horizontal weight 1.0, so it sits above the label
        // column and the value column used below.
        poolingPanel.add(poolingLabel, new GridBagConstraints(0, poolingPane_xml_y, 2, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        for (int i = 0; i < subItems.length; i++) {
            ConfigItem subItem = subItems[i];

            // When an external ID is set, every item gets it as its global ID before its component
            // is built.
            if (externalID != null)
                subItem.setGlobalID(externalID);

            final String itemName = subItem.getName();
            final String itemDisplayName = subItem.getDisplayName();
            String itemType = subItem.getItemType();
            String defaultValue = subItem.getDefaultValue();
            final String isMulti = subItem.getMulti();
            final String required = subItem.getRequired();

            //type이 multi
            if (isMulti != null && isMulti.equals("true")) {
                MultiItemTable mTable = new MultiItemTable();

                String multiItemDisplay = itemName;

                // The display name is used unless it is null or blank after trimming, so a name of
                // "  " falls back to the item name.
                if (itemDisplayName != null && !itemDisplayName.trim().equals(""))
                    multiItemDisplay = itemDisplayName;

                String[] colNames = {multiItemDisplay};
                mTable.setColumnNames(colNames);

                // A multi item is not laid out as a row; its table is registered under the item
                // name and shown as a separate tab.
                configManagerList.setPanel(itemName, mTable);
                tabPane.addTab(multiItemDisplay, mTable);
            } else {
                // An empty default becomes null, so later checks only need to test null, and
                // ConfigItemPanel also receives null.
                if (defaultValue == null || defaultValue.equals(""))
                    defaultValue = null;

                // The candidate list stays empty unless the type is Choice, so the combo box loop
                // below adds nothing for other types.
                String[] candValues = new String[0];
                if (itemType != null && itemType.equals("Choice"))
                    candValues = subItem.getCandidateValue();

                String labelName = "";
                if (itemDisplayName != null && !itemDisplayName.trim().equals("")) {
                    labelName = itemDisplayName;
                } else {
                    labelName = itemName;
                }

                JLabel itemLB = new JLabel(labelName);
                // A label is coloured as required only when the required flag is exactly "true".
                if (required != null && required.equals("true")) {
                    itemLB.setForeground(REQUIRED_COLOR);
                }

                JComponent itemValueCmp = null;
                // An item with no type is handled as String and gets a text field.
                if (itemType == null)
                    itemType = "String";

                // Component by type: Boolean gives a checkbox ticked when the default is "true",
                // Choice a combo box, Empty an unticked checkbox, Password an empty password
                // field, and anything else a text field holding the default.
                if (itemType.equals("Boolean")) {
                    itemValueCmp = new JCheckBox();
                    if (defaultValue != null && defaultValue.equals("true"))
                        ((JCheckBox) itemValueCmp).setSelected(true);
                } else if (itemType.equals("Choice")) {
                    itemValueCmp = new JComboBox();

                    for (int j = 0; j < candValues.length; j++) {
                        ((JComboBox) itemValueCmp).addItem(candValues[j]);
                        // The selection is set again after each candidate is added, so it settles
                        // once all are in; for a non-editable combo box a default not among the
                        // candidates leaves the first candidate selected.
                        if (defaultValue != null)
                            ((JComboBox) itemValueCmp).setSelectedItem(defaultValue);
                    }
                } else if (itemType.equals("Empty")) {
                    itemValueCmp = new JCheckBox();
                } else if (itemType.equals("Password")) {
                    itemValueCmp = new JPasswordField();
                } else {
                    itemValueCmp = new JTextField();
                    if (defaultValue != null)
                        ((JTextField) itemValueCmp).setText(defaultValue);
                }

                // The wrapper carries the value component together with its resolved type and its
                // default, which may be null.
                ConfigItemPanel itemPanel = new ConfigItemPanel(itemValueCmp);
                itemPanel.setType(itemType);
                itemPanel.setDefaultValue(defaultValue);


                configManagerList.setPanel(itemName, itemPanel);

                // Names are compared exactly and case-sensitively; each match takes the next
                // pooling row, with the label in column 0 and the value in column 1.
                if (itemName.equals("max") || itemName.equals("min") || itemName.equals("step")) {
                    poolingPane_xml_y++;

                    poolingPanel.add(itemLB, new GridBagConstraints(0, poolingPane_xml_y, 1, 1, 0.0, 0.0
                            , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
                    poolingPanel.add(itemPanel, new GridBagConstraints(1, poolingPane_xml_y, 1, 1, 0.0, 0.0
                            , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
                } else {
                    // The inherited pane_xml_y is not reset here, so these rows continue after
                    // whatever the basic pane already holds.
                    pane_xml_y++;

                    basicPane.add(itemLB, new GridBagConstraints(0, pane_xml_y, 1, 1, 0.0, 0.0
                            , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
                    basicPane.add(itemPanel, new GridBagConstraints(1, pane_xml_y, 1, 1, 0.0, 0.0
                            , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
                }
            }
        }
    }

    /**
     * pooling panel정보를 리턴하는 메소드
     *
     * @return poolingPanel를 리턴한다.
     */
    public JPanel getPoolingPanel() {
        return poolingPanel;
    }
}
