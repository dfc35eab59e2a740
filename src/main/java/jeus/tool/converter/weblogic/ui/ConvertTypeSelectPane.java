/*
 * Shows the first wizard page, where the user picks the conversion source. The vendor list holds
 * only weblogic, and two checkboxes in a ButtonGroup choose between a domain directory and an EJB
 * module. Clicking a box updates actionType through actionPerformed, and getSourceType hands that
 * value to the wizard, which compares it with the two ACTION_ constants.
 */
package jeus.tool.converter.weblogic.ui;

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

import jeus.tool.common.Translation;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.common.WizardPanel;

public class ConvertTypeSelectPane extends JPanel implements WizardPanel, ActionListener
{
    String LANGUAGE = WIOParameters.LANGUAGE;
    Translation translation = new Translation();
    /**
     * Card name under which the wizard's CardLayout shows this page. A later card added under the
     * same name would take over the name.
     */
    String id = "ConvertTypeSelectPane";
    String TITLE = "Conversion type selection";
    int vendorType;

    public static int ACTION_FROM_DOMAIN = 1; //domain계열의 변환을 수행
    public static int ACTION_FROM_EJB_MODULE = 2; //module계열의 변환을 수행

    //메시지 처리후에 변환하고자 하는 타입을 지정한다.
    int actionType = ACTION_FROM_DOMAIN;

    //panel component
    JComboBox weblogicCB = new JComboBox();
    String domainDir_label = translation.getObject(LANGUAGE, "DomainDir");
    String ejbModule_label = translation.getObject(LANGUAGE, "EjbModule");
    JCheckBox domainCB = new JCheckBox(domainDir_label);
    JCheckBox ejbModuleCB = new JCheckBox(ejbModule_label);
    ButtonGroup bg = new ButtonGroup();

    public ConvertTypeSelectPane()
    {
        try
        {
            setInit();
        }
        catch (Exception e)
        {
        }
    }

    public String getPanelID()
    {
        return id;
    }

    public void setInit() throws Exception
    {
        Translation.setUIFont(new javax.swing.plaf.FontUIResource(WIOParameters.FONT, Font.BOLD, WIOParameters.FONT_SIZE));
        // Panel Components
        String conversiosnInfo_label = translation.getObject(LANGUAGE, "ConversionInfo");
        String sourceType_label = translation.getObject(LANGUAGE, "SourceType");
        String conversionFrom_label = translation.getObject(LANGUAGE, "ConvertFrom");
        JLabel conversionL = new JLabel(conversiosnInfo_label);
        JLabel sourceL = new JLabel(sourceType_label);
        JLabel conversionFromL = new JLabel(conversionFrom_label);

        setLayout(new GridBagLayout());

        //weblogic으로부터의 변환을 선언(현재는 weblogic만 지정)
        add(conversionL, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        // Only one item is ever added, and getSourceType never reads the combo box, so it does not
        // affect the result.
        weblogicCB.addItem("weblogic");
        // Add component to the panel
        add(sourceL, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        add(weblogicCB, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        // weblogic의 시작점 EJBModule과Profile(Domain)이 있고 둘중 하나를 선택하도록 함
        bg.add(domainCB);
        bg.add(ejbModuleCB);
        // Add listener
        domainCB.addActionListener(this);
        ejbModuleCB.addActionListener(this);
        // default action은 domain config file로부터의 변환
        domainCB.setSelected(true);
        // 배치판넬 생성
        JPanel subSelectionPane = new JPanel();
        subSelectionPane.setLayout(new GridBagLayout());
        // Both boxes sit side by side in one row of a nested grid, placed to the right of the
        // convert-from label.
        subSelectionPane.add(domainCB, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        subSelectionPane.add(ejbModuleCB, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        add(conversionFromL, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        add(subSelectionPane, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    }

    /**
     * Reads the selection state rather than the event source, so the result is the same whichever
     * box fired. setSelected in setInit fires no ActionEvent, so until the first click actionType
     * keeps its initializer value, ACTION_FROM_DOMAIN, which matches the preselected box.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (domainCB.isSelected())
            actionType = ACTION_FROM_DOMAIN;
        else if (ejbModuleCB.isSelected())
            actionType = ACTION_FROM_EJB_MODULE;
    }

    /**
     * Returns 1 for a domain source and 2 for an EJB module, the values of ACTION_FROM_DOMAIN and
     * ACTION_FROM_EJB_MODULE.
     */
    public int getSourceType()
    {
        return actionType;
    }
}
