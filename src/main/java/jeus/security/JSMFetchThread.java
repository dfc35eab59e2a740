/*
 * Thread that reads objects from a caster connection and applies each received Message to the
 * static JeusSecurityManager. run calls fetchMessage until running turns false. fetchMessage hands
 * each Message to serviceMessage, which picks a manager call by operation code and reads the
 * arguments by position from the message. The string "CloseJSM", or any failure while reading,
 * unexports the manager and ends the loop. Query results are not written back to the message or
 * the stream.
 */
package jeus.security;

import java.net.Socket;

import jeus.security.acl.Resource;
import jeus.util.Logger;
import jeus.util.RMIDeserializer;
import jeus.util.RMISerializer;

public class JSMFetchThread extends Thread {
	private final static int magicNum = 970380;
	/**
	 * The constructor always overwrites this 20 KB default with its argument.
	 */
	private int bufferSize = 20*1024;
	private boolean running = false;

	private Socket caster = null; //casterSock
	private RMIDeserializer input;
	private RMISerializer output;

	/**
	 * The thread name appends the socket's string form, so threads for different caster
	 * connections can be told apart.
	 */
	public JSMFetchThread(Socket casterSock, RMIDeserializer dis, RMISerializer dos, int bufferSize) {
		caster = casterSock;
		input = dis;
		output = dos;
		this.bufferSize = bufferSize;
		this.setName("JSMFetchThread"+casterSock);
	}

	/**
	 * The loop ends only when fetchMessage clears running. No other method in this class changes
	 * it.
	 */
	public void run() {
		running = true;
		while(running)
			fetchMessage();
	}
		
	/**
	 * readObject blocks until an object arrives. Objects that are neither a Message nor "CloseJSM"
	 * are ignored, and the loop reads again.
	 */
	private void fetchMessage() {
		Message msg = null;

		try {
			Object o = input.readObject();
			if(o instanceof Message) {
				msg = (Message)o;
				serviceMessage(msg);
			} else if(o instanceof String && o.equals("CloseJSM")) {	
				JeusSecurityManager.unexport();
				running = false;
			}
		} catch (Exception e) {
			try {
				JeusSecurityManager.unexport();
			} catch(Exception e1) {
				return;
			} finally {
				running = false;
			}
		}
	}//fetchMessage

	/**
	 * Public, so it can also be called directly, not only from the read loop. Payloads are cast by
	 * position: a wrong type throws ClassCastException, which the outer catch prints and logs
	 * under code 8106. Codes with no branch, such as OP_AUTHENTICATE or OP_EXISTUSER, do nothing.
	 * Each JSMException from a manager call is only printed.
	 */
	public final void serviceMessage(Message msg) {
		int op = msg.getCode();

		try {
		/************ User operations ****************/
		if(op == Constant.OP_ADDUSER) {
			String username = (String)msg.getFirstObject();
			String password = (String)msg.getSecondObject();
			try {
				JeusSecurityManager.addUser(username, password, false);
			} catch (JSMException e) {
				e.printStackTrace();
			}
		} else if(op == Constant.OP_REMOVEUSER) {
			String username = (String)msg.getFirstObject();
			try {
				JeusSecurityManager.deleteUser(username, false);
			} catch (JSMException e) {
				e.printStackTrace();
			}
		} else if(op == Constant.OP_SETUSERPASSWORD) {
			String username = (String)msg.getFirstObject();
			String pwd      = (String)msg.getSecondObject();
			try {
				JeusSecurityManager.setUserPassword(username, pwd, false);
			} catch (JSMException e) {
				e.printStackTrace();
			}
		} else if(op == Constant.OP_SETUSERPASSWORD_CIPHER) {
			String username = (String)msg.getFirstObject();
			String pwd = (String)msg.getSecondObject();
			String cipher = (String)msg.getThirdObject();
			try {
				JeusSecurityManager.setUserPassword(cipher, username, pwd, false);
			} catch (JSMException e) {
				e.printStackTrace();
			}
		/************ Group operations ****************/
		} else if(op == Constant.OP_ADDGROUP) {
			String groupname = (String)msg.getFirstObject();
			try {
				JeusSecurityManager.addGroup(groupname, false);
			} catch (JSMException e) {
				e.printStackTrace();
			}
		} else if(op == Constant.OP_REMOVEGROUP) {
			String groupname = (String)msg.getFirstObject();
			try {
				JeusSecurityManager.deleteGroup(groupname, false);
			} catch (JSMException e) {
				e.printStackTrace();
			}
		} else if(op == Constant.OP_GETGROUPS) {
			try {
				JeusSecurityManager.getGroups();
			} catch (JSMException e) {
				e.printStackTrace();
			}
		/************ General operations ****************/
		} else if(op == Constant.OP_DBREALMUPDATE) {
			try {
				JeusSecurityManager.updateSecurityRealm(false);
			} catch (JSMException e) {
				e.printStackTrace();
			}
		} else if(op == Constant.OP_ASSIGNUSERGROUP) {
			String user = (String)msg.getFirstObject();
			String group = (String)msg.getSecondObject();
			try {
				JeusSecurityManager.assignUserGroup(user, group, false); 
			} catch (JSMException e) {
				e.printStackTrace();
			}
		} else if(op == Constant.OP_UNASSIGNUSERGROUP) {
			String user = (String)msg.getFirstObject();
			String group = (String)msg.getSecondObject();
			try {
				JeusSecurityManager.unassignUserGroup(user, group, false);
			} catch (JSMException e) {
				e.printStackTrace();
			}
		} else if(op == Constant.OP_GETUSERGROUPS) {
			String user = (String)msg.getFirstObject();
			try {
				JeusSecurityManager.getUserGroups(user);
			} catch (JSMException e) {
				e.printStackTrace();
			}
		} else if(op == Constant.OP_ISUSERINGROUP) {
			String user = (String)msg.getFirstObject();
			String group = (String)msg.getSecondObject();
			try {
				JeusSecurityManager.isUserInGroup(user, group);
			} catch (JSMException e) {
				e.printStackTrace();
			}
		} else if(op == Constant.OP_GETUSERSINGROUP) {
			String group = (String)msg.getFirstObject();
			try {
				JeusSecurityManager.getUsersInGroup(group);
			} catch (JSMException e) {
				e.printStackTrace();
			}
		} else if(op == Constant.OP_ASSIGNGROUPGROUP) {
			// The first payload is the child group and the second is the parent.
			String child = (String)msg.getFirstObject();
			String parent =(String)msg.getSecondObject();
			try {
				JeusSecurityManager.assignGroupGroup(child, parent, false);
			} catch (JSMException e) {
				e.printStackTrace();
			}
		} else if(op == Constant.OP_GETCHILDGROUPS) {
			String parent = (String)msg.getFirstObject();
			try {
				JeusSecurityManager.getChildGroups(parent);
			} catch (JSMException e) {
				e.printStackTrace();
			}
		} else if(op == Constant.OP_GETPRINCIPALSINROLE) {
			String role_name = (String)msg.getFirstObject();
			try {
				JeusSecurityManager.getPrincipalsInRole(role_name);
			} catch (JSMException e) {
				e.printStackTrace();
			}
		/************ Role operations ****************/
		} else if(op == Constant.OP_ADDROLE) {
			String rolename = (String)msg.getFirstObject();
			String desc = (String)msg.getSecondObject();
			try {
				JeusSecurityManager.addRole(rolename, desc, false);
			} catch (JSMException e) {
				e.printStackTrace();
			}
		} else if(op == Constant.OP_REMOVEROLE) {
			String rolename = (String)msg.getFirstObject();
			try {
				JeusSecurityManager.deleteRole(rolename, false);
			} catch (JSMException e) {
				e.printStackTrace();	
			}
		} else if(op == Constant.OP_SETROLEDESCRIPTION) {
			String rolename = (String)msg.getFirstObject();
			String desc = (String)msg.getSecondObject();
			try {
				JeusSecurityManager.setRoleDescription(rolename, desc, false);
			} catch (JSMException e) {
				e.printStackTrace();
			}
		} else if(op == Constant.OP_GETROLEDESCRIPTION) {
			String rolename = (String)msg.getFirstObject();
			try {
				JeusSecurityManager.getRoleDescription(rolename);
			} catch (JSMException e) {
				e.printStackTrace();
			}
		} else if(op == Constant.OP_GETROLES) {
			try {
				JeusSecurityManager.getRoles();
			} catch (JSMException e) {
				e.printStackTrace();
			}
		} else if(op == Constant.OP_ASSIGNROLE) {
			String uop = (String)msg.getFirstObject();
			String rolename = (String)msg.getSecondObject();
			try {
				JeusSecurityManager.assignRole(uop, rolename, false);
			} catch (JSMException e) {
				e.printStackTrace();
			}
		} else if(op == Constant.OP_UNASSIGNROLE) {
			String uop = (String)msg.getFirstObject();
			String rolename = (String)msg.getSecondObject();
			try {
				JeusSecurityManager.unassignRole(uop, rolename, false);
			} catch (JSMException e) {
				e.printStackTrace();
			}
		} else if(op == Constant.OP_GETASSIGNEDROLES) {
			String uop = (String)msg.getFirstObject();
			try {
				JeusSecurityManager.getAssignedRoles(uop);
			} catch (JSMException e) {
				e.printStackTrace();
			}
		} else if(op == Constant.OP_LINKROLEREF) {
			String rolerefname = (String)msg.getFirstObject();
			String rolename = (String)msg.getSecondObject();
			try {
				// Unlike most changing operations here, linkRoleRef and unlinkRoleRef take no
				// trailing false argument.
				JeusSecurityManager.linkRoleRef(rolerefname, rolename);
			} catch (JSMException e) {
				e.printStackTrace();
			}
		} else if(op == Constant.OP_UNLINKROLEREF) {
			String rolerefname = (String)msg.getFirstObject();
			try {
				JeusSecurityManager.unlinkRoleRef(rolerefname);
			} catch (JSMException e) {
				e.printStackTrace();
			}
		} else if(op == Constant.OP_ISCALLERINROLE) {
			String callername = (String)msg.getFirstObject();
			String rolename = (String)msg.getSecondObject();
			try {
				JeusSecurityManager.isCallerInRole(callername, rolename);
			} catch (JSMException e) {
				e.printStackTrace();
			}
		/*********** Resource operations ************/
		} else if(op == Constant.OP_PROTECTRESOURCE) {
			Resource res = (Resource)msg.getFirstObject();
			try {
				JeusSecurityManager.protectResource(res, false);
			} catch (JSMException e) {
				e.printStackTrace();
			}
		} else if(op == Constant.OP_UNPROTECTRESOURCE) {
			Resource res = (Resource)msg.getFirstObject();
			try {
				JeusSecurityManager.unprotectResource(res, false);
			} catch (JSMException e) {
				e.printStackTrace();
			}
		} else if(op == Constant.OP_GRANTROLE) {
			Resource res = (Resource)msg.getFirstObject();
			String rolename = (String)msg.getSecondObject();
			try {
				JeusSecurityManager.grantRole(res, rolename, false);
			} catch (JSMException e) {
				e.printStackTrace();
			}
		} else if(op == Constant.OP_DENYROLE) {
			Resource res = (Resource)msg.getFirstObject();
			String rolename = (String)msg.getSecondObject();
			try {
				JeusSecurityManager.denyRole(res, rolename, false);
			} catch (JSMException e) {
				e.printStackTrace();
			}
		} else if(op == Constant.OP_GETRESOURCES) {
			try {
				JeusSecurityManager.getResources();
			} catch (JSMException e) {
				e.printStackTrace();
			}
		} else if(op == Constant.OP_GETPROTECTEDRESOURCE) {
			// The cast stays outside the inner try, so a bad payload reaches the outer catch. Any
			// other exception from the call is caught here and only printed, not logged.
			Resource res = (Resource)msg.getFirstObject();
			try {
				JeusSecurityManager.getProtectedResource(res);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(8106, e, 0);
		}
	}
}//JSMFetchThread
