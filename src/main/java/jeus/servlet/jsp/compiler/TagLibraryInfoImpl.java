package jeus.servlet.jsp.compiler;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;

import javax.servlet.jsp.tagext.PageData;
import javax.servlet.jsp.tagext.TagLibraryInfo;
import javax.servlet.jsp.tagext.ValidationMessage;

import jeus.servlet.jsp.JspEngineContext;
import jeus.servlet.jsp.JspEngineException;
import jeus.servlet.jsp.TLDInfo;
import jeus.servlet.property.PropertyUtil;
import jeus.servlet.property.WebProperties;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebContainer5_4;

public class TagLibraryInfoImpl extends TagLibraryInfo
{
    protected static final JeusLogger logger=(JeusLogger)JeusLogger.getLogger("jeus.servlet.jsp");

    String		displayName		= null;
    String		smallIcon		= null;
    String		largeIcon		= null;

    Hashtable	tagCaches		= new Hashtable();

    JspEngineContext ctxt;

    TagLibraryValidatorWrapper validator = null;


    public TagLibraryInfoImpl (TLDInfo info, String uri, String prefix) throws IOException, JspEngineException {
    	super(prefix, uri);
        // The TLD fields are copied one by one. When getTagInfo and getTagFileInfo receive this,
        // only the fields assigned before them are set.
        this.info = info.getInfo();
        this.jspversion = info.getJspversion();
        this.shortname = info.getShortname();
        this.tags = info.getTagInfo(this);
        this.tagFiles = info.getTagFileInfo(this);
        this.tlibversion = info.getTlibversion();
        this.urn = info.getURN();
        this.displayName = info.getDisplayName();
        this.smallIcon = info.getSmallIcon();
        this.largeIcon = info.getLargeIcon();
        this.validator = info.getTagLibraryValidator();
        this.functions = info.getFunctions();
    }


    /**
     * Returns the tag file with the given short name, after checking its
     * handler class against the content type, or null if there is none.
     */
    public TagFileInfoImpl getTagFileInfoImpl(String shortname, String contentType) throws JspEngineException {

    	// Returns null when no tag file has this name. The handler class is checked only for a
    	// match.
    	TagFileInfoImpl result = (TagFileInfoImpl)getTagFile(shortname);
    	if(result != null){
    		result.checkHandlerClass(contentType);
    	}
    	return result;
    }


    TagCache getTagCache(String shortTagName) {
	// Hashtable rejects null keys and values, so the short tag name must not be null.
	return (TagCache)tagCaches.get(shortTagName);
    }

    void putTagCache(String shortTagName, TagCache tc) {
	tagCaches.put(shortTagName, tc);
    }


    private final void print(
	String name,
	String value,
	PrintWriter w)
    {
	// Null fields are left out of the dump.
	if (value!=null) {
	    w.print(name + " = {\n\t");
	    w.print(value);
	    w.print("\n}\n");
	}
    }

    public String toString()
    {
	StringWriter sw = new StringWriter();
	PrintWriter out = new PrintWriter(sw);

	print("tlibversion", tlibversion, out);
	print("jspversion", jspversion, out);
	print("shortname", shortname, out);
	print("urn", urn, out);
	print("info", info, out);
	// tags must be non-null here.
	for (int i=0; i<tags.length; i++){
	    out.println(tags[i].toString());
	}
	return sw.toString();
    }


    /**
     * Performs further class-level validation of a tag library
     * instance document. This applies the TagLibraryValidator that
     * has been defined for this tag library, if any.
     * <p>
     * If the context property J2EE_COMPATIBLE is set to true, the exception is thrown.
     * Otherwise the failure is logged.
     * @param pageData the page data object.
     * @throws JspEngineException the exception to represent the failure in the validation
     */
    public void validate (PageData pageData) throws JspEngineException {
        // A library without a validator always passes.
        if ( validator == null ) {
            return;
        }
        ValidationMessage[] msg = validator.validate(prefix, uri, pageData);
        // A null or empty result, or a null first entry, counts as passing. Only the first message
        // is reported.
        if ( msg != null && msg.length > 0 && msg[0] != null ) {
            WebProperties props=PropertyUtil.getContextProperties();
            // In strict mode a validation failure stops translation. Otherwise it is only logged
            // and the page is still compiled.
            if(props.J2EE_COMPATIBLE.value){
	            throw new JspEngineException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5616, new String[]{prefix,msg[0].getMessage()}));
            }else{
            	if(logger.isLoggable(JeusMessage_WebContainer5_4._5616_LEVEL)){
            		logger.log(JeusMessage_WebContainer5_4._5616_LEVEL, JeusMessage_WebContainer5_4._5616,
            				new String[]{prefix,msg[0].getMessage()}
            		);
            	}
            }
        }
    }
}
