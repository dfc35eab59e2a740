/*
 * Wizard dialog for deploying a RAR module: it loads the deploy unit named by the context value,
 * then shows the basic settings page followed by a progress page. When the user leaves the first
 * page, beforeNext copies the chosen name, nodes, source path and libraries into a RARDeployArg
 * and hands it to the progress page.
 */
package jeus.tool.manager.deployui.rar;

import jeus.tool.common.Translation;
import jeus.tool.deployment.RARModule;
import jeus.tool.manager.WIOContext;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.admindb.DeployUnitManager;
import jeus.tool.manager.common.WizardDialog;
import jeus.tool.manager.common.WizardPanel;
import jeus.tool.manager.deploy.RARDeployArg;
import jeus.tool.manager.deployui.DeployProgressPane;

public class RARModuleDeployDialog extends WizardDialog {
    Translation translation = new Translation();
    String LANGUAGE = WIOParameters.LANGUAGE;

    DeployUnitManager duManager;

    RARDeployBasicPane basePane;
    DeployProgressPane progressPane;

    WIOContext myContext;

    String sourcePath = "";

    RARModule myUnit = null;

    /**
     * Any exception here, including a failed cast to RARModule, is rethrown as an unchecked
     * exception, so a partly built dialog is not left in use.
     */
    public RARModuleDeployDialog(WIOContext context) {
        try {
            myContext = context;
            duManager = new DeployUnitManager();

            // The same context value serves as the key for the deploy unit and as the source path
            // passed to the basic page.
            myUnit = (RARModule) duManager.getDeployUnit(myContext.getValue());

            basePane = new RARDeployBasicPane(context.getValue(), myUnit);
            progressPane = new DeployProgressPane(this);

            sourcePath = context.getValue();

            String rarModuleDeployment_label = translation.getObject(LANGUAGE, "RARModuleDeployment");
            setTitle(rarModuleDeployment_label);
            setFont(Translation.getFont(this));
            // Cards are added in the order the wizard shows them: settings first, progress second.
            addCard(basePane);
            addCard(progressPane);
        } catch (Exception e) {
            throw new IllegalStateException("RAR module deploy dialog could not be initialised", e);
        }
    }

    public void beforeNext(WizardPanel pane) {
        if (pane instanceof RARDeployBasicPane) {
            RARDeployBasicPane basePane = (RARDeployBasicPane) pane;

            // Looks up the progress page by its panel id in compList and then reassigns the
            // progressPane field from that component.
            WizardPanel nextPane = (WizardPanel) mainPane.getComponent(compList.indexOf("DeployProgressPane"));

            if (nextPane instanceof DeployProgressPane) {
                progressPane = (DeployProgressPane) nextPane;

                RARDeployArg arg = new RARDeployArg();

                arg.setModuleName(basePane.getModuleName());
                arg.setNodeList(basePane.getNodeList());
                arg.setSourcePath(basePane.getSourcePath());
                arg.setFTPList(basePane.getFTPList());
                // Without a loaded unit the argument carries only the values read from the page.
                if (myUnit != null)
                    arg.setDeployUnit(myUnit);

                // Only passes the argument on; nothing is deployed inside this method.
                progressPane.setDeployArg(arg);
            }
        }
    }
}
