package jeus.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * With no licence installed, every edition is refused and the licence reads as not valid.
 */
public class RunnerTest {

	@Test
	public void everyEditionIsRefusedWithoutALicence() {
		int[] editions = { Runner.BASE, Runner.BASEPLUS, Runner.STANDARD, Runner.ENTERPRISE, Runner.DEVELOPER,
				Runner.SKYMAIL, Runner.ACADEMIC, Runner.SESSIONSERVER };
		for (int i = 0; i < editions.length; i++)
			assertFalse("edition " + editions[i], Runner.check(editions[i]));
		for (int edition = -1; edition < 20; edition++)
			assertFalse(Runner.check(edition));
		assertEquals(-1L, Runner.getLicenseDue());
		assertEquals(0, Runner.getLicenseEdition());
		assertEquals(-1, Runner.getLicenseType());
	}
}
