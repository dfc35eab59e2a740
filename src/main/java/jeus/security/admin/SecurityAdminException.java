/*
 * Console error whose optional cmd names a follow-up command, such as help, that run executes.
 */
package jeus.security.admin;

public class SecurityAdminException
    extends java.lang.Exception
{
    String cmd = null;

    public void setCmd(String cmd)
    {
        this.cmd = cmd;
    }

    public String getCmd()
    {
        return this.cmd;
    }

    public SecurityAdminException(String msg)
    {
        super(msg);
    }
}
