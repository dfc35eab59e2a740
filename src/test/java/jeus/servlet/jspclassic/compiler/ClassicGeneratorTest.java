package jeus.servlet.jspclassic.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;

/**
 * The classic JSP engine's code generators: template text is written as out.write literals, and
 * a jsp:forward with params builds its query string.
 */
public class ClassicGeneratorTest {

	private static int count(String s, String part) {
		int n = 0;
		for (int i = s.indexOf(part); i >= 0; i = s.indexOf(part, i + part.length()))
			n++;
		return n;
	}

	/** A CRLF whose CR ends the first 8192-char block still gives one line break, not two. */
	@Test
	public void crlfAcrossWriteBlocksIsOneLineBreak() throws Exception {
		char[] text = new char[8200];
		Arrays.fill(text, 'a');
		text[8191] = '\r';
		text[8192] = '\n';
		StringWriter out = new StringWriter();
		new CharDataGenerator(text, null, null).generate(new ServletWriter(new PrintWriter(out)), "ServiceMethodPhase");
		String code = out.toString();
		assertEquals(2, count(code, "out.write("));
		assertEquals(1, count(code, "\\r\\n"));
	}

	/** A forward param given twice joins its second value with '&', not a second '?'. */
	@Test
	public void forwardParamWithTwoValuesJoinsThemWithAmpersand() throws Exception {
		Hashtable attrs = new Hashtable();
		attrs.put("page", "/next.jsp");
		Hashtable params = new Hashtable();
		params.put("id", new String[] { "1", "2" });
		StringWriter out = new StringWriter();
		new ForwardParser().new ForwardGenerator(attrs, params, null, null, false)
				.generate(new ServletWriter(new PrintWriter(out)), "ServiceMethodPhase");
		String code = out.toString();
		assertTrue(code, code.indexOf("\"?id=\" + \"1\" + \"&id=\" + \"2\"") >= 0);
	}
}
