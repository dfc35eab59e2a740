package jeus.servlet.jsp;

import javax.servlet.jsp.tagext.TagAttributeInfo;
import javax.servlet.jsp.tagext.TagVariableInfo;

/**
 * Holds the values of one tag, read from a TLD or from the directives of a tag file. The fields
 * are set only in the constructor.
 */
public final class TagInfoData {
    public final String tagName;
    public final String tagClassName;
    public final String bodyContent;
    public final String infoString;
    public final String teiClassName;
    public final TagAttributeInfo[] attributeInfo;
    public final String displayName;
    public final String smallIcon;
    public final String largeIcon;
    public final TagVariableInfo[] tvi;
    public final boolean dynamicAttributes;
    public final String example;

    public TagInfoData(String tagName, String tagClassName, String bodyContent, String infoString,
                       String teiClassName, TagAttributeInfo[] attributeInfo, String displayName,
                       String smallIcon, String largeIcon, TagVariableInfo[] tvi,
                       boolean dynamicAttributes, String example) {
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
        this.dynamicAttributes = dynamicAttributes;
        this.example = example;
    }

    public String toString() {
        StringBuffer b = new StringBuffer();
        b.append("name = ").append(tagName).append(" tagclass = ").append(tagClassName);
        b.append(" body = ").append(bodyContent).append(" info = ").append(infoString);
        b.append(" attributes = {");
        for (int i = 0; attributeInfo != null && i < attributeInfo.length; i++)
            b.append(' ').append(attributeInfo[i]);
        b.append(" }");
        return b.toString();
    }
}
