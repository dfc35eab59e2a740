package jeus.ejb.bean.context;

import javax.ejb.EJBHome;
import javax.ejb.MessageDrivenContext;

import jeus.ejb.container.Container;

/**
 * The MessageDrivenContext of a message-driven bean instance: it has no home and no caller of
 * its own.
 */
public class MessageDrivenContextImpl extends EJBContextImpl implements MessageDrivenContext {
    public MessageDrivenContextImpl(Container container) {
        super(container);
    }

    public EJBHome getEJBHome() {
        throw new IllegalStateException(jeus.util.ErrorMsgManager.getLocalizedString(3559));
    }

    public boolean isCallerInRole(String role) {
        throw new IllegalStateException(jeus.util.ErrorMsgManager.getLocalizedString(3561));
    }
}
