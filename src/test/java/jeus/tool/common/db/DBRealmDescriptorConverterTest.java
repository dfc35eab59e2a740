/*
 * Each test starts from a temporary home with a lib/datasource directory. One converter creates
 * the realm tables in a named in-memory H2 database, and plain JDBC fills them with one user, one
 * group and the link between them. A second converter, bound to the same URL and credentials, is
 * then handed to the test. One test loads the tables into a RealmDescriptor and checks the user's
 * groups; the other saves a descriptor twice and counts the user rows. DB_CLOSE_DELAY=-1 keeps an
 * in-memory database alive after its last connection closes, so rows written through one
 * connection are still there for the next.
 */
package jeus.tool.common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;

import org.junit.Test;

import jeus.descriptor.security.RealmDescriptor;
import jeus.security.acl.MapInfo;

/**
 * The DB realm as the security manager loads and the admin tools save it, on an H2 database in
 * Oracle mode: the tables the converter creates are read back into a realm descriptor and written
 * again.
 */
public class DBRealmDescriptorConverterTest {
	static final String DRIVER = "org.h2.Driver";

	private static DBRealmDescriptorConverter converter(String url) throws Exception {
		File home = Files.createTempDirectory("dbrealm").toFile();
		new File(home, "lib/datasource").mkdirs();
		// This first converter gets only the home and separator, and its create call names the
		// driver, URL and credentials, so it only creates the tables.
		new DBRealmDescriptorConverter(home.getPath(), File.separator).create(DRIVER, url, "sa", "");
		Connection con = DriverManager.getConnection(url, "sa", "");
		Statement stmt = con.createStatement();
		// The inserts give no column list, so their values follow the column order of the tables
		// the converter created.
		stmt.executeUpdate("insert into jeus_user values('ann', 'c2VjcmV0')");
		stmt.executeUpdate("insert into jeus_group values('ops')");
		stmt.executeUpdate("insert into jeus_user_group values('ann', 'ops')");
		con.close();
		return new DBRealmDescriptorConverter(home.getPath(), File.separator, DRIVER, url, "sa", "");
	}

	@Test
	public void theUserMapLoadsTheGroupsOfTheUsers() throws Exception {
		// Each test needs its own database name because DB_CLOSE_DELAY=-1 keeps a database alive,
		// and a shared name would carry one test's rows into the other.
		String url = "jdbc:h2:mem:realmload;MODE=Oracle;DB_CLOSE_DELAY=-1";
		DBRealmDescriptorConverter converter = converter(url);
		RealmDescriptor realm = new RealmDescriptor();
		converter.load(realm, null, new MapInfo("db", MapInfo.LOADING_CACHE, 10, 1000), null, null);
		converter.closeConnection();
		assertTrue(realm.isExistingGroup("ops"));
		assertEquals(Collections.singletonList("ops"), Collections.list(realm.getUserGroups("ann")));
	}

	@Test
	public void savingAgainDoesNotRepeatTheUsers() throws Exception {
		String url = "jdbc:h2:mem:realmsave;MODE=Oracle;DB_CLOSE_DELAY=-1";
		DBRealmDescriptorConverter converter = converter(url);
		MapInfo users = new MapInfo("db", MapInfo.LOADING_CACHE, 10, 1000);
		RealmDescriptor realm = new RealmDescriptor();
		realm.addUser("ann", "c2VjcmV0");
		realm.addGroup("ops");
		converter.save(realm, null, users, null, null);
		converter.save(realm, null, users, null, null);
		converter.closeConnection();
		Connection con = DriverManager.getConnection(url, "sa", "");
		ResultSet rs = con.createStatement().executeQuery("select count(*) from jeus_user");
		rs.next();
		// Two saves of the same descriptor are expected to leave exactly one row for ann.
		assertEquals(1, rs.getInt(1));
		con.close();
	}
}
