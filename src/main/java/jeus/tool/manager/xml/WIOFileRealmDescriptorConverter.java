/*
 * Converts a RealmDescriptor to and from an XML tree rooted at "file-realm", which holds a cipher
 * algorithm and role, acl, group and user elements. The one-argument overloads carry every
 * section. The overloads that take MapInfo arguments include a section only when its map has type
 * "xml" and loading value 2, so a caller can write or read part of the realm. On reading, the
 * cipher algorithm is taken first so that each user's password is decoded with it. ACL entries are
 * granted roles by their position among the acl elements.
 */
package jeus.tool.manager.xml;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import jeus.descriptor.security.RealmDescriptor;
import jeus.security.Encryption;
import jeus.security.acl.MapInfo;
import jeus.tool.common.xml.XMLConverter;
import jeus.tool.common.xml.XMLConverterException;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.manager.WIOParameters;
import jeus.util.JeusException;

/**
 * The string constants are the element names in the tree. The value 7 selects this converter's
 * system and public IDs from WIOParameters.
 */
public class WIOFileRealmDescriptorConverter extends XMLConverter {
	public static final String FILE_REALM = "file-realm";
	public static final String CIPHER_ALGO = "cipher-algorithm";
	public static final String ROLE = "role";
	public static final String ACL = "acl";
	public static final String USER = "user";
	public static final String GROUP = "group";
	public static final String ROLE_NAME = "role-name";
	public static final String DESCRIPTION = "description";
	public static final String GROUP_NAME = "group-name";
	public static final String USER_NAME = "user-name";
	public static final String PASSWORD = "password";
	public static final String RESOURCE_TYPE = "resource-type";
	public static final String RESOURCE_NAME = "resource-name";
	public static final String RESOURCE_ACTION = "resource-action";

    File xmlFile = null;

	public String getSystemID() {
		return WIOParameters.getSystemID(7);
	}

	public String getPublicID() {
		return WIOParameters.getPublicID(7);
	}

	/**
	 * Returns the same key that getSystemID and getPublicID pass to WIOParameters, so the three
	 * stay in step.
	 */
	public int getType() {
		return 7;
	}
	
	/**
	 * Writes only the sections whose MapInfo has type "xml" and loading 2. authMapInfo may be null
	 * and then counts as not memory-loaded. userMapInfo, roleMapInfo and resourceMapInfo are
	 * dereferenced without a check, so they must be non-null.
	 */
	public XMLTree constructXMLTree(Object object, MapInfo authMapInfo, MapInfo userMapInfo, MapInfo roleMapInfo,
			MapInfo resourceMapInfo) {
		XMLTree xmlTree = new XMLTree(FILE_REALM);
		RealmDescriptor descriptor = (RealmDescriptor) object;
		// When authentication is memory-loaded, the real passwords go into the tree. Otherwise an
		// encoded empty string is written for each user.
		boolean isMemoryAuth = false;
		if (authMapInfo != null && authMapInfo.getMapType().equals("xml")
				&& authMapInfo.getMapLoading() == 2) {
			isMemoryAuth = true;
		}
		
		// The element is written only when an algorithm is set. The same value is passed to
		// Encryption.encode for every password below.
		String cipherAlgo = descriptor.getCipherAlgo();
		if (cipherAlgo != null) {
			XMLUtil.constructSubtree(xmlTree, CIPHER_ALGO, cipherAlgo);
		}
		
		if (userMapInfo.getMapType().equals("xml")
				&& userMapInfo.getMapLoading() == 2) {
			Enumeration userEnum = descriptor.getUsers();

			while (userEnum.hasMoreElements()) {
				XMLTree userTree = new XMLTree(USER);
				String username = (String) userEnum.nextElement();
				// With the default "", a user element still gets a password child when auth is not
				// memory-loaded.
				String password = "";
				if (isMemoryAuth) {
					password = descriptor.getPassword(username);
				}
				XMLUtil.constructSubtree(userTree, USER_NAME, username);
				XMLUtil.constructSubtree(userTree, PASSWORD, Encryption.encode(descriptor.getCipherAlgo(), password));

				Enumeration groupnameEnum = descriptor.getUserGroups(username);
				while (groupnameEnum.hasMoreElements()) {
					String groupname = (String) groupnameEnum.nextElement();
					XMLUtil.constructSubtree(userTree, GROUP_NAME, groupname);
				}

				Enumeration rolenameEnum = descriptor.getUserRoles(username);
				while (rolenameEnum.hasMoreElements()) {
					String rolename = (String) rolenameEnum.nextElement();
					XMLUtil.constructSubtree(userTree, ROLE_NAME, rolename);
				}
				xmlTree.addElement(userTree);
			}

			Enumeration groupEnum = descriptor.getGroups();
			while (groupEnum.hasMoreElements()) {
				XMLTree groupTree = new XMLTree(GROUP);
				String groupname = (String) groupEnum.nextElement();
				XMLUtil.constructSubtree(groupTree, GROUP_NAME, groupname);

				Enumeration rolenameEnum = descriptor.getGroupRoles(groupname);
				while (rolenameEnum.hasMoreElements()) {
					String rolename = (String) rolenameEnum.nextElement();
					XMLUtil.constructSubtree(groupTree, ROLE_NAME, rolename);
				}
				xmlTree.addElement(groupTree);
			}
		} else if (isMemoryAuth) {
			Enumeration userEnum = descriptor.getUsers();

			while (userEnum.hasMoreElements()) {
				XMLTree userTree = new XMLTree(USER);
				String username = (String) userEnum.nextElement();
				String password = descriptor.getPassword(username);
				XMLUtil.constructSubtree(userTree, USER_NAME, username);
				XMLUtil.constructSubtree(userTree, PASSWORD, Encryption.encode(descriptor.getCipherAlgo(), password));

				Enumeration rolenameEnum = descriptor.getUserRoles(username);
				while (rolenameEnum.hasMoreElements()) {
					String rolename = (String) rolenameEnum.nextElement();
					XMLUtil.constructSubtree(userTree, ROLE_NAME, rolename);
				}
				xmlTree.addElement(userTree);
			}
		}
		
		// Role elements carry a name and a description. User and group role links are written by
		// the user section, not here.
		if (roleMapInfo.getMapType().equals("xml")
				&& roleMapInfo.getMapLoading() == 2) {
			Enumeration roleEnum = descriptor.getRoles();
			while (roleEnum.hasMoreElements()) {
				XMLTree roleTree = new XMLTree(ROLE);
				String rolename = (String) roleEnum.nextElement();
				String description = descriptor.getRoleDescription(rolename);
				XMLUtil.constructSubtree(roleTree, ROLE_NAME, rolename);
				XMLUtil.constructSubtree(roleTree, DESCRIPTION, description);
				xmlTree.addElement(roleTree);
			}
		}
		
		if (resourceMapInfo.getMapType().equals("xml")
				&& resourceMapInfo.getMapLoading() == 2) {
			// Each element is a Vector holding the resource type, name and action at positions 0,
			// 1 and 2. getResIndex turns that triple back into the index that getGrantRole needs.
			Enumeration aclEnum = descriptor.getResFullNames();
			while (aclEnum.hasMoreElements()) {
				XMLTree aclTree = new XMLTree(ACL);
				Vector fullNames = (Vector) aclEnum.nextElement();
				// The literal strings match the RESOURCE_TYPE, RESOURCE_NAME and RESOURCE_ACTION
				// constants, so getUserObject reads the same names back.
				XMLUtil.constructSubtree(aclTree, "resource-type", (String) fullNames.get(0));
				XMLUtil.constructSubtree(aclTree, "resource-name", (String) fullNames.get(1));
				XMLUtil.constructSubtree(aclTree, "resource-action", (String) fullNames.get(2));
				int index = descriptor.getResIndex((String) fullNames.get(0), (String) fullNames.get(1),
						(String) (fullNames.get(2)));

				Enumeration rolenameEnum = descriptor.getGrantRole(index);
				while (rolenameEnum.hasMoreElements()) {
					String rolename = (String) rolenameEnum.nextElement();
					XMLUtil.constructSubtree(aclTree, ROLE_NAME, rolename);
				}
				xmlTree.addElement(aclTree);
			}
		}
		
		return xmlTree;
	}

	/**
	 * Writes every section without any MapInfo check, in this order: cipher algorithm, roles,
	 * ACLs, groups, then users with passwords, groups and roles.
	 */
	public XMLTree constructXMLTree(Object object) {
		XMLTree xmlTree = new XMLTree(FILE_REALM);
		RealmDescriptor descriptor = (RealmDescriptor) object;

		String cipherAlgo = descriptor.getCipherAlgo();
		if (cipherAlgo != null) {
			XMLUtil.constructSubtree(xmlTree, CIPHER_ALGO, cipherAlgo);
		}

		Enumeration roleEnum = descriptor.getRoles();
		while (roleEnum.hasMoreElements()) {
			XMLTree roleTree = new XMLTree(ROLE);
			String rolename = (String) roleEnum.nextElement();
			String description = descriptor.getRoleDescription(rolename);
			XMLUtil.constructSubtree(roleTree, ROLE_NAME, rolename);
			XMLUtil.constructSubtree(roleTree, DESCRIPTION, description);
			xmlTree.addElement(roleTree);
		}

		Enumeration aclEnum = descriptor.getResFullNames();
		while (aclEnum.hasMoreElements()) {
			XMLTree aclTree = new XMLTree(ACL);
			Vector fullNames = (Vector) aclEnum.nextElement();
			XMLUtil.constructSubtree(aclTree, "resource-type", (String) fullNames.get(0));
			XMLUtil.constructSubtree(aclTree, "resource-name", (String) fullNames.get(1));
			XMLUtil.constructSubtree(aclTree, "resource-action", (String) fullNames.get(2));
			int index = descriptor.getResIndex((String) fullNames.get(0), (String) fullNames.get(1),
					(String) (fullNames.get(2)));

			Enumeration rolenameEnum = descriptor.getGrantRole(index);
			while (rolenameEnum.hasMoreElements()) {
				String rolename = (String) rolenameEnum.nextElement();
				XMLUtil.constructSubtree(aclTree, ROLE_NAME, rolename);
			}
			xmlTree.addElement(aclTree);
		}

		Enumeration groupEnum = descriptor.getGroups();
		while (groupEnum.hasMoreElements()) {
			XMLTree groupTree = new XMLTree(GROUP);
			String groupname = (String) groupEnum.nextElement();
			XMLUtil.constructSubtree(groupTree, GROUP_NAME, groupname);

			Enumeration rolenameEnum = descriptor.getGroupRoles(groupname);
			while (rolenameEnum.hasMoreElements()) {
				String rolename = (String) rolenameEnum.nextElement();
				XMLUtil.constructSubtree(groupTree, ROLE_NAME, rolename);
			}
			xmlTree.addElement(groupTree);
		}

		Enumeration userEnum = descriptor.getUsers();

		while (userEnum.hasMoreElements()) {
			XMLTree userTree = new XMLTree(USER);
			String username = (String) userEnum.nextElement();
			String password = descriptor.getPassword(username);
			XMLUtil.constructSubtree(userTree, USER_NAME, username);
			XMLUtil.constructSubtree(userTree, PASSWORD, Encryption.encode(descriptor.getCipherAlgo(), password));

			Enumeration groupnameEnum = descriptor.getUserGroups(username);
			while (groupnameEnum.hasMoreElements()) {
				String groupname = (String) groupnameEnum.nextElement();
				XMLUtil.constructSubtree(userTree, GROUP_NAME, groupname);
			}

			Enumeration rolenameEnum = descriptor.getUserRoles(username);
			while (rolenameEnum.hasMoreElements()) {
				String rolename = (String) rolenameEnum.nextElement();
				XMLUtil.constructSubtree(userTree, ROLE_NAME, rolename);
			}
			xmlTree.addElement(userTree);
		}

		return xmlTree;
	}

	/**
	 * Returns null when the root is not "file-realm". Otherwise it fills the given descriptor, or
	 * a new one when that is null, and returns it. Each MapInfo is null-checked here, and a null
	 * one leaves its section unread.
	 */
	public Object getUserObject(XMLTree xmlTree, RealmDescriptor descriptor, MapInfo authMapInfo, MapInfo userMapInfo,
			MapInfo roleMapInfo, MapInfo resourceMapInfo) throws Exception {
		if (!xmlTree.getName().equals(FILE_REALM))
			return null;
		
		if (descriptor == null)
			descriptor = new RealmDescriptor();
		
		boolean isMemoryAuth = false;
		if (authMapInfo != null && authMapInfo.getMapType().equals("xml")
				&& authMapInfo.getMapLoading() == 2) {
			isMemoryAuth = true;
		}
		
		// The cipher algorithm is read before any user, so the decode calls below use it. When the
		// element is absent, they use whatever algorithm the descriptor already holds.
		String ciperAlgo = XMLUtil.getSubtreeValue(xmlTree, CIPHER_ALGO);
		if (ciperAlgo != null) {
			descriptor.setCipherAlgo(ciperAlgo);
		}
		
		if (userMapInfo != null && userMapInfo.getMapType().equals("xml")
				&& userMapInfo.getMapLoading() == 2) {
			Vector userTrees = xmlTree.getElements(USER);
			for (int i = 0; i < userTrees.size(); i++) {
				XMLTree userTree = (XMLTree) userTrees.get(i);
				String username = XMLUtil.getSubtreeValue(userTree, USER_NAME);

				// Without memory auth the stored password is ignored, and "" is passed to decode
				// instead.
				String password = "";
				if (isMemoryAuth) {
					password = XMLUtil.getSubtreeValue(userTree, PASSWORD);
				}
				// decoded starts as the raw text. If decode throws JeusException, the message is
				// printed and the user is still added with the undecoded value.
				String decoded = password;
				try {
					decoded = Encryption.decode(descriptor.getCipherAlgo(), password);
				} catch (JeusException ex) {
					System.out.println(ex.getMessage());
				}
				descriptor.addUser(username, decoded);

				// getSubtreeValues can return null when a child name is missing, which is why the
				// result is checked before the loop.
				String groupnames[] = XMLUtil.getSubtreeValues(userTree, GROUP_NAME);
				if (groupnames != null) {
					for (int j = 0; j < groupnames.length; j++) {
						descriptor.assignUserGroup(username, groupnames[j]);
					}
				}
			}

			// Groups are added by name only here. Their role-name children are applied in the role
			// section.
			Vector groupTrees = xmlTree.getElements(GROUP);
			for (int i = 0; i < groupTrees.size(); i++) {
				XMLTree groupTree = (XMLTree) groupTrees.get(i);
				String groupname = XMLUtil.getSubtreeValue(groupTree, GROUP_NAME);
				descriptor.addGroup(groupname);
			}

		} else if (isMemoryAuth) {
			Vector userTrees = xmlTree.getElements(USER);
			for (int i = 0; i < userTrees.size(); i++) {
				XMLTree userTree = (XMLTree) userTrees.get(i);
				String username = XMLUtil.getSubtreeValue(userTree, USER_NAME);
				String password = XMLUtil.getSubtreeValue(userTree, PASSWORD);
				String decoded = password;
				try {
					decoded = Encryption.decode(descriptor.getCipherAlgo(), password);
				} catch (JeusException ex) {
					System.out.println(ex.getMessage());
				}
				descriptor.addUser(username, decoded);
			}
		}
		

		// All roles are added before any user or group is assigned to them. The user and group
		// elements are scanned again for their role-name children.
		if (roleMapInfo != null && roleMapInfo.getMapType().equals("xml")
				&& roleMapInfo.getMapLoading() == 2) {
			Vector roleTrees = xmlTree.getElements(ROLE);
			for (int i = 0; i < roleTrees.size(); i++) {
				XMLTree roleTree = (XMLTree) roleTrees.get(i);
				String rolename = XMLUtil.getSubtreeValue(roleTree, ROLE_NAME);
				String description = XMLUtil.getSubtreeValue(roleTree, DESCRIPTION);
				descriptor.addRole(rolename);
				if (description != null) {
					descriptor.setRoleDescription(rolename, description);
				}
			}

			Vector userTrees = xmlTree.getElements(USER);
			for (int i = 0; i < userTrees.size(); i++) {
				XMLTree userTree = (XMLTree) userTrees.get(i);
				String username = XMLUtil.getSubtreeValue(userTree, USER_NAME);
				String rolenames[] = XMLUtil.getSubtreeValues(userTree, ROLE_NAME);
				if (rolenames != null) {
					for (int j = 0; j < rolenames.length; j++) {
						descriptor.assignUserRole(username, rolenames[j]);
					}
				}
			}

			Vector groupTrees = xmlTree.getElements(GROUP);
			for (int i = 0; i < groupTrees.size(); i++) {
				XMLTree groupTree = (XMLTree) groupTrees.get(i);
				String groupname = XMLUtil.getSubtreeValue(groupTree, GROUP_NAME);
				String rolenames[] = XMLUtil.getSubtreeValues(groupTree, ROLE_NAME);
				if (rolenames != null) {
					for (int j = 0; j < rolenames.length; j++) {
						descriptor.assignGroupRole(groupname, rolenames[j]);
					}
				}
			}
		}
		
		if (resourceMapInfo != null && resourceMapInfo.getMapType().equals("xml")
				&& resourceMapInfo.getMapLoading() == 2) {
			Vector aclTrees = xmlTree.getElements(ACL);
			for (int i = 0; i < aclTrees.size(); i++) {
				XMLTree aclTree = (XMLTree) aclTrees.get(i);
				String resourceType = XMLUtil.getSubtreeValue(aclTree, RESOURCE_TYPE);
				String resourceName = XMLUtil.getSubtreeValue(aclTree, RESOURCE_NAME);
				String resourceAction = XMLUtil.getSubtreeValue(aclTree, RESOURCE_ACTION);
				// grantRole addresses this entry by i, the position of the acl element in the
				// tree, so it follows the order of the initACL calls. For example, the third acl
				// element is granted its roles through index 2.
				descriptor.initACL(resourceType, resourceName, resourceAction);
				String rolenames[] = XMLUtil.getSubtreeValues(aclTree, ROLE_NAME);

				if (rolenames != null) {
					for (int j = 0; j < rolenames.length; j++) {
						descriptor.grantRole(i, rolenames[j]);
					}
				}
			}
		}

		return descriptor;
	}

	/**
	 * Builds a new descriptor from every section, or returns null when the root is not
	 * "file-realm". Roles are added before users and groups are assigned to them. Unlike the
	 * MapInfo overload, missing ACL fields raise an exception here.
	 */
	public Object getUserObject(XMLTree xmlTree) throws XMLConverterException {
		if (xmlTree.getName().equals(FILE_REALM)) {
			RealmDescriptor descriptor = new RealmDescriptor();

			String ciperAlgo = XMLUtil.getSubtreeValue(xmlTree, CIPHER_ALGO);
			if (ciperAlgo != null) {
				descriptor.setCipherAlgo(ciperAlgo);
			}

			Vector roleTrees = xmlTree.getElements(ROLE);
			for (int i = 0; i < roleTrees.size(); i++) {
				XMLTree roleTree = (XMLTree) roleTrees.get(i);
				String rolename = XMLUtil.getSubtreeValue(roleTree, ROLE_NAME);
				String description = XMLUtil.getSubtreeValue(roleTree, DESCRIPTION);
				descriptor.addRole(rolename);

				if (description != null) {
					descriptor.setRoleDescription(rolename, description);
				}
			}

			Vector userTrees = xmlTree.getElements(USER);
			for (int i = 0; i < userTrees.size(); i++) {
				XMLTree userTree = (XMLTree) userTrees.get(i);
				String username = XMLUtil.getSubtreeValue(userTree, USER_NAME);
				String password = XMLUtil.getSubtreeValue(userTree, PASSWORD);
				String decoded = password;
				// A failed decode is printed, and the user is then stored with the raw password
				// text.
				try {
					decoded = Encryption.decode(descriptor.getCipherAlgo(), password);
				} catch (JeusException ex) {
					System.out.println(ex.getMessage());
				}
				descriptor.addUser(username, decoded);

				String groupnames[] = XMLUtil.getSubtreeValues(userTree, GROUP_NAME);
				if (groupnames != null) {
					for (int j = 0; j < groupnames.length; j++) {
						descriptor.assignUserGroup(username, groupnames[j]);
					}
				}

				String rolenames[] = XMLUtil.getSubtreeValues(userTree, ROLE_NAME);
				if (rolenames != null) {
					for (int j = 0; j < rolenames.length; j++) {
						descriptor.assignUserRole(username, rolenames[j]);
					}
				}
			}

			Vector groupTrees = xmlTree.getElements(GROUP);
			for (int i = 0; i < groupTrees.size(); i++) {
				XMLTree groupTree = (XMLTree) groupTrees.get(i);
				String groupname = XMLUtil.getSubtreeValue(groupTree, GROUP_NAME);
				descriptor.addGroup(groupname);
				String rolenames[] = XMLUtil.getSubtreeValues(groupTree, ROLE_NAME);
				if (rolenames != null) {
					for (int j = 0; j < rolenames.length; j++) {
						descriptor.assignGroupRole(groupname, rolenames[j]);
					}
				}
			}

			Vector aclTrees = xmlTree.getElements(ACL);
			for (int i = 0; i < aclTrees.size(); i++) {
				XMLTree aclTree = (XMLTree) aclTrees.get(i);
				String resourceType = XMLUtil.getSubtreeValue(aclTree, RESOURCE_TYPE);
				// Because of trim, a whitespace-only value such as "  " counts as missing. It
				// raises error 5220 with the element name and "setting required".
				if (resourceType == null || resourceType.trim().equals("")) {
					throw new XMLConverterException(5220, new String[] { RESOURCE_TYPE, "setting required" });
				}
				String resourceName = XMLUtil.getSubtreeValue(aclTree, RESOURCE_NAME);
				if (resourceName == null || resourceName.trim().equals("")) {
					throw new XMLConverterException(5220, new String[] { RESOURCE_NAME, "setting required" });

				}
				String resourceAction = XMLUtil.getSubtreeValue(aclTree, RESOURCE_ACTION);
				if (resourceAction == null || resourceAction.trim().equals("")) {
					throw new XMLConverterException(5220, new String[] { RESOURCE_ACTION, "setting required" });
				}
				descriptor.initACL(resourceType, resourceName, resourceAction);
				String rolenames[] = XMLUtil.getSubtreeValues(aclTree, ROLE_NAME);

				if (rolenames != null) {
					for (int j = 0; j < rolenames.length; j++) {
						// The role is granted through i, the acl element's position in the tree,
						// which lines up with the order of the initACL calls in this loop.
						descriptor.grantRole(i, rolenames[j]);
					}
				}
			}
			return descriptor;
		}

		return null;
	}
}
