/*
 * Exposes an entity bean's descriptor pair as a BeanInfo, so code written against BeanInfo can use
 * an entity bean. Most getters read straight from the wrapped EntityBeanPair. The impl-class-name,
 * local-interface-name, IIOP and service-ref-pair setters write through to the pair. Many other
 * setters, and a few getters, throw RuntimeException, as do the environment and run-as-role
 * accessors. The constructor registers the adaptor on the pair, linking the two in both
 * directions. The bean type is always ENTITY, and the pair's integer transaction code is mapped to
 * TransactionAttributeType in getUnspecifiedTransactionIntType.
 */
package jeus.ejb.metadata;

import java.lang.reflect.Method;
import java.util.List;

import javax.ejb.TransactionAttributeType;
import javax.xml.bind.JAXBException;

import jeus.container.namingenv.DuplicateEntryException;
import jeus.container.namingenv.EnvRef;
import jeus.container.namingenv.NamingEnvManager;
import jeus.ejb.EnterpriseBeanType;
import jeus.xml.binding.ejbHelper.BeanPair;
import jeus.xml.binding.ejbHelper.CMEntityBeanPair;
import jeus.xml.binding.ejbHelper.EJBDescriptorValidationException;
import jeus.xml.binding.ejbHelper.EntityBeanPair;
import jeus.xml.binding.j2ee.EjbLocalRefType;
import jeus.xml.binding.j2ee.EjbRefType;
import jeus.xml.binding.j2ee.EnvEntryType;
import jeus.xml.binding.j2ee.MessageDestinationRefType;
import jeus.xml.binding.j2ee.ResourceEnvRefType;
import jeus.xml.binding.j2ee.ResourceRefType;
import jeus.xml.binding.j2ee.SecurityRoleRefType;
import jeus.xml.binding.j2ee.ServiceRefType;
import jeus.xml.binding.jeusDD.ClusteringType;
import jeus.xml.binding.jeusDD.DurableTimerServiceType;
import jeus.xml.binding.jeusDD.ExportIiopType;
import jeus.xml.binding.jeusDD.JeusBeanType;
import jeus.xml.binding.jeusDD.SecurityInteropType;
import jeus.xml.binding.jeusDD.ServiceClientType;
import jeus.xml.binding.webservicesHelper.WebservicesPair;

public class BeanPairAdaptor extends BeanInfo {
	/**
	 * Source of nearly every value this class returns; it is set once in the constructor.
	 */
	private EntityBeanPair beanPair;

	public BeanPairAdaptor(EntityBeanPair in, Class beanClazz) {
		// The superclass gets the pair's bean name, the given bean class and the ENTITY type.
		super(in.getBeanName(), beanClazz, EnterpriseBeanType.ENTITY);
		beanPair = in;
		// Lets the pair reach this adaptor as its BeanInfo.
		in.setBeanInfo(this);
	}

	public String getLocalExportName() {
		return beanPair.getLocalExportName();
	}

	public String getEJBLocalHomeClassName() {
		return beanPair.getEJBLocalHomeClassName();
	}

	public String getEJBLocalObjectClassName() {
		return beanPair.getEJBLocalObjectClassName();
	}

	public boolean isConManagedEntityBean() {
		// Container-managed means the pair is a CMEntityBeanPair; any other EntityBeanPair counts
		// as bean-managed persistence.
		return beanPair instanceof CMEntityBeanPair;
	}

	public boolean isAutoKeyGenerator() {
		return beanPair.isAutoKeyGenerator();
	}

	public BeanPair getBeanPair() {
		return beanPair;
	}

	public String getLocalExportName(EjbLocalRefType ejbRefType)
			throws EJBDescriptorValidationException {
		// Resolved through the inherited moduleInfo, not the pair, so it uses module-wide local
		// ref data.
		return moduleInfo.getLocalExportName(ejbRefType);
	}

	@Override
	public String getBeanClassFullName() {
		// Joins the pair's package and class names with a dot. Package "a.b" and class "Foo" give
		// "a.b.Foo".
		return beanPair.getBeanPackageName() + "."
				+ beanPair.getBeanClassName();
	}

	@Override
	public String getBeanName() {
		return beanPair.getBeanName();
	}

	@Override
	public EnterpriseBeanType getEJBType() {
		// Constant, matching the type handed to the superclass.
		return EnterpriseBeanType.ENTITY;
	}

	@Override
	public String getEJBHomeClassName() {
		return beanPair.getEJBHomeClassName();
	}

	public void setEJBHomeClassName(String className) {
		// Remote home and remote object interface names are read-only here, and setting either
		// throws.
		throw new RuntimeException("Not implemented");
	}

	@Override
	public String getEJBObjectClassName() {
		return beanPair.getEJBObjectClassName();
	}

	public void setEJBObjectClassName(String className) {
		throw new RuntimeException("Not implemented");
	}

	public void setEJBLocalHomeClassName(String defaultlocalhomeclassname) {
		// Local interface names, unlike the remote ones, can be changed, and the change goes to
		// the pair.
		beanPair.setEJBLocalHomeClassName(defaultlocalhomeclassname);
	}

	public void setEJBLocalObjectClassName(String defaultlocalobjectclassname) {
		beanPair.setEJBLocalObjectClassName(defaultlocalobjectclassname);
	}

	@Override
	public void setEJBHomeImplClassName(String homeImpl) {
		// The four generated implementation class names are stored on the pair, where the matching
		// getters read them back.
		beanPair.setEJBHomeImplClassName(homeImpl);
	}

	@Override
	public void setEJBObjectImplClassName(String objectImpl) {
		beanPair.setEJBObjectImplClassName(objectImpl);
	}

	@Override
	public void setEJBLocalHomeImplClassName(String localHomeImpl) {
		beanPair.setEJBLocalHomeImplClassName(localHomeImpl);
	}

	@Override
	public void setEJBLocalObjectImplClassName(String localObjectImpl) {
		beanPair.setEJBLocalObjectImplClassName(localObjectImpl);
	}	
	
	@Override
	public Method getTimeoutMethod() {
		// Entity beans described by this adaptor report no timeout method, and setTimeoutMethod
		// ignores its argument.
		return null;
	}
	
	@Override
	public void setTimeoutMethod(Method timeoutMethod) {
		return;
	}	

	public boolean isContainerManagedTx() {
		// Transaction-management queries throw, except setBeanManagedTx, which does nothing.
		throw new RuntimeException("Not implemented");
	}

	public boolean isBeanManagedTx() {
		throw new RuntimeException("Not implemented");
	}

	public void setBeanManagedTx(boolean isBeanManagedTx) {
	}

	public TxAttrTable getTxAttrTable() {
		throw new RuntimeException("Not implemented");
	}

	public List<EnvEntryType> getEnvs() {
		// Each reference list below comes straight from the pair. The matching setters throw, so
		// the lists cannot be replaced through this adaptor.
		return beanPair.getEnvs();
	}

	public List<EjbRefType> getEJBRefs() {
		return beanPair.getEJBRefs();
	}

	public List<EjbLocalRefType> getEJBLocalRefs() {
		return beanPair.getEJBLocalRefs();
	}

	public List<ServiceRefType> getServiceRefs() {
		return beanPair.getServiceRefs();
	}

	public List<ResourceRefType> getResourceRefs() {
		return beanPair.getResourceRefs();
	}

	public List<ResourceEnvRefType> getResourceEnvRefs() {
		return beanPair.getResourceEnvRefs();
	}

	public List<MessageDestinationRefType> getMessageDestinationRefs() {
		return beanPair.getMessageDestinationRefs();
	}

	public void setEnvs(List<EnvEntryType> envEntries) {
		throw new RuntimeException("Not implemented");
	}

	public void setEJBRefs(List<EjbRefType> ejbRefs) {
		throw new RuntimeException("Not implemented");
	}

	public void setEJBLocalRefs(List<EjbLocalRefType> ejbLocalRefs) {
		throw new RuntimeException("Not implemented");
	}

	public void setServiceRefs(List<ServiceRefType> serviceRefs) {
		throw new RuntimeException("Not implemented");
	}

	public void setResourceRefs(List<ResourceRefType> resourceRefs) {
		throw new RuntimeException("Not implemented");
	}

	public void setResourceEnvRefs(List<ResourceEnvRefType> resourceEnvRefs) {
		throw new RuntimeException("Not implemented");
	}

	public void setMessageDestinationRefs(
			List<MessageDestinationRefType> messageDestRefs) {
		throw new RuntimeException("Not implemented");
	}

	/**
	 * Security role refs come from the pair; replacing them throws.
	 */
	public List<SecurityRoleRefType> getRoleLinkList() {
		return beanPair.getRoleLinkList();
	}

	public void setRoleLinkList(List<SecurityRoleRefType> securityRoleRefs) {
		throw new RuntimeException("Not implemented");
	}

	public NamingEnvManager getEnvironment() {
		// No naming environment manager is available from this adaptor; asking for one throws, as
		// does adding a bean-class entry.
		throw new RuntimeException("Not implemented");
	}

	public void addBeanClassEnvironmentEntry(EnvRef entry)
			throws DuplicateEntryException {
		throw new RuntimeException("Not implemented");
	}

	public JeusBeanType getJeusBeanType() {
		// The vendor bean descriptor can be read; setJeusBean throws.
		return beanPair.getJeusBeanType();
	}

	public void setJeusBean(JeusBeanType jeusBean) {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public boolean isEntityBean() {
		return beanPair.isEntityBean();
	}

	public String getBeanPackageName() {
		return beanPair.getBeanPackageName();
	}

	@Override
	public String getBeanClassSimpleName() {
		// Returns the class name without its package, the second half of getBeanClassFullName.
		return beanPair.getBeanClassName();
	}

	@Override
	public boolean isInvocationWithHttp() {
		return beanPair.isInvocationWithHttp();
	}

	@Override
	public void setInvocationWithHttp(String httpURL, int port)
			throws JAXBException {
		// The HTTP setting is written to the pair, and can throw JAXBException.
		beanPair.setInvocationWithHttp(httpURL, port);
	}

	@Override
	public boolean getExportIIOP() {
		return beanPair.getExportIIOP();
	}

	@Override
	public ExportIiopType getExportIiopType() {
		return beanPair.getExportIiopType();
	}

	public ClusteringType getClusterDesc() {
		return beanPair.getClusterDesc();
	}

	public SecurityInteropType getEJBCSIDescriptor() {
		return beanPair.getEJBCSIDescriptor();
	}

	public String getEJBObjectImplClassName() {
		return beanPair.getEJBObjectImplClassName();
	}

	public String getEJBHomeImplClassName() {
		return beanPair.getEJBHomeImplClassName();
	}

	public int getExportPort() {
		return beanPair.getExportPort();
	}

	public int getJeusRmiExportPort() {
		return beanPair.getJeusRmiExportPort();
	}

	@Override
	public String getRemoteEjbHomeJndiName() {
		// The remote home JNDI name is the pair's export name, the same value getExportName
		// returns.
		return beanPair.getExportName();
	}

	@Override
	public void setRemoteEjbHomeJndiName(String exportName) {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public String getLocalEjbHomeJndiName() {
		// The local home JNDI name is the pair's local export name, the same as
		// getLocalExportName.
		return beanPair.getLocalExportName();
	}

	@Override
	public void setLocalEjbHomeJndiName(String localExportName) {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public String getExportName() {
		return beanPair.getExportName();
	}

	@Override
	public boolean hasRemoteEjbHome() {
		// A bean has a remote home exactly when the pair names a remote home class;
		// hasLocalEjbHome applies the same null test to the local home class.
		return beanPair.getEJBHomeClassName() != null;
	}

	@Override
	public boolean hasLocalEjbHome() {
		return beanPair.getEJBLocalHomeClassName() != null;
	}

	@Override
	public boolean isLocalInvocationOptimized() {
		return beanPair.isLocalInvocationOptimized();
	}

	public String getEJBLocalObjectImplClassName() {
		return beanPair.getEJBLocalObjectImplClassName();
	}

	public String getEJBLocalHomeImplClassName() {
		return beanPair.getEJBLocalHomeImplClassName();
	}

	public long getPassivationTimeout() {
		return beanPair.getPassivationTimeout();
	}

	public boolean isSingleVMOnly() {
		return beanPair.isSingleVMOnly();
	}

	@Override
	public long getDisconnectTimeout() {
		return beanPair.getDisconnectTimeout();
	}

	@Override
	public String getModuleName() {
		return beanPair.getModuleName();
	}

	public String getHttpURL() {
		return beanPair.getHttpURL();
	}

	public int getHttpPort() {
		return beanPair.getHttpPort();
	}

	public int getThreadPoolMax() {
		return beanPair.getThreadPoolMax();
	}

	public String getRunAsRole() {
		throw new RuntimeException("Not implemented");
	}

	public void setRunAsRole(String runAsRole) {
		throw new RuntimeException("Not implemented");
	}

	public String getJeusDDRunAsName() {
		// The run-as name is read from the vendor descriptor, while getRunAsRole and setRunAsRole
		// throw.
		return beanPair.getRunAsName();
	}

	/**
	 * Capacity, pool sizes and resizing periods are read from the pair unchanged, with no defaults
	 * applied.
	 */
	public int getCapacity() {
		return beanPair.getCapacity();
	}

	public int getEJBBeanPoolSize() {
		return beanPair.getEJBBeanPoolSize();
	}

	public int getEJBBeanPoolMax() {
		return beanPair.getEJBBeanPoolMax();
	}

	public int getConnectPoolSize() {
		return beanPair.getConnectPoolSize();
	}

	public int getConnectPoolMax() {
		return beanPair.getConnectPoolMax();
	}

	@Override
	public long getConnectPoolResizingPeriod() {
		return beanPair.getConnectPoolResizingPeriod();
	}

	public boolean isUseAccessControl() {
		return beanPair.isUseAccessControl();
	}

	public String getSecurityPolicyID() {
		return beanPair.getSecurityPolicyID();
	}

	public DurableTimerServiceType getDurableTimerSetting() {
		return beanPair.getDurableTimerSetting();
	}

	public TransactionAttributeType getUnspecifiedTransactionIntType() {
		// The pair stores the default transaction attribute as an int code, which is mapped to the
		// matching TransactionAttributeType.
		int intAttr = beanPair.getUnspecifiedTransactionIntType();

		switch (intAttr) {
		case BeanPair.TX_NOT_SUPPORTED:
			return TransactionAttributeType.NOT_SUPPORTED;
		case BeanPair.TX_REQUIRED:
			return TransactionAttributeType.REQUIRED;
		case BeanPair.TX_SUPPORTS:
			return TransactionAttributeType.SUPPORTS;
		case BeanPair.TX_REQUIRES_NEW:
			return TransactionAttributeType.REQUIRES_NEW;
		case BeanPair.TX_MANDATORY:
			return TransactionAttributeType.MANDATORY;
		case BeanPair.TX_NEVER:
			return TransactionAttributeType.NEVER;
		default:
			// Any code matching none of the six constants falls back to SUPPORTS, the same result
			// as TX_SUPPORTS.
			return TransactionAttributeType.SUPPORTS;
		}
	}

	public WebservicesPair getWebservicesPair() {
		return beanPair.getWebservicesPair();
	}

	public long getEJBBeanResizingPeriod() {
		return beanPair.getEJBBeanResizingPeriod();
	}

	public String getIIOPEJBHomeImplClassName() {
		return beanPair.getIIOPEJBHomeImplClassName();
	}

	public String getIIOPEJBObjectImplClassName() {
		return beanPair.getIIOPEJBObjectImplClassName();
	}

	public void setIIOPEJBHomeImplClassName(String s) {
		// IIOP implementation class names are writable and are stored on the pair, as are the
		// service ref pairs below.
		beanPair.setIIOPEJBHomeImplClassName(s);
	}

	public void setIIOPEJBObjectImplClassName(String s) {
		beanPair.setIIOPEJBObjectImplClassName(s);
	}

	public List getServiceRefPairs() {
		return beanPair.getServiceRefPairs();
	}

	public void setServiceRefPairs(List serviceRefPairs) {
		beanPair.setServiceRefPairs(serviceRefPairs);
	}

	public ServiceClientType getWebservicesClientDD(ServiceRefType serviceRef)
			throws EJBDescriptorValidationException {
		// Looks up the vendor client descriptor for one service ref; the pair may reject the ref
		// with EJBDescriptorValidationException.
		return beanPair.getWebservicesClientDD(serviceRef);
	}

	public String getEJBRefJndiNameFromDD(String ejbRefName) {
		// Lookup by a bare ref name throws; use the getJndiName overloads instead.
		throw new RuntimeException("Not implemented");
	}

	public String getJndiName(EjbRefType ejbRef)
			throws EJBDescriptorValidationException {
		// Each getJndiName overload asks the pair to resolve one kind of reference, and passes on
		// its validation exception.
		return beanPair.getJndiName(ejbRef);
	}

	public String getEjbRefExportName(String ejbName, String homeName,
			boolean isHome, boolean injection) {
		// Both getEjbRefExportName overloads throw for every input.
		throw new RuntimeException("Not implemented");
	}

	public String getEjbRefExportName(String ejbName, String homeName,
			String businessName) {
		throw new RuntimeException("Not implemented");
	}

	public String getJndiName(EjbLocalRefType ejbLocalRef)
			throws EJBDescriptorValidationException {
		return beanPair.getJndiName(ejbLocalRef);
	}

	public String getJndiName(ResourceRefType resRef)
			throws EJBDescriptorValidationException {
		return beanPair.getJndiName(resRef);
	}

	public String getJndiName(ResourceEnvRefType resEnvRef)
			throws EJBDescriptorValidationException {
		return beanPair.getJndiName(resEnvRef);
	}

	public String getJndiName(MessageDestinationRefType msgDestRef)
			throws EJBDescriptorValidationException {
		return beanPair.getJndiName(msgDestRef);
	}
}
