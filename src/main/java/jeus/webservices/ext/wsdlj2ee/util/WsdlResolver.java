package jeus.webservices.ext.wsdlj2ee.util;

public class WsdlResolver {
	/**
	 * @return - the directory of the wsdl file relative to the wsdl root directory (file name removed) : such as "sub1/"
	 */
	public static String getMainWsdlRelativeDirectory(String wsdlFilePath) {
		// Looks for WEB-INF/wsdl/ first and only then for META-INF/wsdl/.
		String wsdlDirectory = "WEB-INF/wsdl/";
		int startIndex = wsdlFilePath.indexOf(wsdlDirectory);
		if(startIndex < 0) {
			wsdlDirectory = "META-INF/wsdl/";
			startIndex = wsdlFilePath.indexOf(wsdlDirectory);
		}
		startIndex += wsdlDirectory.length();

		int endIndex = wsdlFilePath.lastIndexOf('/');

		String mainWsdlRelativeDirectory;
		// A file directly under the wsdl root, e.g. ".../WEB-INF/wsdl/a.wsdl", puts startIndex
		// past the last '/' and yields "".
		if(startIndex > endIndex) {
			mainWsdlRelativeDirectory = "";
		} else {
			// For "x/WEB-INF/wsdl/sub1/a.wsdl" this returns "sub1/", keeping the trailing slash.
			mainWsdlRelativeDirectory = wsdlFilePath.substring(startIndex, endIndex + 1);
		}

		return mainWsdlRelativeDirectory;
	}
}
