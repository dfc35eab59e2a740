/*
 * Compiles the JSPs in a WAR archive by unpacking it into ./__jspctmp and using that directory as
 * the context root. initTarget requires ctxroot to name an existing file, sets iswar, unpacks the
 * archive and points both work directories at WEB-INF/.warjspwork inside it. finish acts only when
 * iswar is set. It lists every resource of the live context, destroys the context and
 * batchCompiler2, repacks the resources into outwar (./jspcout.war by default) and then deletes
 * the unpacked tree.
 */
package jeus.servlet.jsp.compiler.batch;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import jeus.servlet.deployment.StartingException;
import jeus.tool.util.JarManager;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5_4;

public class WarCompileTarget extends NormalCompileTarget {
	private final static String UNJAR_PATH = new StringBuffer().append(".")
			.append(File.separator).append("__jspctmp").toString();

	public final static String DEFAULT_OUTWAR = new StringBuffer().append(".")
			.append(File.separator).append("jspcout.war").toString();

	private String warfilename;
	private boolean iswar = false;
	private String outwar;

	public WarCompileTarget(String ctxroot, String outwar)
			throws StartingException {
		// srcroot is "/" and both directories start null; initTarget sets them after unpacking.
		super(ctxroot, "/", null, null);

		if (outwar == null)
			this.outwar = DEFAULT_OUTWAR;
		else
			this.outwar = outwar;

	}

	public void initTarget() throws StartingException {
		File file = new File(ctxroot);
		if (file.exists() == false)
			throw new StartingException(
					JeusMessage_WebContainer5_4._5671, ctxroot);

		if (file.isFile()) {
			iswar = true;

			try {
				File destdir = new File(UNJAR_PATH);
				if (!destdir.exists()) {
					destdir.mkdirs();
				}

				warfilename = ctxroot;
				// The unpacked directory replaces the archive path as ctxroot, and its trailing
				// separator is trimmed so later joins do not double it.
				ctxroot = destdir.getCanonicalPath();
				if (ctxroot.endsWith(File.separator)) {
					ctxroot = ctxroot.substring(0, ctxroot.length() - 1);
				}

				JarManager.unJar(warfilename, ctxroot);

				jspworkdir = getDefaultJspWorkDir();
				compileoutdir = getDefaultJspWorkDir();
			} catch (Exception e) {
				throw new StartingException(
						JeusMessage_WebContainer5_4._5672, ctxroot, e);
			}
		} else {
			// An existing directory is rejected; this target only accepts an archive file.
			throw new StartingException("ctxroot is not a file");
		}
	}

	public void start() throws IOException {
	}

	public String getDefaultJspWorkDir() {
		return getContextRoot() + File.separator + "WEB-INF" + File.separator
				+ ".warjspwork";
	}

	public void finish() throws IOException {
		if (iswar) {
			// Resources must be listed before context.destroy, because the listing comes from that
			// context.
			Set resources = context.getResourcePathsAll("/");

			context.destroy();
			context = null;
			batchCompiler2.destroy();

			String targetwar = outwar;
			File f = new File(targetwar);
			// Any existing output archive is deleted first, so the new jar replaces it.
			if (f.exists()) {
				f.delete();
			}

			Iterator it = resources.iterator();
			String item = null;

			ArrayList items = new ArrayList();

			while (it.hasNext()) {
				item = (String) it.next();
				// The leading '/' is removed to form jar entry names, e.g. "/WEB-INF/web.xml"
				// becomes "WEB-INF/web.xml"; entries that end up blank are dropped.
				item = item.substring(1).trim();
				if (item != null && item.length() > 0 && !item.equals("")) {
					items.add(item);
				}
			}

			if (items != null && items.size() > 0) {
				int size = items.size();
				String[] contents = new String[size];
				String[] entries = new String[size];

				for (int i = 0; i < size; i++) {
					entries[i] = (String) items.get(i);
					// contents[i] is the file on disk for entries[i]; the two arrays are matched
					// by index.
					contents[i] = getContextRoot() + File.separator
							+ (entries[i]).replace('/', File.separatorChar);
				}

				JarManager.jar(targetwar, contents, entries);
			}

			deleteDirectory(new File(ctxroot));
		}
	}

	/**
	 * Deletes depth first, because File.delete cannot remove a non-empty directory. At the first
	 * failure it prints a localized message and returns false, leaving the rest in place.
	 * listFiles returns null when the path cannot be listed.
	 */
	private boolean deleteDirectory(File dir) {
		if (dir.isFile()) {
			return dir.delete();
		}

		boolean result = false;
		File[] files = dir.listFiles();

		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i] == null)
					continue;
				result = deleteDirectory(files[i]);
				if (result == false) {
					System.out
							.println(ErrorMsgManager
									.getLocalizedString(JeusMessage_WebContainer5_4._5673, files[i]
											.getAbsolutePath()));
					return false;
				}
			}
		}

		result = dir.delete();

		if (result == false) {
			System.out.println(ErrorMsgManager
					.getLocalizedString(JeusMessage_WebContainer5_4._5673, dir.getAbsolutePath()));
			return false;
		} else
			return true;
	}

	public boolean isSameName() {
		return false;
	}
}
