/*
 * Shows a small form for one log filter rule (Include or Exclude, a field type, a match logic and
 * a content string) and uses it both to add a new rule and to edit an existing one. The same
 * dialog instance serves both modes. bEditState and iEditRow decide whether OK appends a row or
 * overwrites row iEditRow, and they are cleared when the dialog is shown, when it is cancelled and
 * when an edit succeeds. Table rows are read and written only through the FilterSettingListener,
 * so entryFilterSettingListener must be called before a row is edited or valid input is confirmed.
 * Input is checked by componentCheck and turned away when the listener's isSameFilterValue reports
 * a match.
 */
package jeus.utility.loganalyzer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.plaf.FontUIResource;

import jeus.tool.common.CancelButtonDialog;
import jeus.tool.common.Translation;
import jeus.tool.manager.WIOParameters;
import jeus.utility.loganalyzer.common.FilterSettingListener;

public class FilterSettingDialog extends CancelButtonDialog implements ActionListener {
    ButtonGroup btGroup;
    JPanel pMain;
    JPanel pRule;
    JPanel pSouth;
    JLabel titleLB;
    JLabel laRule;
    JLabel laType;
    JLabel laLogic;
    JLabel laStr;
    JRadioButton rbExclude;
    JRadioButton rbInclude;
    JComboBox cbType;
    JComboBox cbLogic;
    JTextField tfStr;
    JButton btOk;
    JButton btCancel;

    /**
     * Parent handed to JOptionPane for every notice that showMessageInfo shows.
     */
    Frame frame;
    FilterSettingListener filterSettingListener;
    /**
     * True while the form holds a row loaded by editFilterData; it decides whether OK edits a row
     * or adds one.
     */
    boolean bEditState;
    /**
     * Table row being edited, or -1 when no edit is in progress.
     */
    int iEditRow;

    /**
     * Supplies every label and notice text by key, in the language named by LANGUAGE.
     */
    Translation translation = new Translation();
    String LANGUAGE = WIOParameters.LANGUAGE;

    /**
     * Creates all the widgets here because jbInit only configures and places them. If jbInit
     * throws, the stack trace is printed and the dialog is left partly laid out and unpacked.
     */
    public FilterSettingDialog() {
        translation.setUIFont(new FontUIResource(WIOParameters.FONT, Font.BOLD, WIOParameters.FONT_SIZE));

        btGroup = new ButtonGroup();
        pMain = new JPanel();
        pRule = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pSouth = new JPanel();

        String filterRule_label = translation.getObject(LANGUAGE, "FilterRule");
        String exclude_label = translation.getObject(LANGUAGE, "Exclude");
        String include_label = translation.getObject(LANGUAGE, "Include");

        titleLB = new JLabel(filterRule_label);
        laRule = new JLabel();
        laType = new JLabel();
        laLogic = new JLabel();
        laStr = new JLabel();
        // Both radio buttons start out selected, so the order in which jbInit adds them to the
        // ButtonGroup decides which one stays on.
        rbExclude = new JRadioButton(exclude_label, true);
        rbInclude = new JRadioButton(include_label, true);
        cbType = new JComboBox();
        cbLogic = new JComboBox();
        tfStr = new JTextField();
        btOk = new JButton();
        btCancel = new JButton();

        bEditState = false;
        iEditRow = -1;

        try {
            jbInit();

            pack();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Lays out the form on a GridBagLayout whose row index pane_xml_y grows by one for each
     * section. Row 0 holds the title across two columns, and rows 1 to 4 put a label in column 0
     * beside its control in column 1, for condition, type, logic and content.
     */
    private void jbInit() throws Exception {
        translation.setUIFont(new FontUIResource(WIOParameters.FONT, Font.BOLD, WIOParameters.FONT_SIZE));
        int pane_xml_y = 0;
        getContentPane().setLayout(new BorderLayout());

        pMain.setLayout(new GridBagLayout());

        pMain.add(titleLB, new GridBagConstraints(0, pane_xml_y, 2, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        pane_xml_y++;
        rbExclude.setBackground(new Color(204, 204, 204));
        rbExclude.setOpaque(false);
        rbInclude.setBackground(new Color(204, 204, 204));
        rbInclude.setOpaque(false);
        // Adding rbExclude first makes it the group's selection, so the group switches rbInclude
        // off when it is added while also selected. The setSelected call below then makes Include
        // the default.
        btGroup.add(rbExclude);
        btGroup.add(rbInclude);
        rbInclude.setSelected(true);

        pRule.add(rbInclude);
        pRule.add(rbExclude);

        laRule.setForeground(Color.black);
        String condition_label = translation.getObject(LANGUAGE, "Condition");
        laRule.setText(condition_label);
        pMain.add(laRule, new GridBagConstraints(0, pane_xml_y, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        pMain.add(pRule, new GridBagConstraints(1, pane_xml_y, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        pane_xml_y++;
        String type_label = translation.getObject(LANGUAGE, "Type");
        laType.setText(type_label);
        laType.setForeground(Color.black);

        // Index 0, "None", is a placeholder that componentCheck rejects; the other item texts are
        // the values stored in the filter table.
        cbType.addItem("None");
        cbType.addItem("FILE");
        cbType.addItem("URL");
        cbType.addItem("CLIENT_IP");
        cbType.addItem("STATUS_CODE");

        cbType.setBackground(new Color(255, 255, 255));

        pMain.add(laType, new GridBagConstraints(0, pane_xml_y, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        pMain.add(cbType, new GridBagConstraints(1, pane_xml_y, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        pane_xml_y++;
        String logic_label = translation.getObject(LANGUAGE, "Logic");
        laLogic.setText(logic_label);
        laLogic.setForeground(Color.black);

        // As with cbType, index 0 means no choice and fails validation.
        cbLogic.addItem("None");
        cbLogic.addItem("CONTAIN");
        cbLogic.addItem("STARTWITH");
        cbLogic.addItem("ENDWITH");
        cbLogic.addItem("EQUAL");

        cbLogic.setBackground(new Color(255, 255, 255));

        pMain.add(laLogic, new GridBagConstraints(0, pane_xml_y, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        pMain.add(cbLogic, new GridBagConstraints(1, pane_xml_y, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        pane_xml_y++;
        String content_label = translation.getObject(LANGUAGE, "Content");
        laStr.setText(content_label);
        laStr.setForeground(Color.black);

        pMain.add(laStr, new GridBagConstraints(0, pane_xml_y, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        pMain.add(tfStr, new GridBagConstraints(1, pane_xml_y, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        String add_label = translation.getObject(LANGUAGE, "Add");
        String cancel_label = translation.getObject(LANGUAGE, "Cancel");
        // The OK button is labelled Add even when the dialog is editing an existing row.
        btOk.setText(add_label);
        btCancel.setText(cancel_label);
        pSouth.add(btOk);
        pSouth.add(btCancel);

        getContentPane().add(pMain, BorderLayout.CENTER);
        getContentPane().add(pSouth, BorderLayout.SOUTH);

        btOk.addActionListener(this);
        btCancel.addActionListener(this);

    }

    public void entryFilterSettingListener(FilterSettingListener listener) {
        this.filterSettingListener = listener;
    }

    /**
     * Places the dialog relative to com at a fixed size of 300 by 250. Once setVisible(true)
     * returns, it puts the form back to its defaults and leaves add mode set.
     */
    public void showComponent(Component com) {
        setLocationRelativeTo(com);
        setSize(300, 250);
        setVisible(true);
        componentDefault();
        bEditState = false;
        iEditRow = -1;

    }

    /**
     * OK adds or edits according to bEditState. Cancel hides the dialog and drops any pending edit
     * without touching the table.
     */
    public void actionPerformed(ActionEvent e) {
        Object obj = e.getSource();

        if (obj == btOk) {
            if (!bEditState) {
                newAddFilterValue();
            } else {
                editFilterValue();
            }
        } else if (obj == btCancel) {
            setVisible(false);
            bEditState = false;
            iEditRow = -1;
        }
    }

    /**
     * Loads the four columns of row iRow (rule, type, logic, content) into the form and opens it
     * in edit mode. With no listener registered, the first getTblListValueAt call throws a
     * NullPointerException.
     */
    public void editFilterData(int iRow, Component com) {
        bEditState = true;
        iEditRow = iRow;

        String sRule = (String) filterSettingListener.getTblListValueAt(iRow, 0);
        String sType = (String) filterSettingListener.getTblListValueAt(iRow, 1);
        String sLogic = (String) filterSettingListener.getTblListValueAt(iRow, 2);
        String sStr = (String) filterSettingListener.getTblListValueAt(iRow, 3);

        // Any rule text other than "Exclude" or the Exclude button's label, including null, selects Include.
        if ("Exclude".equals(sRule) || rbExclude.getText().equals(sRule)) {
            rbExclude.setSelected(true);
        } else {
            rbInclude.setSelected(true);
        }

        // On these non-editable combo boxes, a value that is not one of the items leaves the
        // current selection unchanged.
        cbType.setSelectedItem(sType);
        cbLogic.setSelectedItem(sLogic);
        tfStr.setText(sStr);

        showComponent(com);
    }

    /**
     * Writes the validated form back into row iEditRow, column by column from 0 to 3, then hides
     * the dialog and returns to add mode. A duplicate shows a notice and keeps the dialog open for
     * correction.
     */
    private void editFilterValue() {
        if (!componentCheck()) {
            return;
        }
        String sRule;
        if (rbExclude.isSelected()) {
            // The stored rule is always the literal "Exclude" or "Include", not the translated
            // radio label; editFilterData accepts the literal "Exclude" when it reads a row back.
            sRule = "Exclude";
        } else {
            sRule = "Include";
        }
        String sType = (String) cbType.getSelectedItem();
        String sLogic = (String) cbLogic.getSelectedItem();
        // Content is trimmed, so "  abc " is stored and compared as "abc".
        String sStr = tfStr.getText().trim();

        boolean sameFilter = filterSettingListener.isSameFilterValue(sRule, sType, sLogic, sStr);
        if (!sameFilter) {
            // If no row is recorded, nothing is written and the dialog stays open.
            if (iEditRow != -1) {
                filterSettingListener.setTblListValueAt(sRule, iEditRow, 0);
                filterSettingListener.setTblListValueAt(sType, iEditRow, 1);
                filterSettingListener.setTblListValueAt(sLogic, iEditRow, 2);
                filterSettingListener.setTblListValueAt(sStr, iEditRow, 3);
                setVisible(false);
                bEditState = false;
                iEditRow = -1;
            }
        } else {
            showMessageInfo("duplication data filer name!");
        }

    }

    /**
     * Appends one row built from the validated form when the listener reports no identical rule.
     * Edit state is not touched here because showComponent resets it the next time the dialog
     * opens.
     */
    private void newAddFilterValue() {
        if (!componentCheck()) {
            return;
        }
        String sRule;
        if (rbExclude.isSelected()) {
            sRule = "Exclude";
        } else {
            sRule = "Include";
        }
        String sType = (String) cbType.getSelectedItem();
        String sLogic = (String) cbLogic.getSelectedItem();
        String sStr = tfStr.getText().trim();

        boolean sameFilter = filterSettingListener.isSameFilterValue(sRule, sType, sLogic, sStr);
        if (!sameFilter) {
            filterSettingListener.addTblListRow(sRule, sType, sLogic, sStr);
            setVisible(false);
        } else {
            showMessageInfo("duplication data field of filter!");
        }
    }

    /**
     * Checks the fields in a fixed order (rule choice, type, logic, content) and stops at the
     * first problem, showing one notice and returning false. Content made only of spaces counts as
     * empty.
     */
    private boolean componentCheck() {
        String typeMsg_label = translation.getObject(LANGUAGE, "SelectToType");
        String logicMsg_label = translation.getObject(LANGUAGE, "SelectToLogic");
        String inputMsg_label = translation.getObject(LANGUAGE, "InputContent");

        if (btGroup.getSelection() == null) {
            showMessageInfo("select to Incldue/Exclude!");
            return false;
        }
        if (cbType.getSelectedIndex() == 0) {
            showMessageInfo(typeMsg_label);
            return false;
        }
        if (cbLogic.getSelectedIndex() == 0) {
            showMessageInfo(logicMsg_label);
            return false;
        }
        if (tfStr.getText().trim().equals("")) {
            showMessageInfo(inputMsg_label);
            return false;
        }
        return true;
    }

    /**
     * Shows msg in an information dialog titled with the translated "Notice" text; the calling add
     * or edit has already stopped, and the form stays as entered.
     */
    private void showMessageInfo(String msg) {
        String notice_label = translation.getObject(LANGUAGE, "Notice");
        JOptionPane.showMessageDialog(frame, msg, notice_label, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Restores the state jbInit leaves: Include selected, both combo boxes on "None" and the
     * content field empty.
     */
    private void componentDefault() {
        rbInclude.setSelected(true);
        cbType.setSelectedIndex(0);
        cbLogic.setSelectedIndex(0);
        tfStr.setText("");
    }

}
