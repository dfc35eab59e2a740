/*
 * Builds the configuration panel for a data source. setInitSubItems turns each ConfigItem into an
 * input widget and registers it in configManagerList. A fixed set of item names goes on a General
 * tab and the rest go on basicPane. setInitSubContainers builds the child panels: advanced ones
 * appear inline and the others become tabs, and it keeps the connection-pool panel. The vendor and
 * data-source-type combo boxes call vendorChange and dsTypeChange. These enable or clear fields,
 * show or hide the connection-pool tab, and refill the class-name fields through
 * dataSouceNameChange. That chain reads fields filled by both init methods.
 */
package jeus.tool.manager.adminui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Constructor;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import jeus.tool.common.Translation;
import jeus.tool.configui.AdvancedConfigPanel;
import jeus.tool.configui.ConfigContainerPanel;
import jeus.tool.configui.ConfigItemPanel;
import jeus.tool.configui.schema.ConfigContainer;
import jeus.tool.configui.schema.ConfigExclusiveContainer;
import jeus.tool.configui.schema.ConfigItem;
import jeus.tool.manager.WIOParameters;

/**
 * Subclass of ConfigContainerPanel that replaces its item and sub-container layout with
 * data-source-specific rows, tabs and vendor-dependent field states.
 */
public class DataSourcePanel extends ConfigContainerPanel {
    JPanel basicPaneDS;
    /**
     * Row counter for the General grid; row 0 holds the header label and each general item
     * increments it before placing, so items start at row 1.
     */
    int general_y = 0;
    /**
     * Set only when a Choice item is named data-source-type; dsTypeChange returns at once while it
     * is null.
     */
    JComboBox dsTypeCB;
    /**
     * Child panel of the connection-pool container, removed from or re-inserted into tabPane by
     * dsTypeChange.
     */
    JPanel cpPane;

    /**
     * These text fields and labels are captured by item name in the String branch of
     * setInitSubItems; vendorChange uses them without null checks once vendorCB exists.
     */
    JTextField drTypeTF;
    JLabel drLB;
    JTextField portTF;
    JLabel portLB;
    JTextField dsClassNameTF;
    JLabel dsClassNameLB;

    JTextField dsNameTF;
    JLabel dsNameLB;
    JComboBox vendorCB;

    JTextField serviceNameTF;
    JLabel serviceNameLB;

    /**
     * Language key read from WIOParameters when the instance is created, used for the General
     * label.
     */
    public String LANGUAGE = WIOParameters.LANGUAGE;

    public DataSourcePanel() {
    }

    public DataSourcePanel(ConfigContainer desc) {
        super(desc);
    }

    /**
     * Makes one row per item: label text from the display name or name, a widget chosen by item
     * type, a ConfigItemPanel wrapper registered under the item name, and placement on either the
     * General grid or basicPane.
     */
    public void setInitSubItems(ConfigItem[] subItems) {
        Translation translation = new Translation();
        String general_label = translation.getObject(LANGUAGE, "General");

        JPanel generalBasicPane = new JPanel();
        generalBasicPane.setLayout(new BorderLayout());

        basicPaneDS = new JPanel();
        basicPaneDS.setLayout(new GridBagLayout());
        generalBasicPane.add(basicPaneDS, BorderLayout.NORTH);

        JLabel generalLB = new JLabel(general_label);
        basicPaneDS.add(generalLB,
                new GridBagConstraints(0, general_y, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        // The General tab is added here first, so it sits at tab index 0 and the connection-pool
        // tab can later be inserted at index 1 right after it.
        tabPane.addTab(general_label, generalBasicPane);

        for (int i = 0; i < subItems.length; i++) {
            ConfigItem subItem = subItems[i];
            String itemName = subItem.getName();
            String itemDisplayName = subItem.getDisplayName();
            String itemType = subItem.getItemType();
            String defaultValue = subItem.getDefaultValue();
            subItem.getMulti();
            String required = subItem.getRequired();
            // An empty default is turned into null so every later check only has to test for null.
            if (defaultValue == null || defaultValue.equals(""))
                defaultValue = null;
            // Stays an empty array for non-Choice items, so the candidate loop below adds nothing
            // for them.
            String[] candValues = new String[0];
            if (itemType != null && itemType.equals("Choice")) {
                candValues = subItem.getCandidateValue();
            }

            // A missing or blank display name falls back to the raw item name, which is then
            // passed through the translation lookup.
            String labelName = "";
            if (itemDisplayName == null || itemDisplayName.trim().equals(""))
                labelName = itemName;
            else
                labelName = itemDisplayName;

            JLabel itemLB = new JLabel(translation.getObject(WIOParameters.LANGUAGE, labelName));
            // Only the exact string "true" marks a field as required and colours its label.
            if (required != null && required.equals("true")) {
                itemLB.setForeground(REQUIRED_COLOR);
            }

            pane_xml_y++;

            JComponent itemValueCmp = null;
            // An item with no type is handled as a String and gets a plain text field.
            if (itemType == null) {
                itemType = "String";
            }
            if (itemType.equals("Boolean")) {
                itemValueCmp = new JCheckBox();
                if (defaultValue != null && defaultValue.equals("true"))
                    ((JCheckBox) itemValueCmp).setSelected(true);
            } else if (itemType.equals("Choice")) {
                itemValueCmp = new JComboBox();
                for (int j = 0; j < candValues.length; j++) {
                    ((JComboBox) itemValueCmp).addItem(candValues[j]);
                    if (defaultValue != null)
                        ((JComboBox) itemValueCmp).setSelectedItem(defaultValue);
                }
                // The listener is attached after the candidates are added and the default
                // selected, so filling the box does not fire dsTypeChange early.
                if (itemName.equals("data-source-type")) {
                    dsTypeCB = (JComboBox) itemValueCmp;
                    dsTypeCB.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            dsTypeChange();
                        }
                    });
                }
                // Same order as for the type box: vendorChange is hooked up only after the initial
                // selection is in place.
                if (itemName.equals("vendor")) {
                    vendorCB = (JComboBox) itemValueCmp;
                    vendorCB.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            vendorChange();
                        }
                    });
                }
            } else if (itemType.equals("Password")) {
                itemValueCmp = new JPasswordField();
            } else {                    // String
                itemValueCmp = new JTextField();
                if (defaultValue != null) {
                    ((JTextField) itemValueCmp).setText(defaultValue);
                }
                if (itemName.equals("data-source-class-name")) {
                    dsClassNameTF = (JTextField) itemValueCmp;
                    dsClassNameLB = itemLB;
                    // Puts the caret at position 0 so a long class name shows from its start.
                    dsClassNameTF.setCaretPosition(0);
                } else if (itemName.equals("driver-type")) {
                    drTypeTF = (JTextField) itemValueCmp;
                    drLB = itemLB;
                } else if (itemName.equals("port-number")) {
                    portTF = (JTextField) itemValueCmp;
                    portLB = itemLB;
                } else if (itemName.equals("data-source-name")) {
                    dsNameTF = (JTextField) itemValueCmp;
                    dsNameLB = itemLB;
                    dsNameTF.setCaretPosition(0);
                } else if (itemName.equals("service-name")) {
                    serviceNameTF = (JTextField) itemValueCmp;
                    serviceNameLB = itemLB;
                }
            }

            // The wrapper keeps the type and default for the item; registering under the item name
            // makes it reachable from configManagerList by that key.
            ConfigItemPanel itemPanel = new ConfigItemPanel(itemValueCmp);
            itemPanel.setType(itemType);
            itemPanel.setDefaultValue(defaultValue);
            configManagerList.setPanel(itemName, itemPanel);
            // Only these item names go on the General tab; any other item goes on basicPane below
            // the rows already there.
            if (itemName.equals("database-name") || itemName.equals("data-source-name") || itemName.equals("service-name")
                    || itemName.equals("description") || itemName.equals("network-protocol")
                    || itemName.equals("password") || itemName.equals("port-number")
                    || itemName.equals("server-name") || itemName.equals("user")
                    || itemName.equals("driver-type") || itemName.equals("auto-commit")) {
                general_y++;
                basicPaneDS.add(itemLB,
                        new GridBagConstraints(0, general_y, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
                basicPaneDS.add(itemPanel,
                        new GridBagConstraints(1, general_y, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
            } else {
                pane_xml_y++;
                basicPane.add(itemLB,
                        new GridBagConstraints(0, pane_xml_y, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
                basicPane.add(itemPanel,
                        new GridBagConstraints(1, pane_xml_y, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

            }

        }
        // Applies the starting vendor's field states once all fields exist; it does nothing if no
        // vendor item was seen.
        vendorChange();
    }

    /**
     * Cache for the ConfigContainer class object, filled on first use in the reflective
     * constructor lookup.
     */
    static Class configContainerClass;

    /**
     * y_index is the basicPane row where advanced sub-containers start; the tab pane is placed on
     * the row after the last one.
     */
    public void setInitSubContainers(ConfigContainer[] subContainers, int y_index) {
        int advanced_y = 0;

        for (int i = 0; i < subContainers.length; i++) {
            ConfigContainer subContainer = subContainers[i];

            // Passes this panel's external ID down to each child before its panel is built.
            if (externalID != null) {
                subContainer.setGlobalID(externalID);
            }

            // new a ConfigContainerPanel
            ConfigContainerPanel newPanel = null;
            // Multi containers go first, split into exclusive and plain, then Double-typed, then
            // exclusive single. Only the remaining containers are registered, tabbed or shown
            // inline by the code below.
            if (subContainer.getMulti() != null && subContainer.getMulti().equals("true")) {
                if (subContainer instanceof ConfigExclusiveContainer) {
                    setInitExclusiveMulti(subContainer);
                } else {
                    setInitMulti(subContainer);
                }
            } else if (subContainer.getType() != null && subContainer.getType().equals("Double")) {
                setInitDouble(subContainer);
            } else if (subContainer instanceof ConfigExclusiveContainer) {
                setInitExclusiveSingle(subContainer);
            } else {
                // A blank UI class name skips reflection and uses the default
                // ConfigContainerPanel.
                if (subContainer.getContainerUIClass() != null && !subContainer.getContainerUIClass().trim().equals("")) {
                    try {
                        String uri = subContainer.getContainerUIClass();
                        // The named class must offer a public constructor that takes a
                        // ConfigContainer; its instance is cast to ConfigContainerPanel.
                        Class containerPanelClass = Class.forName(uri);
                        Constructor constructor = containerPanelClass
                                .getConstructor((configContainerClass == null ? (configContainerClass = classForName("jeus.tool.configui.schema.ConfigContainer")) : configContainerClass)
                                );
                        newPanel = (ConfigContainerPanel) constructor.newInstance(subContainer);
                    } catch (ClassNotFoundException ex) {
                        System.out.println("class not found : " + subContainer.getContainerUIClass());
                    } catch (InstantiationException ex) {
                        System.out.println("class instantiation error : " + subContainer.getContainerUIClass());
                    } catch (IllegalAccessException ex) {
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // If reflection failed in any of the caught ways, newPanel is still null
                        // here and the default panel takes its place.
                        if (newPanel == null) {
                            newPanel = new ConfigContainerPanel(subContainer);
                        }
                    }
                } else {
                    newPanel = new ConfigContainerPanel(subContainer);
                }
                configManagerList.setPanel(subContainer.getName(), newPanel);

                // An advanced container is shown inline as a name label plus an
                // AdvancedConfigPanel on row y_index, not as a tab.
                if (subContainer.getAdvanced() != null && subContainer.getAdvanced().equals("true")) {
                    advanced_y++;

                    JLabel advancedNameLB = new JLabel();
                    if (subContainer.getDisplayName() == null || subContainer.getDisplayName().trim().equals(""))
                        advancedNameLB.setText(subContainer.getName());
                    else
                        advancedNameLB.setText(subContainer.getDisplayName());

                    ConfigContainerPanel subPane = (ConfigContainerPanel) configManagerList.getPanel(subContainer.getName());
                    AdvancedConfigPanel advancedPane = new AdvancedConfigPanel(subContainer, subPane);

                    basicPane.add(advancedNameLB,
                            new GridBagConstraints(0, y_index, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
                    basicPane.add(advancedPane,
                            new GridBagConstraints(1, y_index, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
                    configManagerList.setPanel(subContainer.getName(), advancedPane);
                    y_index++;
                } else {
                    // Kept so dsTypeChange can show or hide this panel's tab.
                    if (subContainer.getName().equals("connection-pool"))
                        cpPane = newPanel;
                    if (subContainer.getDisplayName() == null || subContainer.getDisplayName().trim().equals(""))
                        tabPane.addTab(subContainer.getName(), newPanel);
                    else
                        tabPane.addTab(subContainer.getDisplayName(), newPanel);
                }
            }
        }

        // The tab pane spans xml_x_max columns on the first row after any advanced rows.
        if (tabPane.getTabCount() > 0) {
            basicPane.add(tabPane,
                    new GridBagConstraints(0, y_index, xml_x_max, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        }
        // Called last because it needs cpPane, which is only known after the loop.
        dsTypeChange();
    }


    /**
     * Picks a class name from the vendor index (0 to 4) and the type index. Type indexes 1 and 3
     * share a name. A null result, for example from an index of -1, leaves both fields as they
     * are.
     */
    public void dataSouceNameChange() {
        String dataSourceName = null;
        int vendorIndex = vendorCB.getSelectedIndex();
        switch (vendorIndex) {
            case 0: // Oracle
                if (dsTypeCB.getSelectedIndex() == 0) {
                    dataSourceName = "oracle.jdbc.pool.OracleDataSource";
                } else if (dsTypeCB.getSelectedIndex() == 1 || dsTypeCB.getSelectedIndex() == 3) {
                    dataSourceName = "oracle.jdbc.pool.OracleConnectionPoolDataSource";
                } else if (dsTypeCB.getSelectedIndex() == 2) {
                    dataSourceName = "oracle.jdbc.xa.client.OracleXADataSource";
                }
                break;
            case 1: // Sybase
                if (dsTypeCB.getSelectedIndex() == 0) {
                    dataSourceName = "com.sybase.jdbc2.jdbc.SybDataSource";
                } else if (dsTypeCB.getSelectedIndex() == 1 || dsTypeCB.getSelectedIndex() == 3) {
                    dataSourceName = "com.sybase.jdbc2.jdbc.SybConnectionPoolDataSouce";
                } else if (dsTypeCB.getSelectedIndex() == 2) {
                    dataSourceName = "com.sybase.jdbc2.jdbc.SybXADataSource";
                }
                break;
            case 2: // Microsoft SQL Server
                if (dsTypeCB.getSelectedIndex() == 0) {
                    dataSourceName = "com.microsoft.jdbcx.sqlserver.SQLServerDataSource";
                } else if (dsTypeCB.getSelectedIndex() == 1 || dsTypeCB.getSelectedIndex() == 3) {
                    dataSourceName = "com.microsoft.jdbcx.sqlserver.SQLServerDataSource";
                } else if (dsTypeCB.getSelectedIndex() == 2) {
                    dataSourceName = "";
                }
                break;
            case 3: // DB2
                if (dsTypeCB.getSelectedIndex() == 0) {
                    dataSourceName = "COM.ibm.db2.jdbc.DB2DataSource";
                } else if (dsTypeCB.getSelectedIndex() == 1 || dsTypeCB.getSelectedIndex() == 3) {
                    dataSourceName = "COM.ibm.db2.jdbc.DB2ConnectionPoolDataSource";
                } else if (dsTypeCB.getSelectedIndex() == 2) {
                    dataSourceName = "COM.ibm.db2.jdbc.DB2XADataSource";
                }
                break;
            // For vendor index 4 the class-name field is cleared only if it holds one of the
            // built-in names above. A custom name the user typed is kept, and an empty field stays
            // empty.
            case 4: // Other Vendor
                if (dsClassNameTF.getText() == null || (dsClassNameTF.getText() != null && notValidValue(dsClassNameTF.getText()))) {
                    dataSourceName = "";
                }
        }
        // The result goes into the class-name field, and also into the data-source-name field
        // except for vendor index 3, whose name field vendorChange has already emptied and
        // disabled.
        if (dataSourceName != null) {
            dsClassNameTF.setText(dataSourceName);
            dsClassNameTF.setCaretPosition(0);
            if (vendorCB.getSelectedIndex() != 3) {
                dsNameTF.setText(dataSourceName);
            }
            dsNameTF.setCaretPosition(0);
        }
    }

    /**
     * True when the text equals one of the class names set in the vendor switch, i.e. a value that
     * was filled in automatically.
     */
    private boolean notValidValue(String text) {
        if (text.equals("oracle.jdbc.pool.OracleDataSource")
                || text.equals("oracle.jdbc.pool.OracleConnectionPoolDataSource")
                || text.equals("oracle.jdbc.xa.client.OracleXADataSource")
                || text.equals("com.sybase.jdbc2.jdbc.SybDataSource")
                || text.equals("com.sybase.jdbc2.jdbc.SybConnectionPoolDataSouce")
                || text.equals("com.sybase.jdbc2.jdbc.SybXADataSource")
                || text.equals("com.microsoft.jdbcx.sqlserver.SQLServerDataSource")
                || text.equals("com.microsoft.jdbcx.sqlserver.SQLServerDataSource")
                || text.equals("COM.ibm.db2.jdbc.DB2DataSource")
                || text.equals("COM.ibm.db2.jdbc.DB2ConnectionPoolDataSource")
                || text.equals("COM.ibm.db2.jdbc.DB2XADataSource"))
            return true;
        else
            return false;
    }

    /**
     * Sets which fields are enabled and clears some of them for the selected vendor index 0 to 4.
     * In every branch the service-name field is disabled. Index 1 clears driver type, 2 clears
     * port and driver type, 3 clears data-source name and driver type, and 4 clears driver type.
     */
    public void vendorChange() {
        if (vendorCB == null)
            return;
        if (vendorCB.getSelectedIndex() == 0) { // Oracle
            drTypeTF.setEnabled(true);
            drLB.setEnabled(true);
            dsNameTF.setEnabled(true);
            dsNameLB.setEnabled(true);
            portTF.setEnabled(true);
            portLB.setEnabled(true);
            serviceNameTF.setEnabled(false);
            serviceNameLB.setEnabled(false);
        } else if (vendorCB.getSelectedIndex() == 1) { // Sybase
            drTypeTF.setEnabled(false);
            drLB.setEnabled(false);
            drTypeTF.setText("");
            dsNameTF.setEnabled(true);
            dsNameLB.setEnabled(true);
            portTF.setEnabled(true);
            portLB.setEnabled(true);
            serviceNameTF.setEnabled(false);
            serviceNameLB.setEnabled(false);
        } else if (vendorCB.getSelectedIndex() == 2) { // Microsoft SQL Server
            portTF.setEnabled(true);
            portTF.setText("");
            portLB.setEnabled(true);
            drTypeTF.setEnabled(false);
            drTypeTF.setText("");
            drLB.setEnabled(false);
            dsNameTF.setEnabled(true);
            dsNameLB.setEnabled(true);
            serviceNameTF.setEnabled(false);
            serviceNameLB.setEnabled(false);
        } else if (vendorCB.getSelectedIndex() == 3) { // DB2
            dsNameTF.setEnabled(false);
            dsNameTF.setText("");
            dsNameLB.setEnabled(false);
            drTypeTF.setEnabled(false);
            drTypeTF.setText("");
            drLB.setEnabled(false);
            portTF.setEnabled(true);
            portLB.setEnabled(true);
            serviceNameTF.setEnabled(false);
            serviceNameLB.setEnabled(false);
        } else if (vendorCB.getSelectedIndex() == 4) { // Other Vendor
            drTypeTF.setEnabled(true);
            drTypeTF.setText("");
            drLB.setEnabled(true);
            portTF.setEnabled(true);
            portLB.setEnabled(true);
            dsNameTF.setEnabled(true);
            dsNameLB.setEnabled(true);
            serviceNameTF.setEnabled(false);
            serviceNameLB.setEnabled(false);
        }
        // Refreshes the class-name fields so they match the newly chosen vendor.
        dataSouceNameChange();
    }

    /**
     * Type index 0 removes the connection-pool tab and indexes 1, 2 and 3 insert it at position 1.
     * The indexOfComponent check stops a second copy of the tab from being inserted when it is
     * already shown.
     */
    public void dsTypeChange() {
        if (dsTypeCB == null)
            return;
        if (dsTypeCB.getSelectedIndex() == 0) {         // Data Source
            tabPane.remove(cpPane);
        } else if (dsTypeCB.getSelectedIndex() == 1) {    // Connection Pool Data Source
            if (tabPane.indexOfComponent(cpPane) < 0) {
                tabPane.insertTab("connection-pool", null, cpPane, null, 1);
            }
        } else if (dsTypeCB.getSelectedIndex() == 2) {   // XA Data Source
            if (tabPane.indexOfComponent(cpPane) < 0) {
                tabPane.insertTab("connection-pool", null, cpPane, null, 1);
            }
        } else if (dsTypeCB.getSelectedIndex() == 3) {
            if (tabPane.indexOfComponent(cpPane) < 0)
                tabPane.insertTab("connection-pool", null, cpPane, null, 1);
        }
        // The class name depends on the type as well as the vendor, so it is recomputed after
        // every type change.
        dataSouceNameChange();
    }


    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so the lookup can sit
     * inline in an expression.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException x) {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }
}
