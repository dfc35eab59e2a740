package jeus.servlet.jsp.compiler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.servlet.jsp.tagext.PageData;

/**
 * The XML view of a JSP page that a TagLibraryValidator validates, given as the text the
 * JspXmlViewer produced.
 */
public class PageDataImpl extends PageData {
    private final String xmlView;

    public PageDataImpl(String xmlView) {
        this.xmlView = xmlView;
    }

    /** The XML view in UTF-8. */
    public InputStream getInputStream() {
        try {
            return new ByteArrayInputStream(xmlView.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return new ByteArrayInputStream(xmlView.getBytes());
        }
    }
}
