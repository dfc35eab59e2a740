/*
 * Describes a reference to a shared library by name, with optional specification and
 * implementation versions. It is built either from a deployment descriptor element or directly
 * from values. SharedLibraryManager reads the exact-match flags to decide whether a library
 * version must equal the requested one or may be higher. It reads the fail-on-error flag to choose
 * between throwing and returning null.
 */
package jeus.service.library.shared;

import jeus.service.library.LibraryRef;
import jeus.service.library.VersionInfo;
import jeus.xml.binding.jeusDD.LibraryRefType;
import jeus.xml.binding.jeusDD.LibraryRefVersionType;

public class SharedLibraryRef extends LibraryRef {

	private boolean specificationVersionExactMatch;
	private boolean implementationVersionExactMatch;
	
	private boolean failOnError;
	
	@SuppressWarnings("deprecation")
	public SharedLibraryRef(LibraryRefType ref) {
		this.libraryName = ref.getLibraryName();
		// An absent failonerror attribute means false, so an unresolved reference yields null
		// rather than an exception.
		this.failOnError = ref.isSetFailonerror() ? ref.getFailonerror() : false;
		
		LibraryRefVersionType specVersion = ref.getSpecificationVersion();
		// A missing version element becomes UNSPECIFIED_VERSION with exact match left false, so
		// the version check uses the at-or-above comparison.
		if(specVersion != null) {
			this.specificationVersion = new VersionInfo(specVersion.getValue());
			this.specificationVersionExactMatch = specVersion.isSetExactMatch() ? specVersion.getExactMatch() : false;
			
		} else {
			this.specificationVersion = VersionInfo.UNSPECIFIED_VERSION;
		}
		
		LibraryRefVersionType implVersion = ref.getImplementationVersion();
		if(implVersion != null) {
			this.implementationVersion = new VersionInfo(implVersion.getValue());
			this.implementationVersionExactMatch = implVersion.isSetExactMatch() ? implVersion.getExactMatch() : false;
		} else {
			this.implementationVersion = VersionInfo.UNSPECIFIED_VERSION;
		}
	}
	
	/**
	 * Unlike the descriptor constructor, every version string is wrapped in a new VersionInfo, and
	 * UNSPECIFIED_VERSION is never substituted.
	 */
	public SharedLibraryRef(String libraryName, String specificationVersion, String implementationVersion, boolean exactMatchSpecVersion, boolean exactMatchImplVersion, boolean failOnError) {
		this.libraryName = libraryName;
		this.specificationVersion = new VersionInfo(specificationVersion);
		this.implementationVersion = new VersionInfo(implementationVersion);
		this.specificationVersionExactMatch = exactMatchSpecVersion;
		this.implementationVersionExactMatch = exactMatchImplVersion;
		this.failOnError = failOnError;
	}
	

	public boolean isSpecificationVersionExactMatch() {
		return specificationVersionExactMatch;
	}

	
	public boolean isImplementationVersionExactMatch() {
		return implementationVersionExactMatch;
	}

	public boolean isFailOnError() {
		return failOnError;
	}

	public String toString() {
		// Appends " exact" after each version that must match exactly, e.g. name=foo,
		// specVersion=<spec> exact.
		return "[library-ref:name=" + libraryName + ", specVersion=" + specificationVersion + (specificationVersionExactMatch ? " exact" : "") + ", implVersion=" + implementationVersion + (implementationVersionExactMatch ? " exact" : "") + "]";
	}
}
