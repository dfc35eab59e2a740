/*
 * Each construction sets the shared static moduleList to six fixed module names, replacing any
 * earlier list.
 */
package jeus.utility.loganalyzer.common;

public class JeusModuleList extends JeusModule{
    public JeusModuleList(){
        super();

        moduleList = new String[]{"JEUSMANAGER", "WEB", "EJB", "JMS", "TM", "WEBSERVER"};
    }
}
