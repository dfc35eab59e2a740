/*
 * Builds a titled Swing form of four labelled combo boxes for log analysis: a logical operator, a
 * message level, an error level and a message location. The getters turn the current picks into
 * strings for callers. The constructor lays out the rows, fills the combos and picks defaults from
 * the engine type and the JMS flag. The getters then read the selections, and two of them map the
 * display text to short codes. Their results rely on the item strings added in the constructor
 * matching the strings they compare against.
 */
package jeus.utility.loganalyzer;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.plaf.FontUIResource;

import jeus.tool.common.Translation;
import jeus.tool.manager.WIOParameters;

class MessageInfoPanel extends JPanel {
    /**
     * Field initializers run top to bottom, so LANGUAGE and translation must stay above the label
     * fields that read them; if either moved below, the lookups would see null.
     */
    String LANGUAGE = WIOParameters.LANGUAGE;
    Translation translation = new Translation();
    String operator_label = translation.getObject(LANGUAGE, "Operator");
    String msgLevel_label = translation.getObject(LANGUAGE, "MessageLevel");
    String errLevel_label = translation.getObject(LANGUAGE, "ErrorLevel");
    String msgLocation_label = translation.getObject(LANGUAGE, "MsgLocation");

    /**
     * These texts are used only as tooltips and are looked up once per panel instance.
     */
    String level_label = translation.getObject(LANGUAGE, "Level");
    String location_label = translation.getObject(LANGUAGE, "Location");
    String logMsg_label = translation.getObject(LANGUAGE, "LogMessageLevel");
    String logErrorLevel_label = translation.getObject(LANGUAGE, "LogErrorLevel");
    String moduleEngLocation_label = translation.getObject(LANGUAGE, "ModuleEngineLocation");

    JLabel operatorLabel = new JLabel(operator_label + " : ");
    JLabel messageLevelLabel = new JLabel(msgLevel_label + "  :");
    JLabel errorLevelLabel = new JLabel(errLevel_label + "  :");
    JLabel messageLocationLabel = new JLabel(msgLocation_label + "  :");

    JComboBox operatorCombo = new JComboBox();
    JComboBox messageLevelCombo = new JComboBox();
    JComboBox errorLevelCombo = new JComboBox();
    JComboBox messageLocationCombo = new JComboBox();

    /**
     * Attaches tooltips to three of the labels and to all four combos; the operator combo gets a
     * fixed text that is not translated.
     */
    private void addToolTips() {
        translation.setUIFont(new FontUIResource(WIOParameters.FONT, Font.BOLD, WIOParameters.FONT_SIZE));

        operatorLabel.setToolTipText(operator_label);
        messageLevelLabel.setToolTipText(level_label);
        messageLocationLabel.setToolTipText(location_label);

        operatorCombo.setToolTipText("AND/OR");
        messageLevelCombo.setToolTipText(logMsg_label);
        errorLevelCombo.setToolTipText(logErrorLevel_label);
        messageLocationCombo.setToolTipText(moduleEngLocation_label);
    }

    /**
     * engineType picks the default location and whether the error-level combo is enabled, while
     * isJMS only matters when the earlier engine checks fail.
     */
    public MessageInfoPanel(int engineType, boolean isJMS) {
        translation.setUIFont(new FontUIResource(WIOParameters.FONT, Font.BOLD, WIOParameters.FONT_SIZE));
        // Each row reuses one GridBagConstraints: the label and a 7-pixel strut at width 1, then
        // the combo at REMAINDER to end the row. A 10-pixel vertical strut follows, still at
        // REMAINDER, and fills a spacer row of its own.
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        setLayout(gbl);
        addToolTips();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(operatorLabel, gbc);
        add(Box.createHorizontalStrut(7), gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        add(operatorCombo, gbc);
        add(Box.createVerticalStrut(10), gbc);

        // gridwidth must go back to 1 before each label; otherwise the label would also take a
        // whole row and sit above its combo.
        gbc.gridwidth = 1;
        add(messageLevelLabel, gbc);
        add(Box.createHorizontalStrut(7), gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        add(messageLevelCombo, gbc);
        add(Box.createVerticalStrut(10), gbc);

        gbc.gridwidth = 1;
        add(errorLevelLabel, gbc);
        add(Box.createHorizontalStrut(7), gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        add(errorLevelCombo, gbc);
        add(Box.createVerticalStrut(10), gbc);

        gbc.gridwidth = 1;
        add(messageLocationLabel, gbc);
        add(Box.createHorizontalStrut(7), gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        add(messageLocationCombo, gbc);

        String analysis_label = translation.getObject(LANGUAGE, "LogAnalysisInfo");
        // The titled border carries the translated caption, and the inner empty border adds 10
        // pixels of padding on every side.
        this.setBorder(new CompoundBorder(BorderFactory.createTitledBorder(analysis_label),
                BorderFactory.createEmptyBorder(10, 10, 10, 10)));

        operatorCombo.addItem("AND");
        operatorCombo.addItem("OR");

        messageLevelCombo.addItem("Level 0 [FATAL]");
        messageLevelCombo.addItem("Level 1 [NOTICE]");
        messageLevelCombo.addItem("Level 2 [INFORMATION]");
        messageLevelCombo.addItem("Level 3 [DEBUG]");
        // setSelectedItem matches by equals, so the default text must be spelled exactly like an
        // added item.
        messageLevelCombo.setSelectedItem("Level 3 [DEBUG]");

        errorLevelCombo.addItem("[F]ATAL");
        errorLevelCombo.addItem("[E]RROR");
        errorLevelCombo.addItem("[W]ARNING");
        errorLevelCombo.addItem("[I]NFORMATION");
        errorLevelCombo.setSelectedItem("[I]NFORMATION");
        if (engineType == 2001
                || engineType == 2002) {
            errorLevelCombo.setEnabled(true);
        } else {
            errorLevelCombo.setEnabled(false);
        }

        messageLocationCombo.addItem("JeusServer");
        messageLocationCombo.addItem("EJB");
        messageLocationCombo.addItem("JMS");
        messageLocationCombo.addItem("Servlet_JSP");
        messageLocationCombo.addItem("Transaction");
        messageLocationCombo.addItem("WebtoBLight");
        // The checks run in order, so isJMS only wins when the engine type is not 8, 9 or 2. For
        // example, engine 4 with isJMS true selects JMS, but engine 8 with isJMS true still
        // selects JeusServer. A type that matches no branch gets Transaction.
        if (engineType == 8
                || engineType == 9) {
            messageLocationCombo.setSelectedItem("JeusServer");
        } else if (engineType == 2) {
            messageLocationCombo.setSelectedItem("EJB");
        } else if (isJMS) {
            messageLocationCombo.setSelectedItem("JMS");
        } else if (engineType == 4
                || engineType == 2001) {
            messageLocationCombo.setSelectedItem("Servlet_JSP");
        } else if (engineType == 5) {
            messageLocationCombo.setSelectedItem("WebtoBLight");
        } else {
            messageLocationCombo.setSelectedItem("Transaction");
        }
    }

    /**
     * Reduces the selected error level to its bracketed letter, e.g. [W]ARNING gives W; [F]ATAL
     * falls to the final else, as would any other text.
     */
    public String getEngineErrLevel() {
        String level = null;
        String errLevel = (String) errorLevelCombo.getSelectedItem();

        if (errLevel.equals("[W]ARNING")) {
            level = "W";
        } else if (errLevel.equals("[E]RROR")) {
            level = "E";
        } else if (errLevel.equals("[I]NFORMATION")) {
            level = "I";
        } else {
            level = "F";
        }

        return level;
    }

    /**
     * Returns the whole display text, such as the default Level 3 [DEBUG], not just the number.
     */
    public String getMessageLevel() {
        String msgLevel = null;
        msgLevel = (String) messageLevelCombo.getSelectedItem();

        return msgLevel;
    }

    /**
     * Maps the selected location to a group id string by prefix. JeusServer gives 1, Servlet_JSP
     * 2, EJB 3, JMS 4 and WebtoBLight 5. Transaction and anything else give 6.
     */
    public String getLogGroup() {
        String group = null;
        String groupID = null;
        group = (String) messageLocationCombo.getSelectedItem();

        if (group.startsWith("JeusServer")) {
            groupID = "1";
        } else if (group.startsWith("Servlet_JSP")) {
            groupID = "2";
        } else if (group.startsWith("EJB")) {
            groupID = "3";
        } else if (group.startsWith("JMS")) {
            groupID = "4";
        } else if (group.startsWith("WebtoBLight")) {
            groupID = "5";
        } else {
            groupID = "6";
        }

        return groupID;
    }

    /**
     * Returns AND or OR as shown, AND by default because it is the first item added.
     */
    public String getOperator() {
        String op = null;
        op = (String) operatorCombo.getSelectedItem();
        return op;
    }
}
