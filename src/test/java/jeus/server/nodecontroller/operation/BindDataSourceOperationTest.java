/*
 * Fills a Vector in the positional order BindDataSourceOperation.fill reads and checks the
 * resulting DBDSBindInfo through its getters. A second vector holds only the properties and the DS
 * type. It shows that fill stops after the type and leaves other settings at their defaults.
 */
package jeus.server.nodecontroller.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import jeus.jdbc.datasource.DBDSBindInfo;

import org.junit.Test;

/**
 * The data source settings the administration tools send the node controller by position (the
 * order AdminControlManager and DataSourceHandler add them in), read back into the bind info.
 */
public class BindDataSourceOperationTest {
	@Test
	public void pooledSettingsAreReadByPositionAndAPlainDataSourceStopsAfterItsType() {
		Vector properties = new Vector();
		// Each property is one string of name, type and value separated by "::".
		properties.add("serverName::java.lang.String::db1");
		Vector settings = new Vector();
		settings.add(properties);
		// The type is at index 1, and indices 2 to 4 hold min, max and step, read back as 3, 9 and
		// 2.
		settings.add(Integer.valueOf(DBDSBindInfo.CPDS));
		settings.add(Integer.valueOf(3));
		settings.add(Integer.valueOf(9));
		settings.add(Integer.valueOf(2));
		// Several of these entries have no assertion, but they must stay so that later positions
		// line up. The maximum use count 7 is at index 11, the DBA delegate at 13, the check query
		// at 14, the backup delegate at 16 and the fetch size 64 at index 18, the last one.
		settings.add(Long.valueOf(600000));
		settings.add(Boolean.TRUE);
		settings.add(Long.valueOf(5000));
		settings.add(Integer.valueOf(30000));
		settings.add(Boolean.FALSE);
		settings.add("");
		settings.add(Integer.valueOf(7));
		settings.add(Boolean.TRUE);
		settings.add("dba/ds");
		settings.add("select 1");
		settings.add(Integer.valueOf(-1));
		settings.add("backup/ds");
		settings.add(Integer.valueOf(16));
		settings.add(Integer.valueOf(64));

		DBDSBindInfo info = new DBDSBindInfo();
		BindDataSourceOperation.fill(info, settings);
		// assertSame shows the bind info holds the vector that was passed in, not an equal one.
		assertSame(properties, info.properties);
		assertEquals(DBDSBindInfo.CPDS, info.getDataSourceType());
		assertEquals(3, info.getMin());
		assertEquals(9, info.getMax());
		assertEquals(2, info.getStep());
		assertTrue(info.getWaiting());
		assertEquals(7, info.getMaxUseCount());
		assertEquals("dba/ds", info.getDBADelegate());
		assertEquals("select 1", info.getCheckQuery());
		assertEquals("backup/ds", info.getBackupDelegate());
		assertEquals(64, info.getFetchSize());

		Vector plain = new Vector();
		plain.add(new Vector());
		plain.add(Integer.valueOf(DBDSBindInfo.DS));
		DBDSBindInfo ds = new DBDSBindInfo();
		BindDataSourceOperation.fill(ds, plain);
		assertEquals(DBDSBindInfo.DS, ds.getDataSourceType());
		// The plain vector has no max entry, so 10 is the value the bind info keeps when fill
		// stops after the type.
		assertEquals(10, ds.getMax());
	}
}
