/*
 * Sets ResourceManager to Korean and expects its first menu string to come from the Korean table.
 * English is restored afterwards through the one-argument initResourceManager.
 */
package jeus.tool.resource;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResourceManagerTest {

	@Test
	public void koreanLanguageLoadsKoreanTables() {
		ResourceManager.setLanguage(ResourceManager.LANG_KOREAN);
		ResourceManager.initResourceManager();
		assertEquals(MessageResource_korea.menu_string_table[0][0], ResourceManager.getMenuString(0, 0));
		ResourceManager.initResourceManager(ResourceManager.LANG_ENGLISH);
	}
}
