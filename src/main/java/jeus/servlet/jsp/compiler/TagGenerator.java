/*
 * Base for generators that emit Java source for custom tag handlers. It keeps two stacks, passed
 * in by its creator and so shared with it, holding the names of the current output writer and
 * content variables; callers push and pop around nested tags. It also uses a shared table to give
 * each handler instance a distinct variable name per prefix and tag. declareVariables writes
 * declarations and refreshes for scripting variables. It asks the checker's group whether a name
 * may still be declared. getParentTag finds the nearest enclosing tag-begin generator by walking
 * the generator parent chain.
 */
package jeus.servlet.jsp.compiler;

import java.util.Hashtable;
import java.util.Stack;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagVariableInfo;
import javax.servlet.jsp.tagext.VariableInfo;

import jeus.servlet.loader.JspReloader;

/**
 * 커스텀 태그 핸들러 구현
 */
abstract class TagGenerator extends Generator {
    /**
     * Holder tying a handler's variable name to the name of the variable that stores its
     * evaluation result, plus whether the handler is a simple tag.
     */
    static class TagVariableData {
        String  tagHandlerInstanceName;
        String  tagEvalVarName;
        boolean isImplementsSimpleTag;

        TagVariableData(String tagHandlerInstanceName, String tagEvalVarName,
                        boolean isImplementsSimpleTag) {
            this.tagHandlerInstanceName = tagHandlerInstanceName;
            this.tagEvalVarName = tagEvalVarName;
            this.isImplementsSimpleTag = isImplementsSimpleTag;
        }
    }

    /**
     * Maps "prefix:tagName" to the next number to append; shared across generators, so access is
     * synchronized on the table itself.
     */
    private Hashtable           tagVarNumbers;
    private ScriptingVariableChecker svChecker;
    private ScriptingVariableGroup group;
    /**
     * Stack of output writer variable names; the top is the writer that generated code writes to.
     */
    private Stack               tagOutStack;
    private Stack               tagContentStack;

    /**
     * Constructor
     * 
     * @param table
     *            커스텀태그 이름별 변수 번호 테이블(변수명의 유일성을 보장)
     */
    protected TagGenerator(Stack outputStack, Stack contentStack,
                           Hashtable table, ScriptingVariableChecker svChecker) {
        this.tagOutStack = outputStack;
        this.tagContentStack = contentStack;
        this.tagVarNumbers = table;
        this.svChecker = svChecker;
        // The group is fetched once here, so all declareVariables calls for this generator consult
        // the same group.
        this.group = svChecker.getMyGroup();
    }

    /**
     * Peeks without removing; java.util.Stack throws EmptyStackException when nothing has been
     * pushed.
     */
    protected String getOutName() {
        return (String) tagOutStack.peek();
    }

    protected void pushOutName(String out) {
        tagOutStack.push(out);
    }

    protected void popOutName() {
        tagOutStack.pop();
    }

    protected String getContentName() {
        return (String) tagContentStack.peek();
    }

    protected void pushContentName(String content) {
        tagContentStack.push(content);
    }

    protected void popContentName() {
        tagContentStack.pop();
    }

    /**
     * 가장근접한 parent TagBeginGenerator를 반환한다.
     */
    protected CustomTagParser.TagBeginGenerator getParentTag() {
        // Starts at this generator's own parent, so this generator is never returned even if it is
        // a TagBeginGenerator.
        for (Generator parent = this.parent; parent != null; parent = parent.parent) {
            if (parent instanceof CustomTagParser.TagBeginGenerator) {
                return (CustomTagParser.TagBeginGenerator) parent;
            }
        }
        return null;
    }

    /**
     * 커스텀 태그 핸들러를 보관할 변수명을 반환한다. 내부적으로 태그이름별 번호를 매핑하여 변수명이
     * 유일하도록 한다.
     * 
     * @param prefix
     *            태그의 prefix
     * @param shortTagName
     *            태그 이름
     * @return 태그이름과 매핑된 변수명
     */
    protected String getTagVarName(String prefix, String shortTagName) {
        // Read, increment and write of the counter happen under one lock, so concurrent callers
        // never receive the same number for a tag.
        synchronized (this.tagVarNumbers) {
            // key는 태그이름과 맵핑
            String tag = prefix + ":" + shortTagName;
            // The key above keeps the raw names; only the Java identifier is built from the
            // converted names.
            prefix = JspReloader.convertSpecialCharacter(prefix);
            shortTagName = JspReloader.convertSpecialCharacter(shortTagName);

            String varName = prefix + "_" + shortTagName
                             + "_";

            // 같은 태그를 위한 변수가 기 존재할 경우에
            if (this.tagVarNumbers.get(tag) != null) {
                Integer i = (Integer) this.tagVarNumbers.get(tag);

                varName = varName + i.intValue();
                this.tagVarNumbers.put(tag, new Integer(i.intValue() + 1));

                return varName;
            } else { // 존재하지 않을 경우에
                this.tagVarNumbers.put(tag, new Integer(1));
                return varName + "0";
            }
        }
    }

    /**
     * The tag's translation-time attributes, which name the variables declared with
     * name-from-attribute.
     */
    protected abstract TagData getTagData();

    /**
     * Generate declaration for the scripting variables
     */
    protected void declareVariables(ServletWriter writer, VariableInfo[] vi,
                                    TagVariableInfo[] tvi, boolean declare,
                                    boolean update, int scope,
                                    Checker braceCheck,
                                    Checker customTagCheck) {
        // Tag-file variable info takes precedence; the VariableInfo array is used only when the
        // TagVariableInfo array is null or empty.
        if (tvi != null && tvi.length > 0) {
            for (int i = 0; i < tvi.length; i++) {
                // Only variables whose scope equals the requested scope are handled on this call,
                // so callers make one call per scope.
                if (tvi[i].getScope() == scope) {
                    String varName = tvi[i].getNameGiven();
                    // A null or empty name-given falls back to the value of the attribute that
                    // name-from-attribute names.
                    if (varName == null || varName.length() == 0) {
                        varName = getTagData().getAttributeString(tvi[i].getNameFromAttribute());
                    }

                    // A declaration needs all three: the variable's own declare flag, the caller's
                    // declare flag, and the group reporting the name as still declarable with the
                    // given checkers.
                    if (tvi[i].getDeclare() && declare
                        && this.group.isDeclarable(varName, tvi[i].getScope(),
                                                   braceCheck, customTagCheck)) {
                        // Example: class java.lang.String and name x produce `java.lang.String x =
                        // null;`.
                        writer.println(tvi[i].getClassName() + " " + varName
                                       + " = null;");
                    }

                    // The refresh is independent of declaration: it reassigns the variable from
                    // pageContext.findAttribute, cast to the declared class, on every call with
                    // update set.
                    if (update) {
                        writer.println(varName + " = ("
                                       + tvi[i].getClassName()
                                       + ") pageContext.findAttribute("
                                       + ServletWriter.quoteString(varName)
                                       + ");");
                    }
                }
            }
        } else if (vi != null && vi.length > 0) {
            // Same two-step output as above, but the name always comes from getVarName, with no
            // attribute fallback.
            for (int i = 0; i < vi.length; i++) {
                if (vi[i].getScope() == scope) {

                    if (vi[i].getDeclare() && declare
                        && this.group.isDeclarable(vi[i].getVarName(),
                                                   vi[i].getScope(), braceCheck,
                                                   customTagCheck)) {
                        writer.println(vi[i].getClassName() + " "
                                       + vi[i].getVarName() + " = null;");

                    }

                    if (update) {

                        writer.println(vi[i].getVarName()
                                       + " = ("
                                       + vi[i].getClassName()
                                       + ") pageContext.findAttribute("
                                       + ServletWriter.quoteString(vi[i].getVarName())
                                       + ");");
                    }
                }
            }
        }
    }
}
