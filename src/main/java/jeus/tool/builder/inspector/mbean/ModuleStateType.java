/*
 * Wraps a module state code from 0 to 4 with a named constant per code; instances compare by code,
 * so a freshly built state equals its constant.
 */
package jeus.tool.builder.inspector.mbean;

public class ModuleStateType {
	public static final ModuleStateType RUNNGING = new ModuleStateType(1);
	public static final ModuleStateType STARTING = new ModuleStateType(0);
	public static final ModuleStateType STOPPING = new ModuleStateType(2);
	public static final ModuleStateType STOPPED = new ModuleStateType(3);
	public static final ModuleStateType FAILED = new ModuleStateType(4);
	private int state;
	
	public ModuleStateType(int state) {
		// Codes such as -1 or 5 throw rather than creating an unnamed state.
		if (state < 0 || state > 4) {
			throw new IllegalArgumentException("Module state must be a number between 0 and 4.");
		}
		this.state = state;
	}
	
	public int getState() {
		return state;
	}
	
	public boolean equals(Object obj) {
		if (obj instanceof ModuleStateType) {
			return state == ((ModuleStateType) obj).getState();
		} else {
			return false;
		}
	}
}
