package jeus.cdi.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;

import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.util.JavaEEClassAnnotationChecker;
import org.objectweb.asm.ClassReader;

import org.jboss.weld.bootstrap.spi.BeansXml;
import org.jboss.weld.xml.BeansXmlParser;

/**
 * Utility class for the JEUS CDI deployment phase, which determines whether the processing application archive
 * should be bean archive or not.
 * In JEE CDI specification, the bean archive has 2 modes: explicit & implicit.
 *
 * @see jeus.deploy.archivist.AbstractArchive
 */
public class BeanArchiveSniffer {
	private static final String BEANS_XML = "beans.xml";
	private static final String CLASS = ".class";
	private static final String CLASSES = "classes";
	private static final String FILE_SEPARATOR = "/";
	private static final String META_INF = "META-INF";
	private static final String META_INF_BEANS_XML = META_INF + FILE_SEPARATOR + BEANS_XML;
	private static final boolean IS_IMPLICIT = true;
	private static final boolean IS_NOT_IMPLICIT = false;
	private static final String WEB_INF = "WEB-INF";
	private static final String WEB_INF_BEANS_XML = WEB_INF + FILE_SEPARATOR + BEANS_XML;
	private static final String WEB_INF_CLASSES_META_INF_BEANS_XML = WEB_INF + FILE_SEPARATOR + CLASSES + FILE_SEPARATOR + META_INF + FILE_SEPARATOR + BEANS_XML;
	
	/**
	 * This method return a boolean which determine whether the application archive is bean archive or not.
	 * There are two bean modes: explicit & implicit. Return true if either condition matches.
	 *
	 * @param archive the application archive to evaluate whether it is bean archive or not.
	 *                The {@link jeus.deploy.archivist.AbstractArchive} instance should be instantiated correctly.
	 * @return boolean Return true if the archive is bean archive. Return false if it is not.
	 */
	public static boolean isBeanArchive(AbstractArchive archive) throws IOException {
		// isExplicit runs first, so an archive with beans.xml is never scanned. Each check parses
		// beans.xml on its own.
		return isExplicit(archive) || isImplicit(archive);
	}

	/**
	 * Tests whether the archive is an implicit bean archive: it has no beans.xml and contains a class
	 * with a bean defining annotation or a session bean annotation.
	 *
	 * @see JavaEEClassAnnotationChecker
	 */
	private static boolean isImplicit(AbstractArchive archive) throws IOException {
		BeansXml beansXml = getBeansXml(archive);

		if (beansXml != null) {
			return IS_NOT_IMPLICIT;
		}
		
		Enumeration<String> e = archive.entries();
		
		while (e.hasMoreElements()) {
			String entry = e.nextElement();
			// An entry that cannot be read or parsed is skipped, so one bad class does not stop
			// the scan. IOException from entries() still propagates.
			try {
				if (entry.endsWith(CLASS)) {
					// The first matching class ends the scan.
					if (hasBeanDefiningAnnotation(archive, entry) || hasSessionBeanAnnotation(archive, entry))
						return true;
				}
			} catch (Exception ex) {// ignored: the entry is skipped
			}
		}
		return IS_NOT_IMPLICIT;
	}
	
	/**
	 * Returns whether the entry has a bean defining annotation or not.
	 * 
	 * @param moduleArchive the application archive that contains the entry.
	 * @param entry entry name
	 * @return boolean Return true if the entry has a bean defining annotation. Return false if it does not.
	 */
	public static boolean hasBeanDefiningAnnotation(AbstractArchive moduleArchive, String entry) throws IOException {
		// The class bytes are only visited with ASM and the class is never loaded. The stream is
		// closed in finally, and close failures are ignored.
		InputStream is = moduleArchive.getEntry(entry);

		try {
			ClassReader cr = new ClassReader(is);
			JavaEEClassAnnotationChecker classVisitor = new JavaEEClassAnnotationChecker(JavaEEClassAnnotationChecker.CheckerType.CDI);
			cr.accept(classVisitor, 0);
			return classVisitor.needClassLoading();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Returns whether the entry has a session bean annotation or not.
	 * 
	 * @param moduleArchive the application archive that contains the entry.
	 * @param entry entry name
	 * @return boolean Return true if the entry has a session bean annotation. Return false if it does not.
	 */
	public static boolean hasSessionBeanAnnotation(AbstractArchive moduleArchive, String entry) throws IOException {
		// Same as hasBeanDefiningAnnotation, but checks session bean annotations.
		InputStream is = moduleArchive.getEntry(entry);

		try {
			ClassReader cr = new ClassReader(is);
			JavaEEClassAnnotationChecker classVisitor = new JavaEEClassAnnotationChecker(JavaEEClassAnnotationChecker.CheckerType.SESSION_BEAN);
			cr.accept(classVisitor, 0);
			return classVisitor.needClassLoading();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception ignored) {
			}
		}
	}
	
	private static boolean isExplicit(AbstractArchive archive) throws IOException {
		BeansXml beansXml = getBeansXml(archive);

		if (beansXml != null) {
			return true;
		}

		return false;
	}
	
	/**
	 * META-INF/beans.xml wins. WEB-INF/beans.xml is used only when META-INF/beans.xml is absent
	 * and WEB-INF/classes/META-INF/beans.xml is not present. A null entry URL also gives null.
	 */
	private static BeansXml getBeansXml(AbstractArchive archive) throws IOException {
		BeansXml beansXml = null;
		URL beansXmlUrl = null;
		
		BeansXmlParser parser = new BeansXmlParser();
		
		// "META-INF/beans.xml"
		if (archive.contains(META_INF_BEANS_XML)) {
			beansXmlUrl = archive.getEntryURL(META_INF_BEANS_XML);

			if (beansXmlUrl != null) {
				return beansXml = parser.parse(beansXmlUrl);
			}
		// "WEB-INF/beans.xml"
		} else if (archive.contains(WEB_INF_BEANS_XML)) {
			// If WEB-INF/classes/META-INF/beans.xml also exists, no beans.xml is returned.
			if (archive.contains(WEB_INF_CLASSES_META_INF_BEANS_XML)) {
				return null;
			}

			beansXmlUrl = archive.getEntryURL(WEB_INF_BEANS_XML);

			if (beansXmlUrl != null) {
				return beansXml = parser.parse(beansXmlUrl);
			}
		// "WEB-INF/classes/META-INF/beans.xml"
		} else if (archive.contains(WEB_INF_CLASSES_META_INF_BEANS_XML)) {
			beansXmlUrl = archive.getEntryURL(WEB_INF_CLASSES_META_INF_BEANS_XML);

			if (beansXmlUrl != null) {
				return beansXml = parser.parse(beansXmlUrl);
			}
		}

		return null;
	}
}
