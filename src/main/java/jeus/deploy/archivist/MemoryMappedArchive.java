/*
 * Loads a whole jar stream into a map of entry name to bytes when constructed, then serves reads,
 * nested archives and new entries from that map. Nothing touches a file, so close has nothing to
 * release.
 */
package jeus.deploy.archivist;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

/**
 * A jar archive read from a stream and kept in memory, entry by entry. It has no file, so its URI
 * and URL are null. New entries are kept in memory as well.
 */
public class MemoryMappedArchive extends AbstractArchive {
	/**
	 * LinkedHashMap keeps entries in the order they were read, then in the order they were added.
	 * Replacing an existing name keeps its old place.
	 */
	private final Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();

	private Manifest manifest;

	public MemoryMappedArchive(InputStream in) throws IOException {
		JarInputStream jis = new JarInputStream(in);
		manifest = jis.getManifest();
		JarEntry entry;
		while ((entry = jis.getNextJarEntry()) != null) {
			// Directory entries carry no data and are left out, so contains and entries never
			// report them.
			if (entry.isDirectory())
				continue;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// The loop keeps reading jis after this copy, so the jar stream must stay open here.
			ArchiveHelper.copyWithoutClose(jis, bytes);
			entries.put(entry.getName(), bytes.toByteArray());
		}
	}

	public String getArchiveUri() {
		return null;
	}

	public URL getArchiveUrl() {
		return null;
	}

	public AbstractArchive getEmbeddedArchive(String name) throws IOException {
		InputStream in = getEntry(name);
		// A nested jar is copied again into an in-memory archive of its own; a missing entry gives
		// null.
		return in == null ? null : new MemoryMappedArchive(in);
	}

	public void closeEntry(AbstractArchive embeddedArchive) throws IOException {
		embeddedArchive.close();
	}

	public void close() throws IOException {
	}

	public InputStream getEntry(String name) throws IOException {
		byte[] bytes = entries.get(name);
		return bytes == null ? null : new ByteArrayInputStream(bytes);
	}

	public OutputStream addEntry(final String name) throws IOException {
		// The bytes enter the map only when this stream is closed, and they replace any entry of
		// the same name.
		return new ByteArrayOutputStream() {
			public void close() throws IOException {
				super.close();
				entries.put(name, toByteArray());
			}
		};
	}

	public void closeEntry(OutputStream os) throws IOException {
		os.close();
	}

	public Enumeration entries() {
		return Collections.enumeration(entries.keySet());
	}

	public Manifest getManifest() throws IOException {
		return manifest;
	}

	public boolean exists() {
		return true;
	}

	public boolean delete() {
		// Only the entries are dropped; the manifest stays, and exists still answers true.
		entries.clear();
		return true;
	}

	public boolean renameTo(String name) {
		return false;
	}

	public boolean supportsElementsOverwriting() {
		return true;
	}

	public boolean contains(String relativeEntryName) throws IOException {
		return entries.containsKey(relativeEntryName);
	}
}
