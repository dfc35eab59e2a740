/*
 * Pairs the standard port-component-ref entries of a service-ref with the JEUS extension port-info
 * entries that describe the same service endpoint interface. makePairList walks the standard refs,
 * finds the matching extension entry for each, and wraps both in a pair. The pair converts its
 * standard side to the internal PortComponentRef form when it is constructed.
 */
package jeus.xml.binding.webservicesHelper;

import java.util.ArrayList;
import java.util.List;

import jeus.webservices.descriptor.j2ee.client.PortComponentRef;
import jeus.xml.binding.j2ee.PortComponentRefType;
import jeus.xml.binding.j2ee.ServiceRefType;
import jeus.xml.binding.jeusDD.PortInfoType;
import jeus.xml.binding.jeusDD.ServiceClientType;

public class PortComponentRefPair {
	private PortComponentRef internalStdDD; 
	private PortComponentRefType stdRef;

	private PortInfoType extDD;
    
    public PortComponentRefPair() {}
    
    private PortComponentRefPair(PortComponentRef stdDD, PortInfoType extDD) {
    	this.internalStdDD = stdDD;
    	this.extDD = extDD;
    }
    
    /**
     * Internalizes std right away, so getStdDD returns the converted object rather than the JAXB
     * element.
     */
    public PortComponentRefPair(PortComponentRefType std, PortInfoType ext) {
    	this.stdRef = std;
    	internalStdDD = PortComponentRefInternalizer.internalizeWebStdServiceRef(std);  
    	this.extDD = ext;
    }
    
    public PortComponentRef getStdDD() {return internalStdDD;}
    
    public PortInfoType getExtDD() {return extDD;}
    
    public static List makePairList(ServiceRefType stdSvcRef,
    		                               ServiceClientType extSvcClient) {

        List stdPcRefs = stdSvcRef.getPortComponentRef();
        List extPcInfos = extSvcClient.getPortInfo();
        
        List pairList = new ArrayList();
        
        // The result keeps the order of the standard refs. A ref with no port-info of the same SEI
        // is left out, so the result may be shorter than the input, or empty.
        for(int i = 0; i < stdPcRefs.size(); i++) {
        	PortComponentRefType pcRef = (PortComponentRefType)stdPcRefs.get(i);
        	String pcRefSeiFqcn = pcRef.getServiceEndpointInterface().getValue();
        	
        	int j = 0;
        	PortInfoType extPort = null;
        	for(; j<extPcInfos.size(); j++) {
        		PortInfoType portInfo = (PortInfoType)extPcInfos.get(j);
        		if(pcRefSeiFqcn.equals(portInfo.getServiceEndpointInterface())) {
        			extPort = portInfo;
        			break;
        		}
        	}
        	

        	if(extPort != null) {
        		pairList.add(new PortComponentRefPair(pcRef,extPort));
        	}
        }
    	return pairList;
    }	
}
