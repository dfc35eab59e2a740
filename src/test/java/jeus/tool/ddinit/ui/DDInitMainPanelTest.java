package jeus.tool.ddinit.ui;

import static org.junit.Assert.assertSame;

import java.awt.GraphicsEnvironment;
import java.security.Permission;

import org.junit.Assume;
import org.junit.Test;

/**
 * The DD init wizard's buttons, pressed where no display is, so each file dialog fails at once.
 */
public class DDInitMainPanelTest {

	@Test
	public void loadAndSaveSettingsPutTheSecurityManagerBack() {
		Assume.assumeTrue(GraphicsEnvironment.isHeadless());
		SecurityManager manager = new SecurityManager() {
			public void checkPermission(Permission perm) {
			}
		};
		System.setSecurityManager(manager);
		try {
			DDInitMainPanel panel = new DDInitMainPanel((ddinitFrame) null);
			panel.loadBT.doClick();
			assertSame(manager, System.getSecurityManager());
			panel.saveBT.doClick();
			assertSame(manager, System.getSecurityManager());
		} finally {
			System.setSecurityManager(null);
		}
	}
}
