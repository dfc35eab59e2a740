/*
 * Bundles four public strings (driver, URL, user name and password). The second constructor sets
 * them together, the first leaves all null, and no checks are made.
 */
package jeus.tool.admin.config;

import java.io.Serializable;

public class SecurityDBInfo implements Serializable
{
    public String Driver;
    public String Url;
    public String UserName;
    public String PassWord;

    public SecurityDBInfo()
    {
        Driver    =    null;
        Url       =    null;
        UserName  =    null;
        PassWord  =    null;

    }
    public SecurityDBInfo( String driver, String url, String userName,   String passWord  )
    {
        Driver    =    driver;
        Url       =    url;
        UserName  =    userName;
        PassWord  =    passWord;
    }

}
