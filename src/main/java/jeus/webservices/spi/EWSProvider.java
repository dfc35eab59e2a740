package jeus.webservices.spi;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.ServiceLoader;

import javax.xml.bind.JAXBException;

import jeus.deploy.JeusDeploymentException;
import jeus.deploy.archivist.FileArchive;
import jeus.deploy.deployer.EJBModuleDeployer;
import jeus.ejb.BeanContainer;
import jeus.ejb.metadata.BeanInfo;
import jeus.ejb.metadata.ModuleInfo;
import jeus.xml.binding.j2ee.EjbJar;
import jeus.xml.binding.jeusDD.JeusEjbDdType;

/**
 * Plug-in point through which an EJB module (before EJB 3.0) hands its JAX-RPC service-refs and
 * service endpoints to a web services engine. The engine is found as a java.util.ServiceLoader
 * provider of this class; with none installed, getProvider returns null and the EJB module skips
 * its web services.
 */
public abstract class EWSProvider {
	private static EWSProvider provider;
	private static boolean looked;

	public static synchronized EWSProvider getProvider() {
		if (!looked) {
			looked = true;
			Iterator i = ServiceLoader.load(EWSProvider.class).iterator();
			if (i.hasNext()) {
				provider = (EWSProvider) i.next();
			}
		}
		return provider;
	}

	/**
	 * Generates the stubs of a bean's service-refs and binds them into the bean's environment.
	 */
	public abstract void processServiceRefs(EJBModuleDeployer deployer, boolean fastDeploy,
			boolean keepGenerated, JeusEjbDdType ejbDD, EjbJar ejbJar, BeanInfo bean,
			FileArchive clientViewHome) throws IOException, JAXBException, JeusDeploymentException;

	/**
	 * Generates the endpoint ties of the module's service endpoints before its beans start.
	 */
	public abstract void preDeploy(EJBModuleDeployer deployer, ModuleInfo moduleInfo,
			boolean fastDeploy, boolean keepGenerated) throws JeusDeploymentException;

	/**
	 * Publishes the endpoints once the bean containers run.
	 */
	public abstract void postDeploy(EJBModuleDeployer deployer, Collection<BeanContainer> containers)
			throws Exception;

	/**
	 * Whether the given caller object is a service endpoint of this engine.
	 */
	public abstract boolean isServiceEndpoint(Object caller);
}
