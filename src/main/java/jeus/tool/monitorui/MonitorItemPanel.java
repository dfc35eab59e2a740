/*
 * Wraps one Swing component (a text field, combo box, check box or ChartItemPanel) so monitoring
 * screens can read and write it through generic ConfigPanel values. Text fields and check boxes
 * exchange plain strings, and combo boxes return their selected item. The setChart methods parse
 * numeric strings and push them onto the chart. The multi-series setChart works together with
 * setDrawingColor through the shared idList map, which gives each series id a colour the first
 * time it appears. Chart queries and pause or resume go to the ChartItemPanel and are ignored or
 * return null for any other component.
 */
package jeus.tool.monitorui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jeus.tool.configui.ConfigPanel;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.common.chart.ChartItemPanel;

public class MonitorItemPanel extends JPanel implements ConfigPanel {
    /**
     * The constructor replaces this with its argument; every read, write and chart call branches
     * on which of the four component kinds it holds, and any other kind is ignored.
     */
    JComponent itemComp = new JTextField();

    public MonitorItemPanel(JComponent comp) {
        itemComp = comp;
        setInit();
    }

    public void setInit() {
        setLayout(new BorderLayout());
        add(itemComp, BorderLayout.CENTER);
    }

    /**
     * Clears text fields to empty and unticks check boxes; combo boxes and chart panels keep their
     * current state.
     */
    public void resetValue() {
        if (itemComp instanceof JTextField) {
            JTextField tf = (JTextField) itemComp;
            tf.setText("");
        }
        if (itemComp instanceof JComboBox) {

        }
        if (itemComp instanceof JCheckBox) {
            JCheckBox cb = (JCheckBox) itemComp;
            cb.setSelected(false);
        }
        if (itemComp instanceof ChartItemPanel) {
        }
    }

    public Vector getMessage() {
        return null;
    }

    /**
     * Gives the text, the selected combo item, or "true"/"false" for a check box, the same strings
     * setValue accepts; chart panels and other components give null.
     */
    public Object getValue() {
        if (itemComp instanceof JTextField) {
            JTextField tf = (JTextField) itemComp;
            return tf.getText();
        }
        if (itemComp instanceof JComboBox) {
            JComboBox cb = (JComboBox) itemComp;
            return cb.getSelectedItem();
        }
        if (itemComp instanceof JCheckBox) {
            JCheckBox cb = (JCheckBox) itemComp;
            if (cb.isSelected())
                return new String("true");
            else
                return new String("false");
        }
        return null;
    }

    /**
     * Adds one point to a single-series chart, with val as the new value and maxVal as the axis
     * maximum, both numeric strings. If val fails to parse, both stay 0; if only maxVal fails, the
     * point is drawn against a maximum of 0. A non-String val or a non-chart component does
     * nothing.
     */
    public void setChart(Object val, Object maxVal) {
        if (val instanceof String) {
            String strVal = (String) val;
            String strMVal = (String) maxVal;

            if (itemComp instanceof ChartItemPanel) {
                ChartItemPanel pane = (ChartItemPanel) itemComp;

                long y = 0;
                long maxY = 0;
                try {

                    y = Long.parseLong(strVal);
                    maxY = Long.parseLong(strMVal);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                pane.setMaxResourceValue(maxY);
                pane.addNewResourceValue(y);
            }
        }
    }

    /*
        * setChart(valuelist, idList)
        * valuelist is Vector, elements are Strings
        * idlist is Vector, elements are Strings
        */
    public void setChart(Object vals, Object ids, Object maxVal) {
        if (vals instanceof Vector) {
            Vector chartValueVector = (Vector) vals;
            if (chartValueVector == null) {
                return;
            }
            Vector idValueVector = (Vector) ids;
            String maxValue = (String) maxVal;
            long maxY = 0;
            long y = 0;
            try {
                // An unparsable or null maximum falls back to 100.
                maxY = Long.parseLong(maxValue);
            } catch (NumberFormatException e) {
                maxY = 100;
            }
            if (itemComp instanceof ChartItemPanel) {
                ChartItemPanel pane = (ChartItemPanel) itemComp;
                // idValueVector needs at least as many entries as the value vector, since id i
                // labels value i.
                for (int i = 0; i < chartValueVector.size(); i++) {
                    String strVal = (String) chartValueVector.get(i);
                    String id = (String) idValueVector.get(i);
                    try {
                        // y is declared outside the loop, so a value that fails to parse repeats
                        // the previous point's value, or 0 for the first point.
                        y = Long.parseLong(strVal);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // The axis maximum is set two above the given one, e.g. "50" gives 52, and is
                    // applied again for every point.
                    pane.setMaxResourceValue(maxY + 2);
                    pane.addNewResourceValue(y, id);
                    // A colour is set only the first time an id is seen; later points reuse it.
                    setDrawingColor(id, pane);
                }
            }
        }
    }

    /**
     * Maps each series id to the order in which it was first seen; entries are only added, so an
     * id keeps its colour for the life of this panel.
     */
    Hashtable idList = new Hashtable();

    public void setDrawingColor(String id, ChartItemPanel pane) {
        if (idList.containsKey(id))
            return;
        // The new id's index is the number of ids seen before it; with a five-colour list the
        // sixth id, index 5, wraps to colour 0.
        int numItem = idList.size();
        idList.put(id, new Integer(numItem));
        WIOParameters prams = new WIOParameters();
        Color[] colorList = prams.monitorColorList;
        int colorSize = colorList.length;
        pane.setDrawingColor(colorList[numItem % colorSize], id);
    }

    /**
     * This getter and the three after it read chart settings from the wrapped ChartItemPanel and
     * give null for any other component.
     */
    public String getMaxItem() {
        if (itemComp instanceof ChartItemPanel) {
            ChartItemPanel pane = (ChartItemPanel) itemComp;
            return pane.getMaxValueItem();
        }
        return null;
    }

    public String getMaxDefault() {
        if (itemComp instanceof ChartItemPanel) {
            ChartItemPanel pane = (ChartItemPanel) itemComp;
            return pane.getMaxValueDefault();
        }
        return null;
    }

    public String getChartItem() {
        if (itemComp instanceof ChartItemPanel) {
            ChartItemPanel pane = (ChartItemPanel) itemComp;
            return pane.getChartItem();
        }
        return null;
    }

    public String getChartIndex() {
        if (itemComp instanceof ChartItemPanel) {
            ChartItemPanel pane = (ChartItemPanel) itemComp;
            return pane.getChartIndex();
        }
        return null;
    }

    /**
     * Pause and resume go to the chart panel and are ignored for other components.
     */
    public void setPause() {
        if (itemComp instanceof ChartItemPanel) {
            ChartItemPanel pane = (ChartItemPanel) itemComp;
            pane.setPause();
        }
    }

    public void setResume() {
        if (itemComp instanceof ChartItemPanel) {
            ChartItemPanel pane = (ChartItemPanel) itemComp;
            pane.setResume();
        }
    }

    /**
     * Only String values are applied; a check box is ticked only for exactly "true", so "TRUE"
     * unticks it.
     */
    public void setValue(Object val) {
        if (val instanceof String) {
            String strVal = (String) val;
            if (itemComp instanceof JTextField) {
                JTextField tf = (JTextField) itemComp;
                tf.setText(strVal);
            }
            if (itemComp instanceof JComboBox) {
                JComboBox cb = (JComboBox) itemComp;
                cb.setSelectedItem(strVal);
            }
            if (itemComp instanceof JCheckBox) {
                JCheckBox cb = (JCheckBox) itemComp;
                if (strVal != null && strVal.equals("true"))
                    cb.setSelected(true);
                else
                    cb.setSelected(false);
            }
        }
    }
}
