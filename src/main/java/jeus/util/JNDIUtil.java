/*
 * Builds indented, readable descriptions of JNDI bindings, either for one bound object or for
 * every entry in a context. Both public methods first get an internal JNS context for the given
 * provider, or for the local server when it is null. They then append lines through
 * StringUtil.writeStringBuffer with a nesting level. Each Reference is expanded by
 * writeReferenceInfo with one line per address, and this recurses into references nested inside
 * ReferenceRefAddr entries.
 */
package jeus.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.BinaryRefAddr;
import javax.naming.Context;
import javax.naming.LinkRef;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.StringRefAddr;

import jeus.jndi.JNSContext;
import jeus.jndi.JNSContextFactory;
import jeus.jndi.jns.common.DynamicLinkRef;
import jeus.jndi.jns.common.JeusNameClassPair;
import jeus.jndi.objectfactory.ReferenceRefAddr;
import jeus.jndi.objectfactory.SerializableRefAddr;
import jeus.util.logging.Utility;

public class JNDIUtil {
    /**
     * if providerUrl is null, Jndi info. for local server will be returned
     */
    public static String getJndiInfo(String jndiName, String providerUrl) throws NamingException {
        JNSContext context = getJNSContext(providerUrl);

        Object obj = context.lookupRawObject(jndiName);        
        // A name that yields null returns null instead of a description.
        if(obj == null)
        	return null;
        
        StringBuffer buffer = new StringBuffer();
        int level = 0;

        // The header is written at level 0 and level is then raised, so detail lines sit at level
        // 1 and the links of a DynamicLinkRef at level 2.
        StringUtil.writeStringBuffer(buffer, level++, "Class for the name " + jndiName + " in the server " + providerUrl + " : " + obj.getClass().getName());

        if (obj instanceof LinkRef) {
            StringUtil.writeStringBuffer(buffer, level, "LinkRef linkname : " + ((LinkRef)obj).getLinkName());
        } else if (obj instanceof DynamicLinkRef) {
            StringUtil.writeStringBuffer(buffer, level, "DynamicLinkRef links : ");

            DynamicLinkRef dynamicLinkRef = (DynamicLinkRef) obj;
            Vector links = dynamicLinkRef.getLinks();
            String s;
            int linkLevel = level + 1;
            for (int i=0; i<links.size(); i++) {
                s = (String) links.elementAt(i);
                // Each link is numbered by its position in the Vector, starting at 0.
                StringUtil.writeStringBuffer(buffer, linkLevel, "[" + i + "] : " + s);
            }
            StringUtil.writeStringBuffer(buffer, level, "DynamicLinkRef localExportName : " + dynamicLinkRef.getLocalExportName());
        } else if (obj instanceof Reference) {
            writeReferenceInfo(buffer, level, (Reference) obj);
        } else {
            StringUtil.writeStringBuffer(buffer, level, "object : " + obj);
        }
        
        return buffer.toString();
    }

    private static JNSContext getJNSContext( String providerUrl ) throws NamingException
    {
    	Hashtable t = new Hashtable();

        // A value containing ':', as in a host:port form, is used unchanged; any other value goes
        // through VirtualDNS. With a null providerUrl no URL is set at all.
        if(providerUrl != null){
            // a node name given by a console is resolved through the virtual node table
            t.put(Context.PROVIDER_URL, providerUrl.indexOf(':') >= 0 ? providerUrl : VirtualDNS.getRealNodeName(providerUrl));
        }
    	
    	JNSContext context = (JNSContext) JNSContextFactory.getInternalInitialContext(t);
    	
    	return context;
    }
    
    private static void writeReferenceInfo(StringBuffer buffer, int level, Reference ref) {
        StringUtil.writeStringBuffer(buffer, level, "Reference class name : " + ref.getClassName());
        StringUtil.writeStringBuffer(buffer, level, "Reference Factory class name : " + ref.getFactoryClassName());

        // Address lines sit one level below the class-name lines. A nested reference is written
        // one level deeper again, so indentation grows with each level of nesting.
        level++;

        Enumeration e = ref.getAll();
        RefAddr refAddr;
        Reference refInAddr;
        // Addresses are numbered in enumeration order, starting at 0.
        int index = 0;
        while (e.hasMoreElements()) {
            refAddr = (RefAddr) e.nextElement();

            if (refAddr instanceof StringRefAddr) {
                StringUtil.writeStringBuffer(buffer, level, "[" + index + "] StringRefAddr : " + refAddr.getContent());
            } else if (refAddr instanceof BinaryRefAddr) {
                StringUtil.writeStringBuffer(buffer, level, "[" + index + "] BinaryRefAddr : " + Utility.getDump((byte[]) refAddr.getContent()));
            } else if (refAddr instanceof ReferenceRefAddr) {
                StringUtil.writeStringBuffer(buffer, level, "[" + index + "] ReferenceRefAddr : ");
                refInAddr = (Reference) refAddr.getContent();
                
                // A ReferenceRefAddr with null content prints a placeholder line instead of
                // recursing.
                if (refInAddr != null) {
                	writeReferenceInfo(buffer, level+1, refInAddr);
                } else {
                	StringUtil.writeStringBuffer(buffer, level+1, "null Reference");
                }
            } else if (refAddr instanceof SerializableRefAddr) {
                StringUtil.writeStringBuffer(buffer, level, "[" + index + "] SerializableRefAddr : " + refAddr.getContent());
            } else {
                // Any address type not matched above is shown with its type string and content.
                StringUtil.writeStringBuffer(buffer, level, "[" + index + "] RefAddr type : " + refAddr.getType() + ", content : " + refAddr.getContent());
            }
            
            index++;
        }

        // Written even when the reference has no addresses, at the deeper address level.
        StringUtil.writeStringBuffer(buffer, level, "end of RefAddr");
    }

    public static String getJndiListInfo(String jndiName, String providerUrl) throws NamingException {
        JNSContext context = getJNSContext(providerUrl);

        // Each listed element is cast to JeusNameClassPair, so the context's list must return that
        // type.
        NamingEnumeration e = context.list(jndiName);

        JeusNameClassPair pair;
        Reference reference;

        StringBuffer buffer = new StringBuffer();
        int level = 0;
        StringUtil.writeStringBuffer(buffer, level++, "List of the context /" + jndiName);

        while (e.hasMoreElements()) {
            pair = (JeusNameClassPair) e.nextElement();

                StringUtil.writeStringBuffer(buffer, level, "name : " + pair.getName() + ", class : " + pair.getClassName());
                StringUtil.writeStringBuffer(buffer, level, "Is local binding? : " + pair.isLocalBinding());

                reference = pair.getReference();

                // Entries without a reference get only their name and binding lines.
                if (reference != null)
                    writeReferenceInfo(buffer, level, reference);
                
                // An empty line at level 0 separates consecutive entries.
                StringUtil.writeStringBuffer(buffer, level-1, "");
        }

        // Written at level 1 even when the context has no children.
        StringUtil.writeStringBuffer(buffer, level, "end of list");
        return buffer.toString();
    }    
}
