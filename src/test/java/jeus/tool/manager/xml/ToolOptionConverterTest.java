/*
 * Saves the tool options to a temporary tool-option.xml, changes the in-memory options, reads the
 * file back and checks the saved values return. The options are static fields of WIOParameters and
 * XMLOptionParameter, so finally restores the path and values and leaves later tests unaffected.
 */
package jeus.tool.manager.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import jeus.tool.configui.XMLOptionParameter;
import jeus.tool.manager.ToolOptionConfig;
import jeus.tool.manager.WIOParameters;

import org.junit.Test;

/**
 * The tool options saved to tool-option.xml and read back at the next start.
 */
public class ToolOptionConverterTest {

	@Test
	public void savedOptionsAreReadBack() throws Exception {
		String oldPath = WIOParameters.TOOL_PROPERTY_PATH;
		File file = new File(Files.createTempDirectory("options").toFile(), "tool-option.xml");
		WIOParameters.TOOL_PROPERTY_PATH = file.getPath();
		try {
			new ToolOptionConfig().setLanguage("korean");
			WIOParameters.XML_VALIDATION = true;
			XMLOptionParameter.SHOW_DEFAULT_XML = true;
			ToolOptionConverter.saveToolOption();
			assertTrue(file.isFile());

			// Resetting every option before reading proves the checked values come from the file,
			// not from memory.
			new ToolOptionConfig().setLanguage("English");
			WIOParameters.XML_VALIDATION = false;
			XMLOptionParameter.SHOW_DEFAULT_XML = false;
			ToolOptionConverter.readToolOption();

			// Saved as "korean", the language reads back as "Korean", with the font "gulim" set
			// alongside it.
			assertEquals("Korean", WIOParameters.LANGUAGE);
			assertEquals("gulim", WIOParameters.FONT);
			assertTrue(WIOParameters.XML_VALIDATION);
			assertTrue(XMLOptionParameter.SHOW_DEFAULT_XML);
		} finally {
			WIOParameters.TOOL_PROPERTY_PATH = oldPath;
			new ToolOptionConfig().setLanguage("English");
			WIOParameters.XML_VALIDATION = false;
			XMLOptionParameter.SHOW_DEFAULT_XML = false;
		}
	}
}
