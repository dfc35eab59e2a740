/*
 * Draws each list entry, which must be a JEUSManagerInsp, as a label with a running or stopped
 * icon chosen by isBoot, followed by the entry's name. It sets every look property itself instead
 * of calling the parent's method, and returns the same component for each cell.
 */
package jeus.tool.builder.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

import jeus.tool.builder.inspector.mbean.JEUSManagerInsp;
import jeus.tool.builder.resource.ImgRscManager;

public class JEUSListCellRenderer extends DefaultListCellRenderer {
    /**
     * Constructs a default renderer object for an Item in a list.
     */
    public JEUSListCellRenderer() {
        super();
    }

    private static Icon bootIcon;
	private static Icon downIcon;
    static {
    		// Icons load once per class; if loading throws, the exception is swallowed and the
    		// icons stay null, so cells show no icon.
    		try {
    		    bootIcon = ImgRscManager.getImageIcon("/jeus/tool/resource/image/mbean/node_running.gif");
    			downIcon = ImgRscManager.getImageIcon("/jeus/tool/resource/image/mbean/node_stopped.gif");
    		}
    		catch (Exception e) {
    			
    		}
    	}
    /**
     * Renders a JEUSManagerInsp entry with a running or stopped icon and its name.
     */

    public Component getListCellRendererComponent(JList list,
                                                  Object value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus) {

    	
        setComponentOrientation(list.getComponentOrientation());

        if (isSelected) {
            setBackground(getSelectionBackground());
            setForeground(getSelectionForeground());
            // The bold font is derived once from the first selected list's font and then reused
            // for every list, since the field is static.
            if (selectionFont == null) {
                Font f = list.getFont();
                selectionFont = new Font(f.getFamily(), Font.BOLD, f.getSize());
            }
            setFont(selectionFont);
        }
        else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
            setFont(list.getFont());
        }

        JEUSManagerInsp insp = (JEUSManagerInsp) value;

        if (insp.isBoot())	setIcon(bootIcon);	
        else setIcon(downIcon);

        setText(insp.getName());
        setEnabled(list.isEnabled());
        // The no-focus border is always set, so the focused cell looks the same as the others.
        setBorder(noFocusBorder);

        return this;
    }
    
    public Color getSelectionBackground() {
        // A fixed selection colour is used rather than the list's own selection colour.
        return Color.decode("#597FBF");
    }

    public Color getSelectionForeground() {
        return Color.WHITE;
    }

    private static Font selectionFont;
}
