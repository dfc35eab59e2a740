package jeus.tool.xmlui;

import java.awt.Color;

/**
 * Constants of the descriptor editor panels.
 */
public interface XMLUIConstants {
	/** The color of the labels of required items. */
	Color REQUIRED_COLOR = new Color(0x1E, 0x3C, 0x96);
}
