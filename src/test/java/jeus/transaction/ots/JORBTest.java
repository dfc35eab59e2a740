package jeus.transaction.ots;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import jeus.transaction.external.OTSXid;
import jeus.transaction.ots.impl.ResourceImpl;

import org.junit.Test;
import org.omg.CORBA.ORB;
import org.omg.CosTransactions.Resource;

/**
 * The ORB class the server installs starts the real ORB behind it and serves the OTS objects of
 * the transaction manager: a resource is activated and its reference survives the string form the
 * transaction log keeps it in.
 */
public class JORBTest {
    @Test
    public void jorbStartsAndServesOtsResources() throws Exception {
        Properties props = new Properties();
        props.setProperty("org.omg.CORBA.ORBClass", JORB.class.getName());
        ORB orb = ORB.init(new String[0], props);
        try {
            assertTrue(orb instanceof JORB);
            assertSame(orb, Configuration.getORB());
            org.omg.PortableServer.POAHelper.narrow(orb.resolve_initial_references("RootPOA")).the_POAManager()
                    .activate();

            ResourceImpl rsc = new ResourceImpl(new OTSXid(new byte[] { 1, 2, 3 }, new byte[] { 4 }, 77));
            Resource ref = rsc.object();
            String ior = orb.object_to_string(ref);
            assertTrue(orb.string_to_object(ior)._is_equivalent(ref));
            assertTrue(new OTSXid(rsc.getXid().toObjectId()).equals(rsc.getXid()));
        } finally {
            orb.shutdown(false);
            orb.destroy();
        }
    }
}
