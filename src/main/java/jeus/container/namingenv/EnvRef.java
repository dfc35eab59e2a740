package jeus.container.namingenv;

import javax.naming.LinkRef;
import javax.naming.NamingException;

/**
 * One entry of a component's environment (java:comp/env): its name, the JNDI name it links to
 * (lookup or mapped name) and what is bound for it otherwise.
 */
public abstract class EnvRef {
	protected final String name;
	protected String mappedName;
	protected String lookupName;
	protected boolean boundable = true;

	protected EnvRef(String name) {
		this.name = name;
	}

	/** The name relative to java:comp/env, e.g. "jdbc/db"; a name beginning with "java:" is absolute. */
	public String getName() {
		return name;
	}

	/** The full java: name of the entry, e.g. "java:comp/env/jdbc/db". */
	public String getJndiExportName() {
		return name.startsWith("java:") ? name : "java:comp/env/" + name;
	}

	public String getMappedName() {
		return mappedName;
	}

	public void setMappedName(String mappedName) {
		this.mappedName = isEmpty(mappedName) ? null : mappedName.trim();
	}

	public String getLookupName() {
		return lookupName;
	}

	public void setLookupName(String lookupName) {
		this.lookupName = isEmpty(lookupName) ? null : lookupName.trim();
	}

	/** False for an entry that only names a lookup for an injection and is not bound itself. */
	public boolean isBoundable() {
		return boundable;
	}

	public void setBoundable(boolean boundable) {
		this.boundable = boundable;
	}

	/** The JNDI name this entry refers to: lookup name, mapped name, or the type's default. */
	public String getLinkName(JndiEnvironmentMappingGroup mapping) {
		if (lookupName != null)
			return lookupName;
		if (mapping != null && mapping.getJndiName(name) != null)
			return mapping.getJndiName(name);
		if (mappedName != null)
			return mappedName;
		return getDefaultLinkName();
	}

	/** The JNDI name linked to when nothing names one; null when there is none. */
	protected String getDefaultLinkName() {
		return null;
	}

	/**
	 * What to bind under the entry's name: by default a link to the referred name, null when
	 * nothing can be bound.
	 */
	public Object getBindingObject(NamingEnvManager manager) throws NamingException {
		String link = getLinkName(manager == null ? null : manager.getEnvironmentMapping());
		return link == null ? null : new LinkRef(link);
	}

	protected static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	public int hashCode() {
		return name.hashCode();
	}

	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && ((EnvRef) o).name.equals(name);
	}

	public String toString() {
		return getClass().getSimpleName() + "[" + name + (lookupName != null ? " -> " + lookupName : "")
				+ (mappedName != null ? " mapped " + mappedName : "") + "]";
	}
}
