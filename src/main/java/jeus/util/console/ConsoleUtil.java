/*
 * A console base that builds error messages for the current version and registers the connected
 * node as local in VirtualDNS before the inherited login handling runs.
 */
package jeus.util.console;

import jeus.util.JeusVersion;
import jeus.util.ErrorMsgManager;
import jeus.util.VirtualDNS;

public abstract class ConsoleUtil extends AbstractConsoleUtil {
    protected String getMessage(int num) {
        return new String (ErrorMsgManager.getErrMessage( num ).getErrorString(JeusVersion.getVersion()));
    }

    protected String[] processLogin(String [] commands) {
    	VirtualDNS.setLocalNode(nodeName);

    	return super.processLogin(commands);
    }
}
