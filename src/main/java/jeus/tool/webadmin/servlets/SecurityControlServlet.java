/*
 * Backs the security pages of a web admin console through JeusSecurityManager. A GET reads users,
 * groups, roles or protected resources, stores them as request attributes and forwards to a JSP
 * whose path is built from the target, title and subtitle parameters. A POST applies an add,
 * modify or delete command, or saves the realm to a database or to file-realm.xml, and forwards to
 * a result page. If anything fails, either method forwards to an error page instead. init must run
 * first: it sets the static short host name that getJSMDescriptor uses to find JEUSMain.xml, and
 * it installs the security manager from that file. Roles whose names start with "_WebAdmin" are
 * left out of every role list shown, and the "_WebAdmin/system" role is removed before saving.
 */
package jeus.tool.webadmin.servlets;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jeus.descriptor.security.JSMDescriptor;
import jeus.descriptor.security.RealmDescriptor;
import jeus.security.JeusSecurityManager;
import jeus.security.acl.Resource;
import jeus.security.acl.Role;
import jeus.tool.admin.ConfigFileManager;
import jeus.tool.admin.JeusSystemConfigManager;
import jeus.tool.admin.config.JeusSystemConfig;
import jeus.tool.admin.config.SecurityDBInfo;
import jeus.tool.common.db.DBRealmDescriptorConverter;
import jeus.tool.common.xml.FileRealmDescriptorConverter;
import jeus.tool.common.xml.JeusSystemConfigConverter;
import jeus.tool.manager.WIOParameters;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;
import jeus.util.JeusProperties;

/**
 * One instance serves every request, so request data stays in locals and attributes; only the
 * static localhost and fs fields are shared.
 */
public class SecurityControlServlet extends HttpServlet {

	// command for security control
	public static final String MONITOR = "Monitor",
					CONTROL	= "Control";
	
	/**
	 * Separator inside an ACL key of the form "type|name|action". Only the Control/modify acl
	 * parsing uses it; the other parsers use the literal '|' character.
	 */
	String ACL_DELIM = "|";

	/**
	 * Cuts the host name at its first dot, so "web1.local" becomes "web1"; pos > 0 keeps a name
	 * that starts with a dot whole. The host name must be set before getJSMDescriptor, which
	 * builds its config path from the static localhost field. Any failure is rethrown as a
	 * ServletException, so the servlet is not put in service.
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		try {
			localhost = JeusProperties.getLocalInetAddress().getHostName();
			int pos = localhost.indexOf('.');
			if (pos > 0) {
				localhost = localhost.substring(0, pos);
			}

			JeusSecurityManager.installJSM(getJSMDescriptor(),false);

		} catch(Exception ex) {
			ex.printStackTrace();
			throw new ServletException(ex.toString());
		}
	}

	/**
	 * Builds the forward path as "/security/" + target + title, plus "_" + subtitle when one is
	 * given, plus ".jsp". For example target=users, title=Control, subtitle=modify gives
	 * "/security/usersControl_modify.jsp", and target=users, title=Monitor gives
	 * "/security/usersMonitor.jsp".
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		String target = req.getParameter("target");
		String title = req.getParameter("title");
		String subtitle = req.getParameter("subtitle");

		// All three parts go into a resource path, so each one is checked first. A null part
		// passes the check, because the subtitle is optional.
		if (!isPageNamePart(target) || !isPageNamePart(title) || !isPageNamePart(subtitle)) {
			res.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}

		String jspPage = "/security/"+target+title;
		if (subtitle != null) {
			jspPage += "_"+subtitle;
		}
		jspPage += ".jsp";
		String errorMessage = null;

		// Monitoring security realm
		if ("Monitor".equals(title)) {
			// An "interval" cookie is only looked at when the request itself carries a refresh
			// parameter.
			String refresh = req.getParameter("refresh");
			// get Interval from using Cookie
			if (refresh != null) {
				Cookie[] cookielist = req.getCookies();
				if (cookielist != null) { // there is cookie
					// Each cookie named "interval" whose value parses as an int replaces the
					// refresh value, so the last valid one wins. A value that does not parse
					// leaves the previous value unchanged.
					for (int i = 0; i < cookielist.length; i++) {
						if (cookielist[i].getName() != null && cookielist[i].getName().equals("interval")) { // find the "interval" cookie
							String interval = cookielist[i].getValue();
							try {
								Integer.parseInt(interval);
								refresh = interval;
							} catch (Exception nfe) { // Invalid number value in cookie. Keep the requested value.
							}
						}
					}
				}
			}

			// parseInt accepts a sign but this pattern does not. For example refresh=10 with
			// cookie interval=30 sends "Refresh: 30", while a cookie value of "-5" parses, then
			// fails here, and no header is sent.
			if (refresh != null && refresh.matches("[0-9]+")) {
				res.setHeader("Refresh", refresh);
			}
			
			if (target.equals("users")) {
				Vector users = JeusSecurityManager.getUsers();
				req.setAttribute("users", users);
			} else if (target.equals("groups")) {
				Vector groups = JeusSecurityManager.getGroups();
				req.setAttribute("groups", groups);
			} else if (target.equals("roles")) {
				Vector roles = JeusSecurityManager.getRoles();
				
				// Role lists pass through getRealRoles so that "_WebAdmin" roles never reach the
				// JSP. The user, group and resource lists are passed on unfiltered.
				req.setAttribute("roles", getRealRoles(roles));
			} else if (target.equals("acls")) {
				Vector resources = JeusSecurityManager.getResources();
				req.setAttribute("acls", resources);
			} else {
				String targetName = null;
				// For a single item, the name comes from the request parameter named after the
				// target. A missing or bad name ends up in one of the two catch blocks below
				// rather than escaping doGet.
				try {
					if (target.equals("user")) {
						targetName = req.getParameter("user");
						Vector groups = JeusSecurityManager.getUserGroups(targetName);
						Vector roles = JeusSecurityManager.getAssignedRoles(targetName);
						req.setAttribute("groups", groups);
						req.setAttribute("roles", getRealRoles(roles));
					} else if (target.equals("group")) {
						targetName = req.getParameter("group");
						Vector users = JeusSecurityManager.getUsersInGroup(targetName);
						Vector roles = JeusSecurityManager.getAssignedRoles(targetName);
						req.setAttribute("users", users);
						req.setAttribute("roles", getRealRoles(roles));
					} else if (target.equals("role")) {
						targetName = req.getParameter("role");
						String description = JeusSecurityManager.getRoleDescription(targetName);
						Vector userGroups = JeusSecurityManager.getUsersInRole(targetName);
						req.setAttribute("description", description);
						req.setAttribute("userGroups", userGroups);
					} else if (target.equals("acl")) {
						targetName = req.getParameter("acl");
						// The key is split at its first and last '|', so "url|/a|b|GET" gives type
						// "url", name "/a|b" and action "GET". A key with no '|' makes substring
						// throw, and the generic catch below turns that into an error message.
						String type = targetName.substring(0, targetName.indexOf('|'));
						String name = targetName.substring(targetName.indexOf('|')+1, targetName.lastIndexOf('|'));
						String action = targetName.substring(targetName.lastIndexOf('|')+1);
						Resource resource = new Resource(type, name, action);
						Vector roles = JeusSecurityManager.getGrantRoles(resource);
						req.setAttribute("roles", getRealRoles(roles));
					}
				} catch (JeusException je) {
					je.printStackTrace();
					String msg = ErrorMsgManager.getLocalizedString(je);
					// A name that is null, or the literal text "null", is reported as nothing
					// being selected rather than as a lookup failure.
					if (targetName != null && !targetName.equals("null")) {
						errorMessage = "Can't get information of "+target+"["+targetName+"] : "+msg;
					} else {
						errorMessage = "there is no "+target+" selected";
					}
				} catch (Exception ex) {
					String msg = ex.getMessage();
					if (msg == null) {
						msg = ex.toString();
					}

					ex.printStackTrace();

					if (targetName != null && !targetName.equals("null")) {
						errorMessage = "Can't get information of "+target+"["+targetName+"] : "+msg;
					} else {
						errorMessage = "there is no "+target+" selected";
					}
				}
			}
		} else if ("Control".equals(title)) {
			// Control pages only load data for the "delete" and "modify" subtitles. Any other
			// subtitle just forwards to its JSP.
			if (subtitle != null && (subtitle.equals("delete") || subtitle.equals("modify"))) {
				if (target.equals("users")) {
					RealmDescriptor descriptor = JeusSecurityManager.getRealmDescriptor();
					// The users page receives the realm's cipher algorithm, which doPost later
					// reads back as the cipherAlgo parameter when a password is changed.
					req.setAttribute("cipherAlgo", descriptor.getCipherAlgo());

					Vector users = JeusSecurityManager.getUsers();
					req.setAttribute("users", users);

					if (subtitle.equals("modify")) {
						String user = req.getParameter("user");
						try {
							// With no user chosen, the modify page shows the first user in the
							// list. With an empty list, user stays null and no detail attributes
							// are set.
							if (user == null && users.size() > 0) {
								user = users.get(0).toString();
							}
	
							if (user != null) {
								Vector groups = JeusSecurityManager.getUserGroups(user);
								req.setAttribute("groups", groups);
	
								Vector roles = JeusSecurityManager.getAssignedRoles(user);
								req.setAttribute("roles", getRealRoles(roles));
							}
						} catch (JeusException je) {
							je.printStackTrace();
							String msg = ErrorMsgManager.getLocalizedString(je);
							if (user != null && !user.equals("null")) {
								errorMessage = "can't get information of user["+user+"]: "+msg;
							} else {
								errorMessage = "there is no user selected";
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							String msg = ex.getMessage();
							if (msg == null) {
								msg = ex.toString();
							}

							if (user != null && !user.equals("null")) {
								errorMessage = "can't get information of user["+user+"]: "+msg;
							} else {
								errorMessage = "there is no user selected";
							}
						}
					}
				} else if (target.equals("groups")) {
					Vector groups = JeusSecurityManager.getGroups();
					req.setAttribute("groups", groups);

					if (subtitle.equals("modify")) {
						String group = req.getParameter("group");
						try {
							if (group == null && groups.size() > 0) {
								group = groups.get(0).toString();
							}
	
							if (group != null) {
								Vector users = JeusSecurityManager.getUsersInGroup(group);
								req.setAttribute("users", users);
	
								Vector roles = JeusSecurityManager.getAssignedRoles(group);
								req.setAttribute("roles", getRealRoles(roles));
							}
						} catch (JeusException je) {
							je.printStackTrace();
							String msg = ErrorMsgManager.getLocalizedString(je);
							if (group != null && !group.equals("null")) {
								errorMessage = "can't get information of group["+group+"]: "+msg;
							} else {
								errorMessage = "there is no group selected";
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							String msg = ex.getMessage();
							if (msg == null) {
								msg = ex.toString();
							}

							if (group != null && !group.equals("null")) {
								errorMessage = "can't get information of group["+group+"]: "+msg;
							} else {
								errorMessage = "there is no group selected";
							}
						}
					}
				} else if (target.equals("roles")) {
					Vector roles = JeusSecurityManager.getRoles();
					req.setAttribute("roles", getRealRoles(roles));
					
					if (subtitle.equals("modify")) {
						String role = req.getParameter("role");
						try {
							// The "anyone" role cannot be edited, so it gets an error message at
							// once. That non-null message also skips the detail lookup at the
							// check below.
							if (role != null && role.equals("anyone")) { 
								// can't modify anyone role
								errorMessage = "can't get information about role [anyone]";
							} else if (role == null || role.equals("anyone")) {
								// With no role chosen, this picks the first role in the list from
								// getRoles whose name is non-null and not "anyone". If there is
								// none, an error message is set.
								String first_role_name = null;
								Role first_role = null;
								if (roles != null) {
									Enumeration enumer = roles.elements();
									while(enumer.hasMoreElements()) {
										Role test_role = (Role)enumer.nextElement();
										first_role_name = test_role.getName();
										if (first_role_name != null && first_role_name.equals("anyone")) {
											continue;
										} else if (first_role_name != null) {
											first_role = test_role;
											break;
										}
									}
								}
								if (first_role == null) {
									errorMessage = "can't get any role name";
								} else {
									role = first_role_name;
								}
							}

							// The errorMessage check keeps the detail lookup from running after
							// either of the error cases above.
							if (role != null && errorMessage == null) {
								String description = JeusSecurityManager.getRoleDescription(role);
								req.setAttribute("description", description);
	
								Vector userGroups = JeusSecurityManager.getUsersInRole(role);
								req.setAttribute("userGroups", userGroups);
							}
						} catch (JeusException je) {
							je.printStackTrace();
							String msg = ErrorMsgManager.getLocalizedString(je);
							if (role != null && !role.equals("null")) {
								errorMessage = "can't get information of role["+role+"]: "+msg;
							} else {
								errorMessage = "there is no role selected";
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							String msg = ex.getMessage();
							if (msg == null) {
								msg = ex.toString();
							}

							if (role != null && !role.equals("null")) {
								errorMessage = "can't get information of role["+role+"]: "+msg;
							} else {
								errorMessage = "there is no role selected";
							}
						}
					}
				} else if (target.equals("acls")) {
					Vector resources = JeusSecurityManager.getResources();

					req.setAttribute("acls", resources);

					if (subtitle.equals("modify")) {
						String acl = req.getParameter("acl");
						Resource resource = null;
						try {
							// With no acl parameter, the first protected resource is used
							// directly. With an empty list, resource stays null and no roles
							// attribute is set.
							if (acl == null && resources.size() > 0) {
								resource = (Resource)resources.get(0);
							} else if (acl != null) {
								// The key is parsed the same way as in the Monitor branch, but
								// here ACL_DELIM is used as the separator.
								String type = acl.substring(0, acl.indexOf(ACL_DELIM));
								String name = acl.substring(acl.indexOf(ACL_DELIM)+1, acl.lastIndexOf(ACL_DELIM));
								String action = acl.substring(acl.lastIndexOf(ACL_DELIM)+1);
								resource = new Resource(type, name, action);
							}
	
							if (resource != null) {
								Vector roles = JeusSecurityManager.getGrantRoles(resource);
								req.setAttribute("roles", getRealRoles(roles));
							}
						} catch (JeusException je) {
							je.printStackTrace();
							String msg = ErrorMsgManager.getLocalizedString(je);
							if (acl != null && !acl.equals("null")) {
								errorMessage = "can't get information of acl["+acl+"]: "+msg;
							} else {
								errorMessage = "there is no acl selected";
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							String msg = ex.getMessage();
							if (msg == null) {
								msg = ex.toString();
							}

							if (acl != null && !acl.equals("null")) {
								errorMessage = "can't get information of acl["+acl+"]: "+msg;
							} else {
								errorMessage = "there is no acl selected";
							}
						}
					}
				}
			}
		}

		// forward to the error page if an error occurred
		if (errorMessage != null) {
			req.setAttribute("error", errorMessage);
			jspPage = "/error/errorMessage.jsp";
		}

		// The query string is appended so that the forwarded JSP can read the same parameters from
		// its URL.
		RequestDispatcher rd = getServletContext().getRequestDispatcher(jspPage+"?"+req.getQueryString());
		rd.forward(req, res);
	}

	/**
	 * Rejects any part that contains '/', '\\' or "..". Null passes, since absent parts are
	 * handled by the caller.
	 */
	private static boolean isPageNamePart(String part) {
		return part == null
				|| (part.indexOf('/') < 0 && part.indexOf('\\') < 0 && part.indexOf("..") < 0);
	}

	/**
	 * Returns a new Vector holding every Role from roleList whose name does not start with
	 * "_WebAdmin", in the original order. The list passed in is left unchanged.
	 */
	public Vector getRealRoles(Vector roleList) {
		Vector realRoles = new Vector();

		Enumeration roleEnum = roleList.elements();
		while(roleEnum.hasMoreElements()) {
			Role checkRole = (Role)roleEnum.nextElement();
			String roleName = checkRole.getName();

			if (roleName.startsWith("_WebAdmin")) {
				continue;
			} else {
				realRoles.addElement(checkRole);
			}
		}

		return realRoles;

	}

	/**
	 * newDescriptor is the same object as descriptor, so the caller's descriptor is changed in
	 * place and then returned. Only the "_WebAdmin/system" role is removed, together with its user
	 * and group assignments and its ACL. Other "_WebAdmin" roles are kept.
	 */
	public RealmDescriptor removeWebadminRole(RealmDescriptor descriptor) {
		RealmDescriptor newDescriptor = descriptor;
		newDescriptor.removeRole("_WebAdmin/system");

		for (Enumeration userEnum = descriptor.getUsers(); userEnum.hasMoreElements();) {
			String username = (String)userEnum.nextElement();
			newDescriptor.unassignUserRole(username, "_WebAdmin/system");
		}

		for (Enumeration groupEnum = descriptor.getGroups(); groupEnum.hasMoreElements();) {
			String groupname = (String)groupEnum.nextElement();
			newDescriptor.unassignGroupRole(groupname, "_WebAdmin/system");
		}

		newDescriptor.removeACL("_WebAdmin/system");

		return newDescriptor;
	}

	/**
	 * Builds a log-style result string while the command runs. For example command=add,
	 * target=users, userName=alice gives "Command[add user:alice] is successful!". A null or
	 * unknown command still reaches the catch blocks or the success text, because every step is
	 * inside the try.
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		String target = req.getParameter("target");
		req.getParameter("title");
		String command = req.getParameter("command");

		String jspPage = "/security/result.jsp";
		String result = "Command["+command;
		String errorMessage = null;

		try {
			if (command.equals("add")) {
				// For add and delete, target is a plural such as "users". Dropping its last
				// character gives the singular noun used in the message.
				result += " "+target.substring(0, target.length()-1)+":";
				if (target.equals("users")) {
					String userName = req.getParameter("userName");
					result += userName;
					String password = req.getParameter("password");
					JeusSecurityManager.addUser(userName, password, true);
				} else if (target.equals("groups")) {
					String groupName = req.getParameter("groupName");
					result += groupName;
					JeusSecurityManager.addGroup(groupName, true);
				} else if (target.equals("roles")) {
					String roleName = req.getParameter("roleName");
					result += roleName;
					String description = req.getParameter("description");
					JeusSecurityManager.addRole(roleName, description, true);
				} else if (target.equals("acls")) {
					String type = req.getParameter("type");
					String name = req.getParameter("name");
					String action = req.getParameter("action");
					Resource resource = new Resource(type, name, action);
					result += resource.toString();
					JeusSecurityManager.protectResource(resource, true);
				}
			} else if (command.equals("modify")) {
				String subcommand = req.getParameter("subcommand");
				// For modify, target is already singular ("user", "group", "role" or "acl"). The
				// subcommand and its argument go in parentheses, for example "modify
				// user:alice(add:admins)".
				result += " "+target+":";
				if (target.equals("user")) {
					String userName = req.getParameter("user");
					result += userName+"("+subcommand;
					if (subcommand.equals("change password")) {
						result += ")";
						String password = req.getParameter("password");
						String cipher = req.getParameter("cipherAlgo");
						JeusSecurityManager.setUserPassword(cipher, userName, password, true);
					} else if (subcommand.equals("add")) {
						// New members or roles come from the "data" parameter, while the ones
						// being removed are named by "group", "user", "role" or "userGroup". The
						// form fields differ between adding and removing.
						String groupName = req.getParameter("data");
						result += ":" + groupName +")";
						JeusSecurityManager.assignUserGroup(userName, groupName, true);
					} else if (subcommand.equals("delete")) {
						String groupName = req.getParameter("group");
						result += ":" + groupName +")";
						JeusSecurityManager.unassignUserGroup(userName, groupName, true);
					} else if (subcommand.equals("assign")) {
						String roleName = req.getParameter("data");
						result += ":" + roleName +")";
						JeusSecurityManager.assignRole(userName, roleName, true);
					} else if (subcommand.equals("take away")) {
						String roleName = req.getParameter("role");
						result += ":" + roleName +")";
						JeusSecurityManager.unassignRole(userName, roleName, true);
					}
				} else if (target.equals("group")) {
					String groupName = req.getParameter("group");
					result += groupName+"("+subcommand;
					if (subcommand.equals("add")) {
						String userName = req.getParameter("data");
						result += ":"+userName+")";
						JeusSecurityManager.assignUserGroup(userName, groupName, true);
					} else if (subcommand.equals("delete")) {
						String userName = req.getParameter("user");
						result += ":"+userName+")";
						JeusSecurityManager.unassignUserGroup(userName, groupName, true);
					} else if (subcommand.equals("assign")) {
						String roleName = req.getParameter("data");
						result += ":"+roleName+")";
						JeusSecurityManager.assignRole(groupName, roleName, true);
					} else if (subcommand.equals("take away")) {
						String roleName = req.getParameter("role");
						result += ":"+roleName+")";
						JeusSecurityManager.unassignRole(groupName, roleName, true);
					}
				} else if (target.equals("role")) {
					String roleName = req.getParameter("role");
					result += roleName+"("+subcommand;
					if (subcommand.equals("change description")) {
						result += ")";
						String description = req.getParameter("description");
						JeusSecurityManager.setRoleDescription(roleName, description, true);
					} else if (subcommand.equals("assign")) {
						String userGroup = req.getParameter("data");
						result += ":"+userGroup+")";
						JeusSecurityManager.assignRole(userGroup, roleName, true);
					} else if (subcommand.equals("take away")) {
						String userGroup = req.getParameter("userGroup");
						result += ":"+userGroup+")";
						JeusSecurityManager.unassignRole(userGroup, roleName, true);
					}
				} else if (target.equals("acl")) {
					String acl = req.getParameter("acl");
					result += acl+"("+subcommand;

					// The ACL key is split at its first and last '|', the same way as in doGet. If
					// the key has no '|', substring throws and the generic catch below reports it.
					String type = acl.substring(0, acl.indexOf('|'));
					String name = acl.substring(acl.indexOf('|')+1, acl.lastIndexOf('|'));
					String action = acl.substring(acl.lastIndexOf('|')+1);

					Resource resource = new Resource(type, name, action);

					if (subcommand.equals("grant")) {
						String roleName = req.getParameter("data");
						result += ":"+roleName+")";
						JeusSecurityManager.grantRole(resource, roleName, true);
					} else if (subcommand.equals("deny")) {
						String roleName = req.getParameter("role");
						result += ":"+roleName+")";
						JeusSecurityManager.denyRole(resource, roleName, true);
					}
				}
			} else if (command.equals("delete")) {
				result += " "+target.substring(0, target.length()-1)+":";
				if (target.equals("users")) {
					String userName = req.getParameter("user");
					result += userName;
					JeusSecurityManager.deleteUser(userName, true);
				} else if (target.equals("groups")) {
					String groupName = req.getParameter("group");
					result += groupName;
					JeusSecurityManager.deleteGroup(groupName, true);
				} else if (target.equals("roles")) {
					String roleName = req.getParameter("role");
					result += roleName;
					JeusSecurityManager.deleteRole(roleName, true);
				} else if (target.equals("acls")) {
					String acl = req.getParameter("acl");
					String type = acl.substring(0, acl.indexOf('|'));
					String name = acl.substring(acl.indexOf('|')+1, acl.lastIndexOf('|'));
					String action = acl.substring(acl.lastIndexOf('|')+1);
					result += acl;
					JeusSecurityManager.unprotectResource(new Resource(type, name, action), true);
				}
			} else if (command.equals("save & distribute")) {
				// The role removal changes the descriptor obtained here before it is written.
				// saveSecurityRealm returns null on success or the failure text otherwise.
				RealmDescriptor descriptor = JeusSecurityManager.getRealmDescriptor();

				RealmDescriptor newDescriptor = removeWebadminRole(descriptor);

				errorMessage = saveSecurityRealm(newDescriptor);
			}

			// This is also reached when the save sets errorMessage. In that case the result
			// attribute is set anyway, but the error page below is the one forwarded to.
			result += "] is successful!";
			req.setAttribute("result", result);
		} catch (JeusException je) {
			je.printStackTrace();
			String msg = ErrorMsgManager.getLocalizedString(je);
			// A failure is reported with the command name only, for example "Command [add] is
			// failed : <message>".
			errorMessage = "Command ["+command+"] is failed : "+msg;
		} catch (Exception ex) {
			ex.printStackTrace();
			String msg = ex.getMessage();
			if (ex.getMessage() == null) {
				msg = ex.toString();
			}
			errorMessage = "Command ["+command+"] is failed : "+msg;
		}

		if (errorMessage != null) {
			String subtitle = req.getParameter("subtitle");
			// A modify page has a singular target, so an "s" is added to link back to the list
			// page. For example target=user with subtitle=modify links to
			// "target=users&subtitle=modify".
			if (subtitle != null && subtitle.equals("modify")) {
				target = target + "s";
			}
			String errLink = "/webadmin/servlets/SecurityControlServlet?title=Control&target="+target;
			if (subtitle != null && !subtitle.equals("")) {
				errLink = errLink + "&subtitle="+subtitle;
			}
			req.setAttribute("errorLink", errLink);
			req.setAttribute("error", errorMessage);
			jspPage = "/error/errorMessage.jsp";
		}

		RequestDispatcher rd = getServletContext().getRequestDispatcher(jspPage);
		rd.forward(req, res);
	}

	/**
	 * Returns null when the save succeeds, or an error message otherwise. It writes to a database
	 * when the realm type in JEUSMain.xml is "db", and to file-realm.xml in the host's config
	 * directory in all other cases.
	 */
	public String saveSecurityRealm(RealmDescriptor descriptor) {

		boolean useDBRealm = false;
		String fs = System.getProperty("file.separator");
		String JEUS_MAIN_PATH = null;
		String errorMessage = null;
		String CONFIG_DIR = WIOParameters.CONFIG_DIR;
		JeusSystemConfig jeusSystemConfig = null;

		try {
			// The host name is shortened the same way as in init, but into a local variable. If
			// the lookup fails, JEUS_MAIN_PATH stays null, new File(null) then throws
			// NullPointerException, and the catch below returns that as the message.
			String localhost = JeusProperties.getLocalInetAddress().getHostName();
			int pos = localhost.indexOf('.');
			if (pos > 0) {
				localhost = localhost.substring(0, pos);
			}
	
			JEUS_MAIN_PATH = CONFIG_DIR + fs + localhost + fs + "JEUSMain.xml";
		} catch (Exception ex) { 
		}

		JeusSystemConfigManager manager = new JeusSystemConfigManager();
		try {

			// This load goes through JeusSystemConfigManager, unlike getJSMDescriptor, and does
			// not change WIOParameters.XML_VALIDATION.
			jeusSystemConfig = (JeusSystemConfig)manager.load(new File(JEUS_MAIN_PATH));

		} catch (Exception ex) {
			jeusSystemConfig = null;
			return ex.getMessage() != null ? ex.getMessage() : ex.toString();
		}

		JSMDescriptor jsmDesc = jeusSystemConfig.getJsmDesc();
		// The comparison is with the exact lowercase "db". Every other realm type takes the file
		// branch.
		if (jsmDesc.getRealmType().equals("db")) {
			useDBRealm = true;
		}

		if (useDBRealm) {
			try {
				SecurityDBInfo dbInfo = jsmDesc.getSecurityDBInfo();

				// Without DB connection info nothing is written, and a message is returned
				// instead.
				if (dbInfo != null) {
					DBRealmDescriptorConverter dbConverter = new DBRealmDescriptorConverter(WIOParameters.JEUS_HOME, System.getProperty("file.separator"));
	
					dbConverter.save(descriptor, dbInfo.Driver, dbInfo.Url, dbInfo.UserName, dbInfo.PassWord);
				} else {
					errorMessage = "DB Realm Info is not set";
				}
			} catch(Exception ex) {
				errorMessage = ex.getMessage() != null ? ex.getMessage() : ex.toString();
			}
		} else {
			// File Realm
			try {
				String localhost = JeusProperties.getLocalInetAddress().getHostName();
				int pos = localhost.indexOf('.');
				if (pos > 0) {
					localhost = localhost.substring(0, pos);
				}
				// The file realm is written to CONFIG_DIR/<short host>/file-realm.xml, next to the
				// JEUSMain.xml that was read above.
				String configDir = WIOParameters.CONFIG_DIR+System.getProperty("file.separator")+localhost;
	
				File file = new File(configDir, "file-realm.xml");
	
				ConfigFileManager configManager = new ConfigFileManager(new FileRealmDescriptorConverter());
				configManager.save(file, descriptor);
	
				return errorMessage;
			} catch (Exception e) {
				return e.getMessage() != null ? e.getMessage() : e.toString();
			}
		}
		return errorMessage;
	}

	/**
	 * Reads the security manager settings from CONFIG_DIR/<localhost>/JEUSMain.xml, so init must
	 * set localhost first. Setting WIOParameters.XML_VALIDATION to false changes a static value
	 * shared with other code, and it stays false after this call returns.
	 */
	private JSMDescriptor getJSMDescriptor() throws Exception{
		String configFilePath = WIOParameters.CONFIG_DIR + fs + localhost + fs + "JEUSMain.xml";

		File configFile = new File(configFilePath);
		WIOParameters.XML_VALIDATION = false;
		JeusSystemConfigConverter systemConv = new JeusSystemConfigConverter();
		ConfigFileManager confManager = new ConfigFileManager(systemConv);
		JeusSystemConfig systemConfig = (JeusSystemConfig)confManager.load(configFile);
		return systemConfig.getJsmDesc();
	}

	/**
	 * System file separator, used to join path segments.
	 */
	public static final String fs = System.getProperty("file.separator");
	/**
	 * Short host name set by init and shared by every instance. It stays null until init runs.
	 */
	public static String localhost = null;
}
