/*
 * Collects a service reference's description, name and interface, each through its own setter,
 * with no checks on the values.
 */
package jeus.descriptor.ejb;

public class ServiceRefInfo {
    private String serviceRefDescription;
    private String serviceRefName;
    private String serviceRefInterface;

	public void setServiceRefDescription(String dsc){
		serviceRefDescription = dsc;
	}
	public void setServiceRefName(String nm){
		serviceRefName = nm;
	}
	public void setServiceRefInterface(String intf){
		serviceRefInterface = intf;
	}
    
}
