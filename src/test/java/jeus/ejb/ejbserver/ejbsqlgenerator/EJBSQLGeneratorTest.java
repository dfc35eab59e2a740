/*
 * Checks the table name the SQL generator derives from a CMP bean's module and bean names, given a
 * descriptor with a fresh EJBDBInfo.
 */
package jeus.ejb.ejbserver.ejbsqlgenerator;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import jeus.descriptor.ejb.EJBDBInfo;
import jeus.descriptor.ejb.EJBEntityDescriptor;

import org.junit.Test;

public class EJBSQLGeneratorTest {

	private static String tableName(String module, String bean) throws Exception {
		EJBEntityDescriptor d = new EJBEntityDescriptor();
		d.setModuleName(module);
		d.setBeanName(bean);
		d.setEJBDBInfo(new EJBDBInfo());
		// getTableName is called through reflection with access checks turned off.
		Method m = EJBSQLGenerator.class.getDeclaredMethod("getTableName");
		m.setAccessible(true);
		return (String) m.invoke(new EJBSQLGenerator(d, null));
	}

	@Test
	public void aDerivedTableNameLosesDotsAndHyphensOnce() throws Exception {
		// shop.ejb with Acct gives shopejbAcct, with the dot dropped; a-b with C gives abC, with
		// the hyphen dropped.
		assertEquals("shopejbAcct", tableName("shop.ejb", "Acct"));
		assertEquals("abC", tableName("a-b", "C"));
	}
}
