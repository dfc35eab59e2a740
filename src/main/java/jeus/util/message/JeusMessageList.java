/*
 * Supplies a JeusMessage whose inherited messages field is set, each time an instance is built, to
 * a fixed list of module name strings.
 */
package jeus.util.message;

public class JeusMessageList extends JeusMessage {
    public JeusMessageList() {

        String[] jeusErrorList =
                { "JCA", "JCA0", "JCA1", "Deploy", "EJB", "EJB0", "EJB1", "EJB2", "EJB3", "EJB4", "EJB5", "EJB6", "EJB7", "EJB8", "EJB9", "EJB10", "EJB11", "JDeploy", "JMS", "JMS1",
                  "JMX", "JNDI", "JNSCommon", "JNSServer", "JNSLocal", "JNLP", "Manager", "Manager1", "JDBC", "Scheduler", "Session0", "Session1", "TM", "TM0", "TM1", "TM2", "TM3",
                  "TM4", "Util", "NetUtil0", "NIO0", "WebContainer0", "WebContainer1", "WebContainer2", "WebContainer4", "WebContainer5", "WebContainer5_4", "WebContainer6",
                  "WebContainer7", "WebContainer8", "WebContainer9", "WebContainer10", "WebT", "JTmax", "WebtoBLight", "SNMP", "Console", "Webservices", "Webservices0",
                  "Webservices_SEC", "UDDI", "Security", "Client", "Monitor", "Converter", "TMRecovery", "TMRecovery0", "Network", "OTS", "OTS0" };
        // The field is pointed at this local array with no copy; each constructor call builds a
        // new array, so no two instances share one.
        messages = jeusErrorList;
    }
}
