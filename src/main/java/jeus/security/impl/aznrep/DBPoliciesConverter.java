/*
 * Maps one domain's authorization policies to and from six database tables through table helper
 * objects. Role permissions are stored with their principals, and resource permissions are stored
 * per context with links to the role permissions that grant them. Reading walks the domain's link
 * tables, loads each role or resource permission row, and builds PermissionMap entries inside a
 * Policy. Writing first collects every INSERT, UPDATE and DELETE as a string, using the table
 * helpers as shared row buffers, and runs them together at the end. New row ids come from sequence
 * rows that hold the last id used.
 */
package jeus.security.impl.aznrep;

import java.security.Permission;
import java.security.Principal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import jeus.security.base.PermissionMap;
import jeus.security.base.Policy;
import jeus.security.impl.aznrep.db.ResourcePermissionTable;
import jeus.security.impl.aznrep.db.ResourcePermissionsTable;
import jeus.security.impl.aznrep.db.ResourceRoleTable;
import jeus.security.impl.aznrep.db.RolePermissionTable;
import jeus.security.impl.aznrep.db.RolePermissionsTable;
import jeus.security.impl.aznrep.db.RolePrincipalTable;
import jeus.security.resource.PrincipalImpl;
import jeus.security.resource.RoleImpl;
import jeus.security.util.DBConverter;
import jeus.security.util.PermissionMaker;

/**
 * The fields vendor and seqNoTable, and the helpers executeSelectQuery, executeUpdate and
 * checkExist, come from DBConverter.
 */
public class DBPoliciesConverter extends DBConverter {
	/**
	 * Scopes the link-table selects, inserts and deletes and the principal and role lookups, so
	 * one database can hold several domains.
	 */
	private String domainName;

	/* resourcePermission tables */
	private ResourcePermissionsTable resourcePermissionsTable = null;
	/**
	 * Holds the fields of one resource permission row, and also acts as a mutable buffer: the
	 * values set on it shape the next insert or update query it builds.
	 */
	private ResourcePermissionTable resourcePermissionTable = null;
	private ResourceRoleTable resourceRoleTable = null;

	/* rolePermission tables */
	private RolePermissionsTable rolePermissionsTable = null;
	/**
	 * Like resourcePermissionTable, this is a row reader and also a shared buffer for queries that
	 * is refilled for each permission saved.
	 */
	private RolePermissionTable rolePermissionTable = null;
	private RolePrincipalTable rolePrincipalTable = null;

	/**
	 * Connects through DBConverter, then makes sure the tables for this domain exist before any
	 * read or write.
	 */
	public DBPoliciesConverter(String domainName, String vendor, String driver, String url, String username, String password) throws Exception {
		super(driver, url, username, password);
		this.domainName = domainName;
		this.vendor = vendor;
		// Must run after domainName and vendor are assigned, because each table helper is built
		// from them.
		create();
	}

	/**
	 * Loads the role policy and the resource policies of every context of the domain into a single
	 * Policy.
	 */
	@SuppressWarnings({"unchecked"})
	protected Object fromDBTable() throws Exception {
		super.connect();
		Vector v = new Vector();
		Policy dpc = new Policy();

		/* create role permissions */
		ResultSet rolePermissionsResultSet = executeSelectQuery(rolePermissionsTable.getSelectQuery(), new String[]{domainName});
		// Each link row names one role permission id, and all rolePermission rows for that id are
		// folded into one PermissionMap by loadRolePermissions.
		while (rolePermissionsResultSet.next()) {
			ResultSet rolePermissionResultSet = executeSelectQuery(rolePermissionTable.getSelectQuery(), new String[]{
					((rolePermissionsTable.getObject(rolePermissionsResultSet)).getRolePermissionId())});
			dpc.getRolePolicy().add(loadRolePermissions(rolePermissionResultSet));
			rolePermissionResultSet.close();
		}
		rolePermissionsResultSet.close();

		/* create resource permissions */
		ResultSet resourcePermissionsResultSet = executeSelectQuery(resourcePermissionsTable.getSelectAllQuery(), new String[]{domainName});
		// The contextId stored on each link row chooses which resource policy the permission
		// joins, so several contexts end up inside one Policy.
		while (resourcePermissionsResultSet.next()) {
			ResourcePermissionsTable resourcePermissions = resourcePermissionsTable.getObject(resourcePermissionsResultSet);
			ResultSet resourcePermissionResultSet = executeSelectQuery(resourcePermissionTable.getSelectQuery(),
					new String[]{resourcePermissions.getResourcePermissionId()});

			// create single permission in permission collection
			while (resourcePermissionResultSet.next())
				dpc.getResourcePolicy(resourcePermissions.getContextId(), true).add(loadResourcePermissions(resourcePermissionResultSet));			

			resourcePermissionResultSet.close();
		}
		resourcePermissionsResultSet.close();
		v.add(dpc);
		// The array always has exactly one element, because only one Policy is added to v.
		return (Policy[]) v.toArray(new Policy[v.size()]);
	}

	/**
	 * Same role-permission pass as fromDBTable(), but the resource pass only reads link rows that
	 * match both the domain and the given contextId.
	 */
	@SuppressWarnings({"unchecked"})
	protected Object fromDBTable(String contextId) throws Exception {
		super.connect();
		Policy dpc = new Policy();

		/* create role permissions */
		ResultSet rolePermissionsResultSet = executeSelectQuery(rolePermissionsTable.getSelectQuery(), new String[]{domainName});
		while (rolePermissionsResultSet.next()) {
			ResultSet rolePermissionResultSet = executeSelectQuery(rolePermissionTable.getSelectQuery(), new String[]{
					((rolePermissionsTable.getObject(rolePermissionsResultSet)).getRolePermissionId())});
			dpc.getRolePolicy().add(loadRolePermissions(rolePermissionResultSet));
			rolePermissionResultSet.close();
		}
		rolePermissionsResultSet.close();

		/* create resource permissions */
		ResultSet resourcePermissionsResultSet = executeSelectQuery(resourcePermissionsTable.getSelectQuery(), new String[]{domainName, contextId});
		while (resourcePermissionsResultSet.next()) {
			ResourcePermissionsTable resourcePermissions = resourcePermissionsTable.getObject(resourcePermissionsResultSet);
			ResultSet resourcePermissionResultSet = executeSelectQuery(resourcePermissionTable.getSelectQuery(),
					new String[]{resourcePermissions.getResourcePermissionId()});

			// create single permission in permission collection
			while (resourcePermissionResultSet.next())
				dpc.getResourcePolicy(contextId, true).add(loadResourcePermissions(resourcePermissionResultSet));			

			resourcePermissionResultSet.close();
		}
		resourcePermissionsResultSet.close();
		return dpc;
	}

	/**
	 * Consumes every remaining row of the given result set and adds one permission per row,
	 * together with its principals and its excluded and unchecked flags. An empty result set
	 * yields an empty map.
	 */
	private PermissionMap loadRolePermissions(ResultSet rolePermissionResultSet) throws Exception {
		PermissionMap pc = new PermissionMap();
		Permission p;
		Vector principals;
		Object[] princes;
		boolean excluded, unchecked;

		while (rolePermissionResultSet.next()) {
			RolePermissionTable rolePermission = rolePermissionTable.getObject(rolePermissionResultSet);

			p = PermissionMaker.makePermission(rolePermission.getClassname(), rolePermission.getRole(), rolePermission.getActions());
			excluded = rolePermission.isExcluded();
			unchecked = rolePermission.isUnchecked();

			// The principals are looked up by domain and role permission id. A role with no
			// principal rows is added with an empty owner array.
			principals = new Vector();
			ResultSet rolePrincipalResultSet = executeSelectQuery(rolePrincipalTable.getSelectQuery(),
					new String[]{domainName, rolePermission.getRolePermissionId()});

			while (rolePrincipalResultSet.next()) {
				RolePrincipalTable rolePrincipal = rolePrincipalTable.getObject(rolePrincipalResultSet);
				principals.add(new PrincipalImpl(rolePrincipal.getUsername()));
			}
			rolePrincipalResultSet.close();

			princes = principals.toArray();
			pc.addPermission(p, princes, excluded, unchecked);
		}

		return pc;
	}

	/**
	 * Reads only the row the cursor is currently on, so the caller must call next() first. The
	 * result is a map holding one permission and its roles.
	 */
	private PermissionMap loadResourcePermissions(ResultSet resourcePermissionsResultSet) throws Exception {
		PermissionMap pc = new PermissionMap();
		Permission p;
		Vector roles;
		Object[] rls;
		boolean excluded, unchecked;

		ResourcePermissionTable rp = resourcePermissionTable.getObject(resourcePermissionsResultSet);
		p = PermissionMaker.makePermission(rp.getClassname(), rp.getResource(), rp.getActions());
		excluded = rp.isExcluded();
		unchecked = rp.isUnchecked();

		roles = new Vector();
		ResultSet resourceRoleResultSet = executeSelectQuery(resourceRoleTable.getSelectQuery(),
				new String[]{domainName, rp.getResourcePermissionId()});

		while (resourceRoleResultSet.next()) {
			ResourceRoleTable resourceRole = resourceRoleTable.getObject(resourceRoleResultSet);

			// The resourceRole row stores only a role permission id, so the role name is read from
			// the matching rolePermission rows.
			ResultSet roleResultSet = executeSelectQuery(rolePermissionTable.getSelectQuery(), new String[]{resourceRole.getRolePermissionId()});

			while (roleResultSet.next())
				roles.add(new RoleImpl(roleResultSet.getString("role")));
			roleResultSet.close();
		}
		resourceRoleResultSet.close();

		rls = roles.toArray();
		pc.addPermission(p, rls, excluded, unchecked);
		return pc;
	}

	/**
	 * Nothing is written while the statements are collected; the database changes only in the
	 * single executeUpdate call. Selects made during collection therefore see the rows as they
	 * were before this call.
	 */
	protected void toDBTable(Object object) throws Exception {
		super.connect();
		Vector querys = new Vector();
		Policy[] dpcs = (Policy[]) object;

		for (int i = 0; i < dpcs.length; i++)
			savePolicy(dpcs[i], querys);

		String[] queryList = new String[querys.size()];
		querys.toArray(queryList);
		executeUpdate(queryList);
		super.close();
	}

	/**
	 * With a stored sequence value of 10, new rows start at 11. If two new role permissions take
	 * 11 and 12, saveRolePermission returns 13 and 12 is written back. If none are new, it returns
	 * 11 and 10 is written back unchanged.
	 */
	private void savePolicy(Policy ap, Vector querys) throws Exception {
		String contextId;

		// The sequence rows hold the last id used; new rows take the ids after it, and the row is
		// set to the last id taken.
		ResultSet seqNoResultSet = executeSelectQuery(seqNoTable.getSelectQuery(), new String[]{"jeus_role_permission"});
		seqNoResultSet.next();
		int currentSeqno = Integer.parseInt(seqNoResultSet.getString("currentseqno"));
		currentSeqno++;
		seqNoResultSet.close();

		/* save role permissions */
		PermissionMap prPC = ap.getRolePolicy();
		currentSeqno = saveRolePermission(currentSeqno, prPC, querys);
		// currentSeqno is the next unused id, so the value written back is the last id actually
		// taken.
		querys.add(seqNoTable.execUpdateQuery(Integer.toString(currentSeqno - 1), "jeus_role_permission"));

		seqNoResultSet = executeSelectQuery(seqNoTable.getSelectQuery(), new String[]{"jeus_resource_permission"});
		seqNoResultSet.next();
		currentSeqno = Integer.parseInt(seqNoResultSet.getString("currentseqno"));
		currentSeqno++;
		seqNoResultSet.close();

		/* save resource permissions */
		for (Iterator iter = ap.getResourcePolicyIds().iterator(); iter.hasNext();) {
			contextId = (String) iter.next();
			PermissionMap pm = ap.getResourcePolicy(contextId);

			// Contexts whose resource policy is null are skipped, and their ids are not consumed.
			if (pm != null) currentSeqno = saveResourcePermission(currentSeqno, pm, contextId, querys);			
		}

		querys.add(seqNoTable.execUpdateQuery(Integer.toString(currentSeqno - 1), "jeus_resource_permission"));
	}

	/**
	 * Returns the next unused id. currentIdx grows only for permissions not yet stored; a
	 * permission already stored is updated in place under each id found for its role name.
	 */
	private int saveRolePermission(int currentIdx, PermissionMap pc, Vector querys) throws Exception {
		Permission p;
		String rolePermissionId;

		for (Iterator all = pc.getAllPermissions().iterator(); all.hasNext();) {
			p = (Permission) all.next();

			rolePermissionTable.setRole(p.getName());
			rolePermissionTable.setClassname(p.getClass().getName());
			// every field of the shared row buffer is set for each permission
			rolePermissionTable.setActions(p.getActions());
			rolePermissionTable.setExcluded(pc.getExcludedPermissions().contains(p));
			rolePermissionTable.setUnchecked(pc.getUncheckedPermissions().contains(p));

			// Existing rows are matched on domain and role name only, not on class or actions.
			ResultSet roleIdResultSet = executeSelectQuery(rolePermissionTable.getSelectByRoleQuery(), new String[]{domainName, p.getName()});

			rolePermissionId = null;

			// if new rolePermission
			if (!roleIdResultSet.next()) {
				// The id must be set before execInsertQuery, because the buffer builds the
				// statement from its current fields.
				rolePermissionTable.setRolePermissionId(Integer.toString(currentIdx));
				querys.add(rolePermissionTable.execInsertQuery());

				rolePermissionsTable.setDomain(domainName);
				rolePermissionsTable.setRolePermissionId(Integer.toString(currentIdx));
				querys.add(rolePermissionsTable.execInsertQuery());

				rolePermissionId = Integer.toString(currentIdx);
				setRolePrincipalMapping(rolePermissionId, pc, p, querys);
				currentIdx++;
			} // if rolePermission that has same roleId

			else {
				// Several rows can share the role name, and each one is updated with the same
				// field values and gets the same principal list.
				do {
					rolePermissionId = roleIdResultSet.getString("rolepermissionid");
					rolePermissionTable.setRolePermissionId(rolePermissionId);
					querys.add(rolePermissionTable.execUpdateQuery());
					setRolePrincipalMapping(rolePermissionId, pc, p, querys);
				} while (roleIdResultSet.next());
			}
			roleIdResultSet.close();
		}
		return currentIdx;
	}

	/**
	 * Queues a delete of the stored principals for this id and domain, followed by one insert for
	 * each checked owner of p. With no owners, only the delete is queued.
	 */
	private void setRolePrincipalMapping(String rolePermissionId, PermissionMap pc, Permission p, Vector querys) {
		Principal prince;

		// the principals stored before are replaced
		rolePrincipalTable.setDomain(domainName);
		rolePrincipalTable.setRolePermissionId(rolePermissionId);
		querys.add(rolePrincipalTable.getDeleteQuery());

		// Only checked owners are written; a permission that has only excluded or unchecked
		// entries ends with no principal rows.
		Iterator owners = pc.getCheckedPermissionOwners(p).iterator();
		while (owners.hasNext()) {
			prince = (Principal) owners.next();

			rolePrincipalTable.setDomain(domainName);
			rolePrincipalTable.setRolePermissionId(rolePermissionId);
			rolePrincipalTable.setUsername(prince.getName());
			querys.add(rolePrincipalTable.execInsertQuery());
		}
	}

	/**
	 * Queues a delete of the stored role links for this resource permission, then links each
	 * checked owner to every role permission row whose name matches the owner's name.
	 */
	private void setResourceRoleMapping(String resourcePermissionId, PermissionMap pc, Permission p, Vector querys) throws SQLException {
		Principal role;
		// the roles stored before are replaced
		resourceRoleTable.setDomain(domainName);
		resourceRoleTable.setResourcePermissionId(resourcePermissionId);
		querys.add(resourceRoleTable.getDeleteQuery());

		Iterator owners = pc.getCheckedPermissionOwners(p).iterator();

		while (owners.hasNext()) {
			role = (Principal) owners.next();

			// This select runs at once against the database. An owner whose name matches no stored
			// role permission gets no link row.
			ResultSet roleIdResultSet = executeSelectQuery(rolePermissionTable.getSelectByRoleQuery(), new String[]{domainName, role.getName()});

			while (roleIdResultSet.next()) {
				resourceRoleTable.setDomain(domainName);
				resourceRoleTable.setResourcePermissionId(resourcePermissionId);
				resourceRoleTable.setRolePermissionId(roleIdResultSet.getString("rolepermissionid"));

				// fill the query
				querys.add(resourceRoleTable.execInsertQuery());
			}
			roleIdResultSet.close();
		}
	}

	/**
	 * Returns the next unused id, which is consumed only for resource permissions that are not
	 * found in the database.
	 */
	private int saveResourcePermission(int currentIdx, PermissionMap pc, String contextId, Vector querys) throws Exception {
		Permission p;
		String resourcePermissionId;

		for (Iterator all = pc.getAllPermissions().iterator(); all.hasNext();) {
			p = (Permission) all.next();
			// Set before the lookup so the insert path can use it; the update path replaces it
			// with the stored id.
			resourcePermissionTable.setResourcePermissionId(Integer.toString(currentIdx));
			resourcePermissionTable.setResource(p.getName());
			resourcePermissionTable.setClassname(p.getClass().getName());

			resourcePermissionTable.setActions(p.getActions());
			resourcePermissionTable.setExcluded(pc.getExcludedPermissions().contains(p));
			resourcePermissionTable.setUnchecked(pc.getUncheckedPermissions().contains(p));

			// Matching uses domain, context, name, class and actions. Null actions are sent as an
			// empty string so the parameter is never null.
			ResultSet resourceIdResultSet = executeSelectQuery(resourcePermissionTable.getSelectByResourceQuery(), new String[]{domainName,
					contextId, p.getName(), p.getClass().getName(), p.getActions() == null ? "" : p.getActions()});
			resourcePermissionId = null;
			if (!resourceIdResultSet.next()) {
				querys.add(resourcePermissionTable.execInsertQuery());

				resourcePermissionsTable.setDomain(domainName);
				resourcePermissionsTable.setContextId(contextId);
				resourcePermissionsTable.setResourcePermissionId(Integer.toString(currentIdx));
				querys.add(resourcePermissionsTable.execInsertQuery());

				resourcePermissionId = Integer.toString(currentIdx);
				setResourceRoleMapping(resourcePermissionId, pc, p, querys);

				currentIdx++;
			} else {
				do {
					resourcePermissionId = resourceIdResultSet.getString("resourcepermissionid");

					resourcePermissionTable.setResourcePermissionId(resourcePermissionId);
					querys.add(resourcePermissionTable.execUpdateQuery());
					setResourceRoleMapping(resourcePermissionId, pc, p, querys);
				} while (resourceIdResultSet.next());
			}
			resourceIdResultSet.close();
		}
		return currentIdx;
	}

	/**
	 * Builds the six table helpers every time. Tables, the sequence table and the initial data are
	 * created only when the check query finds no role-permissions table for this domain.
	 */
	@SuppressWarnings({"unchecked"})
	public void create() throws Exception {
		/* rolePermission tables */
		rolePermissionsTable = new RolePermissionsTable(vendor, domainName);
		rolePermissionTable = new RolePermissionTable(vendor);
		rolePrincipalTable = new RolePrincipalTable(vendor, domainName);

		/* resourcePermission tables */
		resourcePermissionsTable = new ResourcePermissionsTable(vendor, domainName);
		resourcePermissionTable = new ResourcePermissionTable(vendor);
		resourceRoleTable = new ResourceRoleTable(vendor, domainName);

		// Only the role-permissions table is checked, and its presence is taken to mean that the
		// whole set of tables exists.
		if (!super.checkExist(rolePermissionsTable.getCheckquery(), domainName)) {
			// create sequence table
			createSeqNoTable();

			ArrayList createSqlList = new ArrayList();
			createSqlList.add(rolePermissionsTable.getCreateQuery());
			createSqlList.add(rolePermissionTable.getCreateQuery());
			createSqlList.add(rolePrincipalTable.getCreateQuery());
			createSqlList.add(resourcePermissionsTable.getCreateQuery());
			createSqlList.add(resourcePermissionTable.getCreateQuery());
			createSqlList.add(resourceRoleTable.getCreateQuery());

			ArrayList initDataSqlList = new ArrayList();
			initDataSqlList.addAll(rolePermissionsTable.getInitQuery());
			initDataSqlList.addAll(rolePermissionTable.getInitQuery());
			initDataSqlList.addAll(rolePrincipalTable.getInitQuery());
			initDataSqlList.addAll(resourcePermissionsTable.getInitQuery());
			initDataSqlList.addAll(resourcePermissionTable.getInitQuery());
			initDataSqlList.addAll(resourceRoleTable.getInitQuery());

			ArrayList dropSqlList = new ArrayList();
			dropSqlList.add(rolePermissionsTable.getDropQuery());
			dropSqlList.add(rolePermissionTable.getDropQuery());
			dropSqlList.add(rolePrincipalTable.getDropQuery());
			dropSqlList.add(resourcePermissionsTable.getDropQuery());
			dropSqlList.add(resourcePermissionTable.getDropQuery());
			dropSqlList.add(resourceRoleTable.getDropQuery());

			String[] dropSqls = new String[dropSqlList.size()];
			dropSqlList.toArray(dropSqls);
			String[] createSqls = new String[createSqlList.size()];
			createSqlList.toArray(createSqls);
			String[] initDataSqls = new String[initDataSqlList.size()];
			initDataSqlList.toArray(initDataSqls);

			super.create(createSqls, initDataSqls);
		}
	}
}
