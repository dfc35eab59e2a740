package jeus.management.j2ee;

import java.security.PermissionCollection;

import javax.management.ObjectName;

/**
 * The representative of an EJB module under a second parent (an application's or a server's):
 * it answers with the module it stands for.
 */
public class EJBModuleDelegate extends J2EEModule implements EJBModuleMBean {
	private EJBModule realMBean;

	public EJBModuleDelegate(ObjectName parent) {
		super(parent);
	}

	public void setRealMBeanReference(EJBModule realMBean) {
		this.realMBean = realMBean;
	}

	public PermissionCollection getDefaultPermissions() {
		return realMBean.getDefaultPermissions();
	}

	public String[] getejbs() {
		return realMBean.getejbs();
	}

	public String getdeploymentDescriptor() {
		return realMBean.getdeploymentDescriptor();
	}

	public int getstate() {
		return realMBean.getstate();
	}

	public long getstartTime() {
		return realMBean.getstartTime();
	}
}
