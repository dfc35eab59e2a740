/*
 * Selects a locale from a fixed set of language names and loads the matching LocalStrings resource
 * bundle into static state that getString reads. A name's position in supportLanguages is its
 * LANG_ index, which the switch maps to a Locale. initResourceManager must run before
 * printMsgResource, while getString loads the bundle for m_language on its first call if none is
 * loaded. Loading errors surface as WIOBuilderException.
 */
package jeus.tool.builder.resource;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

import jeus.tool.builder.WIOBuilderException;

public class MsgRscManager {

    // load LocalStrings_xx.properties
    // xx = en, zh, ja, ko

    private static final String propertisStrings = "jeus.tool.builder.resource.LocalStrings";
    /**
     * Order matters: each name's index must equal its LANG_ constant, and names match
     * case-sensitively, so "English" is rejected.
     */
    private static final String[] supportLanguages = {
    		"english", 
			"chinese", 
			"japanese", 
			"korea" };

    private static final String EMPTY_STRING = "";
    private static final int LANG_EN = 0;
    private static final int LANG_CH = 1;
    private static final int LANG_JA = 2;
    private static final int LANG_KO = 3;

    public static String m_language = supportLanguages[LANG_EN];
    public static Locale m_locale;
    public static ResourceBundle resource;

    private MsgRscManager() {
    }

    public static void initResourceManager() throws WIOBuilderException {
    	initResourceManager(m_language);    	
    }

    // support language is ( English, Chinese, Japanese, Korea )
    public static void initResourceManager(String language) throws WIOBuilderException {
        if (!isSupportLanguages(language)) {
            throw new WIOBuilderException("Not support language : " + language);
        }

        try {
        	switch (getSupportLanguageNumber(language)) {
	        	case LANG_EN :
	        		m_locale = Locale.ENGLISH;
	                break;
	        	case LANG_CH :
	        		m_locale = Locale.CHINESE;
	                break;
	        	case LANG_JA :
	        		m_locale = Locale.JAPANESE;
	                break;
	        	case LANG_KO :
	        		m_locale = Locale.KOREAN;
	                break;
	        	default :
	        		throw new WIOBuilderException("Not support language : " + language);
        	}

        	// A missing bundle makes getBundle throw MissingResourceException, which the catch
        	// below wraps in WIOBuilderException.
        	resource = ResourceBundle.getBundle(propertisStrings, m_locale);
        } catch (Exception e) {
            e.printStackTrace();
            throw new WIOBuilderException(e);
        }
    }

    public static void setLanguage(String language) throws WIOBuilderException {
        if (!isSupportLanguages(language)) {
            throw new WIOBuilderException("Not support language : " + language);
        }
        // The bundle is reloaded only when the name differs, so setting the current language again
        // does nothing.
        if (!m_language.equals(language)) {
        	m_language = language;
			initResourceManager();
        }
	}

    // get language setting
    public static String getLanguage() {
        return m_language;
    }

    public static Locale getLocale() {
        return m_locale;
    }

    private static boolean isSupportLanguages(String language) {
        if ( language == null ||
             language.equalsIgnoreCase(EMPTY_STRING)) {
            return false;
        }

        // Null and empty names were rejected above; any other name is valid only if it equals one
        // of the four entries exactly.
        for (int i = 0; i < supportLanguages.length; i++) {
            if (language.equals(supportLanguages[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the index into supportLanguages, or -1 for null, empty or unknown names.
     */
    private static int getSupportLanguageNumber(String language) {
        if ( language == null ||
             language.equalsIgnoreCase(EMPTY_STRING)) {
            return -1;
        }

        for (int i = 0; i < supportLanguages.length; i++) {
            if (language.equals(supportLanguages[i])) {
                return i;
            }
        }
        return -1;
    }

    public static String getString(String key) {
        // Lazily loads the bundle for the current m_language on first use.
        if (resource == null) {
            try {
                initResourceManager();
            } catch (WIOBuilderException e) {
                e.printStackTrace();
            }
        }
        return resource.getString(key);
    }

    public static void printMsgResource() {
    	// getKeys also yields keys inherited from parent bundles, so the printout covers fallback
    	// entries too.
    	Enumeration e = resource.getKeys();
    	while(e.hasMoreElements()) {
    		String key = (String)e.nextElement();
    		System.out.println("[" + key + " / " + getString(key) + "]");
    	}
    }

    // re-decode ISO-8859-1 bytes as ksc5601 (Korean)
    private static String AsciiToKorean(String str) {
        String value = null;
        try {
        	// Encodes back to one byte per char with ISO-8859-1 and decodes those bytes as
        	// ksc5601; the result is null if either charset is unsupported.
        	value = new String(str.getBytes("8859_1"), "ksc5601");
        } catch (UnsupportedEncodingException ue) {
        	ue.printStackTrace();
        }
        return value;
    }
}
