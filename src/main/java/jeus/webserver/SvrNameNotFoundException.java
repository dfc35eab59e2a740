/*
 * Signals that no descriptor carries the requested server name; both constructors build the
 * localized message from that name, and one also keeps the cause.
 */
package jeus.webserver;

import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;
import jeus.util.message.JeusMessage_WebtoBLight;

public class SvrNameNotFoundException extends JeusException {
	public SvrNameNotFoundException(String svrname, Throwable t) {
		super(ErrorMsgManager.getLocalizedString(JeusMessage_WebtoBLight._1201, svrname), t);
	}

    public SvrNameNotFoundException(String svrname) {
        super(ErrorMsgManager.getLocalizedString(JeusMessage_WebtoBLight._1201, svrname));
    }
}
