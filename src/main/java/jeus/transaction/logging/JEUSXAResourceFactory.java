package jeus.transaction.logging;

import javax.jms.XAConnection;
import javax.jms.XAConnectionFactory;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.sql.XADataSource;
import javax.transaction.xa.XAResource;

/**
 * Recovers a JDBC XA data source or a JMS XA connection factory that the server registered with
 * the transaction manager. The registered reference keeps the reference of the vendor's data
 * source or connection factory in its first address; a reference without one stands for the
 * vendor object itself.
 */
public final class JEUSXAResourceFactory extends AbstractXAResourceFactory {
    private static final long serialVersionUID = -3094467713436187291L;

    private transient javax.sql.XAConnection sqlConnection;
    private transient XAConnection jmsConnection;

    public JEUSXAResourceFactory(Reference ref) {
        super(ref);
    }

    protected synchronized void open() throws Exception {
        Reference target = ref;
        RefAddr first = ref.size() > 0 ? ref.get(0) : null;
        if (first != null && first.getContent() instanceof Reference)
            target = (Reference) first.getContent();
        Object source = resolve(target);
        if (source instanceof XADataSource) {
            sqlConnection = ((XADataSource) source).getXAConnection();
            xaResource = sqlConnection.getXAResource();
        } else if (source instanceof XAConnectionFactory) {
            jmsConnection = ((XAConnectionFactory) source).createXAConnection();
            xaResource = jmsConnection.createXASession().getXAResource();
        } else {
            throw new IllegalArgumentException("not an XA data source or connection factory : " + target);
        }
    }

    public synchronized void close(XAResource xaResource) {
        try {
            if (sqlConnection != null)
                sqlConnection.close();
            if (jmsConnection != null)
                jmsConnection.close();
        } catch (Exception e) {
            // the connection is dropped anyway
        } finally {
            sqlConnection = null;
            jmsConnection = null;
            this.xaResource = null;
        }
    }
}
