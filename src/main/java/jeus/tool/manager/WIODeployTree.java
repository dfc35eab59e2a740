/*
 * Builds and shows a Swing tree of the system configuration, with server nodes under a fixed root
 * and engines under each node, and takes part in the chain that passes WIOContext objects between
 * panels. The XML configuration comes from WIOAdminDB, and addNodeToTree turns it into
 * AdminTreeNode objects. paintNodeDeTree then marks entries for monitoring based on booted state,
 * and autoTreeExpand opens the tree so engines show. A context arriving through sendNotify or
 * sendToChain is either stored or, for a reload request, triggers a refresh and redraw, and is
 * then passed to the next link.
 */
package jeus.tool.manager;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import jeus.security.JeusSecurityManager;
import jeus.security.acl.Resource;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.manager.admindb.WIOAdminDB;
import jeus.tool.manager.common.AnyMessageShowDialog;
import jeus.tool.manager.tree.AdminTreeCellRenderer;
import jeus.tool.manager.tree.AdminTreeModel;
import jeus.tool.manager.tree.AdminTreeNode;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;

public class WIODeployTree extends JScrollPane implements MainPanel, WIOObserver, WIOSource, WIOChain {
	public static final String NODE_CONFIG="node";	
	public static final String NODE_NAME="name";	
	public static final String ENGINE_CONTAINER="engine-container";
	public static final String ENGINE_COMMAND="engine-command";	
	
	public static final String TYPE="type";	
	public static final String NAME="name";	
	public static final String DATABASE="database";	
	public static final String DATA_SOURCE="data-source";
	public static final String EXPORT_NAME="export-name";
	public static final String SECURITY_MANAGER_CONFIG="security-manager";
	
	//for context
	WIOContext currentContext=new WIOContext();
	/**
	 * Next link in the chain; contexts are forwarded to it after this panel handles them, and null
	 * ends the chain here.
	 */
	WIOChain nextChain;  
	/**
	 * Observers added through registerInterest, called in insertion order by notifyObservers.
	 */
	Vector observers=new Vector();		
	
	//for Tree 
	AdminTreeNode rootNode=null;
	AdminTreeModel treeModel=null;
	JTree adminTree=null;
	
	WIOAdminDB repository=null;
	
	/**
	 * Static, so the guard is shared by every instance: while any instance is drawing, a draw
	 * request from any instance returns without doing anything.
	 */
	static boolean isProcessing=false;
	
	//for nodestate check
	Hashtable bootedNodeTable=new Hashtable();
	
	/**
	 * The model, tree and repository must exist before setInit, because setInit draws from the
	 * repository into the tree at once.
	 */
	public WIODeployTree(){  
       			rootNode = new AdminTreeNode("JEUS System",WIOParameters.CONTEXT_TYPE_SYSTEM,false);
       			treeModel = new AdminTreeModel(rootNode);                   
       			adminTree = new JTree(treeModel);  
       			repository=new WIOAdminDB();
		setInit();
	}

	public void setInit(){
		adminTree.setCellRenderer(new AdminTreeCellRenderer());   
		getViewport().add(adminTree,null);
		drawAll();	
	}
	
	public void drawAll(){
		drawDeployTree();			 
	}
	
	private void drawDeployTree(){
		try{			
			// The flag is cleared on both the normal path and the exception path, so one failed
			// draw does not block later ones.
			if(isProcessing)
				return;
			isProcessing=true;
			drawSystemTree();
			// Nodes were changed directly on rootNode, so reload tells the JTree the whole
			// structure changed; expanding comes after, because a structure change on the root
			// resets the expanded paths.
			treeModel.reload();
			autoTreeExpand();
			adminTree.updateUI();
			adminTree.repaint();
			isProcessing=false;			
		}catch(Exception ee){
			isProcessing=false;
			ee.printStackTrace();
			return;
		}
	}

	/** Expand Tree Node */
	private void autoTreeExpand(){
		// Scrolling each grandchild of the root into view expands its parent, so the root's
		// children are opened and their children become visible; deeper levels keep their default
		// state.
		Enumeration rootChildren=rootNode.elements();
		while(rootChildren.hasMoreElements()){
			AdminTreeNode childNode=(AdminTreeNode)rootChildren.nextElement();
			Enumeration grandChildren=childNode.elements();
			while(grandChildren.hasMoreElements()){
				AdminTreeNode grandChildNode=(AdminTreeNode)grandChildren.nextElement();
				adminTree.scrollPathToVisible(new TreePath(grandChildNode.getPath()));
			}
		}//while
	}
			
	public void drawSystemTree() {
		AdminTreeNode parentNode=rootNode; // main root node		
		// Old children are removed before the configuration is read, so if reading fails the tree
		// is left empty.
		if(rootNode.getChildCount()>0)
			rootNode.removeAllChildren();	// if no node exist, the rootNode's Child is not exist. 																 		
		try{
			XMLTree parentTree= repository.getConfig(1,"JEUS System");				
			if(parentNode==null||parentTree==null)
				return;
			bootedNodeTable.clear();
			// "not set" is the machine name for anything met before a node element gives a real
			// one.
			addNodeToTree(parentNode,parentTree,"not set");//if nodename is not exsist, set default name
			paintNodeDeTree(parentNode);
		}catch(WIOToolException we){
			String msg=ErrorMsgManager.getLocalizedString(we);
			AnyMessageShowDialog.showException(msg ,we );
			return;
		}catch(JeusException je){
			String msg=ErrorMsgManager.getLocalizedString(je);
			AnyMessageShowDialog.showException (msg,je);
			return;
		}				
		
	}

	/** paint node grayned node or active node by using bootedNodeTable value*/
	public void paintNodeDeTree(AdminTreeNode parentNode){				
		// Depth first: a node entry records its booted state before its children are visited, so
		// entries below a booted node find its machine name in the table and are marked too.
		Enumeration enumeration=parentNode.elements();
		AdminTreeNode childNode;
		while(enumeration.hasMoreElements()){					
			childNode=(AdminTreeNode)enumeration.nextElement();						
			// These returns end the walk of this whole level, not just this child, when a child or
			// its machine name is null.
			if(childNode==null) return;
			String machineName=childNode.getMachineName();
			if(machineName==null) return;							
			if(childNode.getType()==WIOParameters.CONTEXT_TYPE_NODE) {
				childNode.setMonitor();
				if(childNode.isBooted())				
					bootedNodeTable.put(machineName,"true"); 				
			}else{
				if(bootedNodeTable.containsKey(machineName))				
					childNode.setMonitor();
			}
			paintNodeDeTree(childNode);
		}
	}

	/** build tree by using XMLTree */
	public void addNodeToTree(AdminTreeNode parentNode, XMLTree parentTree, String val) {
		XMLTree currentTree;
		Enumeration enumeration=parentTree.elements();
		// machineName carries over between iterations, so after a node element the later siblings
		// at this level use that node's name.
		String machineName=val;		
		
		while(enumeration.hasMoreElements()){					
			currentTree=(XMLTree)enumeration.nextElement();			
			AdminTreeNode myNode=null;						
			
			if(currentTree.getName()!=null&&currentTree.getName().equals(NODE_CONFIG)){				
				String nodeName=XMLUtil.getSubtreeValue(currentTree,NODE_NAME);				
				machineName=nodeName;
				AdminTreeNode nodeNode = new AdminTreeNode(nodeName,WIOParameters.CONTEXT_TYPE_NODE,false);				
				// Node entries are always attached to rootNode whatever parentNode is, so node
				// elements found deeper still appear at the top level.
				rootNode.add(nodeNode);;				
				new AdminTreeNode(nodeName,WIOParameters.CONTEXT_TYPE_ENGINE_GROUP,false);
				nodeNode.setMachineName(machineName);
				myNode=nodeNode;
				myNode.setMachineName(machineName);
				if(myNode!=null&&currentTree!=null)
					addNodeToTree(myNode, currentTree,machineName);		
			}
			if(currentTree.getName()!=null&&currentTree.getName().equals(ENGINE_CONTAINER)){				
				String containerName=XMLUtil.getSubtreeValue(currentTree,NAME);	
				myNode = new AdminTreeNode(containerName,WIOParameters.CONTEXT_TYPE_ENGINE_CONTAINER,false);				
				myNode.setMachineName(machineName);				
				// An engine container gets no entry of its own: its engines are added under
				// parentNode, the node entry, while the container element is passed as the XML
				// parent.
				if(myNode!=null&&currentTree!=null)
					addNodeToTree(parentNode, currentTree,machineName);					
			}
			if(currentTree.getName()!=null&&currentTree.getName().equals(ENGINE_COMMAND)){					
				// parentTree is the engine-container element when reached through the recursion
				// above. Example: node n1, container c1, engine-command of type ejb named e1 gives
				// the resource name "jeusadmin.n1_c1", and if authorize allows it, e1 is added
				// under n1.
				String containerName=XMLUtil.getSubtreeValue(parentTree,NAME);				
				String type=XMLUtil.getSubtreeValue(currentTree,TYPE);
				String name=XMLUtil.getSubtreeValue(currentTree,NAME);				
				if(type!=null&&type.equals("ejb")){
					myNode = new AdminTreeNode(name,WIOParameters.CONTEXT_TYPE_EJB_ENGINE,false);
					// For ejb, servlet and jms engines, the entry is attached only when the
					// security manager authorizes the admin resource for this machine and
					// container.
					if(JeusSecurityManager.authorize(new Resource(1,"admin","jeusadmin."+machineName+"_"+containerName)))
					{	myNode.setMachineName(machineName);
						parentNode.add(myNode);};					
				}else if(type!=null&&type.equals("servlet")){
					myNode = new AdminTreeNode(name,WIOParameters.CONTEXT_TYPE_WEB_ENGINE,false);
					if(JeusSecurityManager.authorize(new Resource(1,"admin","jeusadmin."+machineName+"_"+containerName))) 
					{	myNode.setMachineName(machineName);
						parentNode.add(myNode);};					
				}else if(type!=null&&type.equals("jms")){					
					myNode = new AdminTreeNode(name,WIOParameters.CONTEXT_TYPE_JMS_ENGINE,false);					
					if(JeusSecurityManager.authorize(new Resource(1,"admin","jeusadmin."+machineName+"_"+containerName))) 										
					{	myNode.setMachineName(machineName);
						parentNode.add(myNode);};					
				}else if(type!=null&&type.equals("ws")){
					myNode = new AdminTreeNode(name,WIOParameters.CONTEXT_TYPE_WS_ENGINE,false);					
					myNode.setMachineName(machineName);					
					parentNode.add(myNode);					
				}
				// Recursion continues into the engine element with the engine entry as parent; an
				// unknown type leaves myNode null and skips that subtree.
				if(myNode!=null&&currentTree!=null)		
					addNodeToTree(myNode, currentTree,machineName);
			}
		}//while		
	}
	
	public void setContext(WIOContext context){setNewContext(context);}
	public void setNewContext(WIOContext newOne){currentContext=newOne;}	
	public void registerSource(WIOSource sm){sm.registerInterest(this);}
	public void sendNotify(WIOContext ctx){sendToChain(ctx);}
	//for send notefy data from Main->Domain->thisClass->.. 
	public void registerInterest(WIOObserver obs){observers.addElement(obs);}
	//for register this in Next tree Class...
	public void notifyObservers(WIOContext context){
		for(int i=0;i<observers.size();i++)
		   ((WIOObserver)observers.elementAt(i)).sendNotify(context);
	}
	public WIOContext getContext(){return currentContext;}
	/**
	 * This panel ends the panel lookup and returns itself for any context.
	 */
	public MainPanel getMainPanel(WIOContext context){return this;}
	public void addChain(WIOChain c){nextChain=c;}
	public void sendToChain(WIOContext context){
		if(context==null)return;        	
        // A "domain_reload" context refreshes the repository and rebuilds the tree but is not
        // stored; any other context replaces currentContext. Either way it is then passed to
        // nextChain.
        if(context.getDomain()!=null &&context.getDomain().equals("domain_reload")){
            try{                
                // The refresh must come before drawAll, since drawing reads the configuration from
                // the repository.
                repository.refreshSystemConfig();
        		drawAll();//re-draw    
            }catch(WIOToolException we){
        		String msg=ErrorMsgManager.getLocalizedString(we);
        		AnyMessageShowDialog.showException(msg ,we );
        	}catch(JeusException je){
        		String msg=ErrorMsgManager.getLocalizedString(je);
        		AnyMessageShowDialog.showException (msg,je);
        	}
        }else
        	setNewContext(context);
		if(nextChain==null) return; 
		nextChain.sendToChain(context);        	
	}
	public WIOChain getChain(){return nextChain;}

}
