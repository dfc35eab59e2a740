/*
 * Read-only status field that recolours itself on each setText: green for true, on or running,
 * grey for "no info" and red for anything else, all ignoring case.
 */
package jeus.tool.monitorui;

import java.awt.Color;

import javax.swing.JTextField;

public class StatusTextField extends JTextField {
    public void setText(String val) {
        super.setText(val);
        super.setEditable(false);
        // A null value keeps the colours from the previous call.
        if (val == null) {
            return;
        }
        if (val.compareToIgnoreCase("true") == 0 || val.compareToIgnoreCase("on") == 0 ||
                val.compareToIgnoreCase("running") == 0) {
            this.setBackground(Color.green);
            this.setForeground(Color.black);
        }
        else if (val.equalsIgnoreCase("no info")) {
            this.setBackground(Color.lightGray);
            this.setForeground(Color.black);
        }
        else {
            this.setBackground(Color.red);
            this.setForeground(Color.white);
        }
    }
}
