package jeus.application;

/**
 * The name of the module whose remote call is being served on this thread, as sent by the caller.
 * The EJB homes compare it with their own module to tell calls from the same application.
 */
public class CompareModuleNameHelper {
	private static final ThreadLocal<String> moduleName = new ThreadLocal<String>();

	private CompareModuleNameHelper() {
	}

	public static void setModuleName(String name) {
		moduleName.set(name);
	}

	public static String getModuleName() {
		return moduleName.get();
	}

	public static void clear() {
		moduleName.remove();
	}
}
