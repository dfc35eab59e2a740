/*
 * Runs a four-step wizard that deploys an EJB module: basic settings, the server deployment
 * descriptor, extra deployment options, and progress. beforeNextCheck validates the current pane
 * and can block the step. beforeNext then carries the choices forward. The basic pane's choices
 * create an EJBModManager that is handed to the descriptor pane. The descriptor tree that pane
 * yields is kept in descTree. When leaving the options pane, all settings are packed into an
 * EJBDeployArg for the progress pane. That tree exists only once the descriptor pane's check has
 * passed.
 */
package jeus.tool.manager.deployui;

import java.awt.Font;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.plaf.FontUIResource;

import jeus.tool.common.Translation;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.deployment.DeployUnit;
import jeus.tool.deployment.EJBModule;
import jeus.tool.manager.WIOContext;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.admindb.DeployUnitManager;
import jeus.tool.manager.common.WizardDialog;
import jeus.tool.manager.common.WizardPanel;
import jeus.tool.manager.deploy.EJBDeployArg;

public class EJBModuleDeployDialog extends WizardDialog
{
  DeployBasicPane basePane;
  JeusDDPane jdPane;
  DecideMoreDeployPane dmPane;
  DeployUnitManager duManager;
  DeployProgressPane progressPane;
  EJBModule myEJBModule;
  String sourcePath = "";  	

  WIOContext myContext;
  
  /**
   * Filled only by beforeNextCheck on the JeusDDPane, and later copied into the deploy argument.
   */
  XMLTree descTree;
  
  String ejbClientJarName = null;
  String ejbClientJarPath = null;
  private Vector clientJarList;
  
  Translation translation = new Translation();
 	String LANGUAGE = WIOParameters.LANGUAGE;   
  
  public EJBModuleDeployDialog(WIOContext context) 
  { 
  	translation.setUIFont( new FontUIResource(WIOParameters.FONT, Font.BOLD, WIOParameters.FONT_SIZE) );
    myContext = context;
		duManager = new DeployUnitManager();
		basePane = new DeployBasicPane(context.getValue());
		jdPane = new JeusDDPane(1107);
		dmPane = new DecideMoreDeployPane(context.getValue(), 1100);
		progressPane = new DeployProgressPane(this);
		sourcePath = context.getValue();

	  String ejbModuleDeployment_label = translation.getObject(LANGUAGE, "EJBModuleDeployment" );	
	  setTitle(ejbModuleDeployment_label);
			    
		// Card order is the step order of the wizard.
		addCard(basePane);
		addCard(jdPane);
		addCard(dmPane);
		addCard(progressPane);
	}
	
	public void beforeNext(WizardPanel pane) 
	{
		if( pane instanceof DeployBasicPane ) {
		  DeployBasicPane basicPane = (DeployBasicPane)pane;
		  String moduleName = basicPane.getModuleName();
		  String jeusDDPath = basicPane.getJeusDDPath();
		  boolean isAutoFill = basicPane.isAutoFill();
		  // The unit is looked up again by the context path. beforeNextCheck has already rejected
		  // non-EJB units, so the else branch reports a mismatch only if the unit changed in
		  // between.
		  DeployUnit myUnit = duManager.getDeployUnit(myContext.getValue());
		  if( myUnit instanceof EJBModule ) {
		  	myEJBModule = (EJBModule)myUnit;
		  	myEJBModule.setModuleName(moduleName);
		  	EJBModManager manager = new EJBModManager(myEJBModule, moduleName, jeusDDPath);
		  	manager.setAutoFill(isAutoFill);
		  	ejbClientJarName = manager.getClientJar();
		  	// A client jar path is resolved only for a non-blank jar name from the ejb-jar
		  	// descriptor.
		  	if( ejbClientJarName != null && ejbClientJarName.trim().equals("") == false )
		  	  ejbClientJarPath = myEJBModule.getClientJarPath(ejbClientJarName);
		  	// The live descriptor pane is found by its ID in compList, so the manager reaches the
		  	// pane instance that the wizard actually shows.
		  	WizardPanel tmpComp = (WizardPanel)mainPane.getComponent(compList.indexOf("JeusDDPane"));
		  	if( tmpComp instanceof JeusDDPane ) {
		  	  jdPane = (JeusDDPane)tmpComp;
		  	  jdPane.setEJBModManager(manager);
		  	}
		  }
		  else {
		  	System.out.println("ERROR : unit type mismatch...");
		  }
		}
		
		if( pane instanceof DecideMoreDeployPane ) {
			DecideMoreDeployPane dmPane = (DecideMoreDeployPane)pane;
			WizardPanel nextPane = (WizardPanel)mainPane.getComponent(compList.indexOf("DeployProgressPane"));
			if( nextPane instanceof DeployProgressPane ) {
				progressPane = (DeployProgressPane)nextPane;
				// Combines settings from the basic and options panes with the module, descriptor
				// tree and client jar values captured in earlier steps.
				EJBDeployArg arg = new EJBDeployArg();
				arg.setModuleName(basePane.getModuleName());
				arg.setSourcePath(basePane.getSourcePath());
				arg.setRuntimeUpdate(dmPane.isRuntimeUpdate());
				arg.setModuleRegist(dmPane.isModuleRegist());
				arg.setDDXMLSave(dmPane.isDDXMLSave());
				arg.setEngineTable(basePane.getEngineList());
				arg.setModuleRegistTable(dmPane.getModuleRegistEngineList());
				arg.setRuntimeTable(dmPane.getRunEngineList());
				arg.setDeployUnit(myEJBModule);
				arg.setJeusDDXML(descTree);
				arg.setClientJarName(ejbClientJarName);
				arg.setClientJarPath(ejbClientJarPath);
				progressPane.setDeployArg(arg);
			}			
		}		
	}
	
	/**
	 * Returning false keeps the wizard on the current pane after an error dialog, or silently for
	 * the descriptor pane, whose null tree blocks the step without a message here.
	 */
	public boolean beforeNextCheck(WizardPanel pane)
	{
	  String deployInfoErr_label = translation.getObject(LANGUAGE, "DeploySettingErr");
		if( pane instanceof DeployBasicPane ) {
			DeployBasicPane dbPane = (DeployBasicPane)pane;
			if( dbPane.getModuleName() == null || dbPane.getModuleName().trim().equals("") ) {
				String message = translation.getObject(LANGUAGE, "ModuleCheckMsg");
				JOptionPane.showMessageDialog( this, message, deployInfoErr_label, JOptionPane.ERROR_MESSAGE );
				return false;
			}	
			
			if( dbPane.getEngineList() == null || dbPane.getEngineList().size() == 0 ) {
				String message = translation.getObject(LANGUAGE, "DeployTargetCheckMsg");
				JOptionPane.showMessageDialog( this, message, deployInfoErr_label, JOptionPane.ERROR_MESSAGE );
				return false;		  	
			}				 	
			// The deploy unit at the context path must be an EJB module.
			if( !(duManager.getDeployUnit(myContext.getValue()) instanceof EJBModule) ) {
				JOptionPane.showMessageDialog( this, deployInfoErr_label, deployInfoErr_label, JOptionPane.ERROR_MESSAGE );
				return false;
			}
		}

		if( pane instanceof JeusDDPane ) {
			JeusDDPane jPane = (JeusDDPane)pane;
			descTree = jPane.getJeusDDDescriptor();
			if( descTree == null ) 
				return false;
		}		
		
		return true;
	}
	
	void finish()
	{
		dispose();
	}
	
	public String getModuleName() { return basePane.getModuleName(); }
	
	public int getDeployType() { return basePane.getDeployType(); }	
	    
  public Hashtable getEngineList() { return basePane.getEngineList(); }   
}
