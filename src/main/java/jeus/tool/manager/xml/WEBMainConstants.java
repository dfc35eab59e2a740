package jeus.tool.manager.xml;

/**
 * Element names of the web container configuration (WEBMain.xml) and the JEUS web deployment
 * descriptor (jeus-web-dd.xml) that their converters share.
 */
public interface WEBMainConstants {
}
