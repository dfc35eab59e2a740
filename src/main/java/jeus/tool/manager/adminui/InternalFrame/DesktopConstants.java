package jeus.tool.manager.adminui.InternalFrame;

import java.awt.Color;

//define system constants of Desktop
public interface DesktopConstants {

	/**
	 * These are compile-time constants that get copied into the classes using them, so changing a
	 * value needs those classes recompiled.
	 */
	static public final int MAX_FRAMES = 20;
	static public final int X_OFFSET = 30;
	static public final int Y_OFFSET = 30;

	static public final int MINIMUM_BUTTON_WIDTH = 30;
	static public final int MAXIMUM_BUTTON_WIDTH = 80;

	//background color when makeing changes to the data in table
	static public final Color CONTENTS_CHANGED_COLOR = Color.red;
}
