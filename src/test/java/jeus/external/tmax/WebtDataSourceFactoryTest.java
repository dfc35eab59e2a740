/*
 * Builds TmaxType configurations by hand, turns each into a JNDI Reference through
 * WebtPoolReference and resolves it with WebtDataSourceFactory as a naming lookup would. Pool
 * sizes come from OldPoolingType min, max and step, and WebtDataSourceManager reaches the same
 * group by export name for shrink and failback. Each test uses its own export name so the groups,
 * which the factory hands out again for a repeated reference, do not mix.
 */
package jeus.external.tmax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.naming.Reference;

import jeus.util.JeusException;
import jeus.xml.binding.jeusDD.OldPoolingType;
import jeus.xml.binding.jeusDD.TmaxConnectionPoolType;
import jeus.xml.binding.jeusDD.TmaxType;

import org.junit.Test;

import tmax.webt.WebtConnection;
import tmax.webt.WebtConnectionGroup;
import tmax.webt.jeus.WebtDataSource;
import tmax.webt.jeus.WebtXAConnection;

/**
 * A Tmax data source as an application looks it up: the bound reference gives the connection
 * group of its export name, whose pool starts at min, grows by step up to max, hands out an
 * unpooled connection beyond max, takes closed connections back and shrinks to min on the
 * console's request.
 */
public class WebtDataSourceFactoryTest {

	@Test
	public void lookedUpDataSourcePoolsItsConnections() throws Exception {
		TmaxType tmax = new TmaxType();
		tmax.setExportName("tmaxPoolTest");
		tmax.setHostName("127.0.0.1");
		tmax.setPort(8888);
		OldPoolingType pooling = new OldPoolingType();
		pooling.setMin(1);
		pooling.setMax(2);
		pooling.setStep(1);
		pooling.setPeriod(60000);
		TmaxConnectionPoolType pool = new TmaxConnectionPoolType();
		pool.setPooling(pooling);
		tmax.setTmaxConnectionPool(pool);

		Reference ref = new WebtPoolReference(tmax).getReference();
		WebtDataSource ds = (WebtDataSource) new WebtDataSourceFactory().getObjectInstance(ref, null, null, null);
		// A second factory returns the identical instance, so the group is shared per reference
		// rather than per factory.
		assertSame(ds, new WebtDataSourceFactory().getObjectInstance(ref, null, null, null));
		WebtConnectionGroup group = (WebtConnectionGroup) ds;
		// With min 1, one connection is made at creation and it is idle.
		assertEquals(1, group.size());
		assertEquals(1, group.available());

		WebtConnection first = ds.getConnection();
		WebtConnection second = ds.getConnection();
		assertEquals(2, group.size());
		assertEquals(0, group.available());
		// Past max 2 the data source still gives a connection, yet size stays 2, so this one is
		// not counted in the pool.
		WebtConnection beyondMax = ds.getConnection();
		assertEquals(2, group.size());

		beyondMax.close();
		first.close();
		second.close();
		// After all three closes only the two pooled connections are available; the one beyond max
		// is not added.
		assertEquals(2, group.available());
		assertEquals(0, group.getConnectionPoolInfo().getActiveConnectionNum());

		// Shrink drops idle connections down to min, here 2 to 1; an unknown export name raises
		// JeusException rather than returning false.
		assertTrue(WebtDataSourceManager.shrink("tmaxPoolTest"));
		assertEquals(1, group.size());
		try {
			WebtDataSourceManager.shrink("noSuchPool");
			fail();
		} catch (JeusException expected) {
		}
	}

	/**
	 * Builds the same kind of reference as the first test, with the given export name, min and
	 * max, step 1 and a 60000 period.
	 */
	private static SharedConnectionGroup group(String exportName, int min, int max) throws Exception {
		TmaxType tmax = new TmaxType();
		tmax.setExportName(exportName);
		tmax.setHostName("127.0.0.1");
		tmax.setPort(8888);
		OldPoolingType pooling = new OldPoolingType();
		pooling.setMin(min);
		pooling.setMax(max);
		pooling.setStep(1);
		pooling.setPeriod(60000);
		TmaxConnectionPoolType pool = new TmaxConnectionPoolType();
		pool.setPooling(pooling);
		tmax.setTmaxConnectionPool(pool);
		return (SharedConnectionGroup) new WebtDataSourceFactory().getObjectInstance(
				new WebtPoolReference(tmax).getReference(), null, null, null);
	}

	@Test
	public void reconfigKeepsCountingTheConnectionsInUse() throws Exception {
		SharedConnectionGroup group = group("tmaxReconfigTest", 1, 2);
		WebtConnection inUse = group.getConnection();
		assertEquals(1, group.size());

		// the console's reconfig renews the idle connections; the one in use goes when it comes back
		WebtDataSourceManager.failback("tmaxReconfigTest");
		// Size 2 counts the renewed idle connection and the one still out; closing the old one
		// discards it, leaving size 1 with 1 available.
		assertEquals(2, group.size());
		inUse.close();
		assertEquals(1, group.size());
		assertEquals(1, group.available());
	}

	@Test(timeout = 30000)
	public void aWaitingCheckoutTakesAnIdleConnectionAtOnce() throws Exception {
		SharedConnectionGroup group = group("tmaxWaitTest", 1, 1);
		WebtDataSourceImpl ds = (WebtDataSourceImpl) WebtDataSourceManager.getFactory(group.getDataSourceReference());
		WebtConnectionPool pool = new WebtConnectionPool(1, 5000, ds);
		WebtXAConnection con = ds.getControlConnection();
		ds.ageTable.put(con, 0);
		assertTrue(pool.putObject(con));

		long start = System.currentTimeMillis();
		assertSame(con, pool.getObject());
		// getObject must return the idle connection within 2 seconds, well under the test's 30
		// second limit.
		assertTrue(System.currentTimeMillis() - start < 2000);
	}
}
