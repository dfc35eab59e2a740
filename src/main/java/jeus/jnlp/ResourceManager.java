package jeus.jnlp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import jeus.util.JeusProperties;

/**
 * The resources the JNLP servlet hands out. An application lives in the client home as
 * name/name.jnlp with its files beside it. Versioned and platform-specific resources are listed
 * in the node's JNLPMain.xml (jnlp-resource-config): each jnlp-resource gives the requested name
 * (rsc-name), optionally the os-name, arch, locale and version it is for, and the file (rsc-path,
 * relative to the client home unless absolute).
 */
public class ResourceManager {
	private static final int ANY = 0, VERSION = 1, PLATFORM = 2;

	private final File home;
	private final List entries = new ArrayList();

	private static class Entry {
		String name, os, arch, locale, version, path;
	}

	public ResourceManager(String nodeName) throws JNLPException {
		home = new File(JeusProperties.JEUS_CLIENT_HOME);
		File config = new File(JeusProperties.JEUS_CONFIG_HOME + File.separator + nodeName, "JNLPMain.xml");
		if (config.isFile())
			readConfig(config);
	}

	private void readConfig(File config) throws JNLPException {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(config).getDocumentElement();
			NodeList list = root.getElementsByTagName("jnlp-resource");
			for (int i = 0; i < list.getLength(); i++) {
				Element e = (Element) list.item(i);
				Entry entry = new Entry();
				entry.name = text(e, "rsc-name");
				entry.path = text(e, "rsc-path");
				entry.os = text(e, "os-name");
				entry.arch = text(e, "arch");
				entry.locale = text(e, "locale");
				entry.version = text(e, "version");
				if (entry.name == null || entry.path == null)
					throw new JNLPException(config + ": a jnlp-resource needs rsc-name and rsc-path");
				entries.add(entry);
			}
		} catch (JNLPException e) {
			throw e;
		} catch (Exception e) {
			throw new JNLPException("cannot read " + config, e);
		}
	}

	private static String text(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals(name)) {
				String s = n.getTextContent().trim();
				return s.length() == 0 ? null : s;
			}
		}
		return null;
	}

	/** The applications: the directories of the client home that hold a .jnlp of their name. */
	public String[] getAppList() {
		File[] dirs = home.listFiles();
		List names = new ArrayList();
		for (int i = 0; dirs != null && i < dirs.length; i++) {
			if (new File(dirs[i], dirs[i].getName() + ".jnlp").isFile())
				names.add(dirs[i].getName());
		}
		String[] result = (String[]) names.toArray(new String[names.size()]);
		Arrays.sort(result);
		return result;
	}

	/** A request with no query: the file of the client home, else the first resource of the name. */
	public Version getBasicMatchingResource(String path) throws JNLPException {
		File file = inHome(path);
		if (file != null && file.isFile())
			return new Version(path, file, null);
		return match(new Version(path, null), ANY, "10 Could not locate resource");
	}

	public Version getVersionMatchingResource(Version request) throws JNLPException {
		return match(request, VERSION, "11 Could not locate requested version");
	}

	/** A request for the resource of a platform (os, arch, locale) in any version. */
	public Version getExtensionMatchingResource(Version request) throws JNLPException {
		try {
			return match(request, ANY, "10 Could not locate resource");
		} catch (JNLPException e) {
			return getBasicMatchingResource(request.path);
		}
	}

	public Version getPlatformMatchingResource(Version request) throws JNLPException {
		return match(request, PLATFORM, "11 Could not locate requested version");
	}

	/** The listed resource of the name that fits the request, in its highest version. */
	private Version match(Version request, int mode, String error) throws JNLPException {
		Entry best = null;
		File bestFile = null;
		for (int i = 0; i < entries.size(); i++) {
			Entry e = (Entry) entries.get(i);
			if (!e.name.equals(request.path) || !fits(e.os, request.os) || !fits(e.arch, request.arch)
					|| !fits(e.locale, request.locale))
				continue;
			if (mode == VERSION && !Version.matches(request.versionId, e.version))
				continue;
			if (mode == PLATFORM && !Version.matches(request.platformID, e.version))
				continue;
			File file = new File(e.path).isAbsolute() ? new File(e.path) : new File(home, e.path);
			if (!file.isFile())
				continue;
			if (best == null || (e.version != null
					&& (best.version == null || Version.compare(e.version, best.version) > 0))) {
				best = e;
				bestFile = file;
			}
		}
		if (best == null) {
			JNLPException ex = new JNLPException("no JNLP resource for " + request.path);
			ex.errormsg = error;
			throw ex;
		}
		return new Version(request.path, bestFile, best.version);
	}

	/** A resource made for value (for instance os-name Windows for "Windows XP"), or for any. */
	private static boolean fits(String resource, String requested) {
		return resource == null || requested == null || requested.startsWith(resource);
	}

	/** The file of the client home at path; null for a path that leaves it. */
	private File inHome(String path) {
		try {
			File file = new File(home, path).getCanonicalFile();
			return file.getPath().startsWith(home.getCanonicalPath() + File.separator) ? file : null;
		} catch (IOException e) {
			return null;
		}
	}
}
