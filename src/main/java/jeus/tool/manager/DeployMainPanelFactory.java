/*
 * Builds the deploy panel for the deploy unit named by the context value, and only when
 * DeployUnitManager can find that unit.
 */
package jeus.tool.manager;

import jeus.tool.deployment.DeployUnit;
import jeus.tool.manager.admindb.DeployUnitManager;
import jeus.tool.manager.deployui.DeployMainPanel;

public class DeployMainPanelFactory implements WIOUIFactory {
	
	DeployUnitManager repository = new DeployUnitManager();
	
	public MainPanel createMainPanel(WIOContext context) {
		
		
		String dgName = context.getValue();
		DeployUnit myUnit = null;
		myUnit = repository.getDeployUnit(dgName);
		// An unknown unit name yields null instead of a panel. The panel receives the whole
		// context, not the looked-up unit.
		if(myUnit == null) return null;
		return new DeployMainPanel(context);
		
	}
	
}
