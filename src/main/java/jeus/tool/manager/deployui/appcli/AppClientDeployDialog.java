/*
 * Runs a wizard that deploys the application client module looked up from the context's value. The
 * constructor loads that module and creates the basic, descriptor, JNLP and progress cards, but
 * adds only the first two. beforeNextCheck validates the card being left and captures the
 * descriptor and JNLP trees. On leaving the basic card, beforeNext creates one ClientDDManager
 * shared by the descriptor and JNLP cards, then appends the JNLP card only when export is chosen,
 * followed by the progress card. On leaving the descriptor or JNLP card, it builds an
 * AppCliDeployArg from the basic card and the captured trees and hands it to the progress card.
 */
package jeus.tool.manager.deployui.appcli;

import javax.swing.JOptionPane;

import jeus.tool.common.xml.XMLTree;
import jeus.tool.deployment.ApplicationClientModule;
import jeus.tool.deployment.DeployUnit;
import jeus.tool.manager.WIOContext;
import jeus.tool.manager.admindb.DeployUnitManager;
import jeus.tool.manager.common.WizardDialog;
import jeus.tool.manager.common.WizardPanel;
import jeus.tool.manager.deploy.AppCliDeployArg;
import jeus.tool.manager.deployui.DeployProgressPane;
import jeus.tool.manager.deployui.JeusDDPane;

public class AppClientDeployDialog extends WizardDialog {
    AppCliDeployBasicPane basePane;

    DeployProgressPane progressPane;

    JeusDDPane jdPane;

    JNLPExportPane jnlpPane;

    DeployUnitManager duManager;

    WIOContext myContext;

    String sourcePath = "";

    /**
     * Set in beforeNext when the basic card is left. It stays unchanged, possibly null, when the
     * unit is not an ApplicationClientModule, and it is passed as is into the deploy argument.
     */
    ApplicationClientModule mycliModule;

    /**
     * Captured by beforeNextCheck from the descriptor card; null until that card is left.
     */
    XMLTree descTree;

    /**
     * Captured from the JNLP card; stays null if that card is never left.
     */
    XMLTree jnlpTree;

    public AppClientDeployDialog(WIOContext context) {
        super();
        try {
            this.myContext = context;
            duManager = new DeployUnitManager();
            // A unit of another type throws ClassCastException here. The catch rethrows it, so no
            // dialog is built with null fields.
            ApplicationClientModule myUnit = (ApplicationClientModule) duManager.getDeployUnit(this.myContext.getValue());
            basePane = new AppCliDeployBasicPane(context.getValue(), myUnit);
            jdPane = new JeusDDPane(1108);
            jnlpPane = new JNLPExportPane();
            progressPane = new DeployProgressPane(this);
            sourcePath = context.getValue();
            setTitle("Application Client Module Deployment");
            // Only the basic and descriptor cards are added here; beforeNext appends the others.
            addCard(basePane);
            addCard(jdPane);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot open application client deployment wizard.", e);
        }
    }

    @Override
    public void beforeNext(jeus.tool.manager.common.WizardPanel pane) {

        if (pane instanceof AppCliDeployBasicPane) {

            AppCliDeployBasicPane basePane = (AppCliDeployBasicPane) pane;

            String moduleName = basePane.getModuleName();
            boolean isJNLP = basePane.isJNLPExport();
            String jeusDDPath = basePane.getJeusDDPath();

            DeployUnit myUnit = duManager.getDeployUnit(myContext.getValue());

            if (myUnit instanceof ApplicationClientModule) {
                mycliModule = (ApplicationClientModule) myUnit;
                mycliModule.setModuleName(moduleName);
                ClientDDManager cmanager = new ClientDDManager(mycliModule, moduleName, jeusDDPath);
                jdPane.setClientDDManager(cmanager);

                // Both cards are removed before they are re-added, so going back and toggling
                // export yields no duplicates and keeps the progress card last.
                if (isJNLP) {
                    removeCard(jnlpPane);
                    removeCard(progressPane);
                    addCard(jnlpPane);
                    addCard(progressPane);
                } else {
                    removeCard(jnlpPane);
                    removeCard(progressPane);
                    addCard(progressPane);
                }

                // The JNLP card gets the manager even when export is off and the card is not in
                // the wizard.
                jnlpPane.setClientDDManager(cmanager);
            } else {
                // On a mismatch only a console message is printed, and no cards are added.
                System.out.println("ERROR : unit type mismatch...");
            }
        } else if (pane instanceof JeusDDPane || pane instanceof JNLPExportPane) {
            JeusDDPane jdPane = pane instanceof JeusDDPane ? (JeusDDPane) pane : this.jdPane;
            // Finds the progress card by using its ID's position in compList as the component
            // index in mainPane.
            WizardPanel prgPane = (WizardPanel) mainPane.getComponent(compList.indexOf("DeployProgressPane"));
            if (prgPane instanceof DeployProgressPane) {
                progressPane = (DeployProgressPane) prgPane;

                // Combines the basic card's current values with the module and trees stored on
                // this dialog.
                AppCliDeployArg arg = new AppCliDeployArg();
                arg.setModuleName(basePane.getModuleName());
                arg.setSourcePath(basePane.getSourcePath());
                arg.setJNLPExport(basePane.isJNLPExport());
                arg.setDeployUnit(mycliModule);
                arg.setNodeList(basePane.getNodeList());
                // descTree and jnlpTree were filled by beforeNextCheck when leaving their cards.
                arg.setJeusDDXML(descTree);
                arg.setJNLPXML(jnlpTree);
                progressPane.setDeployArg(arg);
            }
        }
    }

    @Override
    public boolean beforeNextCheck(jeus.tool.manager.common.WizardPanel pane) {
        // Returns false to reject leaving the card. The basic card gets an error dialog, while the
        // descriptor and JNLP cards get no message from this method.
        if (pane instanceof AppCliDeployBasicPane) {
            AppCliDeployBasicPane dbPane = (AppCliDeployBasicPane) pane;

            // A blank or whitespace-only name is rejected before the node list is checked, so only
            // one error shows at a time.
            if (dbPane.getModuleName() == null || dbPane.getModuleName().trim().equals("")) {
                String message = "Module name must be set for each deployment module.";
                JOptionPane.showMessageDialog(this, message, "Deployment Info Setting Error", JOptionPane.ERROR_MESSAGE);
                return false;
            } else if (dbPane.getNodeList() == null || dbPane.getNodeList().size() == 0) {
                String message = "At least one node must be selected as deployment target.";
                JOptionPane.showMessageDialog(this, message, "Deployment Info Setting Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        if (pane instanceof JeusDDPane) {
            JeusDDPane jPane = (JeusDDPane) pane;
            descTree = jPane.getJeusDDDescriptor();
            if (descTree == null)
                return false;
        }
        if (pane instanceof JNLPExportPane) {
            JNLPExportPane jnlpPane = (JNLPExportPane) pane;
            jnlpTree = jnlpPane.getJNLPDescriptor();
            if (jnlpTree == null)
                return false;
        }

        return true;
    }
}
