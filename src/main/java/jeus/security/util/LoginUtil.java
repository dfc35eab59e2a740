/*
 * Wraps LoginService calls so that callers get unchecked exceptions instead of checked ones.
 * SecurityException failures become SecurityRuntimeException, and other throwables become
 * JeusRuntimeException or RuntimeException. Most helpers take the code or anonymous subject of the
 * default domain from SecurityInstaller's environment before logging in. Each login is undone by a
 * later logout, which is why verify pairs them in a finally block and logoutAll repeats logout.
 */
package jeus.security.util;

import java.security.Permission;

import jeus.security.base.AnonymousSubject;
import jeus.security.base.Domain;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.spi.AuthenticationRepositoryService;
import jeus.security.spi.LoginService;
import jeus.security.spi.SecurityInstaller;
import jeus.security.spi.SecurityRuntimeException;
import jeus.util.JeusRuntimeException;
import jeus.util.message.JeusMessage_Manager;

public class LoginUtil
{
	public static void loginTest()
	{		
	}
	
	/**
	 * Checks the permission in the "default" domain and, only if that check passes, logs in the
	 * default domain's code subject. A failed check or login is rethrown with message _368. The
	 * code subject stays logged in until the caller logs out.
	 */
	public static void checkPermissionWithCodeSubject(Permission perm)
	{
	    try
        {
            LoginService.checkPermission("default", perm);
        
            LoginService.loginCodeSubject(Domain.getCodeSubject(SecurityInstaller.getEnvironment().defaultDomainName));
        }
        catch (Throwable t)
        {  
            throw new SecurityRuntimeException(JeusMessage_Manager._368, t);
        }
	}
	
	public static void checkPermissionWithRuntimeException(Permission perm)
	{
	    try
        {
            LoginService.checkPermission("default", perm);
        } 
        catch (Throwable t)
        {  
            throw new SecurityRuntimeException(t);
        }
	}
	
	/**
	 * Does nothing when security is not installed, so callers can use it unconditionally.
	 */
	public static void loginCodeSubjectWithRuntimeException()
    {
        try
        {  
            if (!SecurityInstaller.isSecurityInstalled())
                return;
            
            LoginService.loginCodeSubject(Domain.getCodeSubject(SecurityInstaller.getEnvironment().defaultDomainName));
        }
        catch (Throwable t)
        {   
            throw new JeusRuntimeException(t);
        }
    }
	
	public static void loginAnonymousWithRuntimeException()
    {
		try
		{  
	        LoginService.loginAnonymousSubject(Domain.getAnonymousSubject(SecurityInstaller.getEnvironment().defaultDomainName)); 
		}
		catch (jeus.security.base.SecurityException t)
		{  
		    throw new SecurityRuntimeException(t);           
		}
        catch (Throwable t)
        {   
            throw new JeusRuntimeException(t);
        }
    }
	
	public static void logoutWithRuntimeException()
    {
	    try
        {
            LoginService.logout();
        }
        catch (Throwable e)
        {            
            throw new JeusRuntimeException(e);
        }
    }
	
	public static void loginWithRuntimeException(Subject subject)
    {
        try
        {
            LoginService.login(subject);
        }
        catch (jeus.security.base.SecurityException e)
        {             
            throw new SecurityRuntimeException(e);
        }
        catch (Throwable e)
        {  
            throw new JeusRuntimeException(e);
        }
    }
	
	/**
	 * Looks up the stored subject for the verifier's user name while logged in as the code
	 * subject, then hands that subject's plain password to pV.verify. The logout in finally undoes
	 * that login even when the lookup throws.
	 */
	public static boolean verify(PasswordVerifier pV) throws ServiceException, jeus.security.base.SecurityException
	{
		String username = pV.getUsername();
		
		LoginService.login(Domain.getCodeSubject(SecurityInstaller.getEnvironment().defaultDomainName), false);
		Subject subject;
		try
		{
			subject = AuthenticationRepositoryService.getSubject(username);
		}
		finally
		{
			LoginService.logout();
		}
		
		String password = subject.getPasswordObject().getPlainPassword();
		
		return pV.verify(password);
	}

	public static Subject getAnonymoustSubject()
	{
		return AnonymousSubject.singleton;
	}
	
	/**
	 * Calls logout until it returns null, so every earlier login on this context is undone.
	 */
	public static void logoutAll() throws ServiceException, jeus.security.base.SecurityException
	{
		while(LoginService.logout() != null);
	}

	public static Subject getLatestUserSubjectWithRuntimeException()
	{
		try
		{
			return LoginService.getLatestUserSubject();
		}catch(Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}

}
