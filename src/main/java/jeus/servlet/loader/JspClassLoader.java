/*
 * Loads one compiled JSP class, plus its nested classes that have a '$' right after the class
 * name, straight from .class files under a given directory. Every other name is delegated to the
 * parent loader. When the parent's class came from a CommonClassLoader, the name is reported to
 * the reloader as a referenced class. getNewClassLoader makes a fresh loader with the same parent,
 * reloader, directory and class name.
 */
package jeus.servlet.loader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer1;

public class JspClassLoader extends PrivateClassLoader {
    private String classDir;

    public JspClassLoader(ClassLoader parent, PrivateReloader reloader,
                          String classDir, String className) {
        super(parent, reloader, className);

        this.classDir = classDir;
        // The trailing separator lets loadJspClassBytes join classDir and the relative file path
        // directly.
        if (!this.classDir.endsWith(File.separator))
            this.classDir += File.separator;
    }

    protected synchronized Class loadClass(String name, boolean resolve)
                    throws ClassNotFoundException {
        if (name == null)
            return null;

        Class clazz = null;

        // First, check if class has already loaded
        clazz = findLoadedClass(name);
        if (clazz != null) {
                if (resolve)
                        resolveClass(clazz);

                return clazz;
        }

        // Loads classes whose name is not equal or similar to it of jsp
        if (!name.equals(className) && !( name.startsWith(className) &&
                name.indexOf("$") == className.length() ) ) {
                clazz = parent.loadClass(name);
                if (resolve)
                   resolveClass(clazz);

                ClassLoader cl = clazz.getClassLoader();
                if(cl instanceof CommonClassLoader)
                    reloader.addReferencedClass(name);

                return clazz;
        }

        // Throws ClassNotFoundException when the file is absent or unreadable; later requests for
        // the same name are answered by findLoadedClass above.
        clazz = findClass(name);
        if (resolve)
        resolveClass(clazz);

        return clazz;
    }

    protected Class findClass(String name) throws ClassNotFoundException {
        byte[] data = null;

        try {
            data = loadJspClassBytes(name);
        }
        catch (IOException ioe) {

            throw new ClassNotFoundException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer1._2205, name), ioe);
        }

        if (data == null) {

            throw new ClassNotFoundException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer1._2205, name));
        }

        Class clazz = defineClass(name, data, 0, data.length);

        return clazz;
    }

    /**
     * Reads classDir plus the name with dots turned into separators plus ".class", so "a.B"
     * becomes classDir/a/B.class. Returns null when that file does not exist, which findClass
     * reports as not found.
     */
    private byte[] loadJspClassBytes(String name) throws IOException {
            byte[] result = null;

            String classFileName =
                    new StringBuffer().append(name.replace('.', File.separatorChar)).append(".class").toString();
            File file = new File(new StringBuffer().append(classDir).append(classFileName).toString());
            if (!file.exists())
                    return null;

            FileInputStream in = new FileInputStream(file);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int i = 0;
            while ( (i = in.read(buf)) != -1)
                    os.write(buf, 0, i);
            in.close();
            os.close();

            result = os.toByteArray();

            return result;
    }

    synchronized PrivateClassLoader getNewClassLoader() {
        return new JspClassLoader(parent, reloader,
                classDir, className);
    }

}
