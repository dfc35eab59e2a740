/*
 * Holds a library's name and its two versions, each parsed into a VersionInfo, and orders
 * libraries by those versions alone; the name takes no part in compareTo, so two libraries with
 * different names but equal versions compare as 0.
 */
package jeus.service.library;

/**
 * A registered library: its name and versions. A newer library compares greater (specification
 * version first, then implementation version).
 */
public abstract class LibraryInfo implements Comparable<LibraryInfo> {
	protected final String libraryName;
	protected final VersionInfo specificationVersion;
	protected final VersionInfo implementationVersion;

	protected LibraryInfo(String libraryName, String specificationVersion, String implementationVersion) {
		this.libraryName = libraryName;
		// A null or blank version string becomes an unspecified version, which sorts below any
		// given version.
		this.specificationVersion = new VersionInfo(specificationVersion);
		this.implementationVersion = new VersionInfo(implementationVersion);
	}

	public String getLibraryName() {
		return libraryName;
	}

	public VersionInfo getSpecificationVersion() {
		return specificationVersion;
	}

	public VersionInfo getImplementationVersion() {
		return implementationVersion;
	}

	public int compareTo(LibraryInfo other) {
		int c = specificationVersion.compareTo(other.specificationVersion);
		return c != 0 ? c : implementationVersion.compareTo(other.implementationVersion);
	}

	public String toString() {
		return "[library:name=" + libraryName + ", specVersion=" + specificationVersion + ", implVersion="
				+ implementationVersion + "]";
	}
}
