/*
 * Checks that in the classic compiler a scripting variable declared with name-from-attribute takes
 * the attribute's value, "item", as its Java name. An anonymous subclass returns fixed TagData and
 * leaves generate empty, so only declareVariables writes code. The output goes through a
 * ServletWriter into a StringWriter, and closing the writer comes before the code is read and
 * searched for the declaration and the lookup.
 */
package jeus.servlet.jspclassic.compiler;

import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Stack;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagVariableInfo;
import javax.servlet.jsp.tagext.VariableInfo;

import org.junit.Test;

public class TagGeneratorTest {

    @Test
    public void nameFromAttributeUsesTheAttributeValue() throws Exception {
        Hashtable attrs = new Hashtable();
        attrs.put("var", "item");
        final TagData tagData = new TagData(attrs);
        TagGenerator gen = new TagGenerator(new Stack(), new Hashtable(),
                new ScriptingVariableChecker()) {
            protected TagData getTagData() {
                return tagData;
            }

            public void generate(ServletWriter out, String phase) {
            }
        };
        TagVariableInfo[] tvi = { new TagVariableInfo(null, "var", "java.lang.String", true,
                VariableInfo.NESTED) };
        StringWriter sw = new StringWriter();
        ServletWriter writer = new ServletWriter(new PrintWriter(sw));
        gen.declareVariables(writer, null, tvi, true, true, VariableInfo.NESTED, null, null);
        writer.close();
        String code = sw.toString();
        assertTrue(code, code.contains("java.lang.String item = null;"));
        assertTrue(code, code.contains("item = (java.lang.String) pageContext.findAttribute(\"item\");"));
    }
}
