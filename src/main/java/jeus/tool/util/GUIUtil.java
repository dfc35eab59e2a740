/*
 * Swing helpers for the tool: a shared splash window held in the static splashPanel field, icon
 * loading from the install's resource directory, and opening the help page in an external program.
 * Both showSplashPanel overloads build the window only while splashPanel is null; otherwise they
 * just show it again. The first call's image therefore stays until hideSplashPanel drops the
 * window.
 */
package jeus.tool.util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

import jeus.util.JeusBootstrapProperties;
import jeus.util.Logger;

/**
 * <dl>
 * <dt><b>제목 : 
 * </b></dt>
 * <dd>설명 : <pre>GUI 유틸리티 함수들</pre></dd>
 * </dl>
 */
public class GUIUtil {

	/** The splash panel. */
	public static JWindow splashPanel = null;

	/**
	 * Show splash panel.
	 *
	 * @param myIcon 이미지 아이콘
	 */
	public static void showSplashPanel(ImageIcon myIcon)
	{

		// A later call with a different icon reuses the existing window and ignores myIcon.
		if (splashPanel == null) {
			splashPanel = new JWindow();

			// A click only hides the window and leaves splashPanel set, so the next
			// showSplashPanel shows the same window again.
			splashPanel.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent me)
				{
					splashPanel.setVisible(false);
				}
			});

			splashPanel.getContentPane().setLayout(new BorderLayout());
			splashPanel.getContentPane().add(new JLabel(myIcon));

			final int splashWidth = myIcon.getIconWidth();
			final int splashHeight = myIcon.getIconHeight();

			Dimension screenRectangle = Toolkit.getDefaultToolkit().getScreenSize();
			// Centers the window: on a 1920x1080 screen a 400x300 image gives x = (1920-400)/2 =
			// 760 and y = 390. An image larger than the screen gives a negative offset.
			double splashX = (int) ((screenRectangle.getWidth() - splashWidth) / 2);
			double splashY = (int) ((screenRectangle.getHeight() - splashHeight) / 2);

			splashPanel.setBounds((int)splashX, (int)splashY, splashWidth, splashHeight);
		}

		splashPanel.setVisible(true);
	}
	
	/**
	 * Show splash panel.
	 *
	 * @param iconName 이미지 아이콘 이름
	 */
	public static void showSplashPanel(String iconName)
	{

		if (splashPanel == null) {
			splashPanel = new JWindow();

			splashPanel.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent me)
				{
					splashPanel.setVisible(false);
				}
			});

			splashPanel.getContentPane().setLayout(new BorderLayout());
			ImageIcon imageIcon = getImageIconFor(iconName);
			splashPanel.getContentPane().add(new JLabel(imageIcon));

			final int splashWidth = imageIcon.getIconWidth();
			final int splashHeight = imageIcon.getIconHeight();

			Dimension screenRectangle = Toolkit.getDefaultToolkit().getScreenSize();
			double splashX = (int) ((screenRectangle.getWidth() - splashWidth) / 2);
			double splashY = (int) ((screenRectangle.getHeight() - splashHeight) / 2);

			splashPanel.setBounds((int)splashX, (int)splashY, splashWidth, splashHeight);
		}

		splashPanel.setVisible(true);
	}

	/**
	 * Hide splash panel.
	 */
	public static void hideSplashPanel()
	{
		if (splashPanel != null)
		{
			splashPanel.setVisible(false);
			// Clearing the field makes the next showSplashPanel build a new window, possibly with
			// another image.
			splashPanel = null;
		}
	}

	/**
	 * 이미지 아이콘을 반환함.
	 * 
	 * @param filename the filename
	 * @return the image icon for
	 */
	public static ImageIcon getImageIconFor(String filename)
	{
		String fs = System.getProperty("file.separator");
		// Builds JEUS_HOME/classes/jeus/tool/util/resource/filename through File, so the platform
		// separator is used.
		File file = new File(JeusBootstrapProperties.JEUS_HOME);
		file = new File(file, "classes");
		file = new File(file, "jeus");
		file = new File(file, "tool");
		file = new File(file, "util");
		file = new File(file, "resource");
		file = new File(file, filename);
		
		return new ImageIcon(file.toString());
	}

	/**
	 * 도움 창을 보여줌.
	 */
	public static void showHelp()
	{
		String fs = System.getProperty("file.separator");
		String command = null;

		String strUrl = new StringBuffer().append(JeusBootstrapProperties.JEUS_HOME).append(fs).append("webhome").append(fs).append("admin_home")
			.append(fs).append("help").append(fs).append("help_main.html").toString();
		
		// OS 를 판단하여 다른 명령을 수행함
		if(System.getProperty("os.name").startsWith("Windows"))
		{
			// On Windows the URL.dll file protocol handler opens the page; elsewhere a browser
			// remote-control command is sent.
			command = new StringBuffer().append("rundll32 url.dll,FileProtocolHandler ").append(strUrl).toString();
		}
		else
		{
			command = new StringBuffer().append("netscape -remote openURL(").append(strUrl).append(")").toString();
		}

		// 명령을 수행
		try
		{
			Runtime.getRuntime().exec(command);
		}
		catch(Exception ex)
		{
			// A failed exec, such as a command that is not found, is only logged and does not
			// reach the caller.
			Logger.log("Help is not available", ex, 3);
		}
	}
}
