package jeus.servlet.jsp.compiler;

import jeus.servlet.jsp.JspEngineException;

/**
 * JspParser class is made up by several parser. Each subclass determines the exact
 * type of tag as well as the directive attributes of this tag.
 */
public abstract class Parser {
    /**
     * Subclasses that match their element while this is set throw a parse error. JspbodyParser is
     * the exception: it allows the element when a root exists.
     */
    boolean isInvalidated;

    public Parser() {
    }

    /**
     * Creates a parser with the given invalidated state.
     */
    public Parser(boolean _isInvalidated) {
        isInvalidated = _isInvalidated;
    }

    /**
     * Returns true if the element at the reader's position was parsed and handled by this parser.
     */
    public abstract boolean accept(CodeGenerator codeGen, JspReader reader, JspParser parser, JspXmlViewer xmlViewer, Parser parentParser) throws JspEngineException;

}
