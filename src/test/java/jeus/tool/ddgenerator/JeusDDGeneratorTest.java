/*
 * Runs the descriptor generator's main on small ejb-jar.xml files, each written to a fresh
 * temporary directory, and checks the jeus-ejb-dd.xml text it writes. Each test writes its input
 * and calls main with the source path first and the target path second. It then reads the target
 * back as UTF-8 and matches fragments of it. No state is shared between the tests.
 */
package jeus.tool.ddgenerator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The DD generator started as its main is: an ejb-jar.xml gives a jeus-ejb-dd.xml listing its
 * beans by kind; a source that is neither a jar nor an ejb-jar.xml gives nothing.
 */
public class JeusDDGeneratorTest {
	@Test
	public void ejbJarGivesTheJeusDescriptorOfItsBeans() throws Exception {
		// A new temporary directory per test means a target left by an earlier run cannot satisfy
		// the assertions.
		File dir = Files.createTempDirectory("ddgen").toFile();
		File ejbJar = new File(dir, "ejb-jar.xml");
		// Two session beans of different kinds, one Stateful and one Stateless, so the element for
		// each kind can be checked by bean name.
		Files.write(ejbJar.toPath(), ("<?xml version=\"1.0\"?><ejb-jar><enterprise-beans>"
				+ "<session><ejb-name>Cart</ejb-name><home>a.CartHome</home><remote>a.Cart</remote><ejb-class>a.CartBean</ejb-class>"
				+ "<session-type>Stateful</session-type><transaction-type>Container</transaction-type></session>"
				+ "<session><ejb-name>Price</ejb-name><home>a.PriceHome</home><remote>a.Price</remote><ejb-class>a.PriceBean</ejb-class>"
				+ "<session-type>Stateless</session-type><transaction-type>Container</transaction-type></session>"
				+ "</enterprise-beans></ejb-jar>").getBytes("UTF-8"));
		File target = new File(dir, "jeus-ejb-dd.xml");
		JeusDDGenerator.main(new String[] { ejbJar.getPath(), target.getPath() });
		String dd = new String(Files.readAllBytes(target.toPath()), "UTF-8");
		// All whitespace is removed before matching, so the check holds whether or not the
		// generator puts line breaks or indentation between the kind element and its ejb-name.
		assertTrue(dd, dd.replaceAll("\\s", "").contains("<stateful><ejb-name>Cart</ejb-name>"));
		assertTrue(dd, dd.replaceAll("\\s", "").contains("<stateless><ejb-name>Price</ejb-name>"));
		// The raw text is searched here, because the DTD identifier contains spaces that the
		// stripped form would lose.
		assertTrue(dd, dd.contains("DTD JEUS EJB Deployment Info 4.0"));

		File other = new File(dir, "notes.txt");
		Files.write(other.toPath(), "x".getBytes("UTF-8"));
		File none = new File(dir, "none.xml");
		// The source is neither a jar nor an ejb-jar.xml, so main is expected to return without
		// throwing and without creating the target.
		JeusDDGenerator.main(new String[] { other.getPath(), none.getPath() });
		assertFalse(none.exists());
	}

	@Test
	public void relationshipRolesKeepTheirNames() throws Exception {
		File dir = Files.createTempDirectory("ddgen").toFile();
		File ejbJar = new File(dir, "ejb-jar.xml");
		// One minimal bean plus one relation with one role; only the copying of the relation and
		// role names into the relation map is checked.
		Files.write(ejbJar.toPath(), ("<?xml version=\"1.0\"?><ejb-jar><enterprise-beans>"
				+ "<session><ejb-name>Cart</ejb-name><session-type>Stateless</session-type></session>"
				+ "</enterprise-beans><relationships><ejb-relation><ejb-relation-name>order-items</ejb-relation-name>"
				+ "<ejb-relationship-role><ejb-relationship-role-name>order-has-items</ejb-relationship-role-name></ejb-relationship-role>"
				+ "</ejb-relation></relationships></ejb-jar>").getBytes("UTF-8"));
		File target = new File(dir, "jeus-ejb-dd.xml");
		JeusDDGenerator.main(new String[] { ejbJar.getPath(), target.getPath() });
		String dd = new String(Files.readAllBytes(target.toPath()), "UTF-8").replaceAll("\\s", "");
		assertTrue(dd, dd.contains("<ejb-relation-map><relation-name>order-items</relation-name>"
				+ "<jeus-relationship-role><relationship-role-name>order-has-items</relationship-role-name>"));
	}
}
