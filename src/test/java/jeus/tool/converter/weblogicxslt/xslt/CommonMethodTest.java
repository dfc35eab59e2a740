package jeus.tool.converter.weblogicxslt.xslt;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Descriptor copies made by the WebLogic converter to point their DTD at the local one.
 */
public class CommonMethodTest {
	@Test
	public void aFileWithoutDoctypeIsCopiedWhole() throws Exception {
		File xml = File.createTempFile("config", ".xml");
		String text = "<?xml version=\"1.0\"?>\n<jeus-system xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\"><node/></jeus-system>\n";
		Files.write(xml.toPath(), text.getBytes("UTF-8"));
		String copy = CommonMethod.getFileNameWithLocalDtd(xml.getPath(), "jeus-main-config.dtd");
		assertEquals(text, new String(Files.readAllBytes(new File(copy).toPath()), "UTF-8"));
		new File(copy).delete();
		xml.delete();
	}
}
