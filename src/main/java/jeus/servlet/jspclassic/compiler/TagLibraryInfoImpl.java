package jeus.servlet.jspclassic.compiler;

import java.util.Hashtable;

import javax.servlet.jsp.tagext.PageData;
import javax.servlet.jsp.tagext.TagLibraryInfo;
import javax.servlet.jsp.tagext.ValidationMessage;

import jeus.servlet.jsp.JspEngineException;
import jeus.servlet.jsp.compiler.TagLibraryValidatorWrapper;
import jeus.servlet.jspclassic.TLDInfo;
import jeus.servlet.util.ErrorLogger;

/**
 * A tag library a page declares with a taglib directive, under its prefix: the tags of its TLD,
 * the tag handler classes already loaded (tag caches) and its validator.
 */
public class TagLibraryInfoImpl extends TagLibraryInfo {

    private ErrorLogger logger;
    private Hashtable tagCaches = new Hashtable();
    private TagLibraryValidatorWrapper validator;

    public TagLibraryInfoImpl(TLDInfo info, String prefix, ErrorLogger logger) throws JspEngineException {
        super(prefix, info.getURI());
        this.logger = logger;
        this.info = info.getInfo();
        this.jspversion = info.getJspversion();
        this.shortname = info.getShortname();
        this.tlibversion = info.getTlibversion();
        this.urn = info.getURN();
        this.tags = info.getTagInfo(this);
        this.validator = info.getTagLibraryValidator();
    }

    TagCache getTagCache(String shortTagName) {
        return (TagCache) tagCaches.get(shortTagName);
    }

    void putTagCache(String shortTagName, TagCache tc) {
        tagCaches.put(shortTagName, tc);
    }

    /**
     * Has the library's validator, if any, check the XML view of the page; the first message it
     * gives fails the page.
     */
    public void validate(PageData pageData) throws JspEngineException {
        if (validator == null)
            return;
        ValidationMessage[] msg = validator.validate(prefix, uri, pageData);
        if (msg != null && msg.length > 0 && msg[0] != null) {
            String text = "tag library " + prefix + " (" + uri + ") rejected the page: " + msg[0].getMessage();
            if (logger != null)
                logger.log(text, ErrorLogger.ERROR);
            throw new JspEngineException(text);
        }
    }
}
