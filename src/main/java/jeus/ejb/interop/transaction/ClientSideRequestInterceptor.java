/*
 * Client request interceptor that stops transactions from reaching remote calls. When the calling
 * thread has a transaction and the target is not local, send_request attaches a service context
 * holding an empty propagation context, encoded with the given codec. setORB must run before such
 * a request, because the Any is created from that ORB. The other reply and poll hooks do nothing.
 */
package jeus.ejb.interop.transaction;

import javax.transaction.TransactionManager;

import jeus.transaction.TransactionImpl;
import jeus.transaction.TransactionManagerImpl;
import jeus.util.ErrorMsgManager;
import jeus.util.Logger;

import org.omg.CORBA.Any;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CosTransactions.PropagationContext;
import org.omg.CosTransactions.PropagationContextHelper;
import org.omg.CosTransactions.PropagationContextHolder;
import org.omg.CosTransactions.TransIdentity;
import org.omg.CosTransactions.otid_t;
import org.omg.IOP.Codec;
import org.omg.IOP.ServiceContext;
import org.omg.PortableInterceptor.ClientRequestInfo;
import org.omg.PortableInterceptor.ClientRequestInterceptor;
import org.omg.PortableInterceptor.ForwardRequest;

/**
 * This class implements PortableInterceptor::ClientRequestInterceptor
 */
public class ClientSideRequestInterceptor extends LocalObject
        implements ClientRequestInterceptor {
    private String name = "transaction.ClientSideRequestInterceptor";

    private Codec codec;
    private ORB orb;
    /**
     * Each interceptor owns its own manager, queried on every request for the thread's current
     * transaction.
     */
    private TransactionManager txManager = new TransactionManagerImpl();

    protected static final int TX_ATTRIBUTE_SERVICE_ID = 0;

    private static PropagationContext nullContext = null;
    static {
        // The default ORB is used only to build the Any held by the shared context.
        Any any = ORB.init().create_any();
        any.insert_boolean(false);

        //do not propagate any transaction to remote method call
        nullContext = new PropagationContext(
            0,
            new TransIdentity(
                null,
                null,
                new otid_t(0, 0, new byte[0])),
            new TransIdentity[0],
           any);
    }

    public ClientSideRequestInterceptor(Codec codec) {
        this.codec = codec;
    }

    public void setORB(ORB orb) {
        this.orb = orb;
    }

    public String name() {
        return name;
    }

    public void destroy() {
    }

    public void send_request(ClientRequestInfo ri) throws ForwardRequest {
        try {
            if (((TransactionImpl)txManager.getTransaction()) != null) {
                ObjectImpl target = (ObjectImpl) ri.effective_target();
                // Collocated targets are skipped, so only remote calls get the context.
                if (!target._is_local()) {
                    PropagationContextHolder hctx = new PropagationContextHolder();
                    hctx.value = nullContext;

                    Any txContext = orb.create_any();
                    PropagationContextHelper.insert(txContext, hctx.value);
                    ServiceContext svc = new ServiceContext(
                        TX_ATTRIBUTE_SERVICE_ID, codec.encode_value(txContext));
                    // The replace flag true overwrites any context already added under the same
                    // id.
                    ri.add_request_service_context(svc, true);
                }
            }
        } catch (Throwable t) {
            // Any failure is logged and raised as CORBA INTERNAL, which aborts the outgoing
            // request.
            Logger.log(3726, t, 0);
            throw new INTERNAL(ErrorMsgManager.getLocalizedString(3726));
        }
    }

    public void send_poll(ClientRequestInfo ri) {
    }

    public void receive_reply(ClientRequestInfo ri) {
    }

    public void receive_exception(ClientRequestInfo ri) throws ForwardRequest {
    }

    public void receive_other(ClientRequestInfo ri) throws ForwardRequest {
    }
}
