/*
 * Generates the deployment descriptors of an EJB module by reflecting over the inherited classes
 * list. getJ2EEDescriptor reads any ejb-jar.xml already in sourceArchive. initJ2EEDescriptor
 * builds a fresh EjbJar with one entry for each class that beanOf accepts, and initJeusDescriptor
 * derives the jeus-ejb-dd beanlist from the ejb-names of that EjbJar. Because the JEUS descriptor
 * is built from the J2EE one, the J2EE descriptor has to be known first. writeDescriptor marshals
 * both descriptors and writes them into the module. main hands the flow to the inherited parseArgs
 * and execute.
 */
package jeus.tool.ddinit;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.EntityBean;
import javax.ejb.MessageDriven;
import javax.ejb.MessageDrivenBean;
import javax.ejb.SessionBean;
import javax.ejb.SessionSynchronization;
import javax.ejb.Stateful;
import javax.ejb.Stateless;
import javax.xml.bind.JAXBException;

import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.ArchiveHelper;
import jeus.deploy.archivist.InputJarArchive;
import jeus.deploy.archivist.JarArchiveFactory;
import jeus.deploy.io.EjbDeploymentDescriptorFile;
import jeus.deploy.io.runtime.EjbRuntimeDDFile;
import jeus.xml.binding.JeusJAXBException;
import jeus.xml.binding.j2ee.EjbJar;
import jeus.xml.binding.j2ee.EjbNameType;
import jeus.xml.binding.j2ee.EnterpriseBeansType;
import jeus.xml.binding.j2ee.EntityBeanType;
import jeus.xml.binding.j2ee.FullyQualifiedClassType;
import jeus.xml.binding.j2ee.HomeType;
import jeus.xml.binding.j2ee.LocalHomeType;
import jeus.xml.binding.j2ee.LocalType;
import jeus.xml.binding.j2ee.MessageDrivenBeanType;
import jeus.xml.binding.j2ee.RemoteType;
import jeus.xml.binding.j2ee.SessionBeanType;
import jeus.xml.binding.j2ee.TrueFalseType;
import jeus.xml.binding.jeusDD.BeanlistType;
import jeus.xml.binding.jeusDD.JeusBeanType;
import jeus.xml.binding.jeusDD.JeusEjbDd;

/**
 * DD init of an EJB module (a jar, or a directory with -filearchive): the enterprise beans among
 * the module's classes get an ejb-jar.xml and a jeus-ejb-dd.xml, unless the module holds them
 * already. A session bean class is one implementing SessionBean or annotated Stateless or
 * Stateful, an entity bean class one implementing EntityBean, a message-driven bean class one
 * implementing MessageDrivenBean or annotated MessageDriven. The ejb-name is the name of the
 * annotation or the simple class name; the home and component interfaces of an EJB 2 bean are
 * the interfaces among the classes named like the bean class without "Bean" or "EJB".
 */
public class EJBDDInit extends JeusBaseDDInit {

	/**
	 * True only for exactly one descriptor that is an EjbJar, so the empty array returned when
	 * reading fails counts as missing.
	 */
	public boolean doesAllJ2EEDDExist(Object[] descriptors) {
		return descriptors.length == 1 && descriptors[0] instanceof EjbJar;
	}

	public boolean doesAllJEUSDDExist(Object[] descriptors) {
		return descriptors.length == 1 && descriptors[0] instanceof JeusEjbDd;
	}

	public Object[] getJ2EEDescriptor() throws JAXBException, JeusJAXBException {
		// A descriptor array already held in j2eeDescriptors is returned without reading the
		// archive again.
		if (j2eeDescriptors != null)
			return j2eeDescriptors;
		// An IOException while reading is swallowed and yields an empty array, while JAXB errors
		// still propagate to the caller.
		try {
			return new Object[] { new EjbDeploymentDescriptorFile().getDeploymentDescriptor(sourceArchive) };
		} catch (IOException ignore) {
		}
		return new Object[0];
	}

	public Object[] getJEUSDescriptor() throws JAXBException, JeusJAXBException {
		try {
			return new Object[] { new EjbRuntimeDDFile().getDeploymentDescriptor(sourceArchive) };
		} catch (IOException ignore) {
		}
		return new Object[0];
	}

	/**
	 * Each class in classes is tried in list order, and classes for which beanOf returns null are
	 * left out. A module without any bean class still gets an enterprise-beans element, with an
	 * empty list.
	 */
	public Object[] initJ2EEDescriptor(Object[] j2eeDesc) throws JAXBException {
		logger.log(Level.INFO, "Creating descriptors");
		EjbJar ejbJar = new EjbJar();
		ejbJar.setVersion("3.0");
		EnterpriseBeansType beans = new EnterpriseBeansType();
		for (int i = 0; i < classes.size(); i++) {
			Object bean = beanOf((Class) classes.get(i));
			if (bean != null)
				beans.getSessionOrEntityOrMessageDriven().add(bean);
		}
		ejbJar.setEnterpriseBeans(beans);
		return new Object[] { ejbJar };
	}

	/**
	 * The jeus-bean entries mirror the beans of the first EjbJar. A null or empty array, or an
	 * EjbJar without enterprise-beans, gives an empty beanlist.
	 */
	public Object[] initJeusDescriptor(Object[] j2eeDesc, Object[] jeusDesc) throws IOException, JAXBException {
		logger.log(Level.INFO, "Creating jeus descriptors");
		JeusEjbDd jeusEjbDd = new JeusEjbDd();
		BeanlistType beanlist = new BeanlistType();
		List names = new ArrayList();
		if (j2eeDesc != null && j2eeDesc.length > 0 && ((EjbJar) j2eeDesc[0]).getEnterpriseBeans() != null) {
			List beans = ((EjbJar) j2eeDesc[0]).getEnterpriseBeans().getSessionOrEntityOrMessageDriven();
			for (int i = 0; i < beans.size(); i++)
				names.add(ejbNameOf(beans.get(i)));
		}
		for (int i = 0; i < names.size(); i++) {
			// ejbNameOf returns null for an unknown bean type or a missing ejb-name, and such
			// beans get no jeus-bean entry.
			if (names.get(i) == null)
				continue;
			JeusBeanType jeusBean = new JeusBeanType();
			jeusBean.setEjbName((String) names.get(i));
			beanlist.getJeusBean().add(jeusBean);
		}
		jeusEjbDd.setBeanlist(beanlist);
		return new Object[] { jeusEjbDd };
	}

	/**
	 * Only checks whether the runtime DD path is present in the archive; the file is not parsed.
	 */
	public boolean doesAllJEUSDDExist() throws IOException {
		return sourceArchive.contains(new EjbRuntimeDDFile().getDeploymentDescriptorPath());
	}

	public Object[] initJeusDescriptor() throws JAXBException, IOException {
		// The J2EE descriptor comes from the held array or the archive, so the jeus-bean names
		// follow whatever ejb-jar is found there.
		return initJeusDescriptor(getJ2EEDescriptor(), null);
	}

	/** Writes the new descriptors into the module: in place for a directory, as a new jar otherwise. */
	public void writeDescriptor(Object[] j2eeDesc, Object[] jeusDesc) throws JAXBException, IOException {
		// Each path stays null when its descriptor array is null, and that entry is then neither
		// skipped in the copy nor written.
		String j2eePath = null, j2eeString = null, jeusPath = null, jeusString = null;
		if (j2eeDesc != null) {
			EjbDeploymentDescriptorFile file = new EjbDeploymentDescriptorFile();
			j2eeString = file.marshalDescriptor(j2eeDesc[0]);
			j2eePath = file.getDeploymentDescriptorPath();
		}
		if (jeusDesc != null) {
			EjbRuntimeDDFile file = new EjbRuntimeDDFile();
			jeusString = file.marshalDescriptor(jeusDesc[0]);
			jeusPath = file.getDeploymentDescriptorPath();
		}
		AbstractArchive destArchive = sourceArchive;
		try {
			// A jar is copied into a new archive at its URI plus ".new". The entries about to be
			// rewritten are skipped in the copy so they do not appear twice. A directory archive
			// is written in place.
			if (sourceArchive instanceof InputJarArchive) {
				destArchive = JarArchiveFactory.createArchiveStatic(sourceArchive.getArchiveUri() + ".new");
				List skip = new ArrayList();
				if (j2eePath != null)
					skip.add(j2eePath);
				if (jeusPath != null)
					skip.add(jeusPath);
				ArchiveHelper.copy(sourceArchive, destArchive, (String[]) skip.toArray(new String[skip.size()]));
			}
			if (j2eePath != null)
				writeEntry(destArchive, j2eePath, j2eeString);
			if (jeusPath != null)
				writeEntry(destArchive, jeusPath, jeusString);
		} finally {
			// Closes the archive that received the entries even if writing fails. For a jar this
			// is the new archive, and the source is not closed here.
			destArchive.close();
		}
	}

	private static void writeEntry(AbstractArchive archive, String path, String content) throws IOException {
		OutputStream os = archive.addEntry(path);
		try {
			// Content is written as UTF-8 bytes, and the stream is closed through ArchiveHelper
			// even when the write fails.
			os.write(content.getBytes("UTF-8"));
		} finally {
			ArchiveHelper.close(os);
		}
	}

	protected String getModuleExtension() {
		return ".jar";
	}

	/** The ejb-jar entry of a bean class, or null when the class is no bean class. */
	private Object beanOf(Class beanClass) {
		// Interfaces are never bean classes; they are only looked up as home or component
		// interfaces.
		if (beanClass.isInterface())
			return null;
		Stateless stateless = (Stateless) beanClass.getAnnotation(Stateless.class);
		Stateful stateful = (Stateful) beanClass.getAnnotation(Stateful.class);
		MessageDriven messageDriven = (MessageDriven) beanClass.getAnnotation(MessageDriven.class);
		// The session test comes before the entity test, so a class implementing both SessionBean
		// and EntityBean becomes a session bean. Abstract session classes are dropped.
		if (stateless != null || stateful != null || SessionBean.class.isAssignableFrom(beanClass)) {
			if (Modifier.isAbstract(beanClass.getModifiers()))
				return null;
			// An annotation without a name gives "", and the simple class name is used instead.
			// For example, an unnamed @Stateless on shop.CartBean gives ejb-name "CartBean".
			String annotated = stateless != null ? stateless.name() : stateful != null ? stateful.name() : "";
			SessionBeanType session = new SessionBeanType();
			session.setEjbName(name(new EjbNameType(), annotated.length() > 0 ? annotated : simpleName(beanClass)));
			session.setEjbClass(name(new FullyQualifiedClassType(), beanClass.getName()));
			Class remote = component(beanClass, EJBObject.class);
			Class local = component(beanClass, EJBLocalObject.class);
			if (remote != null) {
				session.setHome(name(new HomeType(), home(EJBHome.class, remote)));
				session.setRemote(name(new RemoteType(), remote.getName()));
			}
			if (local != null) {
				session.setLocalHome(name(new LocalHomeType(), home(EJBLocalHome.class, local)));
				session.setLocal(name(new LocalType(), local.getName()));
			}
			// A Stateful annotation always means stateful. Without any annotation, implementing
			// SessionSynchronization means stateful. Everything else is stateless.
			boolean isStateful = stateful != null || (stateless == null && SessionSynchronization.class.isAssignableFrom(beanClass));
			session.setSessionType(name(new jeus.xml.binding.j2ee.String(), isStateful ? "Stateful" : "Stateless"));
			session.setTransactionType(name(new jeus.xml.binding.j2ee.String(), "Container"));
			logger.log(Level.INFO, "found session bean class : " + beanClass.getName());
			return session;
		}
		if (EntityBean.class.isAssignableFrom(beanClass)) {
			EntityBeanType entity = new EntityBeanType();
			entity.setEjbName(name(new EjbNameType(), simpleName(beanClass)));
			entity.setEjbClass(name(new FullyQualifiedClassType(), beanClass.getName()));
			Class remote = component(beanClass, EJBObject.class);
			Class local = component(beanClass, EJBLocalObject.class);
			String primaryKey = null;
			if (remote != null) {
				String home = home(EJBHome.class, remote);
				entity.setHome(name(new HomeType(), home));
				entity.setRemote(name(new RemoteType(), remote.getName()));
				// The primary key comes from findByPrimaryKey of the remote home. The local home
				// is consulted only when the remote home gave none, and java.lang.Object is the
				// fallback.
				primaryKey = primaryKeyOf(home);
			}
			if (local != null) {
				String localHome = home(EJBLocalHome.class, local);
				entity.setLocalHome(name(new LocalHomeType(), localHome));
				entity.setLocal(name(new LocalType(), local.getName()));
				if (primaryKey == null)
					primaryKey = primaryKeyOf(localHome);
			}
			// An abstract entity class is taken as container-managed persistence and a concrete
			// one as bean-managed.
			entity.setPersistenceType(name(new jeus.xml.binding.j2ee.String(),
					Modifier.isAbstract(beanClass.getModifiers()) ? "Container" : "Bean"));
			entity.setPrimKeyClass(name(new FullyQualifiedClassType(), primaryKey != null ? primaryKey : "java.lang.Object"));
			TrueFalseType reentrant = new TrueFalseType();
			reentrant.setValue(false);
			entity.setReentrant(reentrant);
			logger.log(Level.INFO, "found entity bean class : " + beanClass.getName());
			return entity;
		}
		if (messageDriven != null || MessageDrivenBean.class.isAssignableFrom(beanClass)) {
			MessageDrivenBeanType mdb = new MessageDrivenBeanType();
			String annotated = messageDriven != null ? messageDriven.name() : "";
			mdb.setEjbName(name(new EjbNameType(), annotated.length() > 0 ? annotated : simpleName(beanClass)));
			mdb.setEjbClass(name(new FullyQualifiedClassType(), beanClass.getName()));
			// The messaging type is set only for classes that implement the JMS MessageListener.
			if (javax.jms.MessageListener.class.isAssignableFrom(beanClass))
				mdb.setMessagingType(name(new FullyQualifiedClassType(), "javax.jms.MessageListener"));
			mdb.setTransactionType(name(new jeus.xml.binding.j2ee.String(), "Container"));
			logger.log(Level.INFO, "found message-driven bean class : " + beanClass.getName());
			return mdb;
		}
		return null;
	}

	/** The element with the value set. */
	private static <T extends jeus.xml.binding.j2ee.String> T name(T element, String value) {
		element.setValue(value);
		return element;
	}

	private static String simpleName(Class c) {
		String name = c.getName();
		// Everything after the last '.' is kept. A class without a package keeps its whole name,
		// since lastIndexOf gives -1 and substring starts at 0. A nested class keeps its "$" part.
		return name.substring(name.lastIndexOf('.') + 1);
	}

	/**
	 * The remote (EJBObject) or local (EJBLocalObject) interface of an EJB 2 bean class: the one
	 * named like the class without its "Bean" or "EJB" suffix.
	 */
	private Class component(Class beanClass, Class kind) {
		String name = beanClass.getName();
		// For shop.CartBean the base is shop.Cart, which matches the interfaces shop.Cart,
		// shop.CartLocal or shop.CartRemote of the requested kind. The first match in class-list
		// order wins. A name ending neither in "Bean" nor in "EJB" is its own base.
		String base = name.endsWith("Bean") ? name.substring(0, name.length() - 4)
				: name.endsWith("EJB") ? name.substring(0, name.length() - 3) : name;
		for (int i = 0; i < classes.size(); i++) {
			Class c = (Class) classes.get(i);
			if (c.isInterface() && kind.isAssignableFrom(c) && c.getName().startsWith(base)
					&& (c.getName().equals(base) || c.getName().equals(base + "Local") || c.getName().equals(base + "Remote")))
				return c;
		}
		return null;
	}

	/** The home interface (of the given kind) whose create method returns the component interface. */
	private String home(Class kind, Class component) {
		// Takes the first interface of the given home kind that has a method starting with
		// "create" and returning the component. Inherited public methods count, since getMethods
		// is used.
		for (int i = 0; i < classes.size(); i++) {
			Class c = (Class) classes.get(i);
			if (!c.isInterface() || !kind.isAssignableFrom(c))
				continue;
			Method[] methods = c.getMethods();
			for (int m = 0; m < methods.length; m++) {
				if (methods[m].getName().startsWith("create") && methods[m].getReturnType().equals(component))
					return c.getName();
			}
		}
		// The fallback name is built without checking that it exists: shop.Cart gives
		// shop.CartHome. primaryKeyOf then finds no class of that name and returns null.
		return component.getName() + "Home";
	}

	/** The parameter type of findByPrimaryKey of the home interface, or null. */
	private String primaryKeyOf(String homeName) {
		for (int i = 0; i < classes.size(); i++) {
			Class c = (Class) classes.get(i);
			if (!c.getName().equals(homeName))
				continue;
			Method[] methods = c.getMethods();
			for (int m = 0; m < methods.length; m++) {
				// Only a findByPrimaryKey with exactly one parameter counts, and the type of that
				// parameter is the key class.
				if (methods[m].getName().equals("findByPrimaryKey") && methods[m].getParameterTypes().length == 1)
					return methods[m].getParameterTypes()[0].getName();
			}
		}
		return null;
	}

	private static String ejbNameOf(Object bean) {
		EjbNameType name = null;
		if (bean instanceof SessionBeanType)
			name = ((SessionBeanType) bean).getEjbName();
		else if (bean instanceof EntityBeanType)
			name = ((EntityBeanType) bean).getEjbName();
		else if (bean instanceof MessageDrivenBeanType)
			name = ((MessageDrivenBeanType) bean).getEjbName();
		return name == null ? null : name.getValue();
	}

	/**
	 * usage: ejbddinit [-property file] [-level level] [-filearchive] (-source path | path). Bad
	 * arguments print the usage; failures are printed.
	 */
	public static void main(String[] args) {
		try {
			EJBDDInit ddinit = new EJBDDInit();
			// When parseArgs rejects the arguments, main returns without running anything.
			if (!ddinit.parseArgs(args)) {
				return;
			}
			ddinit.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
