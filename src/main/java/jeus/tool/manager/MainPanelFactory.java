/*
 * Chooses the panel or manager to show from a WIOContext's level, and at level 10 also from its
 * domain name.
 */
package jeus.tool.manager;

import jeus.tool.manager.adminui.AdminMainPanel;
import jeus.tool.manager.ana.WIOAnaManager;

public class MainPanelFactory implements WIOUIFactory {
	
	public MainPanel createMainPanel(WIOContext context) {
		
		if (context.getLevel() == 1){
			return new WIODomainManager();
		}
		
		// Level 10 is what MenuSelectionPanel sends. A domain other than these three, such as
		// domain_reload, matches no branch and ends in null.
		if (context.getLevel() == 10) {
				
			if (context.getDomain() == "domain_admin") {
			
				return new WIOAdminManager();
			
			} else if (context.getDomain() == "domain_deploy"){
			
				return new WIODeployManager();
			
			} else if (context.getDomain() == "domain_analysis") {
			
				return new WIOAnaManager();
			}
			
		}			
		
		if (context.getLevel() == 20) {
			{
				return new AdminMainPanel(context);
			}
		}
		
		// Any level other than 1, 10 or 20 also yields null, so callers must check the result.
		return null;
	}
	
}
