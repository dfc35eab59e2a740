/*
 * Builds EJB jars in temporary directories with ZipOutputStream and runs WeblogicConverter.main on
 * them with a conversion type, -s for the source jar and -t for the target jar. Results are
 * checked by opening the target and reading its META-INF/jeus-ejb-dd entry. The main jar holds a
 * stateless session bean with remote views, a CMP 2.x entity with only local views, and a
 * message-driven bean on a queue, along with weblogic-ejb-jar.xml and the CMP mapping file that it
 * names. That descriptor is checked one bean section at a time. Further tests cover a stale
 * working directory beside the source jar, parseArgs alone, and WLEJBToJeus.cleanWrongFile on an
 * EJBModule.
 */
package jeus.tool.converter.weblogicxslt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jeus.tool.converter.weblogicxslt.wltojeus.WLEJBToJeus;
import jeus.tool.deployment.EJBModule;
import jeus.tool.deployment.FileInfo;

import org.junit.Test;

/**
 * The WebLogic converter started as its main on an EJB jar: the converted jar carries the JEUS
 * descriptor made from weblogic-ejb-jar.xml, with its names, references and CMP mapping; an unknown conversion type converts nothing.
 */
public class WeblogicConverterTest {
	static final File HOME;
	static {
		try {
			HOME = Files.createTempDirectory("wlhome").toFile();
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
		// jeus.home is set once for the whole class, to an empty temporary directory, before any
		// test starts the converter.
		System.setProperty("jeus.home", HOME.getPath());
	}

	@Test(timeout = 60000)
	public void anEjbJarGetsItsJeusDescriptor() throws Exception {
		File dir = Files.createTempDirectory("wl").toFile();
		File jar = new File(dir, "cart.jar");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar));
		zip.putNextEntry(new ZipEntry("META-INF/ejb-jar.xml"));
		zip.write(("<?xml version=\"1.0\"?><!DOCTYPE ejb-jar PUBLIC \"-//Sun Microsystems, Inc.//DTD Enterprise JavaBeans 2.0//EN\" "
				+ "\"http://java.sun.com/dtd/ejb-jar_2_0.dtd\"><ejb-jar><enterprise-beans><session><ejb-name>Cart</ejb-name><home>a.CartHome</home>"
				+ "<remote>a.Cart</remote><ejb-class>a.CartBean</ejb-class><session-type>Stateless</session-type>"
				+ "<transaction-type>Container</transaction-type></session>"
				+ "<entity><ejb-name>Item</ejb-name><local-home>a.ItemHome</local-home><local>a.Item</local><ejb-class>a.ItemBean</ejb-class>"
				+ "<persistence-type>Container</persistence-type><prim-key-class>java.lang.String</prim-key-class><reentrant>False</reentrant>"
				+ "<cmp-version>2.x</cmp-version><cmp-field><field-name>code</field-name></cmp-field><primkey-field>code</primkey-field></entity>"
				+ "<message-driven><ejb-name>Orders</ejb-name><ejb-class>a.OrdersBean</ejb-class><transaction-type>Container</transaction-type>"
				+ "<message-driven-destination><destination-type>javax.jms.Queue</destination-type></message-driven-destination></message-driven>"
				+ "</enterprise-beans></ejb-jar>").getBytes("UTF-8"));
		zip.putNextEntry(new ZipEntry("META-INF/weblogic-ejb-jar.xml"));
		zip.write(("<weblogic-ejb-jar><weblogic-enterprise-bean><ejb-name>Cart</ejb-name>"
				+ "<reference-descriptor><resource-description><res-ref-name>jdbc/shop</res-ref-name><jndi-name>shopDS</jndi-name>"
				+ "</resource-description></reference-descriptor><enable-call-by-reference>True</enable-call-by-reference>"
				+ "<jndi-name>cart</jndi-name><local-jndi-name>cartLocal</local-jndi-name></weblogic-enterprise-bean>"
				+ "<weblogic-enterprise-bean><ejb-name>Item</ejb-name><entity-descriptor><persistence><persistence-use>"
				+ "<type-identifier>WebLogic_CMP_RDBMS</type-identifier><type-version>6.0</type-version>"
				+ "<type-storage>META-INF/weblogic-cmp-rdbms-jar.xml</type-storage></persistence-use></persistence></entity-descriptor>"
				+ "<local-jndi-name>item</local-jndi-name></weblogic-enterprise-bean>"
				+ "<weblogic-enterprise-bean><ejb-name>Orders</ejb-name><message-driven-descriptor>"
				+ "<destination-jndi-name>orderQueue</destination-jndi-name></message-driven-descriptor></weblogic-enterprise-bean>"
				+ "</weblogic-ejb-jar>").getBytes("UTF-8"));
		zip.putNextEntry(new ZipEntry("META-INF/weblogic-cmp-rdbms-jar.xml"));
		zip.write(("<weblogic-rdbms-jar><weblogic-rdbms-bean><ejb-name>Item</ejb-name><data-source-name>shopDS</data-source-name>"
				+ "<table-map><table-name>ITEMS</table-name><field-map><cmp-field>code</cmp-field><dbms-column>ITEM_CODE</dbms-column>"
				+ "</field-map></table-map></weblogic-rdbms-bean></weblogic-rdbms-jar>").getBytes("UTF-8"));
		zip.close();

		File target = new File(dir, "cart-jeus.jar");
		// ejbjar is not a type the converter is expected to accept, so this run must write no
		// target at all.
		WeblogicConverter.main(new String[] { "ejbjar", "-s", jar.getPath(), "-t", target.getPath() });
		assertFalse(target.exists());

		// The same source and target with the type ejb, which is expected to produce the converted
		// jar.
		WeblogicConverter.main(new String[] { "ejb", "-s", jar.getPath(), "-t", target.getPath() });
		String dd = null;
		JarFile result = new JarFile(target);
		for (Enumeration e = result.entries(); e.hasMoreElements();) {
			JarEntry entry = (JarEntry) e.nextElement();
			// The prefix match takes the entry whatever follows the name. If several entries
			// matched, the last one read would be kept.
			if (entry.getName().startsWith("META-INF/jeus-ejb-dd")) {
				InputStream in = result.getInputStream(entry);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// Copies byte by byte until read returns -1 at the end of the entry.
				for (int b; (b = in.read()) >= 0;)
					out.write(b);
				dd = out.toString("UTF-8");
			}
		}
		result.close();
		assertTrue(String.valueOf(dd), dd != null && dd.contains("<ejb-name>Cart</ejb-name>"));
		// the settings of weblogic-ejb-jar.xml are carried over, a view's export name only where ejb-jar.xml declares the view
		String cart = dd.substring(dd.indexOf("<ejb-name>Cart"), dd.indexOf("<ejb-name>Item"));
		assertTrue(cart, cart.contains("<export-name>cart</export-name>"));
		// ejb-jar.xml declares only remote views for Cart, so its local-jndi-name cartLocal must
		// not appear anywhere in its section.
		assertFalse(cart, cart.contains("cartLocal"));
		// The True of enable-call-by-reference is expected as local-invoke-optimize true.
		assertTrue(cart, cart.contains("<local-invoke-optimize>true</local-invoke-optimize>"));
		// All whitespace is removed first, so the match does not depend on how the output is
		// indented.
		assertTrue(cart, cart.replaceAll("\\s", "").contains("<res-ref><jndi-info><ref-name>jdbc/shop</ref-name><export-name>shopDS</export-name></jndi-info></res-ref>"));
		String item = dd.substring(dd.indexOf("<ejb-name>Item"), dd.indexOf("<ejb-name>Orders")).replaceAll("\\s", "");
		// Item declares only local views, so its local-jndi-name becomes local-export-name and no
		// export-name is written.
		assertTrue(item, item.contains("<local-export-name>item</local-export-name>"));
		assertFalse(item, item.contains("<export-name>"));
		// The mapping file named by type-storage supplies the data source, the table and the
		// column for the cmp field code.
		assertTrue(item, item.contains("<schema-info><data-source-name>shopDS</data-source-name><table-name>ITEMS</table-name>"
				+ "<cm-field><field>code</field><column-name>ITEM_CODE</column-name></cm-field></schema-info>"));
		String orders = dd.substring(dd.indexOf("<ejb-name>Orders")).replaceAll("\\s", "");
		// A javax.jms.Queue destination type is expected to give the QueueConnectionFactory name,
		// and destination-jndi-name becomes the destination.
		assertTrue(orders, orders.contains("<connection-factory-name>QueueConnectionFactory</connection-factory-name><destination>orderQueue</destination>"));
	}

	@Test(timeout = 60000)
	public void aLeftOverWorkingDirectoryIsNotPackedIntoTheResult() throws Exception {
		File dir = Files.createTempDirectory("wl").toFile();
		File jar = new File(dir, "shop.jar");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar));
		zip.putNextEntry(new ZipEntry("META-INF/ejb-jar.xml"));
		// This jar declares no beans and has only the descriptor entry.
		zip.write("<ejb-jar><enterprise-beans/></ejb-jar>".getBytes("UTF-8"));
		zip.close();
		// the working directory of an earlier run, named after the jar, still holds a file
		File stale = new File(dir, "shop" + File.separator + "META-INF" + File.separator + "old.txt");
		stale.getParentFile().mkdirs();
		// Opening and closing the stream leaves an empty file at the stale path.
		new FileOutputStream(stale).close();

		File target = new File(dir, "shop-jeus.jar");
		WeblogicConverter.main(new String[] { "ejb", "-s", jar.getPath(), "-t", target.getPath() });
		JarFile result = new JarFile(target);
		try {
			// The descriptor from the source jar must be packed into the result, while the file
			// left in the working directory must not be.
			assertTrue(result.getEntry("META-INF/ejb-jar.xml") != null);
			assertTrue(result.getEntry("META-INF/old.txt") == null);
		} finally {
			result.close();
		}
	}

	@Test(timeout = 60000)
	public void anOptionWithoutItsValuePrintsUsage() throws Exception {
		// -s is the last argument and has no path after it, so parseArgs is expected to report the
		// failure by returning false rather than reading past the end of the array.
		assertFalse(new WeblogicConverter().parseArgs(new String[] { "ejb", "-localDtd", "-s" }));
	}

	@Test(timeout = 60000)
	public void everyWeblogicGeneratedClassIsLeftOut() throws Exception {
		File dir = Files.createTempDirectory("wl").toFile();
		// The module only needs a path here; the three files added to it are never created on
		// disk.
		EJBModule unit = new EJBModule(new File(dir, "cart.jar").getPath());
		String[] uris = { "a/CartHomeImpl.class", "a/CartEOImpl.class", "a/Cart.class" };
		for (int i = 0; i < uris.length; i++)
			unit.addFile(new FileInfo(new File(dir, uris[i]), uris[i]));
		new WLEJBToJeus().cleanWrongFile(unit);
		// Of the three class names only a/Cart.class is expected to remain, so both the HomeImpl
		// and the EOImpl class are dropped.
		assertEquals(1, unit.getFileContents().size());
	}
}
