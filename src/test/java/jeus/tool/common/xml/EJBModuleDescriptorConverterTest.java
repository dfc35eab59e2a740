/*
 * Builds ejb-jar.xml text in memory and feeds it to EJBModuleDescriptorConverter.load, then checks
 * the EJBModuleDescriptor it returns; one test also writes the descriptor back through save.
 * ejbJar makes one container-managed entity bean. It takes the DTD version for the DOCTYPE and
 * extra markup placed right after reentrant, so the same bean can be read as a 1.1 or a 2.0
 * document. Tests that need dependents add DEPENDENTS right after the closing enterprise-beans
 * tag.
 */
package jeus.tool.common.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import jeus.descriptor.tool.EJBModuleDescriptor;

import org.junit.Test;

/**
 * ejb-jar.xml documents read into an EJBModuleDescriptor by the EJB module descriptor converter.
 */
public class EJBModuleDescriptorConverterTest {
	/**
	 * The version only changes the DOCTYPE public ID. cmpVersion lands between reentrant and the
	 * first cmp-field, so an empty string gives a bean with neither cmp-version nor
	 * abstract-schema-name.
	 */
	static String ejbJar(String version, String cmpVersion) {
		return "<?xml version=\"1.0\"?>\n<!DOCTYPE ejb-jar PUBLIC \"-//Sun Microsystems, Inc.//DTD Enterprise JavaBeans "
				+ version + "//EN\" \"http://java.sun.com/dtd/ejb-jar.dtd\">\n"
				+ "<ejb-jar><enterprise-beans><entity><ejb-name>Account</ejb-name><home>a.AccountHome</home>"
				+ "<remote>a.Account</remote><ejb-class>a.AccountBean</ejb-class><persistence-type>Container</persistence-type>"
				+ "<prim-key-class>java.lang.String</prim-key-class><reentrant>False</reentrant>" + cmpVersion
				+ "<cmp-field><field-name>id</field-name></cmp-field><primkey-field>id</primkey-field>"
				+ "</entity></enterprise-beans></ejb-jar>";
	}

	static EJBModuleDescriptor load(EJBModuleDescriptorConverter converter, String text) throws Exception {
		return (EJBModuleDescriptor) converter.load(new ByteArrayInputStream(text.getBytes("UTF-8")));
	}

	@Test
	public void aConverterReadsA20DocumentAfterA11One() throws Exception {
		// Both documents go through one converter instance. A 1.1 load must not leave state that
		// stops the 2.0 elements from being read afterwards, and the 1.1 bean, which has no
		// cmp-version, is expected to report version 1.
		EJBModuleDescriptorConverter converter = new EJBModuleDescriptorConverter();
		assertEquals("1", load(converter, ejbJar("1.1", "")).getEntityDescriptors()[0].getCmpVersion());
		EJBModuleDescriptor second = load(converter,
				ejbJar("2.0", "<cmp-version>2.x</cmp-version><abstract-schema-name>Account</abstract-schema-name>"));
		assertEquals("Account", second.getEntityDescriptors()[0].getAbstractSchemaName());
	}

	static final String DEPENDENTS = "<dependents><dependent><dependent-class>a.Address</dependent-class>"
			+ "<dependent-name>Address</dependent-name><cmp-field><field-name>street</field-name></cmp-field>"
			+ "</dependent></dependents>";

	@Test
	public void dependentsAreRead() throws Exception {
		EJBModuleDescriptor ejb = load(new EJBModuleDescriptorConverter(),
				ejbJar("2.0", "").replace("</enterprise-beans>", "</enterprise-beans>" + DEPENDENTS));
		assertEquals(1, ejb.getDependentsDescriptor().getDependents().size());
	}

	@Test
	public void aDependentWithoutPkFieldsOrQueriesIsWrittenBack() throws Exception {
		EJBModuleDescriptorConverter converter = new EJBModuleDescriptorConverter();
		EJBModuleDescriptor ejb = load(converter,
				ejbJar("2.0", "").replace("</enterprise-beans>", "</enterprise-beans>" + DEPENDENTS));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The dependent declares no primary key fields and no queries, and saving is expected to
		// still write it out with its name.
		converter.save(out, ejb);
		assertTrue(out.toString("UTF-8"), out.toString("UTF-8").contains("<dependent-name>Address</dependent-name>"));
	}
}
