/*
 * Exposes a deployed JCA resource adapter as a managed object and drives its JCAResource child. A
 * factory builds and registers the MBean, deploy() creates and deploys the child under this
 * object's name, preStart() forwards to it, and undeploy() tears the child down before
 * unregistering this MBean. The child's ObjectName is tracked through addChild and removeChild.
 */
package jeus.management.j2ee;

import javax.management.ObjectName;
import javax.resource.ResourceException;

import jeus.connector.management.JCAResourceInternal;
import jeus.connector.metadata.ManagedResourceAdapterInfo;
import jeus.management.JMXManagerException;
import jeus.management.JMXUtility;
import jeus.security.base.SecurityCommonService;
import jeus.xml.binding.connectorHelper.ConnectorPair;

public class ResourceAdapter extends J2EEManagedObjectSupport implements
		ResourceAdapterMBean {
	public static J2EEManagedObject createMBean(ManagedResourceAdapterInfo raInfo, ObjectName parent, Object target, 
            ClassLoader loader, boolean isStandaloneDeploy) {
    	// Any failure, including a checked exception from construction or registration, is
    	// rethrown as an unchecked RuntimeException.
    	try {
    		ResourceAdapter object = new ResourceAdapter(raInfo, loader, parent, target, isStandaloneDeploy);
			String mBeanName ;
            // Standalone deployments are named after the application; all others are named after
            // the module inside it.
            if(isStandaloneDeploy) {
                mBeanName = raInfo.getAppName();
            } else {
                mBeanName = raInfo.getModuleName();
            }
            return object.createMBean(mBeanName, "ResourceAdapter",
                    parent, parentKeyMap,null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * The form ResourceAdapterModule deploys a module's adapter with.
	 */
	public static J2EEManagedObject createMBean(String loaderModuleName, ObjectName parent, Object target,
			String moduleName, ConnectorPair desc, String appName, ClassLoader loader, boolean isStandaloneDeploy) {
		return createMBean(new ManagedResourceAdapterInfo(moduleName, appName, desc), parent, target, loader,
				isStandaloneDeploy);
	}

	@Override
	protected String initPermissionName() throws JMXManagerException {
		J2EEManagedObjectMBean parent = JMXUtility.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false);
		// For example, parent permission "app.a" and name "ra1" give "app.a.resource_adapter.ra1".
		return parent.getPermissionName() + "." + "resource_adapter" + "." + myNameString;
	}

	private javax.resource.spi.ResourceAdapter ra;

    private ClassLoader loader;

    private ManagedResourceAdapterInfo raInfo;

    private JCAResourceInternal jcaResource;
    
    private ObjectName jcaResourceName;
    
    private boolean isStandaloneDeploy;
    
    public ResourceAdapter(ManagedResourceAdapterInfo raInfo, ClassLoader loader,
    		ObjectName parent, Object target, boolean isStandaloneDeploy) throws Exception {
    	super(parent);
        this.raInfo = raInfo;
        this.loader = loader;
		this.isStandaloneDeploy = isStandaloneDeploy;
        // The target must be a javax.resource.spi.ResourceAdapter, or the cast throws
        // ClassCastException.
        ra = (javax.resource.spi.ResourceAdapter)target;
    }
    
    public void addChild(ObjectName pChild){
        SecurityCommonService.checkCodeSubject();
        // Only one child name is kept, so a later addChild replaces the remembered name.
        jcaResourceName = pChild;
        super.addChild(pChild);
    }
    
    public void removeChild(ObjectName pChild){
        SecurityCommonService.checkCodeSubject();
        // A name that does not match the remembered child is ignored and is not passed to the
        // superclass.
        if(jcaResourceName.equals(pChild)) {
            jcaResourceName = null;
            super.removeChild(pChild);
        }
    }
    
    /**
     * Must run before undeploy or getjcaResource, which use the child without a null check; only
     * preStart tolerates a missing child.
     */
    public void deploy() throws ResourceException{
        jcaResource = (JCAResourceInternal)JCAResourceInternal.createMBean(raInfo, myObjectName,
                ra, loader, isStandaloneDeploy);
		jcaResource.deploy();
    }
    
    public void undeploy(){
    	// Needs a prior deploy; otherwise jcaResource is null and this call throws
    	// NullPointerException before the MBean is destroyed.
    	jcaResource.undeploy();
		destroyMBean();
    }
    
    public void preStart() throws Exception{
		if(jcaResource!=null)
			jcaResource.preStart();
    }

	public String getjcaResource() {
		return jcaResource.getobjectName();
	}

	public JCAResourceInternal getJcaResourceInstance() {
		return jcaResource;
	}
}
