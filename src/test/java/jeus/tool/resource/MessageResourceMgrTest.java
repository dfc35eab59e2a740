/*
 * Switches MessageResourceMgr to Korean, reinitializes it, and expects the first menu string to
 * come from the Korean table. The language is static state, so English is set and loaded again at
 * the end.
 */
package jeus.tool.resource;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MessageResourceMgrTest {

	@Test
	public void koreanLanguageLoadsKoreanTables() {
		MessageResourceMgr.setLanguage(MessageResourceMgr.LANG_KOREAN);
		MessageResourceMgr.initResourceManager();
		assertEquals(MessageResource_korea.menu_string_table[0][0], MessageResourceMgr.getMenuString(0, 0));
		MessageResourceMgr.setLanguage(MessageResourceMgr.LANG_ENGLISH);
		MessageResourceMgr.initResourceManager();
	}
}
