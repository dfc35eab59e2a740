/*
 * Converts a realm descriptor (users, groups, roles and ACL entries) to and from an XML tree whose
 * root element is FileRealm, and reads or writes that tree as a file. While the wio flag is true,
 * which is its default, every constructXMLTree and getUserObject call is handed to a
 * WIOFileRealmDescriptorConverter, and the code after that hand-off does not run. The overloads
 * that take four MapInfo objects handle a section only when its map has type xml and loading 2.
 * The overloads without maps handle every section. load parses a file with XMLUtil.process and
 * passes the tree to getUserObject. save builds the tree with constructXMLTree, has XMLUtil
 * generate it with the IDs from WIOParameters, and only then opens and writes the file.
 */
package jeus.tool.common.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import jeus.descriptor.security.RealmDescriptor;
import jeus.security.acl.MapInfo;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.xml.WIOFileRealmDescriptorConverter;

/**
 * Each instance holds one default file, used by the load and save overloads that take no path, and
 * the wio switch checked by every tree method. The descriptor and maps are not stored; they arrive
 * with each call.
 */
public class FileRealmDescriptorConverter extends XMLConverter {

	public static final String	SYSTEM_ID = "file_realm.dtd";
	public static final String	PUBLIC_ID = "-//Tmax Soft, Inc.//DTD File Realm 2.0//EN";

	/**
	 * Element names used in the tree: getUserObject checks FILE_REALM as the root tag, and the
	 * others tag the entries and their child values.
	 */
	public static final String	FILE_REALM = "FileRealm";
	public static final String	ROLE = "Role";
	public static final String	ACL = "ACL";
	public static final String	USER = "User";
	public static final String  GROUP = "Group";
	public static final String	ROLE_NAME = "Rolename";
	public static final String	DESCRIPTION = "Description";
	public static final String	GROUP_NAME = "Groupname";
	public static final String	USER_NAME = "Username";
	public static final String	PASSWORD = "Password";
	public static final String	RESOURCE_TYPE = "ResourceType";
	public static final String	RESOURCE_NAME = "ResourceName";
	public static final String	RESOURCE_ACTION = "ResourceAction";

	/**
	 * The default constructor leaves this null, so an instance built that way must use the
	 * overloads that take a file or a file name.
	 */
	File xmlFile = null;

	/**
	 * Stays true unless setWIO(false) is called, so by default the local tree-building and
	 * tree-reading code below is never reached.
	 */
	boolean wio = true;
	WIOFileRealmDescriptorConverter wioConverter;

	/**
	 * Every constructor creates its own delegate, so delegation works whichever constructor is
	 * used.
	 */
	public FileRealmDescriptorConverter() {
		wioConverter = new WIOFileRealmDescriptorConverter();
	}

	public FileRealmDescriptorConverter(String filename) {
		wioConverter = new WIOFileRealmDescriptorConverter();

		xmlFile = new File(filename);
	}

	public FileRealmDescriptorConverter(File file) {
		wioConverter = new WIOFileRealmDescriptorConverter();

		xmlFile = file;
	}

	/**
	 * Type code that load passes to XMLUtil.process when parsing; getSystemID and getPublicID pass
	 * the same constant to WIOParameters.
	 */
	public int getType() {
		return 7;
	}

	/**
	 * Affects only the calls made after it; no other state is reset.
	 */
	public void setWIO(boolean wio) {
		this.wio = wio;
	}

	/**
	 * save writes this system ID and the public ID below into the document header; both come from
	 * WIOParameters, not from the SYSTEM_ID and PUBLIC_ID constants.
	 */
	public String getSystemID() {
		return WIOParameters.getSystemID(7);
	}

	public String getPublicID() {
		return WIOParameters.getPublicID(7);
	}

	/**
	 * Fills the objects passed in and returns nothing; whatever getUserObject returns is not
	 * handed back, so results reach the caller only through the descriptor and maps it passed. The
	 * stream is closed in the finally block even when parsing throws.
	 */
	public void load(RealmDescriptor realmDescriptor, MapInfo authMapInfo,
			MapInfo userMapInfo, MapInfo roleMapInfo,
			MapInfo permissionMapInfo) throws Exception {
		InputStream is = new FileInputStream(xmlFile);

		try {
			XMLUtil xmlUtil = new XMLUtil();
			boolean included = false;
			XMLTree xmlTree = xmlUtil.process(is, included, getType());

			getUserObject(xmlTree, realmDescriptor, authMapInfo, userMapInfo,
					roleMapInfo, permissionMapInfo);
		} finally {
			is.close();
		}

		// Runs only after a successful parse, because an exception above leaves the method. An
		// auth map whose name is the empty string is renamed Default, while a name such as realm1
		// is kept.
		if (authMapInfo != null) {
			if (authMapInfo.getMapName().equals(""))
				authMapInfo.setMapName("Default");
		}
	}

	/**
	 * The tree is built and generated before the file is touched, so an exception from
	 * constructXMLTree or generate leaves an existing file unchanged.
	 */
	public void save(Object object, MapInfo authMapInfo, MapInfo userMapInfo,
			MapInfo roleMapInfo, MapInfo permissionMapInfo) throws Exception {
		XMLTree xmlTree = constructXMLTree(object, authMapInfo, userMapInfo,
				roleMapInfo, permissionMapInfo);
		XMLUtil xmlUtil = new XMLUtil();
		xmlUtil.generate(xmlTree, getPublicID(), getSystemID());

		// getParentFile returns null for a bare name such as realm.xml, which refers to the
		// current directory and needs no creation. The result of mkdirs is not checked, so a
		// directory that cannot be made surfaces when the stream is opened.
		File path = xmlFile.getParentFile();
		if (path != null) {
			path.mkdirs();
		}

		// createNewFile does nothing when the file already exists. FileOutputStream then truncates
		// it, so the old content is replaced rather than appended to.
		xmlFile.createNewFile();
		OutputStream os = new FileOutputStream(xmlFile);

		// Closing in finally releases the file even when write throws, though the file may then
		// hold only part of the document.
		try {
			xmlUtil.write(os);
			os.flush();
		} finally {
			os.close();
		}
	}

	/**
	 * Same steps as load() but reads targetFile instead of xmlFile. Unlike that method, it does
	 * not rename an empty auth map name to Default.
	 */
	public void load(File targetFile, RealmDescriptor realmDescriptor,
			MapInfo authMapInfo, MapInfo userMapInfo, MapInfo roleMapInfo,
			MapInfo permissionMapInfo) throws Exception {
		InputStream is = new FileInputStream(targetFile);

		try {
			XMLUtil xmlUtil = new XMLUtil();
			boolean included = false;
			XMLTree xmlTree = xmlUtil.process(is, included, getType());

			getUserObject(xmlTree, realmDescriptor, authMapInfo, userMapInfo,
					roleMapInfo, permissionMapInfo);
		} finally {
			is.close();
		}
	}

	/**
	 * Only wraps the name in a File; all the work is done by the File overload.
	 */
	public void save(String filename, Object object, MapInfo authMapInfo,
			MapInfo userMapInfo, MapInfo roleMapInfo,
			MapInfo permissionMapInfo) throws Exception {
		File targetFile = new File(filename);
		save(targetFile, object, authMapInfo, userMapInfo, roleMapInfo,
				permissionMapInfo);
	}

	/**
	 * Same steps as save(Object, ...), with the target given by the caller; xmlFile is neither
	 * used nor changed.
	 */
	public void save(File targetFile, Object object, MapInfo authMapInfo,
			MapInfo userMapInfo, MapInfo roleMapInfo,
			MapInfo permissionMapInfo) throws Exception {
		XMLTree xmlTree = constructXMLTree(object, authMapInfo, userMapInfo,
				roleMapInfo, permissionMapInfo);
		XMLUtil xmlUtil = new XMLUtil();
		xmlUtil.generate(xmlTree, getPublicID(), getSystemID());

		File path = targetFile.getParentFile();
		if (path != null) {
			path.mkdirs();
		}

		targetFile.createNewFile();
		OutputStream os = new FileOutputStream(targetFile);

		try {
			xmlUtil.write(os);
			os.flush();
		} finally {
			os.close();
		}
	}

	/**
	 * On the local path, each section is written only for a map of type xml with loading 2.
	 * authMapInfo may be null, but userMapInfo, roleMapInfo and permissionMapInfo are dereferenced
	 * without a null check.
	 */
	public XMLTree constructXMLTree(Object object, MapInfo authMapInfo,
			MapInfo userMapInfo, MapInfo roleMapInfo,
			MapInfo permissionMapInfo) {
		if (wio)
			return wioConverter.constructXMLTree(object, authMapInfo,
					userMapInfo, roleMapInfo, permissionMapInfo);

		XMLTree xmlTree = new XMLTree(FILE_REALM);

		// Any object other than a RealmDescriptor makes this cast throw ClassCastException.
		RealmDescriptor realmDescriptor = (RealmDescriptor) object;

		// map loading 2: map kept in memory
		boolean inMemoryAuth = false;
		if (authMapInfo != null) {
			if (authMapInfo.getMapType().equals("xml")) {
				if (authMapInfo.getMapLoading() == 2)
					inMemoryAuth = true;
			}
		}

		// With an in-memory xml user map, each user becomes a User entry with name, password,
		// group names and role names, followed by one Group entry per group with its role names.
		// For example, user alice in group dev with role admin yields Username alice, Password,
		// Groupname dev, Rolename admin.
		if (userMapInfo.getMapType().equals("xml")
				&& userMapInfo.getMapLoading() == 2) {
			Enumeration userEnum = realmDescriptor.getUsers();

			while (userEnum.hasMoreElements()) {
				XMLTree userTree = new XMLTree(USER);
				String username = (String) userEnum.nextElement();
				// The real password is written only when the auth map is also an in-memory xml
				// map; otherwise the Password element is written with an empty value.
				String password = "";
				if (inMemoryAuth)
					password = realmDescriptor.getPassword(username);

				XMLUtil.constructSubtree(userTree, USER_NAME, username);
				XMLUtil.constructSubtree(userTree, PASSWORD, password);

				Enumeration groupnameEnum = realmDescriptor
						.getUserGroups(username);
				while (groupnameEnum.hasMoreElements()) {
					String groupname = (String) groupnameEnum
							.nextElement();
					XMLUtil.constructSubtree(userTree, GROUP_NAME,
							groupname);
				}

				Enumeration rolenameEnum = realmDescriptor
						.getUserRoles(username);
				while (rolenameEnum.hasMoreElements()) {
					String rolename = (String) rolenameEnum.nextElement();
					XMLUtil.constructSubtree(userTree, ROLE_NAME, rolename);
				}

				xmlTree.addElement(userTree);
			}

			Enumeration groupEnum = realmDescriptor.getGroups();
			while (groupEnum.hasMoreElements()) {
				XMLTree groupTree = new XMLTree(GROUP);
				String groupname = (String) groupEnum.nextElement();

				XMLUtil.constructSubtree(groupTree, GROUP_NAME, groupname);

				Enumeration rolenameEnum = realmDescriptor
						.getGroupRoles(groupname);
				while (rolenameEnum.hasMoreElements()) {
					String rolename = (String) rolenameEnum.nextElement();
					XMLUtil.constructSubtree(groupTree, ROLE_NAME, rolename);
				}

				xmlTree.addElement(groupTree);
			}
		} else {
			// Without an in-memory user map, User entries are still written when auth is in
			// memory. Such entries hold name, password and role names only, with no group names
			// and no Group entries.
			if (inMemoryAuth) {
				Enumeration userEnum = realmDescriptor.getUsers();

				while (userEnum.hasMoreElements()) {
					XMLTree userTree = new XMLTree(USER);
					String username = (String) userEnum.nextElement();
					String password = realmDescriptor.getPassword(username);

					XMLUtil.constructSubtree(userTree, USER_NAME, username);
					XMLUtil.constructSubtree(userTree, PASSWORD, password);

					Enumeration rolenameEnum = realmDescriptor
							.getUserRoles(username);
					while (rolenameEnum.hasMoreElements()) {
						String rolename = (String) rolenameEnum.nextElement();
						XMLUtil.constructSubtree(userTree, ROLE_NAME, rolename);
					}

					xmlTree.addElement(userTree);
				}
			}
		}

		// Role entries carry only name and description. Role names held by users and groups were
		// already written inside their own entries above, whatever the role map says.
		if (roleMapInfo.getMapType().equals("xml")) {
			if (roleMapInfo.getMapLoading() == 2) {
				Enumeration roleEnum = realmDescriptor.getRoles();

				while (roleEnum.hasMoreElements()) {
					XMLTree roleTree = new XMLTree(ROLE);
					String rolename = (String) roleEnum.nextElement();
					String description = realmDescriptor
							.getRoleDescription(rolename);

					XMLUtil.constructSubtree(roleTree, ROLE_NAME, rolename);
					XMLUtil.constructSubtree(roleTree, DESCRIPTION, description);

					xmlTree.addElement(roleTree);
				}
			}
		}

		if (permissionMapInfo.getMapType().equals("xml")) {
			if (permissionMapInfo.getMapLoading() == 2) {

				Enumeration accessControlEnum = realmDescriptor
						.getResFullNames();
				while (accessControlEnum.hasMoreElements()) {
					XMLTree accessControlTree = new XMLTree(ACL);
					// Each element is a Vector whose positions 0, 1 and 2 hold resource type, name
					// and action, in that order.
					Vector fullName = (Vector) accessControlEnum.nextElement();

					XMLUtil.constructSubtree(accessControlTree, RESOURCE_TYPE,
							(String) fullName.get(0));
					XMLUtil.constructSubtree(accessControlTree, RESOURCE_NAME,
							(String) fullName.get(1));
					XMLUtil.constructSubtree(accessControlTree,
							RESOURCE_ACTION, (String) fullName.get(2));

					// Granted roles are fetched by index, so the lookup uses the same three
					// strings just written into the entry.
					int resIdx = realmDescriptor.getResIndex(
							(String) fullName.get(0),
							(String) fullName.get(1),
							(String) fullName.get(2));
					Enumeration rolenameEnum = realmDescriptor
							.getGrantRole(resIdx);
					while (rolenameEnum.hasMoreElements()) {
						String rolename = (String) rolenameEnum.nextElement();
						XMLUtil.constructSubtree(accessControlTree, ROLE_NAME,
								rolename);
					}

					xmlTree.addElement(accessControlTree);
				}
			}
		}

		// Entries appear in the order User, Group, Role, ACL, each group present only when its
		// conditions above held.
		return xmlTree;
	}

	/**
	 * On the local path, every section is written with no map checks, in the order Role, ACL,
	 * Group, User, and each user's real password is included.
	 */
	public XMLTree constructXMLTree(Object object) {
		if (wio)
			return wioConverter.constructXMLTree(object);

		XMLTree xmlTree = new XMLTree(FILE_REALM);

		RealmDescriptor realmDescriptor = (RealmDescriptor) object;

		Enumeration roleEnum = realmDescriptor.getRoles();

		while (roleEnum.hasMoreElements()) {
			XMLTree roleTree = new XMLTree(ROLE);
			String rolename = (String) roleEnum.nextElement();
			String description = realmDescriptor.getRoleDescription(rolename);

			XMLUtil.constructSubtree(roleTree, ROLE_NAME, rolename);
			XMLUtil.constructSubtree(roleTree, DESCRIPTION, description);

			xmlTree.addElement(roleTree);
		}

		Enumeration accessControlEnum = realmDescriptor.getResFullNames();
		while (accessControlEnum.hasMoreElements()) {
			XMLTree accessControlTree = new XMLTree(ACL);
			Vector fullName = (Vector) accessControlEnum.nextElement();

			XMLUtil.constructSubtree(accessControlTree, RESOURCE_TYPE,
					(String) fullName.get(0));
			XMLUtil.constructSubtree(accessControlTree, RESOURCE_NAME,
					(String) fullName.get(1));
			XMLUtil.constructSubtree(accessControlTree, RESOURCE_ACTION,
					(String) fullName.get(2));

			int resIdx = realmDescriptor.getResIndex((String) fullName.get(0),
					(String) fullName.get(1), (String) fullName.get(2));
			Enumeration rolenameEnum = realmDescriptor.getGrantRole(resIdx);
			while (rolenameEnum.hasMoreElements()) {
				String rolename = (String) rolenameEnum.nextElement();
				XMLUtil.constructSubtree(accessControlTree, ROLE_NAME, rolename);
			}

			xmlTree.addElement(accessControlTree);
		}

		Enumeration groupEnum = realmDescriptor.getGroups();
		while (groupEnum.hasMoreElements()) {
			XMLTree groupTree = new XMLTree(GROUP);
			String groupname = (String) groupEnum.nextElement();

			XMLUtil.constructSubtree(groupTree, GROUP_NAME, groupname);

			Enumeration rolenameEnum = realmDescriptor
					.getGroupRoles(groupname);
			while (rolenameEnum.hasMoreElements()) {
				String rolename = (String) rolenameEnum.nextElement();
				XMLUtil.constructSubtree(groupTree, ROLE_NAME, rolename);
			}

			xmlTree.addElement(groupTree);
		}

		Enumeration userEnum = realmDescriptor.getUsers();

		while (userEnum.hasMoreElements()) {
			XMLTree userTree = new XMLTree(USER);
			String username = (String) userEnum.nextElement();
			String password = realmDescriptor.getPassword(username);

			XMLUtil.constructSubtree(userTree, USER_NAME, username);
			XMLUtil.constructSubtree(userTree, PASSWORD, password);

			Enumeration groupnameEnum = realmDescriptor
					.getUserGroups(username);
			while (groupnameEnum.hasMoreElements()) {
				String groupname = (String) groupnameEnum.nextElement();
				XMLUtil.constructSubtree(userTree, GROUP_NAME, groupname);
			}

			Enumeration rolenameEnum = realmDescriptor.getUserRoles(username);
			while (rolenameEnum.hasMoreElements()) {
				String rolename = (String) rolenameEnum.nextElement();
				XMLUtil.constructSubtree(userTree, ROLE_NAME, rolename);
			}

			xmlTree.addElement(userTree);
		}

		return xmlTree;
	}

	/**
	 * Reverse of the map-aware constructXMLTree. It fills realmDescriptor, or a new one when null,
	 * from the sections whose map is an in-memory xml map, and returns it. A root other than
	 * FileRealm returns null before anything is changed.
	 */
	public Object getUserObject(XMLTree xmlTree, RealmDescriptor realmDescriptor,
			MapInfo authMapInfo, MapInfo userMapInfo, MapInfo roleMapInfo,
			MapInfo permissionMapInfo) throws Exception {
		if (wio)
			return wioConverter.getUserObject(xmlTree, realmDescriptor,
					authMapInfo, userMapInfo, roleMapInfo, permissionMapInfo);

		if (!xmlTree.getName().equals(FILE_REALM))
			return null;

		if (realmDescriptor == null)
			realmDescriptor = new RealmDescriptor();

		// map loading 2: map kept in memory
		boolean inMemoryAuth = false;
		if (authMapInfo != null) {
			if (authMapInfo.getMapType().equals("xml")) {
				if (authMapInfo.getMapLoading() == 2)
					inMemoryAuth = true;
			}
		}

		// Unlike constructXMLTree, this tolerates a null userMapInfo, which sends control to the
		// else branch.
		if (userMapInfo != null && userMapInfo.getMapType().equals("xml")
				&& userMapInfo.getMapLoading() == 2) {
			Vector userTrees = xmlTree.getElements(USER);
			for (int i = 0; i < userTrees.size(); i++) {
				XMLTree userTree = (XMLTree) userTrees.get(i);
				String username = XMLUtil.getSubtreeValue(userTree,
						USER_NAME);
				// Without an in-memory auth map, the Password element in the file is not read and
				// the user is added with an empty password.
				String password = "";
				if (inMemoryAuth)
					password = XMLUtil.getSubtreeValue(userTree,
							PASSWORD);

				realmDescriptor.addUser(username, password);

				String[] groupnames = XMLUtil.getSubtreeValues(userTree,
						GROUP_NAME);
				if (groupnames != null) {
					for (int j = 0; j < groupnames.length; j++) {
						realmDescriptor.assignUserGroup(username,
								groupnames[j]);
					}
				}
			}

			// Groups are only registered here. Their role names are applied in the role section
			// below, which runs only when the role map is also in memory.
			Vector groupTrees = xmlTree.getElements(GROUP);
			for (int i = 0; i < groupTrees.size(); i++) {
				XMLTree groupTree = (XMLTree) groupTrees.get(i);
				String groupname = XMLUtil.getSubtreeValue(groupTree, GROUP_NAME);

				realmDescriptor.addGroup(groupname);
			}
		} else {
			// Only names and passwords are loaded here; Groupname elements are not read, matching
			// what constructXMLTree writes in this case.
			if (inMemoryAuth) {
				Vector userTrees = xmlTree.getElements(USER);
				for (int i = 0; i < userTrees.size(); i++) {
					XMLTree userTree = (XMLTree) userTrees.get(i);
					String username = XMLUtil.getSubtreeValue(userTree,
							USER_NAME);
					String password = XMLUtil.getSubtreeValue(userTree,
							PASSWORD);

					realmDescriptor.addUser(username, password);
				}
			}
		}

		if (roleMapInfo != null) {
			if (roleMapInfo.getMapType().equals("xml")) {
				if (roleMapInfo.getMapLoading() == 2) {
					// All roles are added before the user and group role assignments below. A
					// Description element that is absent yields null, which is not passed to
					// setRoleDescription.
					Vector roleTrees = xmlTree.getElements(ROLE);
					for (int i = 0; i < roleTrees.size(); i++) {
						XMLTree roleTree = (XMLTree) roleTrees.get(i);
						String rolename = XMLUtil.getSubtreeValue(roleTree,
								ROLE_NAME);
						String description = XMLUtil.getSubtreeValue(roleTree,
								DESCRIPTION);

						realmDescriptor.addRole(rolename);
						if (description != null) {
							realmDescriptor
									.setRoleDescription(rolename, description);
						}
					}

					// User entries are read a second time just for their role names, so
					// assignments are made even when the user section above was skipped.
					Vector userTrees = xmlTree.getElements(USER);
					for (int i = 0; i < userTrees.size(); i++) {
						XMLTree userTree = (XMLTree) userTrees.get(i);
						String username = XMLUtil.getSubtreeValue(userTree,
								USER_NAME);

						String[] rolenames = XMLUtil.getSubtreeValues(userTree,
								ROLE_NAME);
						if (rolenames != null) {
							for (int j = 0; j < rolenames.length; j++) {
								realmDescriptor.assignUserRole(username,
										rolenames[j]);
							}
						}
					}
					
					Vector groupTrees = xmlTree.getElements(GROUP);
					for (int i = 0; i < groupTrees.size(); i++) {
						XMLTree groupTree = (XMLTree) groupTrees.get(i);
						String groupname = XMLUtil.getSubtreeValue(groupTree, GROUP_NAME);
						
						String[] rolenames = XMLUtil.getSubtreeValues(groupTree, ROLE_NAME);
						if (rolenames != null) {
							for (int j = 0; j < rolenames.length; j++) {
								realmDescriptor.assignGroupRole(groupname, rolenames[j]);
							}
						}
					}
				}
			}
		}

		if (permissionMapInfo != null) {
			if (permissionMapInfo.getMapType().equals("xml")) {
				if (permissionMapInfo.getMapLoading() == 2) {
					// initACL is called once per ACL element in document order, and grantRole
					// receives the element's position i. For example, the role names of the third
					// ACL element are granted with index 2.
					Vector accessControlTrees = xmlTree.getElements(ACL);
					for (int i = 0; i < accessControlTrees.size(); i++) {
						XMLTree accessControlTree = (XMLTree) accessControlTrees
								.get(i);
						String resourceType = XMLUtil.getSubtreeValue(
								accessControlTree, RESOURCE_TYPE);
						String resourceName = XMLUtil.getSubtreeValue(
								accessControlTree, RESOURCE_NAME);
						String resourceAction = XMLUtil.getSubtreeValue(
								accessControlTree, RESOURCE_ACTION);

						realmDescriptor.initACL(resourceType, resourceName,
								resourceAction);

						String[] rolenames = XMLUtil.getSubtreeValues(
								accessControlTree, ROLE_NAME);
						if (rolenames != null) {
							for (int j = 0; j < rolenames.length; j++) {
								realmDescriptor.grantRole(i, rolenames[j]);
							}
						}
					}
				}
			}
		}

		return (Object) realmDescriptor;
	}

	/**
	 * Builds a new descriptor from every section with no map checks: roles first, then users with
	 * their groups and roles, then groups with their roles, then ACL entries.
	 */
	public Object getUserObject(XMLTree xmlTree) throws XMLConverterException {
		if (wio)
			return wioConverter.getUserObject(xmlTree);

		if (!xmlTree.getName().equals(FILE_REALM))
			return null;

		RealmDescriptor realmDescriptor = new RealmDescriptor();

		Vector roleTrees = xmlTree.getElements(ROLE);
		for (int i = 0; i < roleTrees.size(); i++) {
			XMLTree roleTree = (XMLTree) roleTrees.get(i);
			String rolename = XMLUtil.getSubtreeValue(roleTree, ROLE_NAME);
			String description = XMLUtil.getSubtreeValue(roleTree, DESCRIPTION);

			realmDescriptor.addRole(rolename);
			if (description != null) {
				realmDescriptor.setRoleDescription(rolename, description);
			}
		}

		Vector userTrees = xmlTree.getElements(USER);
		for (int i = 0; i < userTrees.size(); i++) {
			XMLTree userTree = (XMLTree) userTrees.get(i);
			String username = XMLUtil.getSubtreeValue(userTree, USER_NAME);
			// The password is taken as stored, so a tree from the single-argument constructXMLTree
			// comes back with the same passwords.
			String password = XMLUtil.getSubtreeValue(userTree, PASSWORD);

			realmDescriptor.addUser(username, password);

			String[] groupnames = XMLUtil.getSubtreeValues(userTree, GROUP_NAME);
			if (groupnames != null) {
				for (int j = 0; j < groupnames.length; j++) {
					realmDescriptor.assignUserGroup(username, groupnames[j]);
				}
			}

			String[] rolenames = XMLUtil.getSubtreeValues(userTree, ROLE_NAME);
			if (rolenames != null) {
				for (int j = 0; j < rolenames.length; j++) {
					realmDescriptor.assignUserRole(username, rolenames[j]);
				}
			}
		}
		
		Vector groupTrees = xmlTree.getElements(GROUP);
		for (int i = 0; i < groupTrees.size(); i++) {
			XMLTree groupTree = (XMLTree) groupTrees.get(i);
			String groupname = XMLUtil.getSubtreeValue(groupTree, GROUP_NAME);
			
			// Groups are added here, after the user loop has already assigned users to group
			// names.
			realmDescriptor.addGroup(groupname);

			String[] rolenames = XMLUtil.getSubtreeValues(groupTree, ROLE_NAME);
			if (rolenames != null) {
				for (int j = 0; j < rolenames.length; j++) {
					realmDescriptor.assignGroupRole(groupname, rolenames[j]);
				}
			}
		}

		Vector accessControlTrees = xmlTree.getElements(ACL);
		for (int i = 0; i < accessControlTrees.size(); i++) {
			XMLTree accessControlTree = (XMLTree) accessControlTrees.get(i);
			String resourceType = XMLUtil.getSubtreeValue(accessControlTree,
					RESOURCE_TYPE);
			String resourceName = XMLUtil.getSubtreeValue(accessControlTree,
					RESOURCE_NAME);
			String resourceAction = XMLUtil.getSubtreeValue(
					accessControlTree, RESOURCE_ACTION);

			realmDescriptor.initACL(resourceType, resourceName, resourceAction);

			String[] rolenames = XMLUtil.getSubtreeValues(accessControlTree,
					ROLE_NAME);
			if (rolenames != null) {
				for (int j = 0; j < rolenames.length; j++) {
					// As in the map-aware version, grants are indexed by the ACL element's
					// position i among ACL elements.
					realmDescriptor.grantRole(i, rolenames[j]);
				}
			}
		}

		return (Object) realmDescriptor;
	}
}
