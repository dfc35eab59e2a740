package jeus.tool.manager.ana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.junit.Test;

/**
 * The analysis manager showing an error log report: a report of 5 MB or more is shown in pages of
 * about 2 MB, with Previous and Next buttons.
 */
public class WIOAnaManagerTest {

	/** A line of the report: its number, filled to 1022 characters. */
	static String line(int i) {
		char[] fill = new char[1014];
		Arrays.fill(fill, 'x');
		return String.format("%08d", i) + new String(fill);
	}

	/** The number a shown line starts with. */
	static String number(String shown) {
		return shown.substring(0, Math.min(8, shown.length()));
	}

	@Test(timeout = 120000)
	public void eachPageOfALargeReportStartsAtTheLineAfterThePreviousPage() throws Exception {
		// 6144 lines of 1024 bytes with CRLF ends: exactly 6 MB, three pages
		File report = File.createTempFile("report", ".txt");
		try {
			OutputStream out = new FileOutputStream(report);
			for (int i = 0; i < 6144; i++)
				out.write((line(i) + "\r\n").getBytes("ISO-8859-1"));
			out.close();

			WIOAnaManager manager = new WIOAnaManager();
			manager.resultRead(report.getPath(), true);
			String[] first = manager.errorLog.getText().split("\n");
			manager.nextButton_actionPerformed(null);
			String[] second = manager.errorLog.getText().split("\n");
			assertEquals(String.format("%08d", first.length), number(second[0]));
			manager.nextButton_actionPerformed(null);
			String[] third = manager.errorLog.getText().split("\n");
			assertEquals(String.format("%08d", first.length + second.length), number(third[0]));
			assertEquals("00006143", number(third[third.length - 1]));
			// the third page is the last: it offers Previous only
			assertTrue(Arrays.asList(manager.buttonPanel.getComponents()).contains(manager.previousButton));
			assertFalse(Arrays.asList(manager.buttonPanel.getComponents()).contains(manager.nextButton));
			manager.fileClose();
		} finally {
			report.delete();
		}
	}
}
