/*
 * Loads images from the classpath through the AWT toolkit and caches them in one static table
 * shared by all callers, so each path is fetched once; getImageIcon wraps the cached image in a
 * new ImageIcon.
 */
package jeus.tool.builder.resource;

import java.awt.Image;
import java.awt.Toolkit;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ImgRscManager {

    private static final char DELIMETER = '.';

    private static Hashtable imageTable = new Hashtable();
    private static Object syncObj = new Object();

    private ImgRscManager() {
    }

    public static Image getImage(String imagePath) {
        // The cache key is the path with slashes turned into dots, e.g.
        // /jeus/tool/builder/images/jeus_title.gif becomes
        // .jeus.tool.builder.images.jeus_title.gif, while the original path is still used for the
        // resource lookup.
        String tempImagePath = imagePath.replace('/', '.');
        Image image = (Image) imageTable.get(tempImagePath);
        if (image == null) {
            synchronized (syncObj) {
                // Checked again under the lock so two threads missing the cache together store
                // only one image.
                image = (Image) imageTable.get(tempImagePath);
                if (image == null) {
                    try {
                        image = Toolkit.getDefaultToolkit().getImage((imgRscManagerClass == null
                                ? (imgRscManagerClass = loadClass("jeus.tool.builder.resource.ImgRscManager"))
                                : imgRscManagerClass).getResource(imagePath));
                        imageTable.put(tempImagePath, image);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return image;
    }

    public static Icon getImageIcon(String imagePath) {
        return new ImageIcon(getImage(imagePath));
    }

    static Class imgRscManagerClass;

    static Class loadClass(String className) {
        try {
            return (Class.forName(className));
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
