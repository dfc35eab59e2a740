/*
 * Pairs a WSDL port name with the Java name used for that port; toString prints both in brackets
 * after a header line.
 */
package jeus.webservices.descriptor.j2ee.jaxrpcmapping;

public class PortMapping {

    private String javaPortName;
    private String portName;

    public PortMapping() {
    }

    /**
     * An unset name prints as "null" inside the brackets, because StringBuffer appends a null
     * String as that text.
     */
    public String toString() {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("==> PortMapping\n");
        strBuf.append("portName = [").append(portName).append("]\n");
        strBuf.append("javaPortName = [").append(javaPortName).append("]\n");
        
        return strBuf.toString();
    }

    public String getJavaPortName() {
        return javaPortName;
    }

    public String getPortName() {
        return portName;
    }

    public void setJavaPortName(String javaPortName) {
        this.javaPortName = javaPortName;
    }

    public void setPortName(String portName) {
        this.portName = portName;
    }
}
