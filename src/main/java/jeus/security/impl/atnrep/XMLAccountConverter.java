/*
 * Converts between the jeusDD JAXB accounts tree and an array of Subject objects, in both
 * directions, for the XMLConverter base class. Reading first builds group principals into
 * groupsTable and links each subgroup to its shared group object. It then builds one Subject per
 * user, joins it to its groups and attaches a password credential. Writing emits users from the
 * subjects, and emits groups from groupsTable when a read has filled it, otherwise from the group
 * names the users carry. groupsTable is shared by both directions and with callers, so a read must
 * precede a write for descriptions and subgroups to survive.
 */
package jeus.security.impl.atnrep;

import java.security.Principal;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jeus.security.base.CredentialFactory;
import jeus.security.base.Subject;
import jeus.security.resource.GroupPrincipalImpl;
import jeus.security.util.Constants;
import jeus.security.util.EncryptionUtil;
import jeus.security.util.InstanceMaker;
import jeus.security.util.XMLConverter;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security_Exception;
import jeus.xml.binding.jeusDD.AccountsType;
import jeus.xml.binding.jeusDD.GroupType;
import jeus.xml.binding.jeusDD.GroupsType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.UserType;
import jeus.xml.binding.jeusDD.UsersType;

public class XMLAccountConverter extends XMLConverter {

  /**
   * Factory for the JAXB element objects created by toXMLTree and addToTree.
   */
  private ObjectFactory of;

  private String domainName;
	
	/**
	 * Maps group name to GroupPrincipalImpl; it stays null until fromXMLTree or setGroupsTable
	 * runs.
	 */
	private Map groupsTable;
  
  public XMLAccountConverter(String domainName) throws Exception {
		super("jeus.xml.binding.jeusDD");
		this.domainName = domainName;
		this.of = new ObjectFactory();
 }

  protected Object fromXMLTree(Object contentTree) throws Exception {
		// Each read starts a fresh table, so groups from an earlier read never carry over, while
		// callers holding the old table keep the old objects.
		groupsTable = new Hashtable();
	
		AccountsType data = (AccountsType) contentTree;
    Vector v = new Vector();
		
		GroupsType groupsType = data.getGroups();
		
		if(groupsType != null) {
			List groups = groupsType.getGroup();
			Iterator iter = groups.iterator();
			while (iter.hasNext()) {
				GroupType groupType = (GroupType)iter.next();
				
				// Groups without a name are skipped, so they never enter the table and cannot be
				// named by a user.
				if(groupType.getName() == null || groupType.getName().equals("")) {
					continue;
				}
				
				// Group 객체 생성
        String grClazz = Constants.DEFAULT_GROUP_PRINCIPAL_IMPL_CLASSNAME;
        // The group class name comes from Constants and is built reflectively, with the group name
        // as the only constructor argument.
        GroupPrincipalImpl thePrince = (GroupPrincipalImpl)InstanceMaker.makeInstance(grClazz, new Object[] {groupType.getName()});

        // Description 설정
				if(groupType.isSetDescription())
				  thePrince.setDescription(groupType.getDescription());
        
				// 하부 그룹 설정
        List subgrpList = groupType.getSubgroup();
				for(int i=0; i < subgrpList.size(); i++) {
					String subGrpName = (String)subgrpList.get(i);

					// A subgroup declared earlier in the file resolves to its shared object here.
					// Otherwise a new principal carrying just the name is added, and linked below.
					GroupPrincipalImpl subGrpImpl = (GroupPrincipalImpl) groupsTable.get(subGrpName);
					
					if(subGrpImpl == null) {
						thePrince.addMember(new GroupPrincipalImpl(subGrpName));
					}else {
						thePrince.addMember(subGrpImpl);
					}
				}
        
				// For a duplicate group name, the later entry replaces the earlier one in the
				// table, and subgroup links are made to the later one below.
				groupsTable.put(groupType.getName(),thePrince);
			}

			// A subgroup declared later in the file, or again, is linked to its shared object now.
			for(Iterator it = groupsTable.values().iterator(); it.hasNext();) {
				GroupPrincipalImpl groupImpl = (GroupPrincipalImpl)it.next();
				Principal[] subGroups = groupImpl.getSubGroups();
				for(int i=0; i < subGroups.length; i++) {
					// Example: A lists subgroup B before B is declared, so A holds a placeholder
					// named B; here that placeholder is swapped for the B in the table, and
					// members later added to B are seen through A.
					Principal declared = (Principal)groupsTable.get(subGroups[i].getName());
					if(declared != null && declared != subGroups[i]) {
						groupImpl.removeMember(subGroups[i]);
						groupImpl.addMember(declared);
					}
				}
			}
		}

    UsersType usersType = data.getUsers();
		// Without a users element the result is an empty array, whereas a users element that lists
		// no user throws below.
		if(usersType == null) 
			return v.toArray(new Subject[0]);
		
		List users = usersType.getUser();
    Iterator iter = users.iterator();
    while (iter.hasNext()) {
      UserType user = (UserType) iter.next();
			String desc   = user.getDescription();
    	
      // User 객체 생성
      String clazz = Constants.DEFAULT_PRINCIPAL_IMPL_CLASSNAME;
      Principal thePrince = (Principal) InstanceMaker.makeInstance(clazz, new Object[] {user.getName()});
      Subject cur = new Subject(domainName, thePrince);

	  // Description 설정
  	  cur.setDescription(desc);
  	
    	// 하부 그룹들 설정
			List<String> groups = user.getGroup();
			Iterator<String> groupPrincipals = groups.iterator();

			while(groupPrincipals.hasNext()) {
				String groupPrincipal = groupPrincipals.next();

				// Every group a user names must be declared in the groups element, or the read
				// fails with that group name in the message.
				GroupPrincipalImpl groupImpl = (GroupPrincipalImpl)groupsTable.get(groupPrincipal);
				
				if(groupImpl == null) {
					throw new Exception(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._47, groupPrincipal));
				}
				
				// The user's principal joins the shared group object, and the group also goes into
				// the subject's principals, which addToTree writes back as group names.
				groupImpl.addMember(thePrince);
      	groupsTable.put(groupPrincipal, groupImpl);
				cur.getPrincipals().add(groupImpl);
			}
			String password = user.getPassword();
			if (password != null && !password.equals("")) {
			String onlyPassword = password;
			String algorithm = null;
			// A password written as {prefix}rest splits off prefix as the algorithm only if
			// EncryptionUtil.checkAlgorithm accepts it; otherwise the whole string, braces
			// included, stays the password. With no closing brace, indexOf gives -1, substring
			// throws, and the catch keeps the whole string.
			if (password.startsWith("{")) {
				int endIdx = password.indexOf("}");
				try {
					String prefix = password.substring(1, endIdx);
					if (EncryptionUtil.checkAlgorithm(prefix)) {
						algorithm = prefix;
						onlyPassword = password.substring(endIdx + 1);
					}
				} catch (StringIndexOutOfBoundsException se) {
				}
			}
			// Each user gets a new credential factory holding the algorithm, when found, and the
			// bare password; its credential goes into the private credentials, while
			// addPasswordInfo keeps the stored form with its prefix.
			CredentialFactory factory = (CredentialFactory) InstanceMaker.makeInstance(Constants.DEFAULT_CREDENTIAL_FACTORY_IMPL_CLASSNAME, null);
			if (algorithm != null) factory.setProperty("algorithm", algorithm);

			factory.setProperty("password", onlyPassword);
			cur.getCredentialFactories().add(factory);
			cur.getPrivateCredentials().add(factory.getCredential());
			cur.addPasswordInfo(password);
            }
		v.add(cur);
		}
		// Reached with an empty vector only when the users element lists no user.
		if(v.size() == 0) 
	  	throw new Exception(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._48));
		return v.toArray(new Subject[v.size()]);
	}

	protected Object toXMLTree(Object object, Object tree) throws Exception {

		Subject[] infos = (Subject[]) object;

		if (tree == null) {
      tree = of.createAccountsType();
		}
		AccountsType data = (AccountsType) tree;

    // Users are built before groups so that, without a group table, the group names can be taken
    // from each user's group list.
    UsersType users = of.createUsersType();		
    addToTree(infos, users);		
    data.setUsers(users);

  	GroupsType groupsType = of.createGroupsType();
    List groups = groupsType.getGroup();

    Collection<GroupPrincipalImpl> groupList = groupsTable == null ? null : groupsTable.values();

		// Without a prior read or setGroupsTable only names are known, so each distinct group name
		// a user carries becomes a group; duplicates are filtered through contains, which depends
		// on GroupType equality.
		if(groupList == null) {
      List userList = users.getUser();
      for (int i=0; i < userList.size(); i++) {
        UserType user = (UserType)userList.get(i);
        List userGroups = user.getGroup();
		  
        for (int j=0; j < userGroups.size(); j++) {
          GroupType group = of.createGroupType();
          group.setName((String) userGroups.get(j));

          if(!groups.contains(group)) {
				    groups.add(group);
          }
        }
      }
    } else {
      // Each group is written with its name, description and subgroup names.
      for(GroupPrincipalImpl groupObj : groupList) {
		GroupType group = of.createGroupType(); 
		group.setName(groupObj.getName());
        group.setDescription(groupObj.getDescription());
        Principal[] subGroups = groupObj.getSubGroups();
        for(int i=0; i < subGroups.length; i++)
          group.getSubgroup().add(subGroups[i].getName());

        groups.add(group);
      }
    }
  	
    data.setGroups(groupsType);

		ObjectFactory fac = new ObjectFactory();
    return fac.createAccounts(data);
	}

	/**
	 * Writes one user per subject with its name, description and original password string, and
	 * lists every principal other than the subject's own as a group name.
	 */
	private void addToTree(Subject[] infos, UsersType users) throws Exception{
	  for (int i=0; i < infos.length; i++) {
	  	Subject info = infos[i];
      UserType user = of.createUserType();
		
      user.setDescription(info.getDescription());
			user.setName(info.getPrincipal().getName());

			Iterator iter = info.getPrincipals().iterator();
			while (iter.hasNext()) {
				Principal principal = (Principal)iter.next();
				if(principal.equals(info.getPrincipal())) continue;

				user.getGroup().add(principal.getName());
			}
			user.setPassword(infos[i].getOriginPassword());

      users.getUser().add(user);
		}
	}

	public Map getGroupsTable() {
		return groupsTable;
	}

	public void setGroupsTable(Map groupsTable) {
		this.groupsTable = groupsTable;
	}
	
	/**
	 * Needs a table from fromXMLTree or setGroupsTable first, since groupsTable starts out null.
	 */
	public void clearGroupTable() {
		getGroupsTable().clear();
	}
}
