/*
 * Holds the tree panel for the current domain, shown at first as a placeholder label. Tree panels
 * are created through WIOTreeFactory and cached by domain. Like the domain manager, it makes the
 * shown tree its nextChain and forwards each context to it through sendToChain.
 */
package jeus.tool.manager;

import java.awt.BorderLayout;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class WIOTreeManager extends JPanel implements MainPanel,WIOChain,WIOObserver{
	WIOContext currentContext=new WIOContext();
	Hashtable mappingTable=new Hashtable();
    
	MainPanel currentSubManager;    
	WIOUIFactory factory=new WIOTreeFactory();    
	WIOChain nextChain;    

	public WIOTreeManager(){
		setInit();    	
	}
    
	public void setInit(){
		setLayout(new BorderLayout());
		add(new JLabel("this is tree Manager"),BorderLayout.CENTER); 
	}
    
	public void setContext(WIOContext context){setNewContext(context);}
	public void registerSource(WIOSource sm){sm.registerInterest(this);}
	public void sendNotify(WIOContext ctx){sendToChain(ctx);} 
	public WIOContext getContext(){return currentContext;}
	public MainPanel getMainPanel(WIOContext context){
        	String newDomain=context.getDomain();
        	// Deploy and admin share one cache key, so whichever is requested first decides the
        	// panel both use: if "domain_deploy" comes first, a WIODeployTree is created, stored
        	// under "domain_admin" and later reused for the admin domain.
        	if(newDomain=="domain_deploy") newDomain="domain_admin"; // set the same tree node 
		MainPanel nextSubManager=(MainPanel)mappingTable.get(newDomain);  
		if(nextSubManager==null){
			nextSubManager=factory.createMainPanel(context);
			if(nextSubManager!=null){                
				mappingTable.put(newDomain,nextSubManager);
			}        
		}
		// Every panel the factory returns must be a JScrollPane, or this cast throws
		// ClassCastException.
		JScrollPane subPane=(JScrollPane)nextSubManager;
		if(subPane!=null){
			removeAll();
			add(subPane,BorderLayout.CENTER);
			validate();
			repaint();
		}        
		return nextSubManager;
	}   

	public void setNewContext(WIOContext newOne){
		//이전 domain context값과 다를때만 적용된다.        
		if(currentContext.getDomain()!=newOne.getDomain()){
			currentSubManager=getMainPanel(newOne);  
			if(currentSubManager==null)return;
			nextChain=(WIOChain)currentSubManager;            
			currentContext=newOne;
		}
		if(newOne.getLevel()>10){
			currentContext=newOne;
		}              
	}
    
	public void addChain(WIOChain c){        
		nextChain=c;
	}
    
	public void sendToChain(WIOContext context){
		if(context==null)return;
		setNewContext(context);
		if(nextChain==null) return;        
		nextChain.sendToChain(context);
	}
    
	public WIOChain getChain(){return nextChain;}

}
