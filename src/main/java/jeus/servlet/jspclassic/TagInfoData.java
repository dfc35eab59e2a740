/*
 * Bundles the values describing one custom tag, namely its name, handler and extra-info classes,
 * body content type, info, attributes, display name, icons and variables. The package-visible
 * fields are set once by the constructor, and toString renders part of them as text.
 */
package jeus.servlet.jspclassic;

import javax.servlet.jsp.tagext.TagAttributeInfo;
import javax.servlet.jsp.tagext.TagVariableInfo;

final class TagInfoData {
    String tagName;
    String tagClassName;
    String bodyContent;
    String infoString;
    String teiClassName;
    TagAttributeInfo[] attributeInfo;
	
    String displayName;
    String smallIcon;
    String largeIcon;

    /**
     * Variable declarations for the tag; toString does not include them.
     */
    TagVariableInfo[] tvi;

    TagInfoData(String tagName,
                String tagClassName,
                String bodyContent,
                String infoString,
                String teiClassName,
                TagAttributeInfo[] attributeInfo, 
                String displayName,
                String smallIcon,
                String largeIcon,
                TagVariableInfo[] tvi)
    {
        this.tagName = tagName;
        this.tagClassName = tagClassName;
        this.bodyContent = bodyContent;
        this.infoString = infoString;
        this.teiClassName = teiClassName;
        this.attributeInfo = attributeInfo;
		
        this.displayName = displayName;
        this.smallIcon = smallIcon;
        this.largeIcon = largeIcon;

        this.tvi = tvi;
    }

    /**
     * Lists name, classes, body, info and each attribute; display name, icons and variables are
     * left out. attributeInfo must not be null because its length is read unconditionally, while
     * an empty array gives an empty braces block.
     */
    public String toString() {
        StringBuffer b = new StringBuffer();
        b.append("name = " + tagName + " ");
        b.append("tagclass = " + tagClassName + " ");
        b.append("body = " + bodyContent + " ");
        b.append("info = " + infoString + " ");
        b.append("teiclass = " + teiClassName + " ");
        b.append("attributes = {\n");
        for (int i = 0; i < attributeInfo.length; i++) {
            b.append("\t" + attributeInfo[i].toString());
        }
        b.append("\n}\n");
        return b.toString();
    }
}
