/*
 * Converts between the JAXB tree of a policies document and Policy objects. fromXMLTree reads the
 * one policy element into a Policy built by PolicyFactory. Role permissions become its role
 * PermissionMap, owned by principals, and each resource-permissions group becomes a resource
 * PermissionMap keyed by context id, owned by roles. toXMLTree goes the other way: it writes each
 * Policy's maps into a PolicyType and wraps the PoliciesType in a root element. The policy and
 * principal class names come from the three-argument constructor; the no-argument constructor
 * leaves them null.
 */
package jeus.security.impl.aznrep;

import java.security.Permission;
import java.security.Principal;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import jeus.security.base.PermissionMap;
import jeus.security.base.Policy;
import jeus.security.base.PolicyFactory;
import jeus.security.base.Role;
import jeus.security.resource.PrincipalImpl;
import jeus.security.resource.RoleImpl;
import jeus.security.util.Constants;
import jeus.security.util.PermissionMaker;
import jeus.security.util.XMLConverter;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.PoliciesType;
import jeus.xml.binding.jeusDD.PolicyType;
import jeus.xml.binding.jeusDD.ResourcePermissionType;
import jeus.xml.binding.jeusDD.ResourcePermissionsType;
import jeus.xml.binding.jeusDD.RolePermissionType;
import jeus.xml.binding.jeusDD.RolePermissionsType;

public class XMLCustomPoliciesConverter extends XMLConverter {
    /**
     * Shared factory used for every JAXB element this converter creates.
     */
    private ObjectFactory of = new ObjectFactory();
    /**
     * Passed to PolicyFactory when reading; null when the no-argument constructor was used.
     */
    private String policyClassName;
    private String userPrincipalClassName;
    private String rolePrincipalClassName;

    public XMLCustomPoliciesConverter() throws Exception {
        super("jeus.xml.binding.jeusDD");
    }

    public XMLCustomPoliciesConverter(String policyClassName, String userPrincipalClassName,
                                      String rolePrincipalClassName) throws Exception {
        super("jeus.xml.binding.jeusDD");
        this.policyClassName = policyClassName;
        this.userPrincipalClassName = userPrincipalClassName;
        this.rolePrincipalClassName = rolePrincipalClassName;
    }

    protected Object fromXMLTree(Object contentTree) throws Exception {
        // Only one Policy is ever added, so the returned Policy[] always has length 1.
        Vector result = new Vector();

        PoliciesType pt = (PoliciesType) contentTree;
        PolicyType policy = pt.getPolicy();
        Policy dpc = PolicyFactory.getPolicyFactory(policyClassName);

        RolePermissionsType rpt = policy.getRolePermissions();
        // Role permissions are optional; when the element is absent, the role map stays as the
        // factory created it.
        if (rpt != null)
            dpc.getRolePolicy().add(getRolePermissionsPC(rpt));

        Iterator resourceIter = policy.getResourcePermissions().iterator();

        while (resourceIter.hasNext()) {
            ResourcePermissionsType resPerms = (ResourcePermissionsType) resourceIter.next();

            String id = resPerms.getContextId();
            // A missing or empty context id is filed under "default". Two such groups therefore
            // both add into the same resource map as an explicit "default".
            if (id == null || id.equals("")) {
                id = "default";
            }

            dpc.getResourcePolicy(id, true).add(getResourcePermissionsPC(resPerms));
        }

        // The principal class names are set on the policy after both kinds of map are filled.
        dpc.setUserPrincipalClassName(userPrincipalClassName);
        dpc.setRolePrincipalClassName(rolePrincipalClassName);

        result.add(dpc);

        return result.toArray(new Policy[result.size()]);
    }

    /**
     * Builds one permission per role-permission entry from its class name, its role (used as the
     * permission name) and its actions. Each permission is owned by a PrincipalImpl for every
     * listed principal name.
     */
    private PermissionMap getRolePermissionsPC(RolePermissionsType rpst) throws Exception {
        Iterator rps = rpst.getRolePermission().iterator();

        PermissionMap pc = new PermissionMap();

        while (rps.hasNext()) {
            RolePermissionType rpt = (RolePermissionType) rps.next();

            String className = rpt.getClassname();

            // A blank class name falls back to the default role-permission class.
            if (className == null || className.equals(""))
                className = Constants.DEFAULT_PR_PERMISSION_CLASSNAME;

            String role = rpt.getRole();
            String actions = rpt.getActions();

            Permission p = PermissionMaker.makePermission(className, role, actions);
            // The excluded and unchecked flags depend only on whether the element is present: any
            // non-null value sets the flag, whatever its content.
            Object ex = rpt.getExcluded();
            Object un = rpt.getUnchecked();

            boolean excluded = false;
            boolean unchecked = false;

            if (ex != null)
                excluded = true;
            if (un != null)
                unchecked = true;

            int i = 0;
            List principals = rpt.getPrincipal();

            // The array is sized to the list, so i fills every slot. An entry with no principals
            // gets an empty owner array.
            Object[] princes = new Object[principals.size()];
            Iterator principalIter = principals.iterator();

            while (principalIter.hasNext()) {
                String pp = (String) principalIter.next();
                princes[i++] = new PrincipalImpl(pp);
            }

            pc.addPermission(p, princes, excluded, unchecked);
        }

        return pc;
    }

    /**
     * Works like getRolePermissionsPC, but for resources: the resource is the permission name, the
     * default is the resource-permission class, and the owners are RoleImpl objects built from
     * role names.
     */
    private PermissionMap getResourcePermissionsPC(ResourcePermissionsType rpst) throws Exception {
        Iterator rps = rpst.getResourcePermission().iterator();

        PermissionMap pc = new PermissionMap();

        while (rps.hasNext()) {
            ResourcePermissionType rpt = (ResourcePermissionType) rps.next();

            String className = rpt.getClassname();

            if (className == null || className.equals(""))
                className = Constants.DEFAULT_RR_PERMISSION_CLASSNAME;

            String resource = rpt.getResource();
            String actions = rpt.getActions();

            Permission p = PermissionMaker.makePermission(className, resource, actions);
            Object ex = rpt.getExcluded();
            Object un = rpt.getUnchecked();

            boolean excluded = false;
            boolean unchecked = false;

            if (ex != null)
                excluded = true;
            if (un != null)
                unchecked = true;

            int i = 0;
            List roles = rpt.getRole();

            Object[] rls = new Object[roles.size()];
            Iterator roleIter = roles.iterator();

            while (roleIter.hasNext()) {
                String pp = (String) roleIter.next();
                rls[i++] = new RoleImpl(pp);
            }

            pc.addPermission(p, rls, excluded, unchecked);
        }

        return pc;
    }

    /**
     * Uses the given tree or a new PoliciesType, adds each Policy through addToTree, then wraps
     * the tree in a root element from a second ObjectFactory.
     */
    protected Object toXMLTree(Object object, Object tree) throws Exception {
        Policy[] dpcs = (Policy[]) object;

        if (tree == null)
            tree = of.createPoliciesType();

        PoliciesType pt = (PoliciesType) tree;
        for (int i = 0; i < dpcs.length; i++)
            addToTree(dpcs[i], pt);

        ObjectFactory fac = new ObjectFactory();
        return fac.createPolicies(pt);
    }

    private void addToTree(Policy ap, PoliciesType pt) throws Exception {
        // Role permissions are set on pType even when the role map is empty.
        PolicyType pType = of.createPolicyType();
        RolePermissionsType rpt = of.createRolePermissionsType();

        PermissionMap prPC = ap.getRolePolicy();

        addRolePC(prPC, rpt);

        pType.setRolePermissions(rpt);

        Iterator iter = ap.getResourcePolicyIds().iterator();

        while (iter.hasNext()) {
            String contextId = (String) iter.next();

            ResourcePermissionsType resPerms = of.createResourcePermissionsType();

            PermissionMap pm = ap.getResourcePolicy(contextId);

            // Context ids whose resource map is null are left out of the output.
            if (pm != null) {
                resPerms.setContextId(contextId);

                addResourcePC(pm, resPerms);

                pType.getResourcePermissions().add(resPerms);
            }
        }

        // PoliciesType holds a single policy through setPolicy, so with several Policies the tree
        // keeps the one written last.
        pt.setPolicy(pType);
    }

    /**
     * Each permission becomes one entry. Its name is written as the role, its actions only when
     * they are non-null, and its runtime class name as the class name, so fromXMLTree can rebuild
     * the same class. Owners are cast to Principal. An empty marker element records each excluded
     * or unchecked permission, matching what the reader checks for.
     */
    private void addRolePC(PermissionMap pc, RolePermissionsType pt) throws Exception {
        Iterator all = pc.getAllPermissions().iterator();

        while (all.hasNext()) {
            RolePermissionType rpt = of.createRolePermissionType();

            Permission p = (Permission) all.next();

            rpt.setRole(p.getName());

            if (!(p.getActions() == null))
                rpt.setActions(p.getActions());

            rpt.setClassname(p.getClass().getName());

            Iterator owners = pc.getCheckedPermissionOwners(p).iterator();

            while (owners.hasNext()) {
                Principal prince = (Principal) owners.next();
                rpt.getPrincipal().add(prince.getName());
            }

            if (pc.getExcludedPermissions().contains(p))
                rpt.setExcluded(of.createEmptyType());

            if (pc.getUncheckedPermissions().contains(p))
                rpt.setUnchecked(of.createEmptyType());

            pt.getRolePermission().add(rpt);
        }
    }

    /**
     * Mirrors addRolePC for resource maps: the name is written as the resource, and owners are
     * cast to Role, with their names added to the role list.
     */
    private void addResourcePC(PermissionMap pc, ResourcePermissionsType rrst) throws Exception {
        Iterator all = pc.getAllPermissions().iterator();

        while (all.hasNext()) {
            ResourcePermissionType rrt = of.createResourcePermissionType();

            Permission p = (Permission) all.next();

            rrt.setResource(p.getName());

            if (!(p.getActions() == null))
                rrt.setActions(p.getActions());

            rrt.setClassname(p.getClass().getName());

            Iterator owners = pc.getCheckedPermissionOwners(p).iterator();

            while (owners.hasNext()) {
                Role role = (Role) owners.next();
                rrt.getRole().add(role.getName());
            }

            if (pc.getExcludedPermissions().contains(p))
                rrt.setExcluded(of.createEmptyType());

            if (pc.getUncheckedPermissions().contains(p))
                rrt.setUnchecked(of.createEmptyType());

            rrst.getResourcePermission().add(rrt);
        }
    }
}
