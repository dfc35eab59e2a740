/*
 * Builds a Swing editor for a database connection pool configuration from a container schema,
 * turning each schema item into an input widget. setInitSubItems gives each single-valued item a
 * labeled widget. Seven named tuning items go on a separate advanced panel and the rest on the
 * basic pane. Multi-valued items get their own table tab, and every widget is registered by item
 * name in configManagerList. The constructor appends the advanced panel as a tab after setInit
 * returns, and the pool-type combo box then switches which tabs are enabled.
 */
package jeus.tool.manager.adminui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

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

public class DBConnectionPoolPanel extends ConfigContainerPanel {

    /**
     * Grid row of the last row placed on the advanced panel; row 0 holds its header label.
     */
    public int advancedPane_xml_y;
    public JPanel advancedPanel;
    /**
     * Stays null until an item named pool-type is laid out, which is why poolTypeChange checks it.
     */
    JComboBox poolTypeCB;

    /**
     * Builds the panel from the given container schema and adds the advanced tab
     */
    public DBConnectionPoolPanel(ConfigContainer desc) {
        mySchema = desc;

        if (desc.getGlobalID() != null) {
            externalID = desc.getGlobalID();
        }

        try {
            setInit(desc);
            // Expects advancedPanel to exist once setInit returns; adding it here places the
            // advanced tab after any tab created during that call.
            tabPane.add("advanced", advancedPanel);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Sits outside the try, so it runs even if setup failed, and it throws if the tab pane has
        // no tabs.
        tabPane.setEnabledAt(0, false);
    }

    /**
     * Initializes subitems
     *
     * @param subItems the items to lay out on the basic and advanced panes
     */
    public void setInitSubItems(ConfigItem[] subItems) {

        // Reset so a repeated call starts the advanced grid again under its header.
        advancedPane_xml_y = 0;

        advancedPanel = new JPanel();
        advancedPanel.setLayout(new GridBagLayout());
        JLabel advancedLabel = new JLabel("advanced");
        advancedPanel.add(advancedLabel,
                new GridBagConstraints(0, advancedPane_xml_y, 2, 1, 1.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(5, 5, 5, 5), 0, 0));

        for (int i = 0; i < subItems.length; i++) {
            ConfigItem subItem = subItems[i];
            // Passes the container's global ID down so each item shares it.
            if (externalID != null)
                subItem.setGlobalID(externalID);

            String itemName = subItem.getName();
            String itemDisplayName = subItem.getDisplayName();
            String itemType = subItem.getItemType();
            String defaultValue = subItem.getDefaultValue();
            String isMulti = subItem.getMulti();
            String required = subItem.getRequired();

            //Multi Item
            if (isMulti != null && isMulti.equals("true")) {
                MultiItemTable mTable = new MultiItemTable();

                // Uses the display name when it is non-blank, otherwise the raw item name; this
                // text is both the single column title and the tab title.
                String multiItemDisplay = itemName;
                if (itemDisplayName != null && !itemDisplayName.trim().equals(""))
                    multiItemDisplay = itemDisplayName;

                String[] colNames = {multiItemDisplay};
                mTable.setColumnNames(colNames);

                configManagerList.setPanel(itemName, mTable);
                tabPane.addTab(multiItemDisplay, mTable);
            }

            //Config Item
            else {
                // An empty default is treated like no default, so widgets below stay blank.
                if (defaultValue == null || defaultValue.equals(""))
                    defaultValue = null;

                String[] candValues = new String[]{};

                if (itemType != null && itemType.equals("Choice")) {
                    candValues = subItem.getCandidateValue();
                }

                String labelName = "";
                if (itemDisplayName != null && !itemDisplayName.trim().equals(""))
                    labelName = itemDisplayName;
                else
                    labelName = itemName;

                JLabel itemLB = new JLabel(labelName);
                if (required != null && required.equals("true"))
                    itemLB.setForeground(REQUIRED_COLOR);

                JComponent itemValueCmp = null;

                if (itemType == null) { //if no type, set default type to String
                    itemType = "String";
                }

                if (itemType.equals("Boolean")) {
                    itemValueCmp = new JCheckBox();
                    if (defaultValue != null && defaultValue.equals("true"))
                        ((JCheckBox) itemValueCmp).setSelected(true);
                } else if (itemType.equals("Choice")) {
                    // Selecting the default after each addItem lets it take effect once that value
                    // has been added; a value not in the list leaves the first item selected.
                    itemValueCmp = new JComboBox();
                    for (int j = 0; j < candValues.length; j++) {
                        ((JComboBox) itemValueCmp).addItem(candValues[j]);
                        if (defaultValue != null)
                            ((JComboBox) itemValueCmp).setSelectedItem(defaultValue);
                    }
                } else if (itemType.equals("Empty")) {
                    itemValueCmp = new JCheckBox();
                } else if (itemType.equals("Password")) {
                    // Password fields ignore any default value.
                    itemValueCmp = new JPasswordField();
                } else {
                    itemValueCmp = new JTextField();
                    if (defaultValue != null)
                        ((JTextField) itemValueCmp).setText(defaultValue);
                }

                // for PoolType ActionListener
                if (itemName.equals("pool-type")) {
                    poolTypeCB = (JComboBox) itemValueCmp;
                    poolTypeCB.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            poolTypeChange();
                        }
                    });
                }

                ConfigItemPanel itemPanel = new ConfigItemPanel(itemValueCmp);
                itemPanel.setType(itemType);
                itemPanel.setDefaultValue(defaultValue);

                configManagerList.setPanel(itemName, itemPanel);

                // Only these seven item names go to the advanced panel; each row puts the label in
                // column 0 and the widget in column 1.
                if (itemName.equals("pooling-rule") || itemName.equals("encryption") ||
                        itemName.equals("check-query") || itemName.equals("dynamic-increment") ||
                        itemName.equals("login-delay") || itemName.equals("close-delay") || itemName.equals("fetch-size")) {
                    // Incremented before placing, so the first advanced item lands on row 1, below
                    // the header.
                    advancedPane_xml_y++;
                    advancedPanel.add(itemLB,
                            new GridBagConstraints(0, advancedPane_xml_y, 1, 1, 0.0, 0.0,
                                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                    new Insets(5, 5, 5, 5), 0, 0));
                    advancedPanel.add(itemPanel,
                            new GridBagConstraints(1, advancedPane_xml_y, 1, 1, 0.0, 0.0,
                                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                    new Insets(5, 5, 5, 5), 0, 0));
                }
                else {
                    // Uses the inherited basic-pane row counter in the same increment-then-place
                    // way.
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

    private void poolTypeChange() {
        if (poolTypeCB == null)
            return;

        // Index 0 or 2 disables tab 0 and enables tabs 1 and 2. Any other index, for example 1 or
        // -1 when nothing is selected, enables tab 0 and disables tabs 1 and 2.
        if ((poolTypeCB.getSelectedIndex()) == 0 || (poolTypeCB.getSelectedIndex()) == 2) {
            tabPane.setEnabledAt(0, false);
            tabPane.setEnabledAt(1, true);
            tabPane.setEnabledAt(2, true);
        }
        else {
            tabPane.setEnabledAt(0, true);
            tabPane.setEnabledAt(1, false);
            tabPane.setEnabledAt(2, false);
        }
    }
}
