/*
 * Holds the JEUS runtime descriptors of one deployable module as raw bytes keyed by entry name,
 * and converts them to and from deployment plan jars. The constructor picks the descriptor entry
 * from the module type and copies it out of the module if it is present. restore and save read and
 * write whole plans, while restoreDConfigBean, saveDConfigBean and removeDConfigBean act on the
 * single entry named by a root's module type. The DConfigBeanRoot handed out keeps no state of its
 * own, so every change goes through the shared map.
 */
package jeus.deploy.config;

import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;

import javax.enterprise.deploy.model.DDBean;
import javax.enterprise.deploy.model.DDBeanRoot;
import javax.enterprise.deploy.model.DeployableObject;
import javax.enterprise.deploy.model.XpathEvent;
import javax.enterprise.deploy.shared.ModuleType;
import javax.enterprise.deploy.spi.DConfigBean;
import javax.enterprise.deploy.spi.DConfigBeanRoot;
import javax.enterprise.deploy.spi.DeploymentConfiguration;
import javax.enterprise.deploy.spi.exceptions.BeanNotFoundException;
import javax.enterprise.deploy.spi.exceptions.ConfigurationException;

import jeus.deploy.JeusDeploymentManager;
import jeus.deploy.archivist.ArchiveHelper;

/**
 * The JSR-88 configuration of a module: its JEUS runtime descriptor (jeus-*-dd.xml), taken from
 * the module when it has one. Saved, it is a deployment plan: a jar holding the runtime descriptor
 * under its name in the module, as distribute reads it.
 */
public class JeusDeploymentConfiguration implements DeploymentConfiguration {
	private final DeployableObject deployableObject;

	private final JeusDeploymentManager deploymentManager;

	/**
	 * Runtime descriptor entry name to its content.
	 */
	private final Map<String, byte[]> runtimeDescriptors = new LinkedHashMap<String, byte[]>();

	public JeusDeploymentConfiguration(DeployableObject deployableObject, JeusDeploymentManager deploymentManager)
			throws ConfigurationException {
		if (deployableObject == null)
			throw new ConfigurationException("no deployable object is given");
		this.deployableObject = deployableObject;
		this.deploymentManager = deploymentManager;
		// A module type that getRuntimeDescriptorName maps to null fails here, before any
		// descriptor is read.
		String name = getRuntimeDescriptorName(deployableObject.getType());
		if (name == null)
			throw new ConfigurationException("unsupported module type " + deployableObject.getType());
		try {
			InputStream in = deployableObject.getEntry(name);
			// A module without its runtime descriptor leaves the map empty, and saveDConfigBean
			// then fails until a descriptor is set or restored.
			if (in != null)
				runtimeDescriptors.put(name, read(in));
		} catch (IOException e) {
			ConfigurationException ce = new ConfigurationException("failed to read " + name);
			// The I/O failure is attached as the cause, so the checked ConfigurationException
			// carries it.
			ce.initCause(e);
			throw ce;
		}
	}

	/**
	 * The entry of the JEUS runtime descriptor for the module type, or null.
	 */
	public static String getRuntimeDescriptorName(ModuleType type) {
		// EAR, EJB, CAR and RAR descriptors sit under META-INF; a WAR's sits under WEB-INF.
		if (ModuleType.EAR.equals(type))
			return "META-INF/jeus-application-dd.xml";
		if (ModuleType.EJB.equals(type))
			return "META-INF/jeus-ejb-dd.xml";
		if (ModuleType.WAR.equals(type))
			return "WEB-INF/jeus-web-dd.xml";
		if (ModuleType.CAR.equals(type))
			return "META-INF/jeus-client-dd.xml";
		if (ModuleType.RAR.equals(type))
			return "META-INF/jeus-connector-dd.xml";
		return null;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ArchiveHelper.copy(in, out);
		return out.toByteArray();
	}

	public DeployableObject getDeployableObject() {
		return deployableObject;
	}

	public JeusDeploymentManager getDeploymentManager() {
		return deploymentManager;
	}

	/**
	 * The runtime descriptor kept for the entry, or null.
	 */
	public byte[] getRuntimeDescriptor(String entryName) {
		return runtimeDescriptors.get(entryName);
	}

	public void setRuntimeDescriptor(String entryName, byte[] content) {
		runtimeDescriptors.put(entryName, content);
	}

	public DConfigBeanRoot getDConfigBeanRoot(DDBeanRoot ddBeanRoot) throws ConfigurationException {
		if (ddBeanRoot == null)
			throw new ConfigurationException("no DDBeanRoot is given");
		return new RootBean(ddBeanRoot);
	}

	public void removeDConfigBean(DConfigBeanRoot bean) throws BeanNotFoundException {
		if (!(bean instanceof RootBean))
			throw new BeanNotFoundException("not a bean of this configuration");
		// The entry is chosen by the root's module type; for an EJB root that entry is
		// META-INF/jeus-ejb-dd.xml.
		runtimeDescriptors.remove(getRuntimeDescriptorName(bean.getDDBean().getRoot().getType()));
	}

	public DConfigBeanRoot restoreDConfigBean(InputStream in, DDBeanRoot ddBeanRoot) throws ConfigurationException {
		try {
			// Replaces the kept descriptor for the root's module type with the bytes from the
			// stream.
			runtimeDescriptors.put(getRuntimeDescriptorName(ddBeanRoot.getType()), read(in));
		} catch (IOException e) {
			ConfigurationException ce = new ConfigurationException("failed to restore the descriptor");
			ce.initCause(e);
			throw ce;
		}
		return new RootBean(ddBeanRoot);
	}

	public void saveDConfigBean(OutputStream out, DConfigBeanRoot bean) throws ConfigurationException {
		// Writes the raw descriptor bytes, not a jar; save is the method that writes a whole plan.
		byte[] content = runtimeDescriptors.get(getRuntimeDescriptorName(bean.getDDBean().getRoot().getType()));
		if (content == null)
			throw new ConfigurationException("the module has no runtime descriptor");
		try {
			out.write(content);
		} catch (IOException e) {
			ConfigurationException ce = new ConfigurationException("failed to save the descriptor");
			ce.initCause(e);
			throw ce;
		}
	}

	/**
	 * Reads a deployment plan: every jeus-*-dd.xml entry of the jar.
	 */
	public void restore(InputStream in) throws ConfigurationException {
		try {
			JarInputStream jar = new JarInputStream(in);
			JarEntry entry;
			while ((entry = jar.getNextJarEntry()) != null) {
				// Any file entry whose name contains "jeus-" is kept: META-INF/jeus-ejb-dd.xml is
				// kept, while META-INF/ejb-jar.xml is skipped. Entries are written over the
				// current ones, and descriptors the plan lacks stay in the map.
				if (entry.isDirectory() || entry.getName().indexOf("jeus-") < 0)
					continue;
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				// The jar stream is read further after this copy, so it must stay open.
				ArchiveHelper.copyWithoutClose(jar, bytes);
				runtimeDescriptors.put(entry.getName(), bytes.toByteArray());
			}
		} catch (IOException e) {
			ConfigurationException ce = new ConfigurationException("failed to read the deployment plan");
			ce.initCause(e);
			throw ce;
		}
	}

	/**
	 * Writes the deployment plan: a jar of the runtime descriptors.
	 */
	public void save(OutputStream out) throws ConfigurationException {
		try {
			JarOutputStream jar = new JarOutputStream(out);
			// Entries are written in the order they were first put in the map.
			for (Map.Entry<String, byte[]> e : runtimeDescriptors.entrySet()) {
				jar.putNextEntry(new JarEntry(e.getKey()));
				jar.write(e.getValue());
				jar.closeEntry();
			}
			// finish completes the jar but leaves the caller's stream open for the caller to
			// close.
			jar.finish();
		} catch (IOException e) {
			ConfigurationException ce = new ConfigurationException("failed to write the deployment plan");
			ce.initCause(e);
			throw ce;
		}
	}

	/**
	 * The configuration bean of a descriptor root; the runtime descriptor is configured as a
	 * whole, so it has no child beans.
	 */
	private class RootBean implements DConfigBeanRoot {
		private final DDBeanRoot ddBeanRoot;

		RootBean(DDBeanRoot ddBeanRoot) {
			this.ddBeanRoot = ddBeanRoot;
		}

		public DConfigBean getDConfigBean(DDBeanRoot root) {
			return null;
		}

		public DDBean getDDBean() {
			return ddBeanRoot;
		}

		public String[] getXpaths() {
			// No XPaths are reported, so a tool following these paths asks this root for no child
			// beans.
			return new String[0];
		}

		public DConfigBean getDConfigBean(DDBean bean) throws ConfigurationException {
			// This always throws, because the root has no child beans to hand out.
			throw new ConfigurationException("no configuration bean for " + bean.getXpath());
		}

		public void removeDConfigBean(DConfigBean bean) throws BeanNotFoundException {
			throw new BeanNotFoundException("no configuration bean " + bean);
		}

		public void notifyDDChange(XpathEvent event) {
		}

		public void addPropertyChangeListener(PropertyChangeListener listener) {
		}

		public void removePropertyChangeListener(PropertyChangeListener listener) {
		}
	}
}
