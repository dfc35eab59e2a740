package jeus.servlet.jspclassic.compiler;

/**
 * The XML view of a page that a TagLibraryValidator validates; the same as the current JSP
 * engine's.
 */
public class PageDataImpl extends jeus.servlet.jsp.compiler.PageDataImpl {
    public PageDataImpl(String xmlView) {
        super(xmlView);
    }
}
