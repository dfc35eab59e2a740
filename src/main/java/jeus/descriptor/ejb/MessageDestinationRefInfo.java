/*
 * Collects the name, type, usage and link of one message destination reference, each set
 * separately, with no checks or combining here.
 */
package jeus.descriptor.ejb;

public class MessageDestinationRefInfo {
    private String name;
    private String type;
    private String usage;
    private String link;
    
	public void setMessageDestinationRefName(String nm){
		name = nm;
	}
	public void setMessageDestinationType(String tp){
		type = tp;
	}
	public void setMessageDestinationUsage(String ussg){
		usage = ussg;
	}
	public void setMessageDestinationLink(String lk){
		link = lk;
	}
}
