package jeus.container.namingenv;

import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jeus.util.logging.JeusLogger;

/**
 * The environment of a component as its annotations and descriptors declare it: the entries of
 * each class (java:comp/env names), the injections into fields and setter methods, and the
 * PostConstruct and PreDestroy methods. Entries are unique by name; a second entry of a name is
 * ignored.
 */
public class NamingEnvironment {
	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.container");

	/** What the environment holds for one class. */
	public static class ClassEnvInfo {
		private final Class cls;
		private final List<EnvRef> entries = new ArrayList<EnvRef>();

		ClassEnvInfo(Class cls) {
			this.cls = cls;
		}

		public Class getDeclaringClass() {
			return cls;
		}

		public List<EnvRef> getEntries() {
			return entries;
		}
	}

	private String compName;
	private final Map<Class, ClassEnvInfo> classInfos = new LinkedHashMap<Class, ClassEnvInfo>();
	private final Set<Class> checkedClasses = new HashSet<Class>();
	private final Map<String, EnvRef> entriesByName = new LinkedHashMap<String, EnvRef>();
	private final Map<Member, InjectionInfo> injections = new LinkedHashMap<Member, InjectionInfo>();
	private final Map<String, List<InjectionInfo>> injectionsByName = new LinkedHashMap<String, List<InjectionInfo>>();
	private final Set<Method> postConstructMethods = new LinkedHashSet<Method>();
	private final Set<Method> preDestroyMethods = new LinkedHashSet<Method>();

	public String getCompName() {
		return compName;
	}

	public void setCompName(String compName) {
		this.compName = compName;
	}

	/** Forgets what was read from a class, so that it is read again. */
	public synchronized void initClassInfo(Class cls) {
		ClassEnvInfo info = classInfos.remove(cls);
		checkedClasses.remove(cls);
		if (info != null) {
			for (EnvRef ref : info.entries)
				entriesByName.remove(ref.getName());
		}
		for (java.util.Iterator<InjectionInfo> i = injections.values().iterator(); i.hasNext();) {
			InjectionInfo inj = i.next();
			if (inj.getDeclaringClass() == cls)
				i.remove();
		}
		for (List<InjectionInfo> list : injectionsByName.values()) {
			for (java.util.Iterator<InjectionInfo> i = list.iterator(); i.hasNext();) {
				if (i.next().getDeclaringClass() == cls)
					i.remove();
			}
		}
	}

	/** The info of a class whose annotations were read, null for a class not read yet. */
	public synchronized ClassEnvInfo getClassEnvInfo(Class cls) {
		if (!checkedClasses.contains(cls))
			return null;
		ClassEnvInfo info = classInfos.get(cls);
		if (info == null) {
			info = new ClassEnvInfo(cls);
			classInfos.put(cls, info);
		}
		return info;
	}

	public synchronized void addCheckedClassList(List<Class> classes) {
		checkedClasses.addAll(classes);
	}

	public synchronized void addEntry(Class cls, EnvRef entry) {
		EnvRef old = entriesByName.get(entry.getName());
		if (old != null) {
			if (logger.isLoggable(java.util.logging.Level.FINE))
				logger.fine("the environment entry " + entry.getName() + " is already declared: " + old);
			// a class-level declaration completes an injection's entry with its names
			if (old.getMappedName() == null && entry.getMappedName() != null)
				old.setMappedName(entry.getMappedName());
			if (old.getLookupName() == null && entry.getLookupName() != null)
				old.setLookupName(entry.getLookupName());
			return;
		}
		entriesByName.put(entry.getName(), entry);
		ClassEnvInfo info = classInfos.get(cls);
		if (info == null) {
			info = new ClassEnvInfo(cls);
			classInfos.put(cls, info);
		}
		info.entries.add(entry);
	}

	/** Adds or replaces an entry whatever was declared before under its name. */
	public synchronized void addEntryForcibly(EnvRef entry) {
		EnvRef old = entriesByName.put(entry.getName(), entry);
		for (ClassEnvInfo info : classInfos.values())
			info.entries.remove(old);
		ClassEnvInfo info = classInfos.get(Object.class);
		if (info == null) {
			info = new ClassEnvInfo(Object.class);
			classInfos.put(Object.class, info);
		}
		info.entries.add(entry);
	}

	public synchronized EnvRef getEntry(String name) {
		return entriesByName.get(name);
	}

	public synchronized Collection<EnvRef> getEntries() {
		return new ArrayList<EnvRef>(entriesByName.values());
	}

	/** The entries declared by the class and its superclasses. */
	public synchronized List<EnvRef> getEntries(Class cls) {
		List<EnvRef> list = new ArrayList<EnvRef>();
		for (Class c = cls; c != null; c = c.getSuperclass()) {
			ClassEnvInfo info = classInfos.get(c);
			if (info != null)
				list.addAll(info.entries);
		}
		return list;
	}

	public synchronized void addInjectionInfo(InjectionInfo injection) {
		injections.put(injection.getMember(), injection);
	}

	public synchronized void addInjectionInfoForName(InjectionInfo injection) {
		List<InjectionInfo> list = injectionsByName.get(injection.getEnvName());
		if (list == null) {
			list = new ArrayList<InjectionInfo>();
			injectionsByName.put(injection.getEnvName(), list);
		}
		if (!list.contains(injection))
			list.add(injection);
		injections.put(injection.getMember(), injection);
	}

	public synchronized InjectionInfo getInjectionInfo(Member member) {
		return injections.get(member);
	}

	public synchronized List<InjectionInfo> getInjectionInfos(String envName) {
		List<InjectionInfo> list = injectionsByName.get(envName);
		return list == null ? Collections.<InjectionInfo>emptyList() : new ArrayList<InjectionInfo>(list);
	}

	/** The injections into the class and its superclasses, superclass members first. */
	public synchronized List<InjectionInfo> getInjectionInfos(Class cls) {
		List<Class> hierarchy = new ArrayList<Class>();
		for (Class c = cls; c != null && c != Object.class; c = c.getSuperclass())
			hierarchy.add(0, c);
		List<InjectionInfo> list = new ArrayList<InjectionInfo>();
		for (Class c : hierarchy) {
			for (InjectionInfo inj : injections.values()) {
				if (inj.getDeclaringClass() == c)
					list.add(inj);
			}
		}
		return list;
	}

	public synchronized void addPostConstructMethod(Method m) {
		postConstructMethods.add(m);
	}

	public synchronized void addPreDestroyMethod(Method m) {
		preDestroyMethods.add(m);
	}

	public synchronized List<Method> getPostConstructMethods(Class cls) {
		return methodsOf(postConstructMethods, cls);
	}

	public synchronized List<Method> getPreDestroyMethods(Class cls) {
		return methodsOf(preDestroyMethods, cls);
	}

	/** The methods declared by the class hierarchy, superclass first. */
	private static List<Method> methodsOf(Set<Method> methods, Class cls) {
		List<Method> list = new ArrayList<Method>();
		for (Class c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Method m : methods) {
				if (m.getDeclaringClass() == c)
					list.add(0, m);
			}
		}
		return list;
	}

	/** Adds the entries and injections of another environment that are not declared here. */
	public synchronized void merge(NamingEnvironment other) {
		if (other == null || other == this)
			return;
		for (Map.Entry<Class, ClassEnvInfo> e : other.classInfos.entrySet()) {
			for (EnvRef ref : e.getValue().entries)
				addEntry(e.getKey(), ref);
		}
		for (InjectionInfo inj : other.injections.values()) {
			if (!injections.containsKey(inj.getMember()))
				addInjectionInfoForName(inj);
		}
		postConstructMethods.addAll(other.postConstructMethods);
		preDestroyMethods.addAll(other.preDestroyMethods);
		checkedClasses.addAll(other.checkedClasses);
	}

	public String toString() {
		return "NamingEnvironment[" + compName + ", entries=" + entriesByName.keySet() + "]";
	}
}
