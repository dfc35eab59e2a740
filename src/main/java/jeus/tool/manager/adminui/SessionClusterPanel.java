/*
 * Lays out a session cluster from its first sub-container. That container is wrapped in a
 * SessionServerPanel, registered by name and shown as a tab, and its pooling panel is shown as a
 * second "pooling" tab.
 */
package jeus.tool.manager.adminui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JPanel;

import jeus.tool.configui.ConfigContainerPanel;
import jeus.tool.configui.schema.ConfigContainer;

public class SessionClusterPanel extends ConfigContainerPanel {
    public SessionClusterPanel(ConfigContainer desc) {
        super(desc);
    }

    public void setInitSubContainers(ConfigContainer[] subContainers, int y_index) {
        // only the first sub container is used
        ConfigContainer subContainer = subContainers[0];
        if (externalID != null) {
            subContainer.setGlobalID(externalID);
        }

        // new a ConfigContainerPanel
        SessionServerPanel newPanel = null;
        newPanel = new SessionServerPanel(subContainer);
        configManagerList.setPanel(subContainer.getName(), newPanel);

        JPanel tempPanel = new JPanel();
        tempPanel.setLayout(new BorderLayout());
        // Placing the pooling panel at NORTH keeps it at its preferred height at the top of the
        // tab.
        tempPanel.add(newPanel.getPoolingPanel(), BorderLayout.NORTH);
        tabPane.addTab(subContainer.getName(), newPanel);
        tabPane.addTab("pooling", tempPanel);

        // Two tabs were just added, so this always holds and the tab pane is placed on row y_index
        // spanning xml_x_max columns.
        if (tabPane.getTabCount() > 0) {
            basicPane.add(tabPane,
                    new GridBagConstraints(0, y_index, xml_x_max, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        }
    }
}
