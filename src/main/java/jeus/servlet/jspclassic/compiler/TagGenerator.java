package jeus.servlet.jspclassic.compiler;

import java.util.Hashtable;
import java.util.Stack;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagVariableInfo;
import javax.servlet.jsp.tagext.VariableInfo;

import jeus.servlet.loader.JspReloader;

/**
 * Base of the generators of a custom tag's begin and end. The begin generator pushes the tag's
 * handler variables on the handler stack (tagBegin) and the end generator takes them off again
 * (tagEnd), so the innermost open tag is the parent of a nested one.
 */
abstract class TagGenerator extends Generator {

    private Stack tagHandlerStack;
    /** Variable numbers by tag name, so each handler variable gets a unique name. */
    private Hashtable tagVarNumbers;
    private ScriptingVariableGroup group;

    protected TagGenerator(Stack handlerStack, Hashtable table, ScriptingVariableChecker svChecker) {
        this.tagHandlerStack = handlerStack;
        this.tagVarNumbers = table;
        this.group = svChecker.getMyGroup();
    }

    protected void tagBegin(TagVariableData tvd) {
        tagHandlerStack.push(tvd);
    }

    protected TagVariableData tagEnd() {
        return (TagVariableData) tagHandlerStack.pop();
    }

    /**
     * The innermost open tag, or null outside any custom tag.
     */
    protected TagVariableData topTag() {
        return tagHandlerStack.empty() ? null : (TagVariableData) tagHandlerStack.peek();
    }

    /**
     * The name of the variable holding the tag's handler, made unique by a number per tag name:
     * "x_foo_0", "x_foo_1", ...
     */
    protected String getTagVarName(String prefix, String shortTagName) {
        synchronized (tagVarNumbers) {
            String tag = prefix + ":" + shortTagName;
            String varName = JspReloader.convertSpecialCharacter(prefix) + "_"
                    + JspReloader.convertSpecialCharacter(shortTagName) + "_";
            Integer i = (Integer) tagVarNumbers.get(tag);
            int n = i == null ? 0 : i.intValue();
            tagVarNumbers.put(tag, new Integer(n + 1));
            return varName + n;
        }
    }

    /**
     * The tag's translation-time attributes, which name the variables declared with
     * name-from-attribute.
     */
    protected abstract TagData getTagData();

    /**
     * Declares (declare) and assigns from the page attributes (update) the scripting variables
     * of the given scope; the TagVariableInfos of the TLD come first, else the VariableInfos of
     * the tag's TagExtraInfo.
     */
    protected void declareVariables(ServletWriter writer, VariableInfo[] vi, TagVariableInfo[] tvi, boolean declare,
            boolean update, int scope, Checker braceCheck, Checker customTagCheck) {
        if (tvi != null && tvi.length > 0) {
            for (int i = 0; i < tvi.length; i++) {
                if (tvi[i].getScope() != scope)
                    continue;
                String varName = tvi[i].getNameGiven();
                if (varName == null || varName.length() == 0)
                    varName = getTagData().getAttributeString(tvi[i].getNameFromAttribute());
                if (tvi[i].getDeclare() && declare && group.isDeclarable(varName, scope, braceCheck, customTagCheck))
                    writer.println(tvi[i].getClassName() + " " + varName + " = null;");
                if (update)
                    writer.println(varName + " = (" + tvi[i].getClassName() + ") pageContext.findAttribute("
                            + ServletWriter.quoteString(varName) + ");");
            }
        } else if (vi != null) {
            for (int i = 0; i < vi.length; i++) {
                if (vi[i].getScope() != scope)
                    continue;
                if (vi[i].getDeclare() && declare
                        && group.isDeclarable(vi[i].getVarName(), scope, braceCheck, customTagCheck))
                    writer.println(vi[i].getClassName() + " " + vi[i].getVarName() + " = null;");
                if (update)
                    writer.println(vi[i].getVarName() + " = (" + vi[i].getClassName()
                            + ") pageContext.findAttribute(" + ServletWriter.quoteString(vi[i].getVarName()) + ");");
            }
        }
    }
}

/**
 * The variables of an open custom tag: its handler and the variable holding its doStartTag
 * result.
 */
class TagVariableData {
    String tagHandlerInstanceName;
    String tagEvalVarName;

    TagVariableData(String tagHandlerInstanceName, String tagEvalVarName) {
        this.tagHandlerInstanceName = tagHandlerInstanceName;
        this.tagEvalVarName = tagEvalVarName;
    }
}
