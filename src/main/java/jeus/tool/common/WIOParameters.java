package jeus.tool.common;

/**
 * The tool settings under the name the older tool classes import; the same fields as
 * jeus.tool.manager.WIOParameters.
 */
public class WIOParameters extends jeus.tool.manager.WIOParameters {
}
