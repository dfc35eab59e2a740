package jeus.servlet.jspclassic.compiler;

import jeus.servlet.jsp.JspEngineException;

/**
 * Parsers are tried at the reader's current position; true means the construct was handled there.
 */
interface Parser {
	/**
	 * Tries to parse the tag at the reader's current position.
	 *
	 * @return true : the current tag is processed already.
	 *         false : not processed.
	 * @throws JspEngineException
	 */
	public boolean accept(CodeGenerator codeGen,
							JspReader reader,
							JspParser jspParser,
							JspXmlViewer xmlViewer) throws JspEngineException;	
}

/* end of Parser.java */
