/*
 * Moves a security realm between a RealmDescriptor in memory and eight relational tables: users,
 * groups, roles, the memberships between them, resources, and per-resource role grants. A
 * constructor must run first, because it builds the static class loader from the .jar and .zip
 * files in the lib/datasource folder under the given home directory, and every method that
 * connects loads its JDBC driver through it. The six-argument constructor also opens a connection
 * whose statements sit in static fields; the MapInfo-driven load reads through those statements.
 * All other methods open their own connection per call: load fills a descriptor, save clears and
 * rewrites tables in one transaction, and create and drop build or remove the schema.
 */
package jeus.tool.common.db;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import jeus.descriptor.security.RealmDescriptor;
import jeus.security.Base64;
import jeus.security.JSMException;
import jeus.security.acl.MapInfo;
import jeus.util.Logger;

/**
 * Instances keep the driver settings given to the six-argument constructor, and the MapInfo-driven
 * save reconnects with them; the connection and class loader are static and shared by every
 * instance.
 */
public class DBRealmDescriptorConverter {

    /**
     * Each constructor replaces this loader, so a later construction changes where every instance
     * loads drivers from.
     */
    static URLClassLoader classLoader = null;
    /**
     * Set only by the six-argument constructor, and only after the new connection and both
     * statements exist; the MapInfo-driven load reads through these without opening or closing
     * them.
     */
    private static Connection con = null;
    /**
     * Runs the fixed SELECT queries of the MapInfo-driven load.
     */
    private static Statement stmt = null;
    /**
     * Prepared with selectAllSqls[8], the ACL lookup that takes resource type, name and action as
     * parameters 1 to 3.
     */
    private static PreparedStatement pstmt = null;

    /**
     * Stay null after the two-argument constructor, so the MapInfo-driven save then has no driver
     * name to load.
     */
    String drivername;
    String url;
    String username;
    String password;

    /**
     * Closes the statement, then the prepared statement, then the connection; an SQLException from
     * one close is printed and the closes after it are not attempted. The fields keep their
     * references afterwards.
     */
    public void closeConnection() {
        try {
            if (stmt != null)
                stmt.close();
            if (pstmt != null)
                pstmt.close();
            if (con != null)
                con.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Index 0 reads passwords and index 1 does not; load picks between them depending on whether
     * an auth map is given.
     */
    static final String[] selectAllSqls = {
	/* 0 */ "select username, password from jeus_user",
	/* 1 */ "select username  from jeus_user",
	/* 2 */ "select groupname from jeus_group",
	/* 3 */ "select username, groupname from jeus_user_group",
	/* 4 */ "select rolename, description from jeus_role",
	/* 5 */ "select username, rolename from jeus_user_role",
	/* 6 */ "select groupname, rolename from jeus_group_role",
	/* 7 */ "select resourcetype, resourcename, resourceaction from jeus_resource",
	/* 8 */ "select rolename from jeus_acl where "
		+ "resourcetype=? and resourcename=? and "
		+ "resourceaction=?" };

    /**
     * deleteSqls, insertSqls, dropSqls and createSqls share one table order, so the same index
     * names the same table in all four; for example, index 3 is the role table and index 7 the ACL
     * table.
     */
    static final String[] deleteSqls = {
	/* 0 */ "delete from jeus_user",
	/* 1 */ "delete from jeus_group",
	/* 2 */ "delete from jeus_user_group",
	/* 3 */ "delete from jeus_role",
	/* 4 */ "delete from jeus_user_role",
	/* 5 */ "delete from jeus_group_role",
	/* 6 */ "delete from jeus_resource",
	/* 7 */ "delete from jeus_acl" };

    /**
     * Inserts give no column list, so parameter order must follow the column order in createSqls;
     * index 7 takes type, name, action, then role.
     */
    static final String[] insertSqls = {
	/* 0 */ "insert into jeus_user values(?,?)",
	/* 1 */ "insert into jeus_group values(?)",
	/* 2 */ "insert into jeus_user_group values(?,?)",
	/* 3 */ "insert into jeus_role values(?,?)",
	/* 4 */ "insert into jeus_user_role values(?,?)",
	/* 5 */ "insert into jeus_group_role values(?,?)",
	/* 6 */ "insert into jeus_resource values(?,?,?)",
	/* 7 */ "insert into jeus_acl values(?,?,?,?)" };

    static final String[] dropSqls = {
	/* 0 */ "drop table jeus_user cascade constraints",
	/* 1 */ "drop table jeus_group cascade constraints",
	/* 2 */ "drop table jeus_user_group cascade constraints",
	/* 3 */ "drop table jeus_role cascade constraints",
	/* 4 */ "drop table jeus_user_role cascade constraints",
	/* 5 */ "drop table jeus_group_role cascade constraints",
	/* 6 */ "drop table jeus_resource cascade constraints",
	/* 7 */ "drop table jeus_acl cascade constraints" };

    /**
     * Every column is 30 characters wide, except the role description, which is 100.
     */
    static final String[] createSqls = {
	/* 0 */ "create table jeus_user (username varchar2(30), password varchar2(30))",
	/* 1 */ "create table jeus_group (groupname varchar2(30) )",
	/* 2 */ "create table jeus_user_group (username varchar2(30), groupname varchar2(30))",
	/* 3 */ "create table jeus_role (rolename varchar2(30), description varchar2(100))",
	/* 4 */ "create table jeus_user_role (username varchar2(30), rolename varchar2(30))",
	/* 5 */ "create table jeus_group_role (groupname varchar2(30), rolename varchar2(30))",
	/* 6 */ "create table jeus_resource (resourcetype varchar2(30), resourcename varchar2(30), resourceaction varchar2(30))",
	/* 7 */ "create table jeus_acl (resourcetype varchar2(30), resourcename varchar2(30),"
		+ "resourceaction varchar2(30),rolename varchar2(30))" };

    /**
     * Seed rows that create runs after the tables exist: two roles, seven resources, one user-role
     * mapping and eight ACL grants, each to the system role. load reads grants only through
     * resource rows, so the ACL row for action down, which has no resource row, is not read back
     * by load.
     */
    static final String[] initDataSqls = {
	/* 0 */ "insert into jeus_role values('user', '')",
	/* 1 */ "insert into jeus_role values('system', '')",
	/* 2 */ "insert into jeus_resource values('jeus', 'admin', 'securityadmin')",
	/* 3 */ "insert into jeus_resource values('jeus', 'admin', 'jeusadmin')",
	/* 4 */ "insert into jeus_resource values('jeus', 'admin', 'ejbadmin')",
	/* 5 */ "insert into jeus_resource values('jeus', 'admin', 'jadmin')",
	/* 6 */ "insert into jeus_resource values('jeus', 'admin', 'webadmin')",
	/* 7 */ "insert into jeus_resource values('jeus', 'admin', 'jdeploy')",
	/* 8 */ "insert into jeus_resource values('jndi', '*', 'modify')",
	/* 9 */ "insert into jeus_user_role values('administrator', 'system')",
	/* 10 */"insert into jeus_acl values('jeus', 'admin', 'down', 'system')",
	/* 11 */"insert into jeus_acl values('jeus', 'admin', 'securityadmin', 'system')",
	/* 12 */"insert into jeus_acl values('jeus', 'admin', 'jeusadmin', 'system')",
	/* 13 */"insert into jeus_acl values('jeus', 'admin', 'ejbadmin', 'system')",
	/* 14 */"insert into jeus_acl values('jeus', 'admin', 'jadmin', 'system')",
	/* 15 */"insert into jeus_acl values('jeus', 'admin', 'webadmin', 'system')",
	/* 16 */"insert into jeus_acl values('jeus', 'admin', 'jdeploy', 'system')",
	/* 17 */"insert into jeus_acl values('jndi', '*', 'modify', 'system')" };

    /**
     * constructor to access realm db
     */
    public DBRealmDescriptorConverter(String jeusHome, String fs, String _driver, String _url, String _username,
	    String _password) throws JSMException {
	// Apart from the three reflection cases, any failure here ends in the Throwable catch and
	// becomes JSMException(8170). That includes a missing folder or a failed connect.
	try {
	    // loading classpath of database driver from $JEUS_HOME/lib/
	    // datasource
	    Vector urls = new Vector();
	    // Example: home /opt/x with fs "/" gives /opt/x/lib/datasource.
	    String dir = jeusHome + fs + "lib" + fs + "datasource";
	    File f = new File(dir);
	    // list() returns null when the path is not a readable directory; the loop then throws a
	    // NullPointerException, which reaches the Throwable catch.
	    String[] files = f.list();
	    for (int i = 0; i < files.length; i++) {
		// Names without a dot have no extension and are skipped.
		if (files[i].lastIndexOf('.') == -1)
		    continue;
		// Only the text after the last dot is compared, case-sensitively: driver.jar and a.b.zip
		// are added, driver.JAR and driver.jar.bak are not.
		if (files[i].substring(files[i].lastIndexOf('.') + 1).equals("jar")
			|| files[i].substring(files[i].lastIndexOf('.') + 1).equals("zip"))
		    urls.add(new URL("file:///" + dir + fs + files[i]));
	    }
	    // By URLClassLoader's default, the new loader's parent is the system class loader, so
	    // classes on the normal class path stay visible.
	    URL[] srcURL = new URL[urls.size()];
	    urls.toArray(srcURL);
	    classLoader = new URLClassLoader(srcURL);

	    // Kept so the MapInfo-driven save can open its own connection later.
	    drivername = _driver;
	    url = _url;
	    username = _username;
	    password = _password;

	    // load JDBC driver & Connect to db

	    Class driver = classLoader.loadClass(drivername);
	    // Connecting through the Driver instance works with a class that only the custom loader
	    // can see. connect returns null when the driver rejects the URL; createStatement then
	    // throws and lands in the Throwable catch.
	    Properties props = new Properties();
	    props.put("user", username);
	    props.put("password", password);
	    Connection newCon = ((Driver) driver.newInstance()).connect(url, props);
	    Statement newStmt = newCon.createStatement();
	    PreparedStatement newPstmt = newCon.prepareStatement(selectAllSqls[8]);
	    // Old shared resources are closed only once the new ones are ready, so a failed connect
	    // leaves the previous connection in use.
	    closeConnection();
	    con = newCon;
	    stmt = newStmt;
	    pstmt = newPstmt;
	} catch (IllegalAccessException e) {
	    throw new JSMException(8174, e.getMessage());
	} catch (ClassNotFoundException e) {
	    // For codes 8172 and 8173, the driver name is passed instead of the exception message.
	    throw new JSMException(8172, drivername);
	} catch (InstantiationException e) {
	    throw new JSMException(8173, drivername);
	} catch (Throwable t) {
	    // Logged first, then thrown without the original cause attached.
	    Logger.log(8170, 0);
	    throw new JSMException(8170);
	}
    }

    /**
     * Returns true for any arguments, so the early returns in load and save are never taken.
     */
    private boolean containsMemoryLoading(MapInfo authMapInfo, MapInfo userMapInfo, MapInfo roleMapInfo,
	    MapInfo resourceMapInfo) {
	return true;
    }

    /**
     * Fills the caller's descriptor through the shared statements, by section: a non-null auth map
     * loads users with passwords; a user map loads users without passwords (unless auth already
     * did), groups and memberships; a role map loads roles and role mappings; a resource map loads
     * resources and grants.
     */
    public void load(RealmDescriptor descriptor, MapInfo authMapInfo, MapInfo userMapInfo, MapInfo roleMapInfo,
	    MapInfo resourceMapInfo) throws Exception {

	if (!(containsMemoryLoading(authMapInfo, userMapInfo, roleMapInfo, resourceMapInfo)))
	    return;

	Logger.log(8171, 1);
	// rs is reassigned without an explicit close; under JDBC, running a new query on a Statement
	// closes its previous result set, and finally closes the last one.
	ResultSet rs = null, rs2 = null;

	try {
	    // Only the presence of an auth map matters here, not its contents.
	    boolean memoryAuth = false;

	    if (authMapInfo != null) {
		memoryAuth = true;
	    }

	    if (memoryAuth) {
		// initiate user
		rs = stmt.executeQuery(selectAllSqls[0]); // password
		while (rs.next()) {
		    try {
			// The stored password goes through Base64.decode before addUser. A
			// NullPointerException for this row is logged with the user name and the row skipped;
			// any other exception ends the load.
			descriptor.addUser(rs.getString(1), Base64.decode(rs.getString(2)));
		    } catch (NullPointerException e) {
			Logger.log(
				new StringBuffer().append(
					"[DBRealmDescriptorConverter] fail to add User(").append(rs.getString(1))
					.append(")").toString(),
				3);
		    }
		}
	    }
	    if (userMapInfo != null) {
		// Skipped when the auth section already added users, so each user row is added once.
		if (!memoryAuth) {
		    // initiate user
		    rs = stmt.executeQuery(selectAllSqls[1]); // password is null

		    while (rs.next()) {
			try {
			    // The password is null because this query reads no password column.
			    descriptor.addUser(rs.getString(1), null);
			} catch (NullPointerException e) {
			    Logger.log(new StringBuffer()
				    .append("[DBRealmDescriptorConverter] fail to add User(")
				    .append(rs.getString(1)).append(")").toString(), 3);
			}
		    }
		}
		// initiate group
		rs = stmt.executeQuery(selectAllSqls[2]);
		while (rs.next()) {
		    descriptor.addGroup(rs.getString(1));
		}

		// initiate user_group mapping
		rs = stmt.executeQuery(selectAllSqls[3]);
		while (rs.next()) {
		    descriptor.assignUserGroup(rs.getString(1), rs.getString(2));
		}
	    }
	    if (roleMapInfo != null) {
		// initiate role
		rs = stmt.executeQuery(selectAllSqls[4]);
		while (rs.next()) {
		    String rolename = rs.getString(1);
		    String description = rs.getString(2);
		    // A null description becomes the empty string before it is stored.
		    if (description == null)
			description = "";
		    descriptor.addRole(rolename);
		    descriptor.setRoleDescription(rolename, description);
		}

		// initiate user_role mapping
		rs = stmt.executeQuery(selectAllSqls[5]);
		while (rs.next()) {
		    descriptor.assignUserRole(rs.getString(1), rs.getString(2));
		}

		// initiate group_role mapping
		rs = stmt.executeQuery(selectAllSqls[6]);
		while (rs.next()) {
		    descriptor.assignGroupRole(rs.getString(1), rs.getString(2));
		}
	    }
	    // Resources and grants are matched by position. i counts resource rows in result order,
	    // and grantRole(i, role) attaches a role to the i-th resource passed to initACL. Example:
	    // the third resource row has i = 2, so each ACL row with its type, name and action grants
	    // its role to index 2.
	    if (resourceMapInfo != null) {
		// initiate resource
		rs = stmt.executeQuery(selectAllSqls[7]);
		int i = 0;
		while (rs.next()) {
		    descriptor.initACL(rs.getString(1), rs.getString(2), rs.getString(3));

		    // initiate acl
		    pstmt.setString(1, rs.getString(1));
		    pstmt.setString(2, rs.getString(2));
		    pstmt.setString(3, rs.getString(3));

		    rs2 = pstmt.executeQuery();

		    while (rs2.next()) {
			descriptor.grantRole(i, rs2.getString(1));
		    }
		    i++;
		}
	    }
	} catch (SQLException e) {
	    // Printed, logged with code 8175 and rethrown unchanged; rows already added to the
	    // descriptor stay there.
	    e.printStackTrace();
	    Logger.log(8175, e.getMessage(), 3);
	    throw e;
	} finally {
	    // Only result sets are closed here; the shared statements and connection stay open for
	    // later calls.
	    try {
		if (rs != null)
		    rs.close();
	    } catch (Exception ee) {
	    }
	    try {
		if (rs2 != null)
		    rs2.close();
	    } catch (Exception ee) {
	    }
	}

    }

    /**
     * Builds a fresh descriptor from all eight tables over a connection opened and closed within
     * this call, with the given settings. Unlike the MapInfo load, an SQLException returns null,
     * and a NullPointerException while adding a user is not caught.
     */
    public Object load(String _driver, String _url, String _username, String _password) throws Exception {

	Logger.log(8171, 1);
	RealmDescriptor descriptor = new RealmDescriptor();
	ResultSet rs = null, rs2 = null;
	// These locals shadow the static fields, so the shared connection is never touched here.
	Connection con = null;
	Statement stmt = null;
	PreparedStatement pstmt = null;

	try {
	    Class drv = classLoader.loadClass(_driver);
	    Properties props = new Properties();
	    props.put("user", _username);
	    props.put("password", _password);
	    con = ((Driver) drv.newInstance()).connect(_url, props);
	    stmt = con.createStatement();
	    pstmt = con.prepareStatement(selectAllSqls[8]);
	    // initiate user
	    rs = stmt.executeQuery(selectAllSqls[0]);

	    while (rs.next()) {
		// Every user is loaded with a decoded password, with no auth-or-user choice.
		descriptor.addUser(rs.getString(1), Base64.decode(rs.getString(2)));
	    }
	    // initiate group
	    rs = stmt.executeQuery(selectAllSqls[2]);
	    while (rs.next()) {
		descriptor.addGroup(rs.getString(1));
	    }
	    // initiate user_group mapping
	    rs = stmt.executeQuery(selectAllSqls[3]);
	    while (rs.next()) {
		descriptor.assignUserGroup(rs.getString(1), rs.getString(2));
	    }

	    // initiate role
	    rs = stmt.executeQuery(selectAllSqls[4]);
	    while (rs.next()) {
		String rolename = rs.getString(1);
		String description = rs.getString(2);
		if (description == null)
		    description = "";
		descriptor.addRole(rolename);
		descriptor.setRoleDescription(rolename, description);
	    }
	    // initiate user_role mapping
	    rs = stmt.executeQuery(selectAllSqls[5]);
	    while (rs.next()) {
		descriptor.assignUserRole(rs.getString(1), rs.getString(2));
	    }
	    // initiate group_role mapping

	    rs = stmt.executeQuery(selectAllSqls[6]);
	    while (rs.next()) {
		descriptor.assignGroupRole(rs.getString(1), rs.getString(2));
	    }

	    rs = stmt.executeQuery(selectAllSqls[7]);
	    // Same position pairing as the MapInfo load: the i-th initACL call and grantRole(i, ...)
	    // refer to the same resource.
	    int i = 0;
	    while (rs.next()) {
		descriptor.initACL(rs.getString(1), rs.getString(2), rs.getString(3));

		pstmt.setString(1, rs.getString(1));
		pstmt.setString(2, rs.getString(2));
		pstmt.setString(3, rs.getString(3));

		rs2 = pstmt.executeQuery();

		while (rs2.next()) {
		    descriptor.grantRole(i, rs2.getString(1));
		}
		i++;
	    }

	} catch (SQLException e) {
	    // The finally block still closes everything, and the partly filled descriptor is dropped
	    // in favour of null.
	    Logger.log(8175, e.getMessage(), 3);
	    return null;
	} finally {
	    try {
		if (rs != null)
		    rs.close();
	    } catch (Exception ee) {
	    }
	    try {
		if (rs2 != null)
		    rs2.close();
	    } catch (Exception ee) {
	    }
	    // Each close has its own try, so one failing close does not skip the rest.
	    try {
		if (stmt != null)
		    stmt.close();
	    } catch (Exception ee) {
	    }
	    try {
		if (pstmt != null)
		    pstmt.close();
	    } catch (Exception ee) {
	    }
	    try {
		if (con != null)
		    con.close();
	    } catch (Exception ee) {
	    }
	}
	return descriptor;
    }

    /**
     * Rewrites the tables from the descriptor in one transaction over a new connection made with
     * the stored settings, in three phases: users, groups and memberships; roles and role
     * mappings; resources and grants. When authMapInfo is null, userMapInfo must be non-null,
     * because its type and loading mode are read.
     */
    public void save(RealmDescriptor descriptor, MapInfo authMapInfo, MapInfo userMapInfo, MapInfo roleMapInfo,
	    MapInfo resourceMapInfo) throws JSMException {
	if (!(containsMemoryLoading(authMapInfo, userMapInfo, roleMapInfo, resourceMapInfo)))
	    return;

	Connection con = null;
	Statement stmt = null;
	PreparedStatement pstmt = null;
	try {

	    Class drv = classLoader.loadClass(drivername);
	    Properties props = new Properties();
	    props.put("user", username);
	    props.put("password", password);
	    con = ((Driver) drv.newInstance()).connect(url, props);
	    // With auto-commit off, every delete and insert below commits together at the end, or is
	    // rolled back on SQLException.
	    con.setAutoCommit(false);
	    stmt = con.createStatement();

	    boolean memoryAuth = false;

	    if (authMapInfo != null) {
		memoryAuth = true;
	    }

	    // Without auth, the user table is cleared only for a user map of type db with loading mode
	    // 2; otherwise existing user rows are kept. The || short-circuits, so userMapInfo is read
	    // only when auth is absent.
	    if (memoryAuth || (userMapInfo.getMapType().equals("db") && (userMapInfo.getMapLoading() == 2))) {
		stmt.executeUpdate(deleteSqls[0]);
	    }

	    if (memoryAuth) {
		// With auth, users are written with getPassword values, whatever the user map says.
		pstmt = con.prepareStatement(insertSqls[0]);
		Enumeration e = descriptor.getUsers();
		while (e.hasMoreElements()) {
		    String username = (String) e.nextElement();
		    pstmt.setString(1, username);
		    pstmt.setString(2, descriptor.getPassword(username));
		    pstmt.executeUpdate();
		}
	    }
	    // Groups and memberships are cleared and refilled whatever MapInfo arguments are given.
	    stmt.executeUpdate(deleteSqls[1]);
	    stmt.executeUpdate(deleteSqls[2]);

	    // The condition below is the delete condition above minus the auth case, which already
	    // inserted. So the user table is rewritten exactly when it was cleared.
	    pstmt = con.prepareStatement(insertSqls[0]);
	    // insert user
	    if (!memoryAuth && userMapInfo.getMapType().equals("db") && (userMapInfo.getMapLoading() == 2)) {

		Enumeration e = descriptor.getUsers();
		while (e.hasMoreElements()) {
		    String username = (String) e.nextElement();
		    pstmt.setString(1, username);
		    pstmt.setString(2, descriptor.getPassword(username));
		    pstmt.executeUpdate();
		}
	    }
	    // insert group
	    pstmt = con.prepareStatement(insertSqls[1]);
	    Enumeration e = descriptor.getGroups();
	    while (e.hasMoreElements()) {
		String groupname = (String) e.nextElement();
		pstmt.setString(1, groupname);
		pstmt.executeUpdate();
	    }

	    // insert user_group mapping
	    pstmt = con.prepareStatement(insertSqls[2]);
	    // Memberships are walked from the user side, one row per user-and-group pair returned by
	    // getUserGroups.
	    Enumeration e1 = descriptor.getUsers();
	    while (e1.hasMoreElements()) {
		String username = (String) e1.nextElement();
		Enumeration ee1 = descriptor.getUserGroups(username);
		while (ee1.hasMoreElements()) {
		    String groupname = (String) ee1.nextElement();
		    pstmt.setString(1, username);
		    pstmt.setString(2, groupname);
		    pstmt.executeUpdate();
		}
	    }

	    // The role tables are cleared only after the user phase is written, still inside the same
	    // transaction.
	    stmt.executeUpdate(deleteSqls[3]);
	    stmt.executeUpdate(deleteSqls[4]);
	    stmt.executeUpdate(deleteSqls[5]);

	    // insert roles
	    pstmt = con.prepareStatement(insertSqls[3]);
	    Enumeration e2 = descriptor.getRoles();
	    while (e2.hasMoreElements()) {
		String rolename = (String) e2.nextElement();
		pstmt.setString(1, rolename);
		// The description is stored as returned; load turns a null description back into an empty
		// string.
		pstmt.setString(2, descriptor.getRoleDescription(rolename));
		pstmt.executeUpdate();
	    }

	    // insert user_role mapping
	    pstmt = con.prepareStatement(insertSqls[4]);
	    Enumeration e3 = descriptor.getUsers();
	    while (e3.hasMoreElements()) {
		String username = (String) e3.nextElement();
		Enumeration ee2 = descriptor.getUserRoles(username);
		while (ee2.hasMoreElements()) {
		    String rolename = (String) ee2.nextElement();
		    pstmt.setString(1, username);
		    pstmt.setString(2, rolename);
		    pstmt.executeUpdate();
		}
	    }

	    // insert group_role mapping
	    pstmt = con.prepareStatement(insertSqls[5]);
	    Enumeration e4 = descriptor.getGroups();
	    while (e4.hasMoreElements()) {
		String groupname = (String) e4.nextElement();
		Enumeration ee3 = descriptor.getGroupRoles(groupname);
		while (ee3.hasMoreElements()) {
		    String rolename = (String) ee3.nextElement();
		    pstmt.setString(1, groupname);
		    pstmt.setString(2, rolename);
		    pstmt.executeUpdate();
		}
	    }

	    // insert resource
	    stmt.executeUpdate(deleteSqls[6]);
	    stmt.executeUpdate(deleteSqls[7]);

	    pstmt = con.prepareStatement(insertSqls[6]);
	    // add into resource table
	    Enumeration e5 = descriptor.getResFullNames();
	    while (e5.hasMoreElements()) {
		// Each element is a Vector holding type, name and action at positions 0 to 2.
		Vector v = (Vector) e5.nextElement();
		pstmt.setString(1, (String) v.get(0));
		pstmt.setString(2, (String) v.get(1));
		pstmt.setString(3, (String) v.get(2));
		pstmt.executeUpdate();
	    }

	    // initiate acl
	    pstmt = con.prepareStatement(insertSqls[7]);
	    // getResFullNames is walked a second time, and i must follow the same order so
	    // getGrantRole(i) belongs to this resource. Example: a resource granted to two roles
	    // writes two ACL rows with the same type, name and action.
	    Enumeration e6 = descriptor.getResFullNames();
	    int i = 0;
	    while (e6.hasMoreElements()) {
		Vector v = (Vector) e6.nextElement();
		String resType = (String) v.get(0);
		String resName = (String) v.get(1);
		String resAction = (String) v.get(2);

		// for each resource, get(0)-resourcetype, get(1)-resourcename,
		// get(2)-resourceaction
		Enumeration ee4 = descriptor.getGrantRole(i);
		while (ee4.hasMoreElements()) {
		    pstmt.setString(1, resType);
		    pstmt.setString(2, resName);
		    pstmt.setString(3, resAction);
		    pstmt.setString(4, (String) ee4.nextElement());

		    pstmt.executeUpdate();
		}
		i++;
	    }
	    con.commit();
	} catch (IllegalAccessException e) {
	    throw new JSMException(8174, e.getMessage());
	} catch (ClassNotFoundException e) {
	    throw new JSMException(8172, drivername);
	} catch (InstantiationException e) {
	    throw new JSMException(8173, drivername);
	} catch (SQLException e) {
	    try {
		if (con != null)
		    con.rollback();
	    } catch (Exception ee) {
	    }
	    throw new JSMException(8176, e.getMessage());
	} finally {
	    try {
		// Auto-commit is restored before closing on every exit path.
		if (con != null)
		    con.setAutoCommit(true);
	    } catch (Exception ee) {
	    }
	    try {
		if (stmt != null)
		    stmt.close();
	    } catch (Exception ee) {
	    }
	    try {
		if (pstmt != null)
		    pstmt.close();
	    } catch (Exception ee) {
	    }
	    try {
		if (con != null)
		    con.close();
	    } catch (Exception ee) {
	    }
	}
    }

    /**
     * Replaces all eight tables with the descriptor over a connection made from the arguments,
     * ignoring the stored settings. All deletes run first, then each insert phase, committed only
     * at the end.
     */
    public void save(RealmDescriptor descriptor, String _driver, String _url, String _username, String _password)
	    throws JSMException {

	Connection con = null;
	Statement stmt = null;
	PreparedStatement pstmt = null;
	try {

	    Class drv = classLoader.loadClass(_driver);
	    Properties props = new Properties();
	    props.put("user", _username);
	    props.put("password", _password);
	    con = ((Driver) drv.newInstance()).connect(_url, props);
	    con.setAutoCommit(false);
	    stmt = con.createStatement();

	    // delete
	    for (int i = 0; i < deleteSqls.length; i++) {
		// Deletes run in array order, from the user table to the ACL table.
		stmt.executeUpdate(deleteSqls[i]);
	    }

	    pstmt = con.prepareStatement(insertSqls[0]);
	    // insert user
	    Enumeration e = descriptor.getUsers();
	    while (e.hasMoreElements()) {
		String username = (String) e.nextElement();
		pstmt.setString(1, username);
		pstmt.setString(2, descriptor.getPassword(username));
		pstmt.executeUpdate();
	    }
	    // insert group
	    pstmt = con.prepareStatement(insertSqls[1]);
	    Enumeration e1 = descriptor.getGroups();
	    while (e1.hasMoreElements()) {
		String groupname = (String) e1.nextElement();
		pstmt.setString(1, groupname);
		pstmt.executeUpdate();
	    }

	    // insert user_group mapping
	    pstmt = con.prepareStatement(insertSqls[2]);
	    Enumeration e2 = descriptor.getUsers();
	    while (e2.hasMoreElements()) {
		String username = (String) e2.nextElement();
		Enumeration ee1 = descriptor.getUserGroups(username);
		while (ee1.hasMoreElements()) {
		    String groupname = (String) ee1.nextElement();
		    pstmt.setString(1, username);
		    pstmt.setString(2, groupname);
		    pstmt.executeUpdate();
		}
	    }

	    // insert roles
	    pstmt = con.prepareStatement(insertSqls[3]);
	    Enumeration e3 = descriptor.getRoles();
	    while (e3.hasMoreElements()) {
		String rolename = (String) e3.nextElement();
		pstmt.setString(1, rolename);
		pstmt.setString(2, descriptor.getRoleDescription(rolename));
		pstmt.executeUpdate();
	    }

	    // insert user_role mapping
	    pstmt = con.prepareStatement(insertSqls[4]);
	    Enumeration e4 = descriptor.getUsers();
	    while (e4.hasMoreElements()) {
		String username = (String) e4.nextElement();
		Enumeration ee2 = descriptor.getUserRoles(username);
		while (ee2.hasMoreElements()) {
		    String rolename = (String) ee2.nextElement();
		    pstmt.setString(1, username);
		    pstmt.setString(2, rolename);
		    pstmt.executeUpdate();
		}
	    }

	    // insert group_role mapping
	    pstmt = con.prepareStatement(insertSqls[5]);
	    Enumeration e5 = descriptor.getGroups();
	    while (e5.hasMoreElements()) {
		String groupname = (String) e5.nextElement();
		Enumeration ee3 = descriptor.getGroupRoles(groupname);
		while (ee3.hasMoreElements()) {
		    String rolename = (String) ee3.nextElement();
		    pstmt.setString(1, groupname);
		    pstmt.setString(2, rolename);
		    pstmt.executeUpdate();
		}
	    }

	    // insert resource

	    pstmt = con.prepareStatement(insertSqls[6]);
	    // add into resource table
	    Enumeration e6 = descriptor.getResFullNames();
	    while (e6.hasMoreElements()) {
		Vector v = (Vector) e6.nextElement();
		pstmt.setString(1, (String) v.get(0));
		pstmt.setString(2, (String) v.get(1));
		pstmt.setString(3, (String) v.get(2));
		pstmt.executeUpdate();
	    }

	    // initiate acl
	    pstmt = con.prepareStatement(insertSqls[7]);
	    Enumeration e7 = descriptor.getResFullNames();
	    // i counts in the same order as the resource insert above, so getGrantRole(i) matches the
	    // resource being written.
	    int i = 0;
	    while (e7.hasMoreElements()) {
		Vector v = (Vector) e7.nextElement();
		String resType = (String) v.get(0);
		String resName = (String) v.get(1);
		String resAction = (String) v.get(2);

		// for each resource, get(0)-resourcetype, get(1)-resourcename,
		// get(2)-resourceaction
		Enumeration ee4 = descriptor.getGrantRole(i);
		while (ee4.hasMoreElements()) {
		    pstmt.setString(1, resType);
		    pstmt.setString(2, resName);
		    pstmt.setString(3, resAction);
		    pstmt.setString(4, (String) ee4.nextElement());

		    pstmt.executeUpdate();
		}
		i++;
	    }
	    con.commit();
	} catch (IllegalAccessException e) {
	    throw new JSMException(8174, e.getMessage());
	} catch (ClassNotFoundException e) {
	    throw new JSMException(8172, _driver);
	} catch (InstantiationException e) {
	    throw new JSMException(8173, _driver);
	} catch (SQLException e) {
	    try {
		if (con != null)
		    con.rollback();
	    } catch (Exception ee) {
	    }
	    throw new JSMException(8176, e.getMessage());
	} finally {
	    try {
		if (con != null)
		    con.setAutoCommit(true);
	    } catch (Exception ee) {
	    }
	    try {
		if (stmt != null)
		    stmt.close();
	    } catch (Exception ee) {
	    }
	    try {
		if (pstmt != null)
		    pstmt.close();
	    } catch (Exception ee) {
	    }
	    try {
		if (con != null)
		    con.close();
	    } catch (Exception ee) {
	    }
	}
    }

    /**
     * Drops any existing realm tables, then creates all eight and inserts the seed rows in one
     * transaction.
     */
    public void create(String _driver, String _url, String _username, String _password) throws JSMException {
	try {
	    // Every JSMException from drop is discarded, including driver-loading failures; the same
	    // failure then comes back from the connect below.
	    drop(_driver, _url, _username, _password); // if failed due to the
						       // table doesn't exist,
						       // go on without
						       // exception
	} catch (JSMException e) {
	}
	Connection con = null;
	Statement stmt = null;
	PreparedStatement pstmt = null;
	try {
	    Class drv = classLoader.loadClass(_driver);
	    Properties props = new Properties();
	    props.put("user", _username);
	    props.put("password", _password);
	    con = ((Driver) drv.newInstance()).connect(_url, props);
	    con.setAutoCommit(false);
	    stmt = con.createStatement();

	    // All tables are created in createSqls order before any seed row is inserted.
	    for (int i = 0; i < createSqls.length; i++) {
		stmt.executeUpdate(createSqls[i]);
	    }
	    for (int i = 0; i < initDataSqls.length; i++) {
		stmt.executeUpdate(initDataSqls[i]);
	    }
	    con.commit();
	} catch (IllegalAccessException e) {
	    throw new JSMException(8174, e.getMessage());
	} catch (ClassNotFoundException e) {
	    throw new JSMException(8172, _driver);
	} catch (InstantiationException e) {
	    throw new JSMException(8173, _driver);
	} catch (SQLException e) {
	    try {
		if (con != null)
		    con.rollback();
	    } catch (Exception ee) {
	    }
	    // Code 8177 carries the SQL message after rollback.
	    throw new JSMException(8177, e.getMessage());
	} finally {
	    try {
		if (con != null)
		    con.setAutoCommit(true);
	    } catch (Exception ee) {
	    }
	    try {
		if (stmt != null)
		    stmt.close();
	    } catch (Exception ee) {
	    }
	    try {
		if (pstmt != null)
		    pstmt.close();
	    } catch (Exception ee) {
	    }
	    try {
		if (con != null)
		    con.close();
	    } catch (Exception ee) {
	    }
	}
    }

    /**
     * Drops each realm table over its own connection. Only driver loading and connection errors
     * reach callers, since every drop statement's exception is swallowed.
     */
    public void drop(String _driver, String _url, String _username, String _password) throws JSMException {
	Connection con = null;
	Statement stmt = null;
	try {
	    Class drv = classLoader.loadClass(_driver);
	    Properties props = new Properties();
	    props.put("user", _username);
	    props.put("password", _password);
	    con = ((Driver) drv.newInstance()).connect(_url, props);
	    con.setAutoCommit(false);
	    stmt = con.createStatement();

	    // A failing drop is skipped, and later tables in dropSqls are still attempted.
	    // Each error is swallowed, and the drops that succeeded are committed.
	    for (int i = 0; i < dropSqls.length; i++) {
		try {
		    stmt.executeUpdate(dropSqls[i]);
		} catch (Exception ee) {
		} // if failed due to the table doesn't exist, go on without
		  // exception
	    }
	    con.commit();
	} catch (IllegalAccessException e) {
	    throw new JSMException(8174, e.getMessage());
	} catch (ClassNotFoundException e) {
	    throw new JSMException(8172, _driver);
	} catch (InstantiationException e) {
	    throw new JSMException(8173, _driver);
	} catch (SQLException e) {
	    try {
		if (con != null)
		    con.rollback();
	    } catch (Exception ee) {
	    }
	    // An SQLException here can come only from setAutoCommit, createStatement or commit, never
	    // from a drop statement.
	    throw new JSMException(8178, e.getMessage());
	} finally {
	    try {
		if (con != null)
		    con.setAutoCommit(true);
	    } catch (Exception ee) {
	    }
	    try {
		if (stmt != null)
		    stmt.close();
	    } catch (Exception ee) {
	    }
	    try {
		if (con != null)
		    con.close();
	    } catch (Exception ee) {
	    }
	}
    }

    /**
     * Only rebuilds the shared class loader, logging each jar or zip path with code 8187; no
     * connection is opened and the driver settings stay null.
     */
    public DBRealmDescriptorConverter(String jeusHome, String fs) throws JSMException {
	try {
	    // loading classpath of database driver from $JEUS_HOME/lib/
	    // datasource
	    Vector urls = new Vector();
	    String dir = jeusHome + fs + "lib" + fs + "datasource";
	    File f = new File(dir);
	    // A missing or unreadable folder makes list() return null; the loop then throws, and the
	    // catch turns this into code 8170.
	    String[] files = f.list();
	    for (int i = 0; i < files.length; i++) {
		if (files[i].lastIndexOf('.') == -1)
		    continue;
		if (files[i].substring(files[i].lastIndexOf('.') + 1).equals("jar")
			|| files[i].substring(files[i].lastIndexOf('.') + 1).equals("zip")) {
		    Logger.log(8187, new StringBuffer().append(dir).append(fs).append(files[i]).toString(),
			    3);
		    urls.add(new URL("file:///" + dir + fs + files[i]));
		}
	    }
	    URL[] srcURL = new URL[urls.size()];
	    urls.toArray(srcURL);
	    classLoader = new URLClassLoader(srcURL);
	} catch (Throwable t) {
	    Logger.log(8170, 0);
	    throw new JSMException(8170);
	}
    }
}
