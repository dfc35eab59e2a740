package jeus.servlet.jspclassic;

import java.io.InputStream;

import jeus.servlet.engine.Context;
import jeus.servlet.jsp.JspEngineException;

/**
 * A tag library descriptor read by the TLDManager; the same as the current JSP engine's.
 */
public class TLDInfo extends jeus.servlet.jsp.TLDInfo {
    public TLDInfo(Context context, InputStream in, String location, boolean fromZipFile) throws JspEngineException {
        super(context, in, location, fromZipFile);
    }
}
