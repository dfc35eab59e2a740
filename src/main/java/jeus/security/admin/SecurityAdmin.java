/*
 * Runs a text console for administering JEUS security users, groups, roles and resource
 * permissions. It starts by installing the security manager from this node's configuration, then
 * runs an interactive loop over it. Construction runs initJSM, which works out the config
 * directory and the short host name and loads a JSMDescriptor. getJSMDescriptor tries the XML file
 * first, then the serialized file, then an empty default, and the manager is installed from that
 * descriptor and exported when the node controller is working. The static runShell then asks for a
 * user name and password, logs in and checks authorization against one admin resource. After that
 * it reads lines, splits them into tokens and dispatches on the first token to a
 * JeusSecurityManager call, re-checking authorization after each command. main constructs the
 * instance before calling runShell, so the shell only runs after the manager has been installed.
 */
package jeus.security.admin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileReader;
import java.security.Principal;
import java.util.Enumeration;
import java.util.StringTokenizer;

import jeus.descriptor.jeusserver.JeusMainDescriptor;
import jeus.descriptor.security.JSMDescriptor;
import jeus.security.JSMException;
import jeus.security.JeusSecurityManager;
import jeus.security.acl.Group;
import jeus.security.acl.Resource;
import jeus.security.acl.Role;
import jeus.security.acl.User;
import jeus.server.NodeControllerStub;
import jeus.tool.admin.config.JeusSystemConfig;
import jeus.tool.common.xml.JeusSystemConfigConverter;
import jeus.util.CUtility;
import jeus.util.JeusProperties;
import jeus.util.Serializer;

import static jeus.util.ErrorMsgManager.getLocalizedString;

/**
 * Security Administration purpose Console class<br>
 * 관리명령 설명은 printUsageMessage()메소드 참조
 */
public class SecurityAdmin
{
    private static JeusSecurityManager jsm = null;
    /**
     * The resource that decides who may use this console: runShell authorizes the logged-in
     * subject against it once after the first login and again after every command that does not
     * leave the loop.
     */
    private static final Resource SecurityAdminResource =
        new Resource(Resource.TYPE_JEUS, "admin", "securityadmin");
    /**
     * Short host name, cut at the first dot, set by initJSM; it names the per-node directory under
     * configRoot where the JEUSMain files are read.
     */
    String nodeName;
    /**
     * JEUS_CONFIG_HOME followed by the file separator, so readJeusMainDescriptor can append
     * nodeName, a separator and a file name to it directly.
     */
    String configRoot;

    private final String fs = System.getProperty("file.separator");

    /**
     * Static and reassigned on each construction; it holds the descriptor that initJSM passes to
     * installJSM.
     */
    private static JSMDescriptor desc = null;

    /**
     * Construction does all the setup: it fails with JSMException when JEUS_HOME is unset or any
     * step of initJSM throws, and main then skips the shell.
     */
    public SecurityAdmin() throws JSMException
    {
        initJSM();
    }

    /**
     * Text printed for the help and ? commands; the short forms in parentheses are the aliases
     * runShell's dispatch accepts, and login, logout, updateSecurityRealm, deny and save have
     * none.
     */
    public static void printUsageMessage()
    {			
        System.out.println("JEUS Security Manager Administration Console");	
        System.out.println("Version 4.0");
        System.out.println();
        System.out.println("Command Help");
        System.out.println(" login <username> <password>");
        System.out.println(" logout");
        System.out.println(" updateSecurityRealm");
        System.out.println(" listUser                                           (lu)");						
        System.out.println(" listGroup                                          (lg)");
        System.out.println(" listRole                                           (lr)");
        System.out.println(" listACL                                            (la)");
        System.out.println(" infoUser <username>                                (iu)");
        System.out.println(" infoGroup <groupname>                              (ig)");
        System.out.println(" infoRole <rolename>                                (ir)");
        System.out.println(" infoACL <resType> <resName> <resAction>            (ia)");
        System.out.println(" addUser <username> <password>                      (au)");
        System.out.println(" addGroup <groupname>                               (ag)");
        System.out.println(" addRole <rolename> <description>                   (ar)");
        System.out.println(" protect <resType> <resName> <resAction>            (pr)");
        System.out.println(" deleteUser <username>                              (du)");
        System.out.println(" deleteGroup <groupname>                            (dg)");
        System.out.println(" deleteRole <rolename>                              (dr)");
        System.out.println(" unprotect <resType> <resName> <resAction>          (ur)");
        System.out.println(" password <username> <newpassword>                  (pw)");
        System.out.println(" assignUserGroup <username> <groupname>             (aug)");
        System.out.println(" assignUserRole <username> <rolename>               (aur)");
        System.out.println(" assignGroupRole <groupname> <rolename>             (agr)");
        System.out.println(" grant <resType> <resName> <resAction> <rolename>   (gr)");
        System.out.println(" unassignUserGroup <username> <groupname>           (uug)");
        System.out.println(" unassignUserRole <username> <rolename>             (uur)");
        System.out.println(" unassignGroupRole <groupname> <rolename>           (ugr)");
        System.out.println(" unassignResourceRole <resType> <resName> <resAction> <rolename> (urr)");	
        System.out.println(" deny <resType> <resName> <resAction> <rolename>    ");						
        System.out.println(" save ");
        System.out.println(" save <filename>");	
        System.out.println(" save db <driver> <url> <username> <password>");																				
        System.out.println(" help                                               (?)");
        System.out.println(" exit");
    }
				
    /**
     * Reads one line and returns its space-separated tokens, e.g. "au alice secret" gives
     * {"au","alice","secret"}. An empty line gives a zero-length array. At end of input readLine
     * returns null, the tokenizer constructor throws, and the exception is swallowed so the method
     * returns null; any other read failure also returns null.
     */
    public static String[] getCommandStrings(BufferedReader in)
    {
        String buf = null;
        try
        {
            buf = in.readLine();
            // Only the space character is a delimiter: runs of spaces produce no empty tokens, but
            // a tab stays inside a token.
            StringTokenizer st = new StringTokenizer(buf," ");
            int count = st.countTokens();
            String[] result = new String[count];
            for(int i=0;i<count;i++)
                result[i] = st.nextToken();						
            return result;
        } catch (Exception e) {
        }
        return null;
    }
	
    /**
     * Static and independent of any instance, but it needs the security manager already installed,
     * which the constructor does. A failed login leaves the loop unrun. Otherwise the loop ends on
     * exit, logout, loss of authorization or end of input. Everything runs inside one outer try
     * whose catch is empty, so an exception escaping the login phase ends the shell without
     * output.
     */
    public static void runShell()
    {
        // done set to true means the command loop is skipped or left; only the login phase and the
        // exit command set it.
        boolean done = false;
        String buf = "";
		
        System.out.println(getLocalizedString(8110));
        System.out.println(getLocalizedString(8111));
        try
        {					
            // Wraps the process's standard input descriptor directly in a FileReader rather than
            // going through System.in.
            BufferedReader in = new BufferedReader(new FileReader(FileDescriptor.in));
						
            // initialize authorization
            String logins[];
            String pass;
            // The user-name prompt; the answer must be exactly one token.
            System.out.print(getLocalizedString(8112));
            logins = getCommandStrings(in);
            // Zero tokens or more than one token print 8114 and skip the loop. At end of input
            // logins is null, length throws NullPointerException, and the outer catch ends the
            // shell.
            if(logins.length != 1)
            {
                System.out.println(getLocalizedString(8114));
                done = true;
            }
            else
            {																							
                System.out.print(getLocalizedString(8113));
                // The password is read through CUtility.getInputBytes instead of the line reader,
                // and the following println ends the prompt line.
                pass = new String(jeus.util.CUtility.getInputBytes());
                System.out.println();
                try
                {
                    // Login sets the security context whose principal the prompt shows. A failed
                    // login (JSMException) and a successful login without admin authorization both
                    // end the session before any command.
                    JeusSecurityManager.login(logins[0], pass);
                    if (JeusSecurityManager.authorize(SecurityAdminResource))
                    {
                        System.out.println(getLocalizedString(8115, logins[0]));
                        done = false;
                    }
                    else
                    {
                        System.out.println(getLocalizedString(8116, logins[0]));
                        done = true;
                    }
                }
                catch (JSMException ex) 
                {
                    System.out.println(getLocalizedString(8117, logins[0]));
                    done = true;
                }
            }
	
            // Declared once and reassigned by whichever command branch runs; no value carries
            // meaning from one command to the next.
            String groupname,rolename,resType,resName,resAction,description,username,password,newpassword;
            String[] commands;
	        						
            while(!done)
            {								
                // The prompt shows the principal of the current security context, so it changes
                // after a successful login command.
                System.out.print(JeusSecurityManager.getSecurityContext().getUserPrincipal()+"> ");
                commands = getCommandStrings(in);
                // Null means end of input or a failed read, so the shell stops instead of looping
                // on a dead stream.
                if (commands == null)
                    break;

                try
                {
                    // The exit test sits in its own try so that an empty line goes back to the
                    // prompt. An empty line gives a zero-length array and commands[0] throws. A
                    // failed read or end of input gives null and has already ended the loop.
                    if (commands[0].equals("exit"))
                    {
                        done = true;
                        break;
                    }
                }
                catch (Exception e)
                {
                    continue;
                }
	            						
                // One try covers the whole dispatch. Missing arguments throw
                // ArrayIndexOutOfBoundsException from commands[n] and print 8167, e.g. "au alice"
                // fails at commands[2]. Any other uncaught exception prints its stack trace, and
                // in both cases the loop goes on to the next prompt.
                try
                {
                    // Command names are matched exactly and case-sensitively against the first
                    // token; further tokens are only read by the branch that needs them.
                    if (commands[0].equals("help")||commands[0].equals("?"))
                        // Print Usage Message
                    {
                        printUsageMessage();
                    }
                            
                    else if (commands[0].equals("login"))
                        // login
                    {
                        try
                        {
                            // Switches the current user inside the running shell. On JSMException
                            // the previous context stays. The authorization check after the
                            // dispatch then decides whether the shell goes on: logging in as a
                            // user without admin rights succeeds here but ends the loop with 8118.
                            JeusSecurityManager.login(commands[1],commands[2]);
                            System.out.println(getLocalizedString(8115,commands[1]));
                        }
                        catch (JSMException ex)
                        {
                            System.out.println(getLocalizedString(8114));
                        }
						
                    }
	                                                
                    else if (commands[0].equals("save"))
                        // Save Security Realm
                    {
                        try
                        {
                            // One token saves with saveRealm. A second token "db" needs four more
                            // tokens (driver, url, user, password). Any other second token is
                            // taken as a file name, so a file named "db" cannot be saved this way.
                            // "save db x" throws out of bounds, which this catch does not handle,
                            // and the outer handler prints 8167.
                            if (commands.length == 1)
                                JeusSecurityManager.saveRealm();
                            else if (commands[1].equals("db"))
                                JeusSecurityManager.saveRealmToDB(commands[2],
                                commands[3],commands[4],commands[5]);
                            else
                                // Save to FileSystem
                                JeusSecurityManager.saveRealmToXMLFile(commands[1]);
                            System.out.println(getLocalizedString(8120));
                        } catch (JSMException ex) {
                            System.out.println(getLocalizedString(8121));
                            System.out.println(getLocalizedString(ex));
                        }
                    }
					
                    else if (commands[0].equals("updateSecurityRealm"))
                        // Update Security Realm
                    {
                        try
                        {
                            // Success and failure both print a localized line; on failure the
                            // exception's own localized message follows, as in the other mutating
                            // commands.
                            JeusSecurityManager.updateSecurityRealm(true);
                            System.out.println(getLocalizedString(8322));
                        } catch (JSMException ex) {
                            System.out.println(getLocalizedString(8323));
                            System.out.println(getLocalizedString(ex));
                        }
                    }		
					
	                                                
                    else if (commands[0].equals("logout"))
                        // logout
                    {
                        // Logs out and leaves the loop at once, skipping the authorization
                        // re-check; runShell then returns and main prints its closing message.
                        JeusSecurityManager.logout();
                        break;
                    }
	                                                
                    else if (commands[0].equals("listUser")||commands[0].equals("lu"))
                        // listUser
                    {	
                        int column = 0;
                        // Each element is cast to User and printed through toString, so the
                        // listing shows whatever text the manager's User objects give.
                        Enumeration e = JeusSecurityManager.getUsers().elements();				
                        while (e.hasMoreElements())
                        {				
                            User user = (User)e.nextElement();
                            String username1 = user.toString();
                            // The column count includes the trailing space of each name. On
                            // passing 80, the count restarts at the name's width. Example: at
                            // 75, a 9-character name makes 85, a line break is printed, and the
                            // count becomes 10, the characters the new line holds. The same
                            // scheme is used by the other list commands.
                            column += username1.length()+1;
                            if (column>80)
                            {
                                System.out.println();
                                column = username1.length()+1;
                            }
                            System.out.print(username1+" ");	
                        }
                        System.out.println();						
                    }
	                                                
                    else if ((commands[0].equals("listGroup"))||(commands[0].equals("lg")))
                        // listGroup
                    {	
                        int column = 0;
                        // Groups are listed the same way, wrapping past 80 columns with the count
                        // restarting at the wrapped name's width.
                        Enumeration e = JeusSecurityManager.getGroups().elements();
                        while (e.hasMoreElements())
                        {
                            Group group = (Group)e.nextElement();
                            String groupname1 = group.toString();
                            column += groupname1.length()+1;
                            if (column>80)
                            {
                                System.out.println();
                                column = groupname1.length()+1;
                            }
                            System.out.print(groupname1+" ");	
                        }
                        System.out.println();						
                    }
	                                                
                    else if (commands[0].equals("listRole")||commands[0].equals("lr"))
                        // listRole
                    {
                        int column = 0;
                        // Roles are listed through Role.toString with the same wrapping rule as
                        // users.
                        Enumeration e = JeusSecurityManager.getRoles().elements();				
                        while (e.hasMoreElements())
                        {				
                            Role role = (Role)e.nextElement();
                            String rolename1 = role.toString();
                            column += rolename1.length()+1;
                            if (column>80)
                            {
                                System.out.println();
                                column = rolename1.length()+1;
                            }
                            System.out.print(rolename1+" ");	
                        }
                        System.out.println();						
                    }
	                                                
                    else if (commands[0].equals("listACL")||commands[0].equals("la"))
                        // listACL
                    {
                        int column = 0;
                        // Protected resources are listed through Resource.toString, so the text
                        // per entry is whatever that method gives for type, name and action.
                        Enumeration e = JeusSecurityManager.getResources().elements();				
                        while (e.hasMoreElements())
                        {				
                            Resource resource = (Resource)e.nextElement();
                            String resourcename = resource.toString();
                            column += resourcename.length()+1;
                            if (column>80)
                            {
                                System.out.println();
                                column = resourcename.length()+1;
                            }
                            System.out.print(resourcename+" ");	
                        }
                        System.out.println();						
                    }

                    else if (commands[0].equals("infoUser")||commands[0].equals("iu"))
                        // infoUser
                    {
                        try
                        {	
                            // The user name is read inside the try, but a missing argument is an
                            // ArrayIndexOutOfBoundsException, which this catch does not take; the
                            // outer handler prints 8167.
                            username = commands[1];
                            System.out.print(getLocalizedString(8122));
				                 
                            // The count starts at 8 to leave room for the label printed before the
                            // list, and wrapped lines are indented by eight spaces. Example: at
                            // 76, the group "finance" (7 characters) makes 84, so a newline and
                            // eight spaces are printed and the count becomes 8+8=16.
                            int column = 8;
                            // A JSMException from either lookup prints 8124 and the exception's
                            // message; anything already printed for the groups stays on screen.
                            Enumeration e = JeusSecurityManager.getUserGroups(username).elements();
                            while (e.hasMoreElements())
                            {
                                Group group = (Group)e.nextElement();
                                String groupname1 = group.toString();
                                column += groupname1.length()+1;
                                if (column>80)
                                {
                                    System.out.println();
                                    System.out.print("        ");
                                    column=8+groupname1.length()+1;
                                }
                                System.out.print(groupname1+" ");	
                            }
                            System.out.println();	

                            System.out.print(getLocalizedString(8123));
						
                            // Reset for the roles block, which uses the same label offset and
                            // indent as the groups block.
                            column = 8;
                            // getAssignedRoles takes a plain name; infoGroup passes a group name
                            // to the same method.
                            Enumeration e1 = JeusSecurityManager.getAssignedRoles(username).elements();
                            while (e1.hasMoreElements())
                            {
                                Role role = (Role)e1.nextElement();
                                String rolename1 = role.toString();
                                column += rolename1.length()+1;
                                if (column>80)
                                {
                                    System.out.println();
                                    System.out.print("        ");
                                    column=8+rolename1.length()+1;
                                }
                                System.out.print(rolename1+" ");	
                            }
                            System.out.println();	
                        } catch (JSMException ex) {
                            System.out.println(getLocalizedString(8124));
                            System.out.println(getLocalizedString(ex));
                        }
						
                    }
	                                                
                    else if (commands[0].equals("infoGroup")||commands[0].equals("ig"))
                        // infoGroup
                    {
                        try
                        {	
                            groupname = commands[1];
                            System.out.print(getLocalizedString(8125));
	           
                            int column = 8;
                            // Members of the group, wrapped with the same eight-column offset and
                            // indent as in infoUser.
                            Enumeration e = JeusSecurityManager.getUsersInGroup(groupname).elements();
                            while (e.hasMoreElements())
                            {
                                User user = (User)e.nextElement();
                                String username1 = user.toString();
                                column += username1.length()+1;
                                if (column>80)
                                {
                                    System.out.println();
                                    System.out.print("        ");
                                    column=8+username1.length()+1;
                                }
                                System.out.print(username1+" ");	
                            }
                            System.out.println();

                            System.out.print(getLocalizedString(8123));					

                            column = 8;
                            // The same getAssignedRoles call as infoUser, here given the group
                            // name.
                            Enumeration e1 = JeusSecurityManager.getAssignedRoles(groupname).elements();
                            while (e1.hasMoreElements())
                            {
                                Role role = (Role)e1.nextElement();
                                String rolename1 = role.toString();
                                column += rolename1.length()+1;
                                if (column>80)
                                {
                                    System.out.println();
                                    System.out.print("        ");
                                    column=8+rolename1.length()+1;
                                }
                                System.out.print(rolename1+" ");	
                            }
                            System.out.println();	
                        } catch (JSMException ex) {
                            // Unlike the other info commands, a failure here also prints the stack
                            // trace before the localized message.
                            ex.printStackTrace();
                            System.out.println(getLocalizedString(8126));
                            System.out.println(getLocalizedString(ex));
                        }
							
                    }

                    else if ((commands[0].equals("infoRole"))||(commands[0].equals("ir")))
                        // infoRole
                    {
                        try
                        {	
                            rolename = commands[1];
                            // The role's description is printed first, on its own line, through
                            // message 8127.
                            System.out.println(getLocalizedString(8127,JeusSecurityManager.getRoleDescription(rolename)));
                            System.out.print(getLocalizedString(8128));
	                    
                            // The count starts at 14 for the wider label printed by 8128; after a
                            // wrap it restarts at 14 plus the name's width plus one.
                            int column = 14;
                            Enumeration e = JeusSecurityManager.getUsersInRole(rolename).elements();
                            while (e.hasMoreElements())
                            {
                                // Elements are cast to Principal rather than User, and each is
                                // printed through its toString.
                                Principal principal = (Principal)e.nextElement();
                                String name = principal.toString();
                                column += name.length() + 1;
                                if (column>80)
                                {
                                    System.out.println();
                                    System.out.print("             ");
                                    column = 14+name.length() + 1;
                                }
                                System.out.print(name + " ");	
                            }
                            System.out.println();					
                        } catch (JSMException ex) {
                            System.out.println(getLocalizedString(8129));
                            System.out.println(getLocalizedString(ex));
                        }
						
                    }
	                                                
                    else if (commands[0].equals("infoACL")||commands[0].equals("ia"))
                    {
                        try
                        {	
                            resType = commands[1];
                            resName = commands[2];
                            resAction = commands[3];						
                            // The three tokens build the resource in type, name, action order, the
                            // same order as SecurityAdminResource uses.
                            Resource resource = new Resource(resType,resName,resAction);
                            System.out.print(getLocalizedString(8130));
	           
                            // The count starts at 13 for the label from 8130, and wrapped lines
                            // are indented with thirteen spaces.
                            int column = 13;
                            Enumeration e = JeusSecurityManager.getGrantRoles(resource).elements();
                            while (e.hasMoreElements())
                            {
                                Role role = (Role)e.nextElement();
                                String rolename1 = role.toString();
                                column += rolename1.length()+1;
                                if (column>80)
                                {
                                    System.out.println();
                                    System.out.print("             ");
                                    column=13+rolename1.length()+1;
                                }
                                System.out.print(rolename1+" ");		
                            }
                            System.out.println();	
                        } catch (JSMException ex) {
                            System.out.println(getLocalizedString(8131));
                            System.out.println(getLocalizedString(ex));
                        }													
                    }
	                                                
                    else if (commands[0].equals("password")||commands[0].equals("pw"))
                        // password
                    {
                        // Arguments are read before the try, so a missing one goes to the outer
                        // out-of-bounds handler instead of printing 8133.
                        username = commands[1];
                        newpassword = commands[2];
                        try
                        {
                            JeusSecurityManager.setUserPassword(username,newpassword,true);
                            System.out.println(getLocalizedString(8132));
                        } catch (JSMException ex) {
                            System.out.println(getLocalizedString(8133));
                            System.out.println(getLocalizedString(ex));
                        }
                    }
	                                                
                    else if (commands[0].equals("addUser")||commands[0].equals("au"))
                        // addUser
                    {
                        // addUser takes the password as a plain token from the line, so a password
                        // containing spaces cannot be given here.
                        username = commands[1];
                        password = commands[2];
                        try
                        {
                            JeusSecurityManager.addUser(username,password,true);
                            System.out.println(getLocalizedString(8134));
                        } catch (JSMException ex) {
                            System.out.println(getLocalizedString(8135));
                            System.out.println(getLocalizedString(ex));
                        }
                    }
                    
                    else if (commands[0].equals("addGroup")||commands[0].equals("ag"))
                        // addGroup
                    {
                        // Only the group name is used; extra tokens are ignored, as in the other
                        // single-argument commands.
                        groupname = commands[1];
                        try
                        {
                            JeusSecurityManager.addGroup(groupname,true);
                            System.out.println(getLocalizedString(8136));
                        } catch (JSMException ex) {
                            System.out.println(getLocalizedString(8137));
                            System.out.println(getLocalizedString(ex));
                        }
							
                    }
									
                    else if (commands[0].equals("addRole")||commands[0].equals("ar"))
                        // addRole
                    {
                        // The description is every token after the role name, joined with single
                        // spaces. Example: "ar mgr Can  edit all" gives "Can edit all", because
                        // the tokenizer dropped the double space. With no description the role
                        // gets "".
                        rolename = commands[1];
                        description = "";
                        if (commands.length > 2)
                        {
                            description = commands[2];
                            for (int i=3; i<commands.length; i++)
                            {
                                description += " "+commands[i];
                            }	
                        }
						
                        try
                        {
                            JeusSecurityManager.addRole(rolename, description, true);
                            System.out.println(getLocalizedString(8138));
                        } catch (JSMException ex) {
                            System.out.println(getLocalizedString(8139));
                            System.out.println(getLocalizedString(ex));
                        }	
                    }
					
                    else if (commands[0].equals("protect")||commands[0].equals("pr"))
                        // protect
                    {
                        resType = commands[1];
                        resName = commands[2];
                        resAction = commands[3];	
                        // This branch catches Exception rather than JSMException, so a runtime
                        // failure inside protectResource also prints 8141 and its message instead
                        // of reaching the stack-trace handler.
                        Resource res = new Resource(resType,resName,resAction);
                        try
                        {
                            JeusSecurityManager.protectResource(res,true);
                            // The success message includes the resource's toString, so the
                            // operator sees how the three tokens were combined.
                            System.out.println(getLocalizedString(8140, res.toString()));
                        } catch (Exception ex) {
                            System.out.println(getLocalizedString(8141));
                            System.out.println(getLocalizedString(ex));
                        }	
                    }					
	                                                
                    else if (commands[0].equals("deleteUser")||commands[0].equals("du"))
                        // deleteUser
                    {
                        username = commands[1];
                        try
                        {
                            // deleteUser gets only the name; the effect on the user's group and
                            // role assignments depends on JeusSecurityManager.
                            JeusSecurityManager.deleteUser(username,true);
                            System.out.println(getLocalizedString(8142));
                        } catch (JSMException ex) {
                            System.out.println(getLocalizedString(8143));
                            System.out.println(getLocalizedString(ex));
                        }
                    }
	                                                
                    else if (commands[0].equals("deleteGroup")||commands[0].equals("dg"))
                        // deleteGroup
                    {
                        groupname = commands[1];
                        try
                        {
                            JeusSecurityManager.deleteGroup(groupname,true);
                            System.out.println(getLocalizedString(8144));
                        } catch (JSMException ex) {
                            System.out.println(getLocalizedString(8145));
                            System.out.println(getLocalizedString(ex));
                        }
                    }
	                                                
                    else if (commands[0].equals("deleteRole")||commands[0].equals("dr"))
                        // deleteRole
                    {
                        rolename = commands[1];
                        try
                        {
                            // Same pattern as the other deletes: the name is read before the try,
                            // so a missing argument falls to the outer handler.
                            JeusSecurityManager.deleteRole(rolename,true);
                            System.out.println(getLocalizedString(8146));
                        } catch (JSMException ex) {
                            System.out.println(getLocalizedString(8147));
                            System.out.println(getLocalizedString(ex));
                        }
                    }																	
										
                    else if (commands[0].equals("unprotect")||commands[0].equals("ur"))
                        // unprotect
                    {
                        resType = commands[1];
                        resName = commands[2];
                        resAction = commands[3];	
                        // Built from the same three tokens as protect, so only the exact type,
                        // name and action triple given to protect matches.
                        Resource res = new Resource(resType,resName,resAction);
                        try
                        {
                            JeusSecurityManager.unprotectResource(res,true);
                            System.out.println(getLocalizedString(8148));
                        } catch (Exception ex) {
                            System.out.println(getLocalizedString(8149));
                            System.out.println(getLocalizedString(ex));
                        }	
                    }					
                    
                    else if (commands[0].equals("assignUserGroup")||commands[0].equals("aug"))
                        // assignUserGroup
                    {
                        username = commands[1];
                        groupname = commands[2];
						
                        try
                        {
                            // Catches Exception, like the other assign and unassign commands, so
                            // any failure prints 8151 and a localized message.
                            JeusSecurityManager.assignUserGroup(username,groupname,true);
                            System.out.println(getLocalizedString(8150));
                        } catch (Exception ex) {
                            System.out.println(getLocalizedString(8151));
                            System.out.println(getLocalizedString(ex));
                        }
                    }
	                                                			
                    else if (commands[0].equals("assignUserRole")||commands[0].equals("aur"))
	                // assignUserRole
                    {
                        username = commands[1];
                        rolename = commands[2];
						
                        try
                        {
                            // assignRole takes a principal name; assignGroupRole below calls the
                            // same method with a group name.
                            JeusSecurityManager.assignRole(username, rolename, true);
                            System.out.println(getLocalizedString(8152));
                        }
                        catch (Exception ex)
                        {
                            System.out.println(getLocalizedString(8153));
                            System.out.println(getLocalizedString(ex));
	    		    		    
                        }
		                
                    }
	                                                			
                    else if (commands[0].equals("assignGroupRole")||commands[0].equals("agr"))
                        // assignGroupRole
                    {
                        groupname = commands[1];
                        rolename = commands[2];
						
                        try
                        {
                            // Same call as assignUserRole, with the group name in the first
                            // argument.
                            JeusSecurityManager.assignRole(groupname, rolename, true);
                            System.out.println(getLocalizedString(8154));
                        }
                        catch (Exception ex)
                        {
                            System.out.println(getLocalizedString(8155));
                            System.out.println(getLocalizedString(ex));
	    		    		    
                        }
		                
                    }
					
                    else if (commands[0].equals("grant")||commands[0].equals("gr"))
                        // grant role
                    {
                        resType = commands[1];
                        resName = commands[2];
                        resAction = commands[3];
                        rolename = commands[4];
                        Resource res = new Resource(resType,resName,resAction);
						
                        try
                        {
                            // The resource is built from the first three arguments and the role
                            // name is the fourth; only JSMException is caught here.
                            JeusSecurityManager.grantRole(res, rolename, true);
                            System.out.println(getLocalizedString(8156));
                        }
                        catch (JSMException ex)
                        {
                            System.out.println(getLocalizedString(8157));
                            System.out.println(getLocalizedString(ex));
	    		    		    
                        }
                    }

                    else if (commands[0].equals("unassignUserGroup")||commands[0].equals("uug"))
                        // unassignUserGroup
                    {
                        username = commands[1];
                        groupname = commands[2];
							
                        try
                        {
                            // Undoes assignUserGroup with the same argument order, user then
                            // group.
                            JeusSecurityManager.unassignUserGroup(username,groupname,true);
                            System.out.println(getLocalizedString(8158));
                        } catch (Exception ex) {
                            System.out.println(getLocalizedString(8159));
                            System.out.println(getLocalizedString(ex));
                        }
                    }

                    else if (commands[0].equals("unassignUserRole")||commands[0].equals("uur"))
                        // unassignUserRole
                    {
                        username = commands[1];
                        rolename = commands[2];
						
                        try
                        {
                            // unassignRole is shared by the user and group forms, like assignRole.
                            JeusSecurityManager.unassignRole(username, rolename, true);
                            System.out.println(getLocalizedString(8160));
                        }
                        catch (Exception ex)
                        {
                            System.out.println(getLocalizedString(8161));
                            System.out.println(getLocalizedString(ex));
	    		    		    
                        }
		                
                    }

                    else if (commands[0].equals("unassignGroupRole")||commands[0].equals("ugr"))
                        // unassignGroupRole
                    {
                        groupname = commands[1];
                        rolename = commands[2];
						
                        try
                        {
                            // The group form of unassignRole, with the same argument order as
                            // assignGroupRole.
                            JeusSecurityManager.unassignRole(groupname, rolename, true);
                            System.out.println(getLocalizedString(8162));
                        }
                        catch (Exception ex)
                        {
                            System.out.println(getLocalizedString(8163));
                            System.out.println(getLocalizedString(ex));
	    		    		    
                        }
		                
                    }

                    else if (commands[0].equals("deny"))
                        // deny role
                    {
                        resType = commands[1];
                        resName = commands[2];
                        resAction = commands[3];
                        rolename = commands[4];
                        Resource res = new Resource(resType,resName,resAction);
                        try
                        {
                            // Same arguments as grant: resource triple, then role name.
                            JeusSecurityManager.denyRole(res, rolename, true);
                            System.out.println(getLocalizedString(8164));
                        }
                        catch (JSMException ex)
                        {
                            System.out.println(getLocalizedString(8165));
                            System.out.println(getLocalizedString(ex));
	    		        
                        }
                    }
                    
					else if (commands[0].equals("unassignResourceRole")||commands[0].equals("urr"))
                        // unassign Resource role
                    {
						// Takes the same four arguments, in the same order, as grant and deny.
						resType = commands[1];
						resName = commands[2];
						resAction = commands[3];
						rolename = commands[4];
						Resource res = new Resource(resType,resName,resAction);
                        try
                        {
							JeusSecurityManager.denyRole(res, rolename, true);	
							System.out.println(getLocalizedString(8191));	
                        }
                        catch (JSMException ex)
                        {
                            System.out.println(getLocalizedString(8192));
                            System.out.println(getLocalizedString(ex));
                        }
                    }
					else
                        System.out.println(getLocalizedString(8166));

					// Runs after every command that did not break. If the current subject may no
					// longer use the admin resource, for example after deleting its own role or
					// logging in as another user, 8118 is printed and the loop ends. An exception
					// from authorize goes to the generic handler and the loop continues.
					if(!JeusSecurityManager.authorize(SecurityAdminResource))
					{
						System.out.println(getLocalizedString(8118));
						break;
					}
					}catch(ArrayIndexOutOfBoundsException out_ex){
							System.out.println(getLocalizedString(8167));
					}
					catch(Exception some_e){
							// Only the stack trace is printed, with no localized message, and the
							// shell returns to the prompt.
							some_e.printStackTrace();
					}
				}//end while()

			}catch(Exception e){}	
    }
	
    /**
     * The order matters: JEUS_HOME is checked, then configRoot and nodeName are set so
     * getJSMDescriptor can build file paths, then the manager is installed before export is tried.
     * Export happens only when the node controller on the local host reports it is working;
     * otherwise a notice is printed and only local data is used. Any Throwable, including the
     * JEUS_HOME failure, is printed and rethrown wrapped as JSMException 8182.
     */
    private void initJSM() throws JSMException
    {
        try
        {
            String jeusHome = JeusProperties.JEUS_HOME;

            if (jeusHome == null)
            {
                throw new JSMException(8190);
            }

            configRoot = JeusProperties.JEUS_CONFIG_HOME+fs;
            String hostname = (JeusProperties.getLocalInetAddress()).getHostName();
            // Keeps only the part before the first dot. Example: "alpha.lan" gives "alpha", and a
            // name without a dot is used whole.
            if (hostname.indexOf('.') == -1)
                nodeName = hostname;
            else
                nodeName = hostname.substring(0, hostname.indexOf('.'));
						
            desc = getJSMDescriptor();
            JeusSecurityManager.installJSM(desc,false);

            // remote connect to Caster
            NodeControllerStub nodeController = new NodeControllerStub();
            // The local host name is shortened the same way for the node-controller connection;
            // here a name whose first dot is at position 0 stays whole.
            String localhost = JeusProperties.getLocalInetAddress().getHostName();
            int index = localhost.indexOf('.');
            if(index > 0) {
                localhost = localhost.substring(0,index);
            }
            
            nodeController.connectTo(localhost);
            // The manager is exported only once per process, guarded by isExported.
            if(nodeController.isWorking())
            {
                if (!JeusSecurityManager.isExported())
                    JeusSecurityManager.export();
            }
            else
            {
                System.out.println("[Security] Caster is not exported. only local information will be displayed.");
            }
            // Disconnects after either branch; the connection is only used for the isWorking
            // check.
            nodeController.disconnect();
        }
        catch (Throwable t)
        {
            // Security Manager Init fails
            t.printStackTrace();
            throw new JSMException(8182,t);
        }
    }

    /**
     * Tries JEUSMain.xml and then JEUSMain.ser for this node, and falls back to a default
     * JSMDescriptor. The first failure prints a stack trace and the second is silent. Because
     * every Throwable is caught, the method doesn't throw, and a missing or broken config still
     * lets the manager start from defaults.
     */
    private JSMDescriptor getJSMDescriptor()
    {
        JSMDescriptor desc = null;
        try
        {
            desc = readJeusMainDescriptor(nodeName, true).getJSMDescriptor();
        }
        catch (Throwable t1)
        {
            t1.printStackTrace();
            try
            {
                desc = readJeusMainDescriptor(nodeName, false).getJSMDescriptor();
            }
            catch (Throwable t2)
            {
                desc = new JSMDescriptor();
            }	
        }
        return desc;
    }

    /**
     * Reads the node's main descriptor from configRoot/nodeName/, choosing the XML or the
     * serialized file by isXML. Example: configRoot "/opt/jeus/config/" and node "alpha" give
     * "/opt/jeus/config/alpha/JEUSMain.xml". Both paths end in validate(), so a file that loads
     * but fails validation throws and sends getJSMDescriptor to its next fallback.
     */
    private JeusMainDescriptor readJeusMainDescriptor(String nodeName, boolean isXML) 
    throws Throwable
    {
        JeusMainDescriptor desc;
        
        if (isXML)
        {
            String configFile = configRoot+nodeName+fs+"JEUSMain.xml";
            File file = new File(configFile);
            System.out.println("Read Config File : " + file.toString());
            
            JeusSystemConfigConverter converter = new JeusSystemConfigConverter();
            JeusSystemConfig conf = (JeusSystemConfig)converter.load(file);
            // The XML form is loaded as a JeusSystemConfig and converted for this node name.
            desc = conf.toJeusMainDescriptor(nodeName);
        }
        else
        {
            // read JeusMainDescriptor DD
            Serializer serializer = new Serializer();
            String configFile = configRoot+nodeName+fs+"JEUSMain.ser";
            File file = new File(configFile);
            FileInputStream input = new FileInputStream(file);
            // The buffer is sized from the file length cast to int and filled by a single read
            // call before deserializing.
            byte[] bs = new byte[(int)file.length()];
            input.read(bs);
            desc = (JeusMainDescriptor)serializer.deserialize(bs);
            input.close();
            input = null;
        }
        desc.validate();
        return desc;
    }


    /**
     * Builds the instance first so the security manager is installed. If that fails, it prints the
     * stack trace and message 8168 and returns without a shell. Otherwise it runs the shell and
     * prints 8169 once runShell returns, whether by exit, logout, lost authorization, end of input
     * or failed login.
     */
    public static void main(String[] args)
    {
        try
        {
            try
            {
                new SecurityAdmin();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                System.out.println(getLocalizedString(8168));
                return;
            }		
            SecurityAdmin.runShell();								
            System.out.println(getLocalizedString(8169));
        }
        catch (Exception e)
        {
            System.out.println(e);
        }
    }
}
