/*
 * Static helpers for the explorer servlets: a check that the session carries a user id, copying of
 * request parameters into request attributes with defaults, and checks that a list of uddi4j names
 * or descriptions uses a language code at most once.
 */
package jeus.webservices.uddi.client.util;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.uddi4j.datatype.Description;
import org.uddi4j.datatype.Name;

public class ServletUtil {

  public static boolean hasSession(HttpServletRequest req) {

    // getSession() creates a session when none exists, so the result depends only on whether a
    // "userid" attribute is set.
    if (req.getSession().getAttribute("userid") != null) {
      return true;
    } else {
      return false;
    }
  }

  public static void setAttributes(HttpServletRequest req) {
    String utfStr;

    // A missing or whitespace-only parameter becomes "", so views can always read the attribute; a
    // non-blank value is stored untrimmed.
    if (req.getParameter("object") != null &&
        req.getParameter("object").trim().length() > 0) {
      req.setAttribute("object", req.getParameter("object"));
    } else {
      req.setAttribute("object", "");
    }

    if (req.getParameter("execution") != null &&
        req.getParameter("execution").trim().length() > 0) {
      req.setAttribute("execution", req.getParameter("execution"));
    } else {
      req.setAttribute("execution", "");
    }

    // Without a non-blank key the attribute is not set at all, so getAttribute returns null.
    if (req.getParameter("key") != null &&
        req.getParameter("key").trim().length() > 0) {
      req.setAttribute("key", req.getParameter("key"));
    }
    if (req.getParameter("keyword") != null && 
        req.getParameter("keyword").trim().length() > 0) {

      utfStr = ""; 
      try {
        // Turns the parameter back into its raw bytes, assuming they were decoded as ISO-8859-1,
        // and re-decodes them as UTF-8, e.g. "é" sent as bytes C3 A9 arrives as "Ã©" and comes out
        // as "é"; on failure "" is stored.
        utfStr = new String(req.getParameter("keyword").getBytes("iso8859-1"), "UTF-8");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
      req.setAttribute("keyword", utfStr);
    } else if (req.getServletPath().equals("/explorer/inquiry")) {
      req.setAttribute("keyword", "");
    }

    if (req.getParameter("code") != null && 
        req.getParameter("code").trim().length() > 0) {
      req.setAttribute("code", req.getParameter("code"));
    }

    if (req.getParameter("option") != null) {
      // Stored trimmed whenever present, even when that leaves "".
      req.setAttribute("option", req.getParameter("option").trim());
    }

    if (req.getParameter("category") != null && 
        req.getParameter("category").trim().length() > 0) {
      req.setAttribute("category", req.getParameter("category"));
    }

    if (req.getParameter("categoryValue") != null && req.getParameter("categoryValue").trim().length() > 0) {
      req.setAttribute("categoryValue",req.getParameter("categoryValue"));
    }

    if (req.getParameter("maxRows") != null && req.getParameter("maxRows").trim().length() > 0) {
      // Kept as the raw string; nothing here checks that it is numeric.
      req.setAttribute("maxRows",req.getParameter("maxRows"));

    } else {
      req.setAttribute("maxRows","20");  // default value
    }
  }

  /**
   * validate name's lang attribute
   */
  public static boolean validateName(Vector compVector, String langcode) {
    // Returns false as soon as a second element matches langcode, e.g. languages en, ko, en with
    // "en" fail at the third element; every element must be a Name with a non-null language.
    Name name;
    int count = 0;
    for (int i=0; i<compVector.size(); i++) {
      name = (Name)compVector.elementAt(i);
      if (name.getLang().equals(langcode)) {
        ++count;
        if (count > 1) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * validate description's lang attribute
   */
  public static boolean validateDescription(Vector compVector, String langcode) {
    // Same count-and-stop rule as validateName, applied to Description elements, which must also
    // have a non-null language.
    Description description;
    int count = 0;
    for (int i=0; i<compVector.size(); i++) {
      description = (Description)compVector.elementAt(i);
      if (description.getLang().equals(langcode)) {
        ++count;
        if (count > 1) {
          return false;
        }
      }
    }
    return true;
  }
}
