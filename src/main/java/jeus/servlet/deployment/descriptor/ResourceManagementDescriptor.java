/*
 * Holds the resource management settings: the thread pool port, the maximum use rate per
 * application and the page used on overuse. The first two setters reject null with a
 * DescriptorException, and printDescriptor writes all three values.
 */
package jeus.servlet.deployment.descriptor;

import java.io.PrintWriter;
import java.io.Serializable;

import jeus.util.message.JeusMessage_WebContainer0;

public class ResourceManagementDescriptor implements Serializable {

    private String threadPoolPort;
    /**
     * Stays -1.0 until setMaxUseCountPerApp parses a number.
     */
    private double maxUseCountPerApp = -1.0;
    private String overuseNotifyPage;

    public void setThreadPoolPort(String port) throws DescriptorException {
        if (port != null)
            threadPoolPort = port;
        else
            throw new DescriptorException(JeusMessage_WebContainer0._1274);
    }

    /**
     * Null throws, but non-numeric text is ignored silently and keeps the previous value. Because
     * the text is parsed as a double, "0.5" is accepted.
     */
    public void setMaxUseCountPerApp(String count) throws DescriptorException {
        if (count != null) {
            try {
                maxUseCountPerApp = Double.parseDouble(count);
            } catch (NumberFormatException nfe) {
            }
        } else
            throw new DescriptorException(JeusMessage_WebContainer0._1275);
    }

    public void setOveruseNotifyPage(String page) {
        overuseNotifyPage = page;
    }

    public String getThreadPoolPort() {
        return threadPoolPort;
    }

    public double getMaxUseCountPerApp() {
        return maxUseCountPerApp;
    }

    public String getOveruseNotifyPage() {
        return overuseNotifyPage;
    }

    public void printDescriptor(PrintWriter out) {
        out.println("<<< Resource Management [port:" + threadPoolPort + "] >>>");
        out.println("- maximum thread usage rate per app: " + maxUseCountPerApp);
        out.println("- overuse notify page: " + overuseNotifyPage);
    }
}
