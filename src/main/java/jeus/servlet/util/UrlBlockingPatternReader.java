/*
 * Reads a properties file, whose path comes from the container's web properties, and hands its
 * values to SecurityCheckUtil as lowercased URI patterns. Keys starting with ENCODEDURL in any
 * case go to the encoded-pattern list, keys starting with DECODEDURL go to the decoded list, and
 * all other keys are ignored. The static initializer fixes the file and the enable flag once per
 * class load. Because the flags are static, every instance shares them, and once any load() call
 * has read the file, later calls do nothing.
 */
package jeus.servlet.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import jeus.servlet.property.PropertyUtil;
import jeus.servlet.property.WebProperties;

public class UrlBlockingPatternReader {
	
	private final static String ENCODED_URL = "ENCODEDURL";
	private final static String DECODED_URL = "DECODEDURL";
	private static final File urlBlockingPatternFile;
	private static boolean ENABLE = false;
	private static boolean ISLOADED = false;
	
	static {
		WebProperties props = PropertyUtil.getContainerProperties();
		String propertiesFilePath = props.URL_BLOCKING_PATTERN_FILE_PATH.value;
		urlBlockingPatternFile = new File(propertiesFilePath);
		if(urlBlockingPatternFile.isFile() && urlBlockingPatternFile.exists()) {
			ENABLE = true;
		}
	}
	
	public void load() throws IOException {
		
		// Does nothing when no regular file was found at class load, or when an earlier call
		// already read the file successfully.
		if (ENABLE && !ISLOADED) {
			
			Properties properties = new Properties();
			FileInputStream inputStream = new FileInputStream(urlBlockingPatternFile);
			
	        try {
	            properties.load(inputStream);
	            ISLOADED = true;
	        } finally {
	            inputStream.close();
	        }
	        
	        Enumeration<?> e = properties.propertyNames();
	        while (e.hasMoreElements()) {
	        	
	        	String key = (String)e.nextElement();
	        	// Prefix matching ignores case, so encodedUrl.1 and ENCODEDURL.1 both match; the
	        	// value, not the key, is passed on in lowercase.
	        	String keyToUpperCase = key.toUpperCase();
	        	 
	        	if (keyToUpperCase.startsWith(ENCODED_URL)){
	        		
	        			String patternToLowerCase = ((String)properties.get(key)).toLowerCase();
	        			SecurityCheckUtil.addUserDefinedEncodedUriPattern(patternToLowerCase);
	        		
	        	}else if(keyToUpperCase.startsWith(DECODED_URL)) {
	        		
	        			String patternToLowerCase = ((String)properties.get(key)).toLowerCase();
	        			SecurityCheckUtil.addUserDefinedDecodedUriPattern(patternToLowerCase);
	        		
	        	}else {
	   	    	 	continue;
	        	}
	        }
		}
	}
}
