package jeus.service.library;

/**
 * A reference of an application to a library: its name and the versions it asks for.
 */
public abstract class LibraryRef {
	protected String libraryName;
	protected VersionInfo specificationVersion = VersionInfo.UNSPECIFIED_VERSION;
	protected VersionInfo implementationVersion = VersionInfo.UNSPECIFIED_VERSION;

	public String getLibraryName() {
		return libraryName;
	}

	public VersionInfo getSpecificationVersion() {
		return specificationVersion;
	}

	public VersionInfo getImplementationVersion() {
		return implementationVersion;
	}
}
