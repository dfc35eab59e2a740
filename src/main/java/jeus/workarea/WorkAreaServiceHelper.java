package jeus.workarea;

/**
 * The user work area of the current thread: the context that a remote call carries with it
 * ("jeus.workarea.context") and that the invoked bean sees while it runs.
 */
public class WorkAreaServiceHelper {
	private static final ThreadLocal<Object> workArea = new ThreadLocal<Object>();

	/** Installs the context that came with an invocation (null clears it). */
	public static void setPropagatedContext(Object context) {
		if (context == null)
			workArea.remove();
		else
			workArea.set(context);
	}

	public static Object getPropagatedContext() {
		return workArea.get();
	}

	public static void clearUserWorkArea() {
		workArea.remove();
	}
}
