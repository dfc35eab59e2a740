package jeus.servlet.util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jeus.util.file.FileUtils;

public class URLResolver
{
    public static URL resolve(String spec)
        throws MalformedURLException
    {
        return URLResolver.resolve(spec, null);
    }
    
    public static URL resolve(String spec, URL base)
        throws MalformedURLException
    {
        URL url = null;

        String fileSeparator = System.getProperty("file.separator");

        // Any spec that holds "://" or "file:" anywhere, not only at the start, is parsed as a
        // full URL, and base is then ignored.
        if (spec.indexOf("://") > -1 || spec.indexOf("file:") > -1) {
            /* spec includes url info such as http, ftp, war, file...*/
            url = new URL(spec);
        }
        else {
            // With a base, java.net.URL resolves the spec relative to it, e.g. "b.jsp" against
            // file:/app/a.jsp gives file:/app/b.jsp.
            if (base != null) {
                /* spec is resolved relative to base */
                url = new URL(base, spec);
            }
            else {
                // A spec counts as absolute when it starts with the platform separator or "/", or
                // with a drive prefix such as "C:" whose first character is a letter.
                if (spec.startsWith(fileSeparator) || spec.startsWith("/") ||  
                	(spec.length() >=2 && Character.isLetter(spec.charAt(0)) && spec.charAt(1) == ':' )) {

                    String fName = spec;

                    // Canonicalising resolves "." and ".." segments; if it throws, the raw spec is
                    // kept and the URL is still built from it.
                    try {
                        fName = (new File(spec)).getCanonicalPath();
                    } catch (NullPointerException e) {
                    } catch (IOException ioe) {
                    }

                    /* spec includes absolute file path */
                    url = new URL("file", "", fName);
                }
                else {
                    // A relative spec with no base is taken against the working directory, e.g.
                    // "conf/a.xml" with user.dir /srv gives file:/srv/conf/a.xml on a Unix-style
                    // system.
                    String path = System.getProperty("user.dir") + File.separator + spec;
                    url = new URL("file", "", path);
                }
            }
        }

        // A file ending in .war, in any case, that FileUtils.isExploded does not report as
        // exploded is wrapped, e.g. file:/d/app.war becomes war:file:/d/app.war. URLs already
        // using war are left alone.
        if (!url.getProtocol().equalsIgnoreCase("war") && 
            url.getFile().toLowerCase().endsWith(".war") && 
            !FileUtils.isExploded(url.getFile())) {

            /* unexploded war */
            url = new URL("war:" + url.toString()); 
        }

        /* trim trailing "." and "./"  ex) /app/index.html/. => /app/index.html */
        url = new URL(trim(url.toString(), ".", ".."));
        // The first pass strips lone trailing dots but leaves anything that ends in "..", so
        // file:/a/.. survives it. This second pass strips trailing "./", e.g. file:/a/b/./ becomes
        // file:/a/b/.
        url = new URL(trim(url.toString(), "./"));

        return url;
    }

    private static String trim(String body, String token)
    {
        return trim(body, token, null);
    }

    /**
     * Removes token from the end as many times as it repeats, but stops as soon as body ends with
     * reject. Example: "x.." with token "." and reject ".." comes back unchanged, while with no
     * reject it becomes "x".
     */
    private static String trim(String body, String token, String reject)
    {
        while (body.endsWith(token) && (reject == null || !body.endsWith(reject))) 
            body = body.substring(0, body.length() - token.length());

        return body;
    }

    /**
     * Looks up the whole path as a key; an empty map returns null without a lookup.
     */
    public static Object getExactMatch(HashMap urlMapExact, String path) 
    {
        if (urlMapExact.size() == 0) {
            return null;
        }

        return urlMapExact.get(path);
    }

    /**
     * Collects every matching prefix mapping, longest first. On an empty map this returns null,
     * not an empty list.
     */
    public static List getAllPrefixMatch(HashMap urlMapPrefix, String path) 
    {
        return (List) getPrefixMatch0(urlMapPrefix, path, true);
    }

    public static Object getPrefixMatch(HashMap urlMapPrefix, String path) 
    {
        return getPrefixMatch0(urlMapPrefix, path, false);
    }

    private static Object getPrefixMatch0(HashMap urlMapPrefix, String path, boolean traverse) 
    {
        if (urlMapPrefix.size() == 0) {
            return null;
        }

        ArrayList list = null;

        if (traverse) {
            list = new ArrayList();
        }

        Object wrappers = null;

        String current = path;
        String suffix;
        int index;

        while (current.length() > 0) {
            suffix = null;
            if (current.endsWith("/")) {
                suffix = "*";
            }
            else {
                suffix = "/*";
            }

            wrappers = urlMapPrefix.get(current + suffix);

            if (wrappers == null) {
                // Drops the last segment. "/a" has its slash at index 0, so it becomes "/", and
                // "/" itself becomes "", which ends the walk.
                index = current.lastIndexOf("/");
                if (index > 0) {
                    current = current.substring(0, index);
                }
                else if (index == 0 && ! current.equals("/")) {
                    current = "/";
                }
                else {
                    current = "";
                }
            }
            else {
                if (traverse) {
                    list.add(wrappers);

                    index = current.lastIndexOf("/");

                    if (index > 0) {
                        current = current.substring(0, index);
                    }
                    else if (index == 0 && ! current.equals("/")) {
                        current = "/";
                    }
                    else {
                        current = "";
                    }

                    wrappers = null;
                }
                else {
                    // The first hit is the longest matching prefix, so the search stops here with
                    // wrappers holding it. A walk that ends without a hit leaves wrappers null
                    // from the last lookup.
                    break;
                }
            }
        }

        if (traverse) {
            return list;
        }
        else {
            return wrappers;
        }
    }

    /**
     * Treats everything from the last "." as the extension and looks up "*" plus that extension. A
     * path with no dot, or an empty map, gives null.
     */
    public static Object getExtensionMatch(HashMap urlMapExtension, String path) 
    {
        if (urlMapExtension.size() == 0) {
            return null;
        }

        int dot = path.lastIndexOf(".");
        int slash = path.lastIndexOf("/");
        int extLen = 0;

        if (dot > -1) {

            /* finding extension  ex) /dir/sample.did.jsp  must return *.jsp */
            String extension = path.substring(dot);

            // When a "/" comes after the last dot, the extension is cut at the first "/" that
            // follows, e.g. "/a.jsp/info" yields ".jsp".
            if (slash > dot) {
                extLen = extension.indexOf("/");
                extension = extension.substring(0, extLen);
            }

            return urlMapExtension.get("*" + extension);
        }
        else {
            return null;
        }
    }

    /**
     * A later call with the same pattern replaces the earlier object in that map. A null obj, or a
     * pattern that is blank after trimming, is ignored.
     */
    public static void addUrlMapping(HashMap mPre, HashMap mExt, HashMap mExac, String urlpattern, Object obj)
    {
        /* add urlmapping information to each appropriate HashMap */
        /* urlpattern - /multihome/user/web/sample.file */
        /* resource - com.p.Servlet or /multihome/user/xxx.jsp or welcom-file */   

        /* removing space */
        urlpattern = urlpattern.trim();

        if (obj != null && urlpattern.length() > 0) {
            if (urlpattern.startsWith("/") && urlpattern.endsWith("/*")) {
                mPre.put(urlpattern, obj);    // prefix mapping
            }
            else if (urlpattern.startsWith("*.")) {
                mExt.put(urlpattern, obj);    // extension mapping
            }
            else {
                mExac.put(urlpattern, obj);    // exact mapping
            }
        }
    }
}
