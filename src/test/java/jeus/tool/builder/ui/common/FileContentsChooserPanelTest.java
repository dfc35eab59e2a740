package jeus.tool.builder.ui.common;

import static org.junit.Assert.assertEquals;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;

import org.junit.Assume;
import org.junit.Test;

/**
 * The selected-contents tree of the builder's module screen, as its assembly directories fill it.
 * The panel's trees take drag and drop, so it needs a display.
 */
public class FileContentsChooserPanelTest {

	@Test
	public void aFileIsAddedBesideASiblingWhoseNameEndsItsOwn() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		File first = Files.createTempDirectory("first").toFile();
		File second = Files.createTempDirectory("second").toFile();
		new File(first, "Bar.class").createNewFile();
		new File(second, "FooBar.class").createNewFile();
		new File(second, "Bar.class").createNewFile();

		FileContentsChooserPanel panel = new FileContentsChooserPanel(null);
		panel.addFileContentsFromMain(first, null);
		panel.addFileContentsFromMain(second, null);
		// FooBar.class is added; the second Bar.class is the same name and is not
		assertEquals(2, panel.contentsRootNode.getChildCount());
	}
}
