package jeus.tool.manager.common;

import java.awt.CardLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import jeus.tool.common.CancelButtonDialog;
import jeus.tool.common.Translation;
import jeus.tool.manager.WIOParameters;

/**
 * This dialog class is defined for the wizard type dialog.
 * The wizard has three main roles. Adding and removing pane and buttons actions.
 * First, after finish the AddPane, we have to set the <code>WizardPanel</code> object of the pane.
 * And then we add the pane to the <code>main Pane</code> of the dialog.
 */

public class WizardDialog extends CancelButtonDialog implements ActionListener {
    //Source for the translation
    Translation translation = new Translation();
    /**
     * Field initializers run in order, so translation and LANGUAGE must precede the labels built
     * from them.
     */
    String LANGUAGE = WIOParameters.LANGUAGE;

    String next_label = translation.getObject(LANGUAGE, "Next");
    String back_label = translation.getObject(LANGUAGE, "JBack");
    String finish_label = translation.getObject(LANGUAGE, "Finish");
    String cancel_label = translation.getObject(LANGUAGE, "Cancel");

    JButton nextBT = new JButton(next_label + " >>");
    JButton backBT = new JButton("<< " + back_label);
    JButton finishBT = new JButton(finish_label);
    JButton cancelBT = new JButton(cancel_label);
    protected JPanel mainPane = new JPanel();
    JPanel buttonPane = new JPanel();
    /**
     * Card IDs in the order added. back and next index mainPane components by the same position,
     * so IDs and components must stay aligned.
     */
    protected Vector compList = new Vector();
    /**
     * Position of the visible card in compList; 0 at start.
     */
    int currentIndex = 0;
    CardLayout cardLayout = new CardLayout();

    /**
     * Constructor of the Dialog
     */
    public WizardDialog() {
        // Layout failures are swallowed, leaving the dialog partly built.
        try {
            setInit();
        } catch (Exception e) {
        }
    }

    /**
     * Initialize the dialog
     */
    public void setInit() throws Exception {
        Translation.setUIFont(new javax.swing.plaf.FontUIResource(WIOParameters.FONT, Font.BOLD, WIOParameters.FONT_SIZE));

        // CardLayout first shows the first card added.
        mainPane.setLayout(cardLayout);

        //set Buttons
        cancelBT.addActionListener(this);
        nextBT.addActionListener(this);
        finishBT.addActionListener(this);
        backBT.addActionListener(this);

        getContentPane().add(buttonPane, java.awt.BorderLayout.SOUTH);
        buttonPane.add(backBT, null);
        buttonPane.add(nextBT, null);
        buttonPane.add(cancelBT, null);
        buttonPane.add(finishBT, null);

        getContentPane().add(mainPane, java.awt.BorderLayout.CENTER);

        // All navigation starts disabled. next turns on once two cards exist; finish turns on only
        // on the last card or through enableFinish.
        finishBT.setEnabled(false);
        backBT.setEnabled(false);
        nextBT.setEnabled(false);
    }

    /**
     * Add the Card and an Id if the id does not exist
     *
     * @param pane the wizard panel
     */
    public void addCard(WizardPanel pane) {
        // A pane whose ID is already present is ignored. The pane must also be a JComponent,
        // because of the cast.
        if (!compList.contains(pane.getPanelID())) {
            // The panel ID doubles as the CardLayout name used by show.
            mainPane.add((JComponent) pane, pane.getPanelID());
            compList.add(pane.getPanelID());

            //when the vector holds 2 or more components, nextBT can be enabled
            if (compList.size() >= 2) nextBT.setEnabled(true);
        }
    }

    /**
     * Remove the card
     *
     * @param pane the wizard panel
     */
    public void removeCard(WizardPanel pane) {
        if (compList.contains(pane.getPanelID())) {
            mainPane.remove((JComponent) pane);
            compList.remove(pane.getPanelID());

            //when the current card is now the last one, nextBT is disabled
            if (currentIndex >= compList.size() - 1) nextBT.setEnabled(false);
        }
    }

    /**
     * Actions for the following listener(implements)
     */
    public void actionPerformed(ActionEvent e) {
        // Each button is checked separately; an event matches at most one source.
        if (e.getSource() == nextBT) next();
        if (e.getSource() == backBT) back();
        if (e.getSource() == finishBT) {
            // The ok state is set before beforeFinishCheck runs, so it stays set even if the check
            // keeps the dialog open.
            setOk();
            finish();
        }
        if (e.getSource() == cancelBT) {
            setCanceled();
            dispose();
        }
    }

    /**
     * Change the viewport to show up the previous one
     */
    void back() {
        String currentPanelID = (String) compList.elementAt(currentIndex);
        WizardPanel currentPane = (WizardPanel) mainPane.getComponent(currentIndex);

        //The pointer is turn back to the previous value
        currentIndex--;
        String nextPanelID = (String) compList.elementAt(currentIndex);

        cardLayout.show(mainPane, nextPanelID);

        // Back is disabled on the first card, which keeps currentIndex from going below 0.
        if (currentIndex == 0) backBT.setEnabled(false);
        nextBT.setEnabled(true);
        // Moving back always disables finish, even if enableFinish had turned it on.
        finishBT.setEnabled(false);

    }

    void finish() {
        if (this.beforeFinishCheck())
            this.dispose();
    }

    public void enableFinish(boolean value) {
        finishBT.setEnabled(value);
    }

    /**
     * Change the viewport to show up the next one
     */
    void next() {
        String currentPanelID = (String) compList.elementAt(currentIndex);
        WizardPanel currentPane = (WizardPanel) mainPane.getComponent(currentIndex);

        //before switch the panels, we should do the following actions
        if (!beforeNextCheck(currentPane)) return;
        beforeNext(currentPane);

        //After the actions, pointer is go to the next one
        currentIndex++;
        String nextPanelID = (String) compList.elementAt(currentIndex);

        cardLayout.show(mainPane, nextPanelID);

        //if the index points out the last one
        if (currentIndex == (compList.size() - 1)) {
            nextBT.setEnabled(false);
            finishBT.setEnabled(true);
        }

        //defaultly the backBT can be enabled
        backBT.setEnabled(true);
    }

    /**
     * Before change the viewport, we have to do following actions
     *
     * @param pane the current wizard panel
     */
    public void beforeNext(WizardPanel pane) {
        //pane can send the information
    }

    /**
     * Careful! pane should have enough information to send to the next pane.
     * If not, do not let it pass and get false value.
     * Before change the viewport, we have to do following actions
     * This method have to return a boolean to check the previous pane.
     *
     * @param pane the current wizard panel
     * @return boolean
     */
    public boolean beforeNextCheck(WizardPanel pane) {
        // Default lets every pane pass; subclasses override to block advancing.
        return true;
    }

    /**
     * Before finish do the following actions. If done, return true. Otherwise false.
     *
     * @return boolean
     */
    public boolean beforeFinishCheck() {
        // Default allows finishing; returning false keeps the dialog open.
        return true;
    }
}
