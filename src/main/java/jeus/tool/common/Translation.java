package jeus.tool.common;

import java.awt.Component;
import java.awt.Font;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import jeus.tool.manager.WIOParameters;

/**
 * Looks up the label texts of the tool screens and the web manager pages in the
 * jeus.tool.common.ObjectResource bundles. The language ("English", "Korean" or "Japanese") names
 * the bundle: "Korean" reads ObjectResource_korean, "Japanese" ObjectResource_japanese. English
 * has no bundle, so its labels are the keys themselves, as is any key a bundle lacks.
 */
public class Translation {
	public static final String BUNDLE = "jeus.tool.common.ObjectResource";

	private String language;

	public Translation() {
		language = WIOParameters.LANGUAGE;
	}

	public Translation(String language) {
		this.language = language;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	/** Takes the language of the web manager's "language" cookie, if the request has one. */
	public void setLanguage(HttpServletRequest req) {
		Cookie[] cookies = req.getCookies();
		if (cookies == null)
			return;
		for (int i = 0; i < cookies.length; i++) {
			if ("language".equals(cookies[i].getName()))
				language = cookies[i].getValue();
		}
	}

	/** The text of the key in the language set on this object. */
	public String getObject(String key) {
		return getObject(language, key);
	}

	/** The text of the key in the language, or the key if there is none. */
	public String getObject(String language, String key) {
		if (language == null || language.length() == 0 || language.equalsIgnoreCase("English"))
			return key;
		try {
			ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE, new Locale(language, language));
			Object text = bundle.getObject(key);
			return text == null ? key : text.toString();
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/** The font of the tool screens, as the tool options set it. */
	public static Font getFont(Component component) {
		return new Font(WIOParameters.FONT, Font.PLAIN, WIOParameters.FONT_SIZE);
	}

	/** Makes the font the default of every Swing component. */
	public static void setUIFont(FontUIResource font) {
		for (Enumeration keys = UIManager.getDefaults().keys(); keys.hasMoreElements();) {
			Object key = keys.nextElement();
			if (UIManager.get(key) instanceof FontUIResource)
				UIManager.put(key, font);
		}
	}
}
