/*
 * Runs a three-step Swing wizard whose cards are stacked in a CardLayout: conversion type
 * selection, source and path settings, then conversion execution, with Back, Next and Exit buttons
 * along the bottom. Each Next first validates the shown card through beforeNextCheck, then
 * beforeNext copies its values into the card that follows, and only then is currentIndex advanced
 * and the next card shown. The card order in mainPane and compList comes from the order of addCard
 * calls, and currentIndex indexes mainPane directly, so both must stay in step. Finish and Exit
 * both close whichever frame or dialog the chosen constructor supplied.
 */
package jeus.tool.converter.weblogicxslt.ui;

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
import javax.swing.plaf.FontUIResource;

import jeus.tool.common.Translation;
import jeus.tool.deployment.DeployUnit;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.common.WizardPanel;

/**
 * The panel listens to all four buttons itself and tells them apart by event source.
 */
public class ConvertMainPanel extends JPanel implements ActionListener {

    String LANGUAGE = WIOParameters.LANGUAGE;

    Translation translation = new Translation();


    /**
     * Labels are looked up once, when the panel is built, so a later change of LANGUAGE does not
     * relabel the buttons.
     */
    String next_label = translation.getObject(LANGUAGE, "Next");

    String back_label = translation.getObject(LANGUAGE, "JBack");

    String finish_label = translation.getObject(LANGUAGE, "Finish");

    String exit_label = translation.getObject(LANGUAGE, "Exit");


    JButton nextBT = new JButton(next_label + " >>");

    JButton backBT = new JButton("<< " + back_label);

    JButton finishBT = new JButton(finish_label);

    JButton cancelBT = new JButton(exit_label);

    /**
     * Holds the wizard cards; next and back look cards up by their component index in this panel.
     */
    protected JPanel mainPane = new JPanel();

    JPanel buttonPane = new JPanel();

    /**
     * Panel IDs in the order they were added; its size decides when Next is enabled and which
     * index counts as the last step.
     */
    protected Vector compList = new Vector();

    /**
     * Index of the card on screen, starting at 0 because a CardLayout first shows the first card
     * added.
     */
    int currentIndex = 0;

    CardLayout cardLayout = new CardLayout();

    /*
     * ****************************************************************
     *
     * This is for 'Type Select' pane
     *
     * ****************************************************************
     */
    ConvertTypeSelectPane typeSelectPane;

    /*
     * ****************************************************************
     *
     * This is for 'DD Base Path Set' pane
     *
     * ****************************************************************
     */
    ConvertBasicPane basePane;


    /*
     * ****************************************************************
     *
     * This is for 'Excute Convert' pane
     *
     * ****************************************************************
     */
    ConvertExcutePane excPane;


    /**
     * Set only by the frame constructor; when it is null, finish falls back to pDialog.
     */
    convertFrame pFrame;


    AutoConvertDialog pDialog;

    /**
     * setInit must run before the addCard calls: it disables Next, and addCard turns Next back on
     * once a second card exists, so the reverse order would leave Next disabled.
     */
    public ConvertMainPanel(convertFrame pFrame) {
        super();
        try {
            this.pFrame = pFrame;
            setInit();
            typeSelectPane = new ConvertTypeSelectPane();
            basePane = new ConvertBasicPane();
            excPane = new ConvertExcutePane();

            // beforeNext relies on this order, type selection before base settings before
            // execution, because each card feeds the next one.
            addCard(typeSelectPane);
            addCard(basePane);
            addCard(excPane);
        } catch (Exception e) {
        }
    }

    public ConvertMainPanel(AutoConvertDialog pDialog) {
        super();
        try {
            this.pDialog = pDialog;
            setInit();
            typeSelectPane = new ConvertTypeSelectPane();
            basePane = new ConvertBasicPane();
            excPane = new ConvertExcutePane();


            addCard(typeSelectPane);
            addCard(basePane);
            addCard(excPane);
        } catch (Exception e) {
        }
    }

    public void setInit() throws Exception {

        // set default Fonts
        Translation.setUIFont(new FontUIResource(WIOParameters.FONT,
                Font.BOLD, WIOParameters.FONT_SIZE));
        setLayout(new BorderLayout());
        mainPane.setLayout(cardLayout);

        nextBT.addActionListener(this);
        finishBT.addActionListener(this);
        backBT.addActionListener(this);
        cancelBT.addActionListener(this);

        add(buttonPane, BorderLayout.SOUTH);
        buttonPane.add(backBT, null);
        buttonPane.add(nextBT, null);
        buttonPane.add(cancelBT, null);
        add(mainPane, BorderLayout.CENTER);
        // Navigation starts disabled; addCard enables Next, and Back is enabled only after a
        // forward step.
        finishBT.setEnabled(false);
        backBT.setEnabled(false);
        nextBT.setEnabled(false);

    }

    /**
     * The panel ID doubles as the CardLayout name; with three cards, Next becomes enabled when the
     * second one is added.
     */
    public void addCard(WizardPanel pane) {
        mainPane.add((JComponent) pane, pane.getPanelID());
        compList.add(pane.getPanelID());
        if (compList.size() >= 2) {
            nextBT.setEnabled(true);
        }
    }

    /**
     * Removing down to one card or none disables Next, since nothing would be left to step to.
     */
    public void removeCard(WizardPanel pane) {
        mainPane.remove((JComponent) pane);
        compList.remove(pane.getPanelID());
        if (compList.size() <= 1) {
            nextBT.setEnabled(false);
        }
    }

    /**
     * Exit is routed to finish, the same as Finish, so both close the window without further
     * checks.
     */
    public void actionPerformed(ActionEvent e) {

        if (e.getSource() == nextBT) {
            next();
        }

        if (e.getSource() == backBT) {
            back();
        }

        if (e.getSource() == finishBT) {
            finish();
        }

        if (e.getSource() == cancelBT) {
            finish();
        }

    }

    /**
     * Back is enabled only while currentIndex is above 0, so the decrement stays in range;
     * stepping from 2 to 1 keeps Back on, while stepping from 1 to 0 turns it off. Leaving the
     * last card always re-enables Next and disables Finish.
     */
    void back() {

        WizardPanel currentPane =
                (WizardPanel) mainPane.getComponent(currentIndex);
        currentIndex--;
        currentPane =
                (WizardPanel) mainPane.getComponent(currentIndex);
        cardLayout.show(mainPane, currentPane.getPanelID());
        if (currentIndex == 0) {
            backBT.setEnabled(false);
        }
        nextBT.setEnabled(true);
        finishBT.setEnabled(false);
    }

    /**
     * Exactly one of pFrame and pDialog is set by the constructors, so the null test picks the
     * owner that opened the wizard.
     */
    void finish() {
        if (pFrame != null) {
            pFrame.exit();
        } else {
            pDialog.dispose();
        }
    }

    /**
     * An invalid card blocks the step and keeps the user on it; values are copied forward only
     * after the check passes.
     */
    void next() {
        WizardPanel currentPane =
                (WizardPanel) mainPane.getComponent(currentIndex);
        // +++ before next Check before
        if (beforeNextCheck(currentPane) == false) {
            return;
        }
        // before next
        // currentpanel update with changed value(currnetPane)
        beforeNext(currentPane);

        currentIndex++;
        currentPane =
                (WizardPanel) mainPane.getComponent(currentIndex);
        cardLayout.show(mainPane, currentPane.getPanelID());
        // With three cards the last index is 2, so reaching the execution card swaps Next off and
        // Finish on.
        if (currentIndex == compList.size() - 1) {
            nextBT.setEnabled(false);
            finishBT.setEnabled(true);
        }
        backBT.setEnabled(true);
    }


    /**
     * The type card passes the chosen source type to the settings card; the settings card passes
     * its type plus either the domain path or the module data to the execution card.
     */
    public void beforeNext(WizardPanel pane) {

        if (pane instanceof ConvertTypeSelectPane) {
            ConvertTypeSelectPane spane = (ConvertTypeSelectPane) pane;
            basePane.setType(spane.getSourceType());
        }

        if (pane instanceof ConvertBasicPane) {
            ConvertBasicPane basicPane = (ConvertBasicPane) pane;

            excPane.setType(basicPane.getType());

            // A domain conversion needs only the directory; any other type opens the source
            // archive through DeployUnitHandler to get its module lists.
            if (basicPane.getType() == ConvertTypeSelectPane.ACTION_FROM_DOMAIN) {
                excPane.setDomainSource(basicPane.getDomainPath());
            }
            else {
                try {
                    // getDeployUnit throws for WAR, client, RAR or unreadable sources, and returns
                    // null when no known descriptor is found, in which case both list methods
                    // below return null.
                    DeployUnit myUnit = DeployUnitHandler.getDeployUnit(basicPane.getSourcePath());

                    // For an EJB JAR this holds its full source name; for an EAR it holds each
                    // module URI, while srcPathList holds the module sources, skipping modules
                    // without a deploy unit.
                    ArrayList srcList = DeployUnitHandler.getSourceList(myUnit);

                    ArrayList srcPathList = DeployUnitHandler.getSourcePathList(myUnit);

                    excPane.setSourcePathList(srcPathList);
                    excPane.setSaveDir(basicPane.getSaveDir());
                    excPane.setInitValues(srcList);
                    // set predeploy mode
                    excPane.setPreMode(basicPane.isPredeploy());
                    excPane.setDeployEngineList(basicPane.getEngineList());
                    // set ft dd only;
                    excPane.setDDFTPOnly(basicPane.isFTPDDOnly());

                } catch (Exception e) {
                    // Some exceptions carry no message, so toString gives the dialog something to
                    // show.
                    String msg = e.getMessage();
                    if (msg == null) {
                        msg = e.toString();
                    }
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
                    // The execution card is reset to an empty list, and next still advances,
                    // because beforeNext cannot cancel the step.
                    excPane.setInitValues(new ArrayList());
                }

            }
        }


        return;
    }

    /**
     * Only the settings card is validated; every other card passes. A domain conversion needs a
     * non-blank path that exists. A module conversion needs a non-blank source path that exists,
     * plus at least one engine when predeploy is on, or a non-blank save directory when it is off.
     * Each failure shows a translated message and returns false.
     */
    public boolean beforeNextCheck(WizardPanel pane) {

        String settingErr_label = translation.getObject(LANGUAGE, "SettingError");

        if (pane instanceof ConvertBasicPane) {
            ConvertBasicPane basicPane = (ConvertBasicPane) pane;


            // Domain check
            if (basicPane.getType() == ConvertTypeSelectPane.ACTION_FROM_DOMAIN) {

                if (basicPane.getDomainPath() == null || basicPane.getDomainPath().trim().equals("")) {

                    String message = translation.getObject(LANGUAGE, "DomainPathErrMsg");

                    JOptionPane.showMessageDialog(this, message, settingErr_label, JOptionPane.ERROR_MESSAGE);
                    return false;
                }

                File domainFile = new File(basicPane.getDomainPath());
                // exists accepts a plain file as well as a directory.
                if (domainFile.exists() == false) {


                    String message = translation.getObject(LANGUAGE, "DomainDirErrMsg");

                    JOptionPane.showMessageDialog(this, message, settingErr_label, JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }

            else {

                // Source Check
                if (basicPane.getSourcePath() == null || basicPane.getSourcePath().trim().equals("")) {

                    String message = translation.getObject(LANGUAGE, "SourcePathErrMsg");

                    JOptionPane.showMessageDialog(this, message, settingErr_label, JOptionPane.ERROR_MESSAGE);
                    return false;
                }

                File sourceFile = new File(basicPane.getSourcePath());
                if (sourceFile.exists() == false) {

                    String message = translation.getObject(LANGUAGE, "SourceFileErrMsg");

                    JOptionPane.showMessageDialog(this, message, settingErr_label, JOptionPane.ERROR_MESSAGE);
                    return false;
                }

                // pre mode check
                if (basicPane.isPredeploy()) {
                    // The engine table comes from the settings card, so an empty or null table
                    // means no engine is selected for predeploy.
                    Hashtable table = basicPane.getEngineList();
                    if (table == null || table.size() == 0) {
                        String message = translation.getObject(LANGUAGE, "EngineCheckMsg");

                        JOptionPane.showMessageDialog(this, message, settingErr_label, JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                }
                else {
                    // SaveDir Check
                    if (basicPane.getSaveDir() == null || basicPane.getSaveDir().trim().equals("")) {

                        String message = translation.getObject(LANGUAGE, "SaveDirErrMsg");

                        JOptionPane.showMessageDialog(this, message, settingErr_label, JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                }

            }

            return true;
        }


        return true;
    }
}
