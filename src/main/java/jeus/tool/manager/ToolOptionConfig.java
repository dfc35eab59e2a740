/*
 * Exposes the tool's global options as bean-style getters and setters over static fields of
 * WIOParameters and XMLOptionParameter, so every instance reads and writes the same process-wide
 * settings, including the validation flag that MenuSetter.configEdit reads. Setters take strings:
 * a null leaves the option unchanged, boolean options become true only for "true" in any letter
 * case, and the DTD directory is stored as given.
 */
package jeus.tool.manager;

import java.io.Serializable;

import jeus.tool.configui.XMLOptionParameter;

public class ToolOptionConfig implements Serializable {
    public ToolOptionConfig() {
    }

    ///////////////////// getter //////////////////////
    public boolean showDefault() {
        return XMLOptionParameter.SHOW_DEFAULT_XML;
    }

    public boolean isForceDefaultDTD() {
        return WIOParameters.FORCED_DTD;
    }


    public String getDTDDIR() {
        return WIOParameters.DTD_PATH;
    }


    public boolean isDynamic() {
        return WIOParameters.IS_DYNAMIC_BOOT;
    }


    public boolean isXMLBoot() {
        return WIOParameters.IS_XML_BOOT;
    }


    public boolean isEJBFastReload() {
        return WIOParameters.IS_EJB_RELOAD_FAST;
    }

    public boolean isGenerateSaveBackup() {
        return WIOParameters.GENERATE_SAVE_BACKUP;
    }


    public boolean isValidation() {
        return WIOParameters.XML_VALIDATION;
    }

    public boolean isLocalDTDValidation() {
        return WIOParameters.LOCAL_DTD_VALIDATION;
    }

    public boolean isIgnoreOrder() {
        return WIOParameters.IGNORE_ORDER_VALIDATE;
    }

    public String getLanguage() {
        return WIOParameters.LANGUAGE;
    }

    ///////////////////// setter //////////////////////
    public void setValidation(String xml) {
        if (xml == null)
            return;
        // new Boolean(String) is true only for "true", ignoring case, so "TRUE" gives true while
        // "yes" or "1" gives false.
        WIOParameters.XML_VALIDATION = new Boolean(xml).booleanValue();
    }


    public void setLocalDTDValidation(String xml) {
        if (xml == null)
            return;
        WIOParameters.LOCAL_DTD_VALIDATION = new Boolean(xml).booleanValue();
    }

    public void setIgnoreOrder(String xml) {
        if (xml == null)
            return;
        WIOParameters.IGNORE_ORDER_VALIDATE = new Boolean(xml).booleanValue();
    }


    public void setShowDefault(String xml) {
        if (xml == null)
            return;
        XMLOptionParameter.SHOW_DEFAULT_XML = new Boolean(xml).booleanValue();
    }

    public void setForceDefaultDTD(String xml) {
        if (xml == null)
            return;
        WIOParameters.FORCED_DTD = new Boolean(xml).booleanValue();
    }

    public void setGenerateSaveBackup(String xml) {
        if (xml == null)
            return;
        WIOParameters.GENERATE_SAVE_BACKUP = new Boolean(xml).booleanValue();
    }


    public void setDTDDIR(String xml) {
        if (xml == null)
            return;
        WIOParameters.DTD_PATH = xml;
    }

    public void setDynamic(String xml) {
        if (xml == null)
            return;
        WIOParameters.IS_DYNAMIC_BOOT = new Boolean(xml).booleanValue();
    }


    public void setXMLBoot(String xml) {
        if (xml == null)
            return;
        WIOParameters.IS_XML_BOOT = new Boolean(xml).booleanValue();
    }


    public void setEJBFastReload(String xml) {
        if (xml == null)
            return;
        WIOParameters.IS_EJB_RELOAD_FAST = new Boolean(xml).booleanValue();
    }

    /**
     * The language must not be null. Korean and Japanese also set a matching font; any other value
     * selects English and leaves FONT as it was. A MenuSetter built earlier keeps its own LANGUAGE
     * copy.
     */
    public void setLanguage(String language) {
        if (language.equalsIgnoreCase("Korean")) {
            WIOParameters.FONT = "gulim";
            WIOParameters.LANGUAGE = "Korean";
        } else if (language.equalsIgnoreCase("Japanese")) {
            WIOParameters.FONT = "MS GOTHIC";
            WIOParameters.LANGUAGE = "Japanese";
        } else {
            WIOParameters.LANGUAGE = "English";
        }
    }

}
