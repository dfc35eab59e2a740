/*
 * Drives a three-step conversion wizard in which a source-type page, a settings page and an
 * execution page are stacked as cards in one CardLayout panel, with Back, Next and Exit buttons
 * below. addCard and removeCard keep the card order in mainPane and the IDs in compList in step,
 * and currentIndex points at the card that is shown. Next first validates the current page with
 * beforeNextCheck, then beforeNext copies its choices into the following page. So the type chosen
 * on the first page reaches the settings page, and the settings reach the execution page. Finish
 * and Exit both close whichever owner, frame or dialog, built the panel.
 */
package jeus.tool.converter.weblogic.ui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import jeus.tool.common.Translation;
import jeus.tool.deployment.DeployUnit;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.common.WizardPanel;

public class ConvertMainPanel extends JPanel implements ActionListener
{
    String LANGUAGE = WIOParameters.LANGUAGE;
    Translation translation = new Translation();
    String next_label = translation.getObject(LANGUAGE, "Next");
    String back_label = translation.getObject(LANGUAGE, "JBack");
    String finish_label = translation.getObject(LANGUAGE, "Finish");
    String exit_label = translation.getObject(LANGUAGE, "Exit");
    JButton nextBT = new JButton(next_label + " >>");
    JButton backBT = new JButton("<< " + back_label);
    JButton finishBT = new JButton(finish_label);
    JButton cancelBT = new JButton(exit_label);

    protected JPanel mainPane = new JPanel();
    JPanel buttonPane = new JPanel();
    /**
     * Panel IDs in the order the cards were added. Its size decides when Next is enabled and which
     * index counts as the last page.
     */
    protected Vector compList = new Vector();
    /**
     * Index of the visible card within mainPane, where 0 is the first page. back and next move it
     * by one and read the card at that position.
     */
    int currentIndex = 0;

    CardLayout cardLayout = new CardLayout();

    ConvertTypeSelectPane typeSelectPane;
    ConvertBasicPane basePane;
    ConvertExcutePane excPane;
    /**
     * Each constructor sets only one of pFrame and pDialog. finish checks pFrame first to decide
     * how to close.
     */
    convertFrame pFrame;
    AutoConvertDialog pDialog;

    /**
     * Used when the wizard lives in a convertFrame.
     */
    public ConvertMainPanel(convertFrame pFrame)
    {
        try
        {
            this.pFrame = pFrame;

            // setInit must run before the pages are added because it installs the CardLayout on
            // mainPane, and addCard enables Next, which only works once the buttons are set up.
            setInit();
            typeSelectPane = new ConvertTypeSelectPane();
            basePane = new ConvertBasicPane();
            excPane = new ConvertExcutePane();
            // The order of these calls is the page order, since next and back step through
            // mainPane by component index.
            addCard(typeSelectPane);
            addCard(basePane);
            addCard(excPane);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Same setup as the frame constructor, for a wizard hosted in an AutoConvertDialog. finish
     * then disposes the dialog instead of exiting a frame.
     */
    public ConvertMainPanel(AutoConvertDialog pDialog)
    {
        try
        {
            this.pDialog = pDialog;
            setInit();
            typeSelectPane = new ConvertTypeSelectPane();
            basePane = new ConvertBasicPane();
            excPane = new ConvertExcutePane();
            addCard(typeSelectPane);
            addCard(basePane);
            addCard(excPane);
        }
        catch (Exception e)
        {
        }
    }

    public void setInit() throws Exception
    {
        Translation.setUIFont(new javax.swing.plaf.FontUIResource(WIOParameters.FONT, Font.BOLD, WIOParameters.FONT_SIZE));
        setLayout(new BorderLayout());
        mainPane.setLayout(cardLayout);
        // Add button listeners
        nextBT.addActionListener(this);
        finishBT.addActionListener(this);
        backBT.addActionListener(this);
        cancelBT.addActionListener(this);

        add(buttonPane, BorderLayout.SOUTH);
        buttonPane.add(backBT, null);
        buttonPane.add(nextBT, null);
        buttonPane.add(cancelBT, null);
        add(mainPane, BorderLayout.CENTER);

        // All navigation starts disabled. addCard turns Next on once a second card exists, and
        // next turns Back on.
        finishBT.setEnabled(false);

        backBT.setEnabled(false);

        nextBT.setEnabled(false);
    }

    /**
     * Registers a page as a card under its panel ID and records that ID in compList. With the
     * three pages added in the constructors, Next becomes enabled when the second one arrives.
     */
    public void addCard(WizardPanel pane)
    {
        mainPane.add((JComponent) pane, pane.getPanelID());
        compList.add(pane.getPanelID());

        if (compList.size() >= 2)//컴포넌트가 2개 이상들어가 있을시에 nextBT를 활성화시킨다
            nextBT.setEnabled(true);
    }

    public void removeCard(WizardPanel pane)
    {
        // Removing from both mainPane and compList keeps their lengths equal, which next relies on
        // when it compares currentIndex with compList.size().
        mainPane.remove((JComponent) pane);
        compList.remove(pane.getPanelID());

        if (compList.size() <= 1)//compList에 들어있는 컴포넌트의 갯수가 1개보다 작거나 같으면 NexBT를 비활성화시킨다.
            nextBT.setEnabled(false);
    }

    /**
     * Dispatches by event source. Finish and Exit end the wizard the same way, through finish.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == nextBT)
            next();
        if (e.getSource() == backBT)
            back();
        if (e.getSource() == finishBT)
            finish();
        if (e.getSource() == cancelBT)
            finish();
    }

    //back button pressed
    void back()
    {
        // Precondition: currentIndex is above 0, which the disabled Back button guarantees on the
        // first page. The card is then shown by its panel ID because CardLayout.show selects cards
        // by name.
        WizardPanel currentPane = (WizardPanel) mainPane.getComponent(currentIndex);
        currentIndex--;
        currentPane = (WizardPanel) mainPane.getComponent(currentIndex);
        cardLayout.show(mainPane, currentPane.getPanelID());

        //if the current pane is the first component pane disable back button.
        if (currentIndex == 0)
            backBT.setEnabled(false);

        // Leaving the last page re-enables Next and turns Finish off again.
        nextBT.setEnabled(true);
        finishBT.setEnabled(false);
    }

    //finish or exit button pressed
    void finish()
    {
        if (pFrame != null)//exit
            pFrame.exit();
        else
            pDialog.dispose();
    }

    //next button pressed
    void next()
    {
        // Validation comes first. If beforeNextCheck reports an error, the wizard stays on the
        // current page and nothing is copied forward.
        WizardPanel currentPane = (WizardPanel) mainPane.getComponent(currentIndex);
        if (!beforeNextCheck(currentPane))
            return;
        // Pushes the current page's choices into the next page before that page is shown, so it
        // displays up-to-date settings.
        beforeNext(currentPane);

        // Example: with three cards, moving from index 1 to 2 gives 2 == 3 - 1, so the block below
        // disables Next and enables Finish.
        currentIndex++;
        currentPane = (WizardPanel) mainPane.getComponent(currentIndex);
        cardLayout.show(mainPane, currentPane.getPanelID());

        //if the current pane is the last component pane disable next button.
        if (currentIndex == compList.size() - 1) {
            nextBT.setEnabled(false);
            finishBT.setEnabled(true);
        }
        backBT.setEnabled(true);
    }

    /**
     * Hands data forward by page type. From the type page, the chosen source type goes to the
     * settings page. From the settings page, the execution page gets the type and then either the
     * domain path or, for a module, the archive's source paths, module entries, save directory,
     * predeploy flag, engines and FTP option.
     */
    public void beforeNext(WizardPanel pane) {
        if (pane instanceof ConvertTypeSelectPane) {
            ConvertTypeSelectPane spane = (ConvertTypeSelectPane) pane;
            basePane.setType(spane.getSourceType());
        }
        if (pane instanceof ConvertBasicPane) {
            ConvertBasicPane basicPane = (ConvertBasicPane) pane;
            excPane.setType(basicPane.getType());

            if (basicPane.getType() == ConvertTypeSelectPane.ACTION_FROM_DOMAIN) {
                excPane.setDomainSource(basicPane.getDomainPath());
            } else {
                try {
                    // Opening the archive throws for a WAR, client or RAR archive, or when JEUS
                    // home is unset. The message is then shown, and the execution page gets an
                    // empty initial-value list instead.
                    DeployUnit myUnit = DeployUnitHandler.getDeployUnit(basicPane.getSourcePath());
                    ArrayList srcList = DeployUnitHandler.getSourceList(myUnit); //initValues
                    ArrayList srcPathList = DeployUnitHandler.getSourcePathList(myUnit); //SourcePath

                    excPane.setSourcePathList(srcPathList);
                    excPane.setSaveDir(basicPane.getSaveDir());

                    excPane.setInitValues(srcList);//set initial deploypath

                    excPane.setPreMode(basicPane.isPredeploy());
                    excPane.setDeployEngineList(basicPane.getEngineList());
                    excPane.setDDFTPOnly(basicPane.isFTPDDOnly());

                } catch (Exception e) {
                    // Some exceptions carry no message, so the exception's own text is used and
                    // the dialog is never blank.
                    String msg = e.getMessage();
                    if (msg == null)
                        msg = e.toString();
                    e.printStackTrace();

                    JOptionPane.showMessageDialog(ConvertMainPanel.this, msg, "Error", JOptionPane.ERROR_MESSAGE);

                    excPane.setInitValues(new ArrayList());
                }
            }
        }
    }

    /**
     * Validates only the settings page, and every other page passes. The first failing check shows
     * a translated error and returns false, so only one message appears per click.
     */
    public boolean beforeNextCheck(WizardPanel pane)
    {
        String message;

        String settingErr_label = translation.getObject(LANGUAGE, "SettingError");

        if (pane instanceof ConvertBasicPane)
        {
            ConvertBasicPane basicPane = (ConvertBasicPane) pane;
            if (basicPane.getType() == ConvertTypeSelectPane.ACTION_FROM_DOMAIN)
            {
                // A null or blank domain path is rejected before the existence check, so new File
                // is never given a null path.
                if (basicPane.getDomainPath() == null || basicPane.getDomainPath().trim().equals(""))
                {
                    message = translation.getObject(LANGUAGE, "DomainPathErrMsg");

                    JOptionPane.showMessageDialog(ConvertMainPanel.this, message, settingErr_label, JOptionPane.ERROR_MESSAGE);
                    return false;
                }

                File domainFile = new File(basicPane.getDomainPath());
                if (!domainFile.exists())
                {
                    message = translation.getObject(LANGUAGE, "DomainDirErrMsg");

                    JOptionPane.showMessageDialog(ConvertMainPanel.this, message, settingErr_label, JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            } else
            {
                if (basicPane.getSourcePath() == null || basicPane.getSourcePath().trim().equals(""))
                {
                    message = translation.getObject(LANGUAGE, "SourcePathErrMsg");

                    JOptionPane.showMessageDialog(ConvertMainPanel.this, message, settingErr_label, JOptionPane.ERROR_MESSAGE);
                    return false;
                }

                File sourceFile = new File(basicPane.getSourcePath());
                if (!sourceFile.exists())
                {
                    message = translation.getObject(LANGUAGE, "SourceFileErrMsg");

                    JOptionPane.showMessageDialog(ConvertMainPanel.this, message, settingErr_label, JOptionPane.ERROR_MESSAGE);
                    return false;
                }

                // With predeploy on, at least one engine must be selected. Otherwise a save
                // directory is required instead, so only one of the two is checked for a given
                // mode.
                if (basicPane.isPredeploy())
                {
                    Hashtable table = basicPane.getEngineList();
                    if (table == null || table.size() == 0)
                    {
                        message = translation.getObject(LANGUAGE, "EngineCheckMsg");

                        JOptionPane.showMessageDialog(ConvertMainPanel.this, message, settingErr_label, JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                } else
                {
                    if (basicPane.getSaveDir() == null || basicPane.getSaveDir().trim().equals(""))
                    {
                        message = translation.getObject(LANGUAGE, "SaveDirErrMsg");

                        JOptionPane.showMessageDialog(ConvertMainPanel.this, message, settingErr_label, JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                }
            }
        }

        return true;
    }
}
