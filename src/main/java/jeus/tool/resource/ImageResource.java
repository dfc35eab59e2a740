/*
 * Loads the tool's window and menu icons once, as static AWT images, when the class is first used.
 * Paths resolve from the classpath root, through ImageResourceID or, for the first two images,
 * matching literal strings.
 */
package jeus.tool.resource;

import java.awt.Image;
import java.awt.Toolkit;

public class ImageResource {

	public static final Image IMG_MAINFRAME_TITLE = Toolkit.getDefaultToolkit().getImage(ImageResource.class.getResource("/jeus/tool/manager/image/jeus_title.gif"));
	public static final Image IMG_LOGIN_BACKGROUND = Toolkit.getDefaultToolkit().getImage(ImageResource.class.getResource("/jeus/tool/manager/image/login-image.jpg"));
	/**
	 * Toolkit.getImage returns at once and loads the image data lazily, so pixels arrive only when
	 * the image is first drawn or prepared.
	 */
	public static final Image IMG_DUMMY = Toolkit.getDefaultToolkit().getImage(ImageResource.class.getResource(ImageResourceID.IMG_MI_DUMMY));
	public static final Image IMG_FILE_MI_OPEN = Toolkit.getDefaultToolkit().getImage(ImageResource.class.getResource(ImageResourceID.IMG_FILE_MI_OPEN));
	public static final Image IMG_FILE_MI_SAVE = Toolkit.getDefaultToolkit().getImage(ImageResource.class.getResource(ImageResourceID.IMG_FILE_MI_SAVE));
	public static final Image IMG_FILE_MI_CLOSE = Toolkit.getDefaultToolkit().getImage(ImageResource.class.getResource(ImageResourceID.IMG_FILE_MI_CLOSE));
}
