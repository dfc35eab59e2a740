/*
 * Turns the JEUS web descriptor's role-mapping section into a PermissionMap, one entry per
 * role-permission element with its principals and its excluded and unchecked flags. The converter
 * is bound to the jeus.xml.binding.jeusDD package, and fromXMLTree receives a parsed ContextType;
 * ServletSecurity hands an instance to J2EESecurityUtil.makePolicy. The reverse direction is not
 * implemented, so toXMLTree returns null.
 */
package jeus.security.container.web;

import java.security.Permission;
import java.util.Iterator;
import java.util.List;

import jeus.security.base.PermissionMap;
import jeus.security.resource.PrincipalImpl;
import jeus.security.util.Constants;
import jeus.security.util.PermissionMaker;
import jeus.security.util.XMLConverter;
import jeus.xml.binding.jeusDD.ContextType;
import jeus.xml.binding.jeusDD.RoleMappingType;
import jeus.xml.binding.jeusDD.RolePermissionType;

/**
 * Converter supporting for JEUSWebDDType
 */
public class XMLJEUSWebDDConverter extends XMLConverter {

	/**
	 * Constructs a converter with the JEUSWebDDType(jeus.xml.binding.jeusDD) binding context
	 */
	public XMLJEUSWebDDConverter() throws Exception {
		super("jeus.xml.binding.jeusDD");
	}

	/**
	 * @param contentTree : ContextType
     */
	@Override
	protected Object fromXMLTree(Object contentTree) throws Exception {
		ContextType context = (ContextType)contentTree;
		//Get role-mappings elements
		RoleMappingType roles = context.getRoleMapping();
		if(roles == null){
			// A missing role-mapping element yields an empty map rather than null.
			return new PermissionMap(); //must be empty permissionCollection
		}
		return getRolePermissionsPC(roles);
	}

	/**
	 * Make role-permission PermissionCollection
	 * @param contentTree : <role name="associate">
	 *                          <excluded/>
	 *                          <unchecked/>
	 *                          <principal>principal name1</principal>
	 *                          <principal>principal name2</principal>
	 *                      </role>
	 * @return the role permissions with their principals
	 */
	private PermissionMap getRolePermissionsPC(RoleMappingType contentTree) throws Exception {
		Iterator rps = contentTree.getRolePermission().iterator();
		PermissionMap pc = new PermissionMap();
		while(rps.hasNext()){
			RolePermissionType rpt = (RolePermissionType)rps.next();
			// A missing classname falls back to Constants.DEFAULT_PR_PERMISSION_CLASSNAME, and
			// PermissionMaker builds the permission from class, role and actions.
			String className = rpt.getClassname() == null ? Constants.DEFAULT_PR_PERMISSION_CLASSNAME : rpt.getClassname();
			String role = rpt.getRole();
			String actions = rpt.getActions();
			Object ex = rpt.getExcluded();
			Object un = rpt.getUnchecked();

			Permission p = PermissionMaker.makePermission(className, role, actions);

			boolean excluded = false;
			boolean unchecked = false;
			// Excluded and unchecked are marker elements: their presence alone sets the flag, so
			// an empty excluded element gives excluded=true.
			if(ex != null) excluded = true;
			if(un != null) unchecked = true;

			List<String> princeList = rpt.getPrincipal();
			// Sized to the principal list so each name becomes one PrincipalImpl in the same
			// order; a role with no principals gets an empty array.
			Object[] ps = new Object[princeList.size()];
			Iterator<String> principals = princeList.iterator();
			int i = 0;
			while(principals.hasNext()){
				String pp = principals.next();
				ps[i++] = new PrincipalImpl(pp);
			}
			pc.addPermission(p, ps, excluded, unchecked);
		}
		return pc;
	}

	/**
	 * Function does not support.
	 */
	@Override
	protected Object toXMLTree(Object object, Object tree) {
		return null;
	}
}
