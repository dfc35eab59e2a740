/*
 * Holds the image paths the builder UI loads, each built by appending a file name to
 * IMG_ROOT_PATH. The leading slash makes Class.getResource resolve them from the classpath root,
 * the form ImgRscManager.getImage hands to it.
 */
package jeus.tool.builder.resource;

public interface ImgResource {

        public static final String IMG_ROOT_PATH = "/jeus/tool/builder/images/";

        public static final String IMG_TOOLBAR_FILE = IMG_ROOT_PATH + "icon_file_dlg.gif";
        public static final String IMG_TOOLBAR_OPEN = IMG_ROOT_PATH + "icon_open_module.gif";
        public static final String IMG_TOOLBAR_SAVE = IMG_ROOT_PATH + "icon_save_module.gif";
		public static final String IMG_TOOLBAR_NEW = IMG_ROOT_PATH + "icon_new_module.gif";

        public static final String IMG_FILE_CONFIG_DLG = IMG_ROOT_PATH + "file_config_dlg.jpg";
        public static final String IMG_HELP_ABOUT = IMG_ROOT_PATH + "jeus_about.jpg";
        public static final String IMG_JEUS_SPLASH = IMG_ROOT_PATH + "jeus_splash.jpg";

		public static final String IMG_MAINFRAME_TITLE = IMG_ROOT_PATH + "jeus_title.gif";
}
