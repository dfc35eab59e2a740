/*
 * Maps a level-10 context's domain to a new admin, deploy or analysis tree panel; any other
 * context yields null.
 */
package jeus.tool.manager;

import jeus.tool.manager.ana.WIOAnaTree;

public class WIOTreeFactory implements WIOUIFactory{    
	//level 10
	public MainPanel createMainPanel(WIOContext context){                      
		if(context.getLevel()==10){            
			// Domains are matched with ==, so only the same String instances as these literals
			// match.
			if(context.getDomain()=="domain_admin") 
				return new WIOAdminTree();
			if(context.getDomain()=="domain_deploy")               
				return new WIODeployTree();
			if(context.getDomain()=="domain_analysis")
				return new WIOAnaTree();
		}        
		if(context.getLevel()==20){}
		return null;
	}

}
