/*
 * Adds deployment module type and run state to the shared inspector logic. The type comes from a
 * static table keyed by j2eeType. The state is read from the MBean's state attribute at
 * construction and again whenever updateState is called.
 */
package jeus.tool.builder.inspector.mbean;

import java.util.HashMap;

import javax.enterprise.deploy.shared.ModuleType;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import jeus.management.j2ee.EJBModule;
import jeus.management.j2ee.J2EEApplication;
import jeus.management.j2ee.ResourceAdapterModule;
import jeus.management.j2ee.WebModule;

public abstract class ModuleMBeanInspector extends BaseMBeanInspector {
	private static HashMap moduleTypeMap = new HashMap();

	static {
		moduleTypeMap.put(J2EEApplication.J2EE_TYPE, ModuleType.EAR);
		moduleTypeMap.put(EJBModule.J2EE_TYPE, ModuleType.EJB);
		moduleTypeMap.put(WebModule.J2EE_TYPE, ModuleType.WAR);
		moduleTypeMap.put(ResourceAdapterModule.J2EE_TYPE, ModuleType.RAR);
		moduleTypeMap.put("AppClientModule", ModuleType.CAR);
	}

	/**
	 * Field initializers run after super returns, so getJ2eeType is already set; an unmapped or
	 * missing j2eeType leaves the type null.
	 */
	private ModuleType moduleType = (ModuleType) moduleTypeMap.get(getJ2eeType());
	private ModuleStateType state;
	
	public ModuleMBeanInspector(MBeanServerConnection msc, ObjectName objectName) {
		super(msc, objectName);
		updateState();
	}

	public void updateState() {
		try {
			// A read error, a null or non-Integer value, or a code outside 0 to 4 rejected by
			// ModuleStateType all become FAILED.
			Integer value = (Integer) msc.getAttribute(objectName, "state");
			state = new ModuleStateType(value.intValue());
		} catch (Exception e) {
			state = ModuleStateType.FAILED;
		}
	}
	
	public ModuleType getModuleType() {
		return moduleType;
	}

	public ModuleStateType getState() {
		return state;
	}
	
	public void setState(ModuleStateType state) {
		this.state = state;
	}
	
	public String toString() {
		// Shows the numeric state code, e.g. J2EEServer:s1[state=1].
		return super.toString() + "[state=" + state.getState() + "]";
	}
}
