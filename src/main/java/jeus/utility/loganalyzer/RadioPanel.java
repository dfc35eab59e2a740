/*
 * Builds a titled panel of four mutually exclusive radio buttons that choose how log analysis is
 * grouped over time, plus a checkbox. It converts the current choice into a TreeNodeObject
 * analysis constant. The buttons share one ButtonGroup and carry their label texts as action
 * commands, which getAnalysisType matches against fixed strings. The day button starts selected.
 */
package jeus.utility.loganalyzer;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.CompoundBorder;
import javax.swing.plaf.FontUIResource;

import jeus.tool.common.Translation;
import jeus.tool.manager.WIOParameters;
import jeus.utility.loganalyzer.tree.TreeNodeObject;

class RadioPanel extends JPanel {
    /**
     * These texts serve as both button captions and action commands, and getAnalysisType compares
     * against the same literals. Changing one here without the other makes that choice fall
     * through to ANA_TIME.
     */
    String yearLabel = "By year";
    String monthLabel = "By month of the Year";
    String dayLabel = "By day of the Month";
    String timeLabel = "By hour of the Day";

    String LANGUAGE = WIOParameters.LANGUAGE;
    Translation translation = new Translation();

    String saveReportFile_label = translation.getObject(LANGUAGE, "SaveReportFile");

    JCheckBox checkButton = new JCheckBox(saveReportFile_label);
    JRadioButton yearButton = new JRadioButton(yearLabel);
    JRadioButton monthButton = new JRadioButton(monthLabel);
    JRadioButton dayButton = new JRadioButton(dayLabel);
    JRadioButton timeButton = new JRadioButton(timeLabel);
    ButtonGroup group = new ButtonGroup();

    public RadioPanel() {
        translation.setUIFont(new FontUIResource(WIOParameters.FONT, Font.BOLD, WIOParameters.FONT_SIZE));
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        setLayout(gbl);

        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        yearButton.setActionCommand(yearLabel);
        monthButton.setActionCommand(monthLabel);
        dayButton.setActionCommand(dayLabel);
        timeButton.setActionCommand(timeLabel);

        // Starting with a selection keeps group.getSelection() non-null for getAnalysisType; the
        // ButtonGroup allows at most one button on at a time.
        dayButton.setSelected(true);
        group.add(yearButton);
        group.add(monthButton);
        group.add(dayButton);
        group.add(timeButton);

        // Each row holds a button and a 7-pixel strut at width 1, then a 10-pixel vertical strut
        // at REMAINDER that closes the row; gridwidth is reset to 1 before the next button.
        add(yearButton, gbc);
        add(Box.createHorizontalStrut(7), gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        add(Box.createVerticalStrut(10), gbc);

        gbc.gridwidth = 1;
        add(monthButton, gbc);
        add(Box.createHorizontalStrut(7), gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        add(Box.createVerticalStrut(10), gbc);

        gbc.gridwidth = 1;
        add(dayButton, gbc);
        add(Box.createHorizontalStrut(7), gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        add(Box.createVerticalStrut(10), gbc);

        gbc.gridwidth = 1;
        add(timeButton, gbc);
        add(Box.createHorizontalStrut(7), gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        add(Box.createVerticalStrut(10), gbc);

        gbc.gridwidth = 1;
        add(checkButton, gbc);
        add(Box.createHorizontalStrut(7), gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;

        String logAnaInfo_label = translation.getObject(LANGUAGE, "LogAnalysisInfo");
        this.setBorder(new CompoundBorder(BorderFactory.createTitledBorder(logAnaInfo_label),
                BorderFactory.createEmptyBorder(10, 10, 10, 10)));
    }

    /**
     * Example: with the month button on, the command By month of the Year maps to ANA_MONTH, while
     * the hour button and any unmatched command map to ANA_TIME.
     */
    public int getAnalysisType() {
        int type = 0;
        String command = group.getSelection().getActionCommand();

        if (command.equals("By year")) {
            type = TreeNodeObject.ANA_YEAR;
        } else if (command.equals("By month of the Year")) {
            type = TreeNodeObject.ANA_MONTH;
        } else if (command.equals("By day of the Month")) {
            type = TreeNodeObject.ANA_DAY;
        } else {
            type = TreeNodeObject.ANA_TIME;
        }

        return type;
    }

    /**
     * Reports whether the save-report checkbox is ticked.
     */
    public boolean getKeepAlive() {
        return checkButton.isSelected();
    }
}
