/*
 * Drives a four-step wizard that deploys a web module: the basic settings card, the deployment
 * descriptor card, the card choosing further deploy options, and the progress card, added in that
 * order. beforeNextCheck validates the current card and returns false to keep the user on it.
 * beforeNext then carries data forward: the basic card's values build a WEBModManager for the
 * descriptor card, and the options card's choices are packed into a WEBDeployArg for the progress
 * card. That argument reads myWEBModule and descTree, which are only filled while the earlier
 * cards are passed, so the card order matters.
 */
package jeus.tool.manager.deployui.web;

import javax.swing.JOptionPane;

import jeus.tool.common.Translation;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.deployment.DeployUnit;
import jeus.tool.deployment.WEBModule;
import jeus.tool.manager.WIOContext;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.admindb.DeployUnitManager;
import jeus.tool.manager.common.WizardDialog;
import jeus.tool.manager.common.WizardPanel;
import jeus.tool.manager.deploy.WEBDeployArg;
import jeus.tool.manager.deployui.DecideMoreDeployPane;
import jeus.tool.manager.deployui.DeployProgressPane;
import jeus.tool.manager.deployui.JeusDDPane;

public class WEBModuleDeployDialog
	extends WizardDialog
{
	/**
	 * Set once in the constructor and read when the deploy argument is built; the local of the
	 * same name in beforeNext shadows it only inside that branch.
	 */
	WEBDeployBasicPane basePane;
	DeployProgressPane progressPane;

	JeusDDPane jdPane;
	DecideMoreDeployPane dmPane;
 
	DeployUnitManager duManager;
	WEBModule myWEBModule;

	WIOContext myContext;
	String sourcePath = "";
	/**
	 * Filled by beforeNextCheck on the descriptor card; it stays null until then.
	 */
	XMLTree descTree = null;	

	Translation translation = new Translation();
	String LANGUAGE = WIOParameters.LANGUAGE;

	/**
	 * Wraps any failure while the cards are built in an IllegalStateException, so a dialog is
	 * never returned half set up.
	 */
	public WEBModuleDeployDialog(WIOContext context)
	{
		try {
			
			myContext = context;
			duManager = new DeployUnitManager();
			WEBModule myUnit = (WEBModule) duManager.getDeployUnit(myContext.getValue());

			basePane = new WEBDeployBasicPane(context.getValue());
			jdPane = new JeusDDPane(1109);
			dmPane = new DecideMoreDeployPane(context.getValue(), 1101);
			progressPane = new DeployProgressPane(this);
			sourcePath = context.getValue();

			String webModuleDeployment_label = translation.getObject(LANGUAGE, "WEBModuleDeployment");
			setTitle(webModuleDeployment_label);
			setFont(Translation.getFont(this));
		
			// The order of these calls is the order of the wizard steps.
			addCard(basePane);
			addCard(jdPane);		
			addCard(dmPane);
			addCard(progressPane);
		}
		catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void beforeNext(WizardPanel pane)
	{
		if (pane instanceof WEBDeployBasicPane) {
			WEBDeployBasicPane basePane = (WEBDeployBasicPane) pane;

			String moduleName = basePane.getModuleName();
			basePane.getContextPath();

			String jeusDDPath = basePane.getJeusDDPath();
			basePane.getEngineList();

			// The unit is looked up again by the context value; myWEBModule changes only when that
			// unit is a WEBModule, otherwise the field keeps its earlier value.
			DeployUnit myUnit = duManager.getDeployUnit(myContext.getValue());
			if (myUnit instanceof WEBModule) {
				myWEBModule = (WEBModule) myUnit;
				myWEBModule.setModuleName(moduleName);

				WEBModManager manager = new WEBModManager(myWEBModule, moduleName, jeusDDPath);
				jdPane.setWEBModManager(manager);
			} else {
				System.out.println("ERROR : unit type mismatch...");
			}
		} else 	if (pane instanceof JeusDDPane) {
			// the descriptor is taken in beforeNextCheck
		} else if (pane instanceof DecideMoreDeployPane) {

			DecideMoreDeployPane dmPane = (DecideMoreDeployPane) pane;
			// The progress card is found by its registered name in compList, and the field is then
			// pointed at that component.
			WizardPanel nextPane = (WizardPanel) mainPane.getComponent(
				compList.indexOf("DeployProgressPane")
			);

			if (nextPane instanceof DeployProgressPane) {
				progressPane = (DeployProgressPane) nextPane;
				WEBDeployArg arg = new WEBDeployArg();
			
				arg.setModuleName(basePane.getModuleName());
				arg.setContextPath(basePane.getContextPath());
				arg.setSourcePath(basePane.getSourcePath());
				arg.setRuntimeUpdate(dmPane.isRuntimeUpdate());
				arg.setModuleRegist(dmPane.isModuleRegist());
				arg.setDDXMLSave(dmPane.isDDXMLSave());
				arg.setEngineTable(basePane.getEngineList());
				arg.setModuleRegistTable(dmPane.getModuleRegistEngineList());
				arg.setRuntimeTable(dmPane.getRunEngineList());
				// Both values come from earlier steps and are null if those steps never set them.
				arg.setDeployUnit(myWEBModule);
				arg.setJeusDDXML(descTree);

				progressPane.setDeployArg(arg);
			}
		}
	}
	/**
	 * Returns false to block moving on. For the basic card it checks, in order, a non-blank module
	 * name (for example "  " trims to "" and is rejected), a non-empty engine list, and a deploy
	 * unit that is a WEBModule, showing an error dialog for each failure.
	 */
	public boolean beforeNextCheck(WizardPanel pane)
	{
		String deployInfoErr_label = translation.getObject(LANGUAGE, "DeploySettingErr");
		
		if (pane instanceof WEBDeployBasicPane)
		{
			WEBDeployBasicPane dbPane = (WEBDeployBasicPane) pane;
			if (dbPane.getModuleName()==null || dbPane.getModuleName().trim().equals(""))
			{
				String message;
				message = translation.getObject(LANGUAGE, "ModuleCheckMsg");
				JOptionPane.showMessageDialog(this, message, deployInfoErr_label, JOptionPane.ERROR_MESSAGE);				
				return false;
			}
			if (dbPane.getEngineList()==null || dbPane.getEngineList().size()==0)
			{
				String message;
				message = translation.getObject(LANGUAGE, "DeployTargetCheckMsg");
				JOptionPane.showMessageDialog(this, message, deployInfoErr_label, JOptionPane.ERROR_MESSAGE);				
				return false;
			}
			// The deploy unit at the context path must be a web module.
			if (!(duManager.getDeployUnit(myContext.getValue()) instanceof WEBModule))
			{
				JOptionPane.showMessageDialog(this, deployInfoErr_label, deployInfoErr_label, JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		if (pane instanceof JeusDDPane) {
			JeusDDPane jPane = (JeusDDPane) pane;
			descTree = jPane.getJeusDDDescriptor();
			// A missing descriptor blocks the step without showing a message here.
			if (descTree == null) {
				return false;
			}
		}
		return true;
	}
}
