/*
 * Checks that persistence.xml in the persistence namespace is read into a Persistence object. The
 * version attribute, both units in document order, and the first unit's data source and class list
 * must all come through.
 */
package jeus.persistence.container;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import jeus.xml.binding.j2ee.Persistence;

import org.junit.Test;

/**
 * The persistence.xml of a module, in the persistence namespace, read into its units.
 */
public class PersistenceDescriptorReaderTest {
	/**
	 * The second unit is an empty element with only a name, so a unit without children must still
	 * be read and keep its place.
	 */
	private static final String XML = "<?xml version=\"1.0\"?>\n"
			+ "<persistence xmlns=\"http://java.sun.com/xml/ns/persistence\" version=\"2.0\">\n"
			+ "  <persistence-unit name=\"orders\" transaction-type=\"JTA\">\n"
			+ "    <jta-data-source>jdbc/orders</jta-data-source>\n"
			+ "    <class>shop.Order</class>\n"
			+ "  </persistence-unit>\n"
			+ "  <persistence-unit name=\"audit\"/>\n"
			+ "</persistence>\n";

	@Test
	public void theUnitsOfTheDescriptorAreRead() throws Exception {
		Persistence p = PersistenceDescriptorReader.read(new ByteArrayInputStream(XML.getBytes("UTF-8")));
		assertEquals("2.0", p.getVersion());
		assertEquals(2, p.getPersistenceUnit().size());
		Persistence.PersistenceUnit orders = p.getPersistenceUnit().get(0);
		assertEquals("orders", orders.getName());
		assertEquals("jdbc/orders", orders.getJtaDataSource());
		assertEquals("shop.Order", orders.getClazz().get(0));
		assertEquals("audit", p.getPersistenceUnit().get(1).getName());
	}
}
