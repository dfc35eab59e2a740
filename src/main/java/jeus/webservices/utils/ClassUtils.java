package jeus.webservices.utils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Class loading helpers of the web services tools.
 */
public class ClassUtils {

  /**
   * A class loader over the entries of a class path (directories and jar files separated by
   * File.pathSeparator), whose parent is the loader of this class. Empty entries and a null path
   * are skipped.
   */
  public static ClassLoader createClassLoader(String classpath) {
    List urls = new ArrayList();
    if (classpath != null) {
      StringTokenizer st = new StringTokenizer(classpath, File.pathSeparator);
      while (st.hasMoreTokens()) {
        String entry = st.nextToken().trim();
        if (entry.length() == 0 || entry.equals("null")) {
          continue;
        }
        try {
          urls.add(new File(entry).getAbsoluteFile().toURI().toURL());
        } catch (MalformedURLException e) {
          throw new IllegalArgumentException("invalid class path entry : " + entry);
        }
      }
    }
    return new URLClassLoader((URL[]) urls.toArray(new URL[urls.size()]), ClassUtils.class.getClassLoader());
  }
}
