/*
 * Builds the conversion utility's dialog: it creates one ConvertMainPanel, passes itself to that
 * panel as owner, and fills the content area with it under a border layout.
 */
package jeus.tool.converter.weblogic.ui;

import java.awt.BorderLayout;

import jeus.tool.common.CancelButtonDialog;

public class AutoConvertDialog extends CancelButtonDialog {
    private static final String fs = System.getProperty("file.separator");

    ConvertMainPanel mainPane;

    public AutoConvertDialog() {
        super();
        mainPane = new ConvertMainPanel(this);

        setTitle("Conversion Utility");
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(mainPane, BorderLayout.CENTER);
    }
}
