/*
 * Builds jeus-ejb-dd fragments as XMLTree objects, named with the converter's own element
 * constants, and runs them through the converter. One test reads a CSI section that holds only an
 * identity-assertion element. The other reads a schema-info with one kept and one excluded
 * cm-field, then writes the resulting descriptor back and inspects the written fields.
 */
package jeus.tool.manager.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Arrays;

import jeus.descriptor.ejb.EJBCSIDescriptor;
import jeus.descriptor.ejb.EJBDBInfo;
import jeus.descriptor.ejb.EJBEntityDescriptor;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;

import org.junit.Test;

/**
 * Parts of a bean's jeus-ejb-dd entry read and written by the manager.
 */
public class WIOEJBDescriptorConverterTest {

	@Test
	public void identityAssertionAloneKeepsTheCSISettings() {
		XMLTree bean = new XMLTree("jeus-bean");
		XMLTree csi = new XMLTree(WIOEJBDescriptorConverter.CSI);
		// identity-assertion with the REQUIRES value is the only CSI setting, yet a descriptor
		// must still be built from it.
		XMLUtil.constructSubtree(csi, WIOEJBDescriptorConverter.IDENTITY_ASSERTION, WIOEJBDescriptorConverter.REQUIRES);
		bean.addElement(csi);

		EJBCSIDescriptor read = new WIOEJBDescriptorConverter().getEJBCSIDescriptor(bean);
		assertNotNull(read);
		// The REQUIRES text must read back as the number 2.
		assertEquals(2, read.getIdentityAssertion());
	}

	@Test
	public void excludedFieldSurvivesReadAndWrite() throws Exception {
		XMLTree cpm = new XMLTree("cm-persistence-optimize");
		XMLTree schema = new XMLTree(WIOEJBDescriptorConverter.SCHEMA_INFO);
		XMLTree kept = new XMLTree(WIOEJBDescriptorConverter.CM_FIELD);
		XMLUtil.constructSubtree(kept, WIOEJBDescriptorConverter.FIELD, "name");
		schema.addElement(kept);
		XMLTree excluded = new XMLTree(WIOEJBDescriptorConverter.CM_FIELD);
		XMLUtil.constructSubtree(excluded, WIOEJBDescriptorConverter.FIELD, "memo");
		XMLUtil.constructSubtree(excluded, WIOEJBDescriptorConverter.FIELD_EXCLUDE, "true");
		schema.addElement(excluded);
		XMLUtil.constructSubtree(schema, WIOEJBDescriptorConverter.DATA_SOURCE_NAME, "datasource1");
		cpm.addElement(schema);

		WIOEJBDescriptorConverter converter = new WIOEJBDescriptorConverter();
		EJBEntityDescriptor entity = new EJBEntityDescriptor();
		converter.fillSchemaInfo(cpm, entity);
		EJBDBInfo dbInfo = entity.getEJBDBInfo();
		// Only the field flagged with FIELD_EXCLUDE true lands in cmExcludeList; the kept field
		// name is not listed.
		assertEquals(Arrays.asList("memo"), dbInfo.cmExcludeList);

		XMLTree written = new XMLTree("cm-persistence-optimize");
		converter.constructSchemaTree(written, dbInfo);
		XMLTree writtenSchema = written.getFirstElement(WIOEJBDescriptorConverter.SCHEMA_INFO);
		// The excluded field must be written as the second cm-field, at index 1 after the kept
		// one, with its exclude flag still true.
		XMLTree last = (XMLTree) writtenSchema.getElements(WIOEJBDescriptorConverter.CM_FIELD).get(1);
		assertEquals("memo", XMLUtil.getSubtreeValue(last, WIOEJBDescriptorConverter.FIELD));
		assertEquals("true", XMLUtil.getSubtreeValue(last, WIOEJBDescriptorConverter.FIELD_EXCLUDE));
	}
}
