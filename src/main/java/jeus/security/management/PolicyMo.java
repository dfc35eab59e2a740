/*
 * Exposes one security domain's authorization policies as a managed bean. Each public operation
 * first checks the caller for the policyControl resource permission, then forwards to a static
 * AuthorizationRepositoryService method for the target's domain. All operations except save,
 * readPoliciesInRepository and writePoliciesToRepository also set the domain name as current
 * domain and unset it in finally, so an exception never leaves it set. The operations rely on
 * makePermissions having built policyPermission from the name that initPermissionName returns.
 */
package jeus.security.management;

import java.security.Permission;
import java.util.Set;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;

import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.J2EEManagedObjectSupport;
import jeus.security.base.Domain;
import jeus.security.base.Policy;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.ServiceException;
import jeus.security.resource.ResourcePermission;
import jeus.security.spi.AuthorizationRepositoryService;
import jeus.security.util.Constants;
import jeus.security.util.PermissionMaker;

public class PolicyMo extends J2EEManagedObjectSupport implements PolicyMoMBean {

	/**
	 * Repository service whose domain every operation works on; the constructor casts its argument
	 * to this type, so any other type fails there with ClassCastException.
	 */
	private AuthorizationRepositoryService target;
	private ResourcePermission policyPermission;
	/**
	 * Captured once in the constructor and set as the current domain around repository calls.
	 */
	private String domainName;

	public PolicyMo(ObjectName pParentObj, Object pTarget) {
		super(pParentObj);
		target = (AuthorizationRepositoryService) pTarget;
		domainName = target.getDomain().getName();
	}

	/**
	 * Builds the wrapper and registers it under J2EE type JeusService and JEUS type SecurityPolicy
	 * beneath the given parent.
	 */
	public static J2EEManagedObject createMBean(String pMBeanName, ObjectName pParentObj, Object pTarget)
			throws InstanceAlreadyExistsException {
		PolicyMo lObj = new PolicyMo(pParentObj, pTarget);
		return lObj.createMBean(pMBeanName, "JeusService", pParentObj, PolicyMoMBean.parentKeyMap, "SecurityPolicy");
	}

	/**
	 * No statistics are provided; callers always get null.
	 */
	public Stats getstats() {
		return null;
	}

	public Set getPolicyIds() throws Exception {
		SecurityCommonService.checkPermissionWithRuntimeException(policyPermission);
		// The domain is set before the try, so the finally block only unsets a domain that was
		// actually set.
		Domain.setCurrentDomain(domainName);
		try{
			return AuthorizationRepositoryService.getPolicyIds(target.getDomain());
		}finally{
			Domain.unsetCurrentDomain();
		}
	}

	public Policy getPolicy(String contextId) throws Exception {
		SecurityCommonService.checkPermissionWithRuntimeException(policyPermission);
		Domain.setCurrentDomain(domainName);
		try{
			return AuthorizationRepositoryService.getPolicy(target.getDomain(), contextId);
		}finally{
			Domain.unsetCurrentDomain();
		}
	}

	public void addPolicy(Policy p) throws Exception {
		SecurityCommonService.checkPermissionWithRuntimeException(policyPermission);
		Domain.setCurrentDomain(domainName);
		try{
			AuthorizationRepositoryService.addPolicy(target.getDomain(), p);
		}finally{
			Domain.unsetCurrentDomain();
		}
	}

	/**
	 * The localAdd flag is passed unchanged to the repository service, which decides its effect.
	 */
	public void addPolicy(Policy p, boolean localAdd) throws Exception {
		SecurityCommonService.checkPermissionWithRuntimeException(policyPermission);
		Domain.setCurrentDomain(domainName);
		try{
			AuthorizationRepositoryService.addPolicy(target.getDomain(), p, localAdd);
		}finally{
			Domain.unsetCurrentDomain();
		}
	}

	public void removePolicy(Policy p, boolean localRemove) throws Exception {
		SecurityCommonService.checkPermissionWithRuntimeException(policyPermission);
		Domain.setCurrentDomain(domainName);
		try{
			AuthorizationRepositoryService.removePolicy(target.getDomain(), p, localRemove);
		}finally{
			Domain.unsetCurrentDomain();
		}
	}

	public void removePolicy(Policy p) throws Exception {
		SecurityCommonService.checkPermissionWithRuntimeException(policyPermission);
		Domain.setCurrentDomain(domainName);
		try{
			AuthorizationRepositoryService.removePolicy(target.getDomain(), p);
		}finally{
			Domain.unsetCurrentDomain();
		}
	}

	public void removePolicy(String contextId, boolean localRemove) throws Exception {
		SecurityCommonService.checkPermissionWithRuntimeException(policyPermission);
		Domain.setCurrentDomain(domainName);
		try{
			AuthorizationRepositoryService.removePolicy(target.getDomain(), contextId, localRemove);
		}finally{
			Domain.unsetCurrentDomain();
		}
	}

	public void removePolicy(String contextId) throws Exception {
		SecurityCommonService.checkPermissionWithRuntimeException(policyPermission);
		Domain.setCurrentDomain(domainName);
		try{
			AuthorizationRepositoryService.removePolicy(target.getDomain(), contextId);
		}finally{
			Domain.unsetCurrentDomain();
		}
	}

	/**
	 * Unlike the policy lookups and changes, saving does not set the current domain.
	 */
	public void save() throws Exception {
		SecurityCommonService.checkPermissionWithRuntimeException(policyPermission);
		AuthorizationRepositoryService.save(target.getDomain());
	}

	/**
	 * Reads the parent MBean's permission name through a JMX proxy and appends .policy, so the
	 * parent must answer at that point.
	 */
	protected String initPermissionName() {
		J2EEManagedObjectMBean lParent = JMXUtility.getProxy(mbs, parentObjectName,
				J2EEManagedObjectMBean.class, false);
		return lParent.getPermissionName() + ".policy";
	}

	protected void makePermissions() {
		super.makePermissions();
		// This single policyControl permission guards every public operation below.
		policyPermission = PermissionMaker.makeResourcePermission(permissionName, "policyControl");
	}

	/**
	 * Reading and writing use the target's domain directly, without setting the current domain.
	 */
	public Object readPoliciesInRepository() throws ServiceException, jeus.security.base.SecurityException {
		SecurityCommonService.checkPermissionWithRuntimeException(policyPermission);
		return AuthorizationRepositoryService.readPolicy(target.getDomain());
	}

	public void writePoliciesToRepository(Object pPolicy) throws ServiceException, jeus.security.base.SecurityException {
		SecurityCommonService.checkPermissionWithRuntimeException(policyPermission);
		AuthorizationRepositoryService.writePolicy(target.getDomain(), pPolicy);
	}
	
	/**
	 * The target parameter shadows the field of the same name, and the permission built here uses
	 * the parameter.
	 */
	public boolean authorizeResource(String target, String action, String contextid) throws Exception{
		SecurityCommonService.checkPermissionWithRuntimeException(policyPermission);
		Domain.setCurrentDomain(domainName);
		try{
			String classname = Constants.DEFAULT_RR_PERMISSION_CLASSNAME;
			
			Permission p = PermissionMaker.makePermission(classname, target, action);
			// The method never returns false, so a denied check can only end it by an exception.
			SecurityCommonService.checkPermission(contextid, p);
			return true;
		}finally{
			Domain.unsetCurrentDomain();
		}
	}
	public boolean authorizeRole(String role, String contextid) throws Exception{
		SecurityCommonService.checkPermissionWithRuntimeException(policyPermission);
		Domain.setCurrentDomain(domainName);
		try{
			String classname = Constants.DEFAULT_PR_PERMISSION_CLASSNAME;
			
			// For a role check, the permission takes the role as its name and a null action.
			Permission p = PermissionMaker.makePermission(classname, role, null);
			SecurityCommonService.checkPermission(contextid, p);
			return true;
		}finally{
			Domain.unsetCurrentDomain();
		}
	}
}
