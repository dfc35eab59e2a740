/*
 * Runs a two-card wizard for deploying an EAR: an EARDeployBasicPane for the mode and target
 * engines, then a DeployProgressPane. The source path is the context value. The basic pane calls
 * setModeType whenever the mode changes, which adds or removes the progress card and toggles
 * Finish. beforeNext copies the chosen engines and source path into an EARDeployArg for the
 * progress pane.
 */
package jeus.tool.manager.deployui.application;

import jeus.tool.manager.WIOContext;
import jeus.tool.manager.common.WizardDialog;
import jeus.tool.manager.common.WizardPanel;
import jeus.tool.manager.deploy.EARDeployArg;
import jeus.tool.manager.deployui.DeployProgressPane;

public class EARModuleDeployDialog extends WizardDialog {
	
	EARDeployBasicPane basePane;
	DeployProgressPane progressPane;
	WIOContext myContext;

	String sourcePath = ""; //deploy source 

	/**
	 * A failure while building the panes is rethrown as an unchecked exception.
	 */
	public EARModuleDeployDialog(WIOContext context) {
		super();
		try {
			myContext = context;
			sourcePath = myContext.getValue();

			// The basic pane gets the same context value that is stored in sourcePath.
			basePane = new EARDeployBasicPane(context.getValue());
			progressPane = new DeployProgressPane(this);

			this.setTitle("EAR Module Deployment");

			this.addCard(basePane);
			// Linking the pane to this dialog lets combo changes reach setModeType.
			basePane.setContainerDialog(this);
			this.addCard(progressPane);
		} catch (Exception e) {
			throw new IllegalStateException("Failed to build EAR deploy dialog", e);
		}
	}

	public void beforeNext(WizardPanel pane) {
		if (pane instanceof EARDeployBasicPane) {
			EARDeployBasicPane basePane = (EARDeployBasicPane)pane;
			if (basePane.getDeployType() == EARDeployBasicPane.INTERACTIVE_MODE) {
			}
			// The progress card is located by the position of "DeployProgressPane" in compList,
			// which must match the component order in mainPane.
			WizardPanel nextPane = (WizardPanel)mainPane.getComponent(compList.indexOf("DeployProgressPane"));
			if (nextPane instanceof DeployProgressPane) {
				progressPane = (DeployProgressPane)nextPane;
				EARDeployArg arg = new EARDeployArg();
				arg.setEngineContainerTable(basePane.getEngineContainerList());
				arg.setSourcePath(basePane.getSourcePath());
				progressPane.setDeployArg(arg);
			}
		}
	}

	public void setModeType(int EARDeployModeType) {
		if (EARDeployModeType == EARDeployBasicPane.BATCH_MODE) {
			// Batch keeps the progress card and disables Finish; Interactive removes that card and
			// enables Finish, so the wizard can end on the basic page.
			addCard(progressPane);
			enableFinish(false);
		}
		if (EARDeployModeType == EARDeployBasicPane.INTERACTIVE_MODE) {
			removeCard(progressPane);
			enableFinish(true);
		}
	}

	public int getDeployType() {
		if (basePane != null) {
			return basePane.getDeployType();
		} else {
			// Falls back to INTERACTIVE_MODE when no basic pane exists.
			return EARDeployBasicPane.INTERACTIVE_MODE;
		}	
	}
}
