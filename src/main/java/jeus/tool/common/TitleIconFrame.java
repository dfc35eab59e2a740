/*
 * Frame that sets its window icon from an image on the classpath when it is built; show is
 * overridden with an empty body, so calling show displays nothing.
 */
package jeus.tool.common;

import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.JFrame;

public final class TitleIconFrame extends JFrame {

	public static final String fs = System.getProperty("file.separator");
	public static final String RESOURCE_DIR = "resource";

	public TitleIconFrame() {

		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Image titleImage = toolkit.getImage(getClass().getResource
		("/jeus/tool/manager/image/jeus_title.gif"));
		setIconImage(titleImage);
    	}
	public void show() {
	}	
}
