/*
 * A TimerTask that builds a new default system realm from the descriptor whenever the realm file's
 * modification time differs from the last one seen, or on every run when forced is set.
 */
package jeus.security.util;

import java.io.File;
import java.util.TimerTask;

import jeus.descriptor.security.JSMDescriptor;
import jeus.security.JeusSecurityManager;
import jeus.security.acl.LocalSystemRealm;

public class CheckModifiedTask extends TimerTask {

	private File file;

	private long lastModifiedTime;

	private JSMDescriptor desc;

	private boolean forced;

	public CheckModifiedTask(JSMDescriptor desc, boolean forced) {
		this.desc = desc;
		this.forced = forced;
		this.file = new File(desc.getFileRealmName());
		// The baseline taken here means that, unless forced, the first run reloads only after the
		// file changes.
		lastModifiedTime = file.lastModified();
	}

	public void run() {
		long newModified = file.lastModified();
		if (forced || (newModified != lastModifiedTime)) {
			lastModifiedTime = newModified;
			try {
				JeusSecurityManager.setDefaultSystemRealm(new LocalSystemRealm(
						desc));
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
	}
}
