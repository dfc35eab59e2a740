/*
 * Gathers the classpath locations of the tool's images under one root directory, for ImageResource
 * to load.
 */
package jeus.tool.resource;

public interface ImageResourceID {
	
	/**
	 * The leading slash makes Class.getResource search from the classpath root instead of the
	 * calling class's package; every path below is built by appending to it.
	 */
	public static final String IMG_ROOT_PATH = "/jeus/tool/manager/image/";

	public static final String IMG_MAINFRAME_TITLE = IMG_ROOT_PATH + "jeus_title.gif";
	public static final String IMG_LOGIN_BACKGROUND = IMG_ROOT_PATH + "login-image.jpg";

	// [MI] : MenuItem
	public static final String IMG_MI_DUMMY = IMG_ROOT_PATH + "dummy.gif";
	public static final String IMG_FILE_MI_OPEN = IMG_ROOT_PATH + "open.gif";
	public static final String IMG_FILE_MI_SAVE = IMG_ROOT_PATH + "save.gif";
	public static final String IMG_FILE_MI_CLOSE = IMG_ROOT_PATH + "closeFile.gif";
	public static final String IMG_EDIT_MI_CUT = IMG_ROOT_PATH + "";
	public static final String IMG_EDIT_MI_COPY = IMG_ROOT_PATH + "";
	public static final String IMG_EDIT_MI_PASTE = IMG_ROOT_PATH + "";
	public static final String IMG_EDIT_MI_PREFERENCE = IMG_ROOT_PATH + "";
	public static final String IMG_HELP_ABOUT = IMG_ROOT_PATH + "";
}
