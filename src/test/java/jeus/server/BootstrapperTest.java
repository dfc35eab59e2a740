package jeus.server;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/**
 * The bootstrapper hands the arguments from the given index on to the main of the named class.
 */
public class BootstrapperTest {
	static String[] received;

	public static class Target {
		public static void main(String[] args) {
			received = args;
		}
	}

	@Test
	public void handsTheArgumentsOnToTheRealMain() {
		Bootstrapper.main(Target.class.getName(), Bootstrapper.CLIENT_MODE, new String[] { "skip", "node1", "-U" }, 1);
		assertArrayEquals(new String[] { "node1", "-U" }, received);
	}
}
