package jeus.servlet.jsp.compiler;

import java.util.Enumeration;
import java.util.Vector;

import jeus.servlet.jsp.JspEngine;
import jeus.servlet.jsp.JspEngineException;

/**
 * Jsp의 한 부분(chunk) 을 자바 코드로 만들어 내는 역할을 담당. 
 * 이때, Generator에서 만들어지는 Java 코드는 각각의 기능에 따로 존재하는 Parser에서 파일 내용 나누기가 끝난 내용을 다시 자바 코드로 만들어 내는 일을 한다.
 * JSP Tag, 특히 사용자가 Custom Tag를 정의하고 사용하였을 때를 대비하여  자바 코드를 만들어 낸다.
 * 자바 코드 및 JSP 페이지 내용을 만드는 세가지 역할들 중 한 부분을 담당한다.
 */
public abstract class Generator {
    protected Mark start;
    protected Mark stop;

    protected Generator parent;
    protected Vector children = new Vector();

    private boolean obsolete = false;

    public void init(JspEngine engine) throws JspEngineException {
    }

    /**
     * Marks this generator and its whole subtree, so generateCode skips all of them. Nothing here
     * resets the flag.
     */
    public void setObsolete() {
        obsolete = true;
        for (Enumeration e = children.elements(); e.hasMoreElements();) {
            Generator gen = (Generator)e.nextElement();
            gen.setObsolete();
        }
    }

    public boolean isObsolete() {
        return obsolete;
    }

    /**
     * A blank line follows only when something was written: the source-range comment, generator
     * output, or both.
     */
    public void generateCode(ServletWriter out, String phase) throws JspEngineException {
        if (obsolete) return;

        if (generateCode2(out, phase)) {
            out.println();
        }
    }

    private boolean generateCode2(ServletWriter out, String phase) throws JspEngineException {
        boolean somethingWritten = false;

        if (start != null && stop != null) {
			// Marks in the same file print in short form. Marks in different files print in full
			// so the origin of the code stays clear.
			if (start.fileid == stop.fileid) {
            	out.println("// jsp code [from=" + start.toShortString() + ";to=" + stop.toShortString() + "]");
			} else {
				out.println("// jsp code [from=" + start + ";to=" + stop + "]");
			}
            somethingWritten = true;
        }

        boolean result = generate(out, phase);

        return result || somethingWritten;
    }

    public abstract boolean generate(ServletWriter out, String phase)
        throws JspEngineException;

    /**
     * This sets the parent back-link as well as appending. Adding the same generator twice is not
     * checked.
     */
    public void addChild(Generator gen) {
        gen.parent = this;
        children.add(gen);
    }

    public boolean hasChildren() {
        return children.size() > 0;
    }
}
