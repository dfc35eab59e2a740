package jeus.ejb.metadata;

/**
 * A business interface of a session bean: the interface class and whether it is a remote view.
 */
public class BusinessInterface {
	private final Class interfaceClass;
	private final boolean remote;

	public BusinessInterface(Class interfaceClass, boolean remote) {
		this.interfaceClass = interfaceClass;
		this.remote = remote;
	}

	public Class getAsClassInstance() {
		return interfaceClass;
	}

	public String getName() {
		return interfaceClass.getName();
	}

	public boolean isRemote() {
		return remote;
	}

	public int hashCode() {
		return interfaceClass.hashCode() * 2 + (remote ? 1 : 0);
	}

	public boolean equals(Object o) {
		return o instanceof BusinessInterface && ((BusinessInterface) o).interfaceClass == interfaceClass
				&& ((BusinessInterface) o).remote == remote;
	}

	public String toString() {
		return (remote ? "remote " : "local ") + interfaceClass.getName();
	}
}
