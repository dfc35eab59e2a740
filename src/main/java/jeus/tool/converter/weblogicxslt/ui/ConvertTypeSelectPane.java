/*
 * Wizard card where the user picks the source vendor, which offers only "weblogic", and whether to
 * convert from a domain directory or from an EJB module. The two check boxes share a ButtonGroup
 * so they act as one exclusive choice; their listener stores the choice in actionType, and
 * ConvertMainPanel reads it through getSourceType when the user moves on.
 */
package jeus.tool.converter.weblogicxslt.ui;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.plaf.FontUIResource;

import jeus.tool.common.Translation;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.common.WizardPanel;

public class ConvertTypeSelectPane extends JPanel implements WizardPanel, ActionListener {

    String LANGUAGE = WIOParameters.LANGUAGE;

    Translation translation = new Translation();

    /**
     * ConvertMainPanel uses this ID as the CardLayout name and in compList.
     */
    String id = "ConvertTypeSelectPane";

    String TITLE = "Conversion type selection";

    int vendorType;

    /**
     * These codes are returned by getSourceType and compared with == in ConvertMainPanel.
     */
    public static int ACTION_FROM_DOMAIN = 1;

    public static int ACTION_FROM_EJB_MODULE = 2;


    /**
     * The default must match the box selected in setInit, because selecting it from code does not
     * fire an ActionEvent, so the listener never sets this value at start-up.
     */
    int actionType = ACTION_FROM_DOMAIN;

    JComboBox weblogicCB = new JComboBox();

    String domainDir_label = translation.getObject(LANGUAGE, "DomainDir");

    String ejbModule_label = translation.getObject(LANGUAGE, "EjbModule");

    JCheckBox domainCB = new JCheckBox(domainDir_label);

    JCheckBox ejbModuleCB = new JCheckBox(ejbModule_label);

    /**
     * The group keeps at most one of the two check boxes selected, making them behave like radio
     * buttons.
     */
    ButtonGroup bg = new ButtonGroup();


    public ConvertTypeSelectPane() {
        super();
        try {
            setInit();
        } catch (Exception e) {
        }
    }

    public String getPanelID() {
        return id;
    }

    public void setInit() throws Exception {

        // set default Fonts
        Translation.setUIFont(new FontUIResource(WIOParameters.FONT,
                Font.BOLD, WIOParameters.FONT_SIZE));

        String conversiosnInfo_label = translation.getObject(LANGUAGE, "ConversionInfo");

        String sourceType_label = translation.getObject(LANGUAGE, "SourceType");

        String conversionFrom_label = translation.getObject(LANGUAGE, "ConvertFrom");


        JLabel conversionL = new JLabel(conversiosnInfo_label);
        JLabel sourceL = new JLabel(sourceType_label);
        JLabel conversionFromL = new JLabel(conversionFrom_label);

        setLayout(new GridBagLayout());

        // Row 0 is the title across both columns, row 1 the vendor choice and row 2 the domain or
        // module choice, each with a label in column 0.
        add(conversionL, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));

        weblogicCB.addItem("weblogic");
        add(sourceL, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
        add(weblogicCB, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));

        bg.add(domainCB);
        bg.add(ejbModuleCB);

        domainCB.addActionListener(this);
        ejbModuleCB.addActionListener(this);

        domainCB.setSelected(true);

        JPanel subSelectionPane = new JPanel();
        subSelectionPane.setLayout(new GridBagLayout());

        subSelectionPane.add(domainCB, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));

        subSelectionPane.add(ejbModuleCB, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));


        add(conversionFromL, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));

        add(subSelectionPane, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));

    }

    /**
     * Reads the group state instead of the event source, so either box's event yields whichever
     * choice is now selected.
     */
    public void actionPerformed(ActionEvent e) {

        if (domainCB.isSelected()) {
            actionType = ACTION_FROM_DOMAIN;
        }
        else if (ejbModuleCB.isSelected()) {
            actionType = ACTION_FROM_EJB_MODULE;
        }

    }

    public int getSourceType() {
        return actionType;
    }


}
