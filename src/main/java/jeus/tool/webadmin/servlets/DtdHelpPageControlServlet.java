/*
 * Redirects the browser to a static DTD help page under /webadmin/dtdhelp/, chosen by the pageID
 * parameter and scrolled to the anchor named by contentID. doGet reads both parameters and the
 * language cookie, and getTargetPage maps pageID to a page file name and appends the anchor.
 */
package jeus.tool.webadmin.servlets;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet redirects to the DTD help page chosen by pageID, at the anchor given by contentID.
 */
public class DtdHelpPageControlServlet extends HttpServlet {

    
    /**
     * Help page file names, one for each accepted pageID; the pageID strings checked in
     * getTargetPage match these field names.
     */
    String JEUS_MAIN_CONFIG   =  "jeus-main-config.html";
    String JEUS_WEB_DD         =  "jeus-web-dd.html";
    String JMS_MAIN_CONFIG     =  "jms-main-config.html";
    String WEB_MAIN_CONFIG     =  "web-main-config.html";
    String EJB_MAIN_CONFIG     =  "ejb-main-config.html";
    String FILE_REALM         =  "file-realm.html";
    String JEUS_EJB_DD         =  "jeus-ejb-dd.html";

    String PAGE_PREFIX = "/webadmin/dtdhelp/";
    String pageID    = "";
    String contentID = "";
    String languageValue = "english";


    public void doGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
    {

        String targetPage = null;
        String pageID  = req.getParameter("pageID" );
        String contentID  = req.getParameter("contentID" );

        // cookie
        Cookie[] cookies = req.getCookies();
        // If several cookies are named language, the last one is kept, in a field shared by every
        // request to this servlet instance.
        if (cookies != null) {
            for(int i=0; i<cookies.length; i++) {
                if (cookies[i].getName() != null) {
                    if (cookies[i].getName().equals("language"))
                        languageValue = cookies[i].getValue();
                }
            }
        }

        // For pageID "FILE_REALM" and contentID "realm", the redirect goes to
        // /webadmin/dtdhelp/file-realm.html#realm; a missing contentID is joined as the text
        // "null".
        targetPage = PAGE_PREFIX + getTargetPage(pageID,contentID);

        res.sendRedirect(targetPage);
    }




    /**
     * Any pageID that matches none of the names falls back to the main JEUS configuration page and
     * keeps the anchor.
     */
    public String getTargetPage(String pageID, String contentID){

        if ( pageID.equals("JEUS_MAIN_CONFIG") )
        {
                return JEUS_MAIN_CONFIG+"#"+contentID;
        }

        else if ( pageID.equals("JEUS_WEB_DD") )
        {
            return JEUS_WEB_DD+"#"+contentID;
        }
        else if ( pageID.equals("JMS_MAIN_CONFIG") )
        {
            return JMS_MAIN_CONFIG+"#"+contentID;
        }

        else if ( pageID.equals("WEB_MAIN_CONFIG") )
        {
            return WEB_MAIN_CONFIG+"#"+contentID;
        }

        else if ( pageID.equals("EJB_MAIN_CONFIG") )
        {
            return EJB_MAIN_CONFIG+"#"+contentID;
        }

        else if ( pageID.equals("FILE_REALM") )
        {
            return FILE_REALM+"#"+contentID;
        }

        else if ( pageID.equals("JEUS_EJB_DD") )
        {
            return JEUS_EJB_DD+"#"+contentID;
        }


        else return JEUS_MAIN_CONFIG+"#"+contentID;

    }
}
