/*
 * Handles form posts for the account pages, dispatching on the execution parameter to register,
 * lookupUser, modifyUserInfo or remove. Each branch builds a User from request parameters or the
 * session's userid attribute and calls the matching UserManager operation. It stores the outcome
 * in the request attributes resultCode, ErrInfo or User, then forwards to a JSP. Registration
 * takes the id from the form, while every other branch reads it from the session. A missing or
 * unrecognized execution value forwards nowhere and leaves an empty text/html response.
 */
package jeus.webservices.uddi.client.user;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.uddi4j.response.ErrInfo;

public class UserManagerServlet extends HttpServlet {
    private String		userId;
    private String		password;
    private String		userName;
    private String		email;

    /**
     * Sets JVM-wide system properties: the uddi4j transport class name, and the web application's
     * real root path as uddiexplorer.home.
     */
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        
	    System.setProperty ("org.uddi4j.TransportClassName",
	            "org.uddi4j.transport.ApacheAxisTransport");
	    System.setProperty("uddiexplorer.home", config.getServletContext().getRealPath("/"));
        }
    
    public void doPost(HttpServletRequest request,
    								HttpServletResponse response)
    throws ServletException, IOException {
    	response.setContentType("text/html");
    	
    	//
    	// Retrieve the parameters from HttpServletRequest
    	//
    	String execution	= request.getParameter("execution");
    	// Empty strings become null so a blank field and an absent one are treated alike; uname
    	// and email are not normalized and may stay empty.
    	if (execution != null && execution.equals("")) {
    		execution = null;
    	}
    	String userId		= request.getParameter("userid");
    	if (userId != null && userId.equals("")) {
    		userId = null;
    	}
    	String password	= request.getParameter("password");
    	if (password != null && password.equals("")) {
    		password = null;
    	}
    	String userName	= request.getParameter("uname");
    	String email		= request.getParameter("email");
    	
    	ErrInfo errInfo				= null;
    	
    	if (execution == null) return;
    	if (execution.equalsIgnoreCase("register")) {
    		// Without both an id and a password, the request is treated as opening the blank form
    		// rather than submitting it, so no error is shown.
    		if (userId == null || password == null) {
    			request.getRequestDispatcher("user/registerForm.jsp").forward(request, response);
    		} else {
    			String password2	= request.getParameter("password2");
    			// A missing password2 also counts as a mismatch, since equals(null) returns false.
    			if (!password.equals(password2)) {
	                errInfo = new ErrInfo();
	                errInfo.setErrCode("E_passwordMismatch");
	                errInfo.setText("The First password is not identical with the second password.");

	                request.setAttribute("ErrInfo", errInfo);
	               	request.getRequestDispatcher("user/registerForm.jsp").forward(request, response);
    			} else {
    				User user = new User(userId, password, userName, email);
    		    	
    	    		UserManager um = new UserManager(user);
    	    		int resultCode = um.registerUser();

    				request.setAttribute("resultCode", new Integer(resultCode));
    	    		// A duplicate id returns to the form with an error, and other failures go to
    	    		// the general error page. registerUser returns only the three codes listed, so
    	    		// the default case is not reached by its results.
    	    		switch (resultCode) {
    	    			case UserManager.SUCCESS_EXECUTE:
    	            		request.getRequestDispatcher("user/registerResult.jsp").forward(request, response);
    	            		break;
    	    			case UserManager.FAIL_UNEXPECTED_RESULT:
    		                errInfo = new ErrInfo();
    		                errInfo.setErrCode("E_fatalError");
    		                errInfo.setText(
    		                        "Signifies that a serious technical error has occurred while processing the request.");

    		                request.setAttribute("ErrInfo", errInfo);
    			           	request.getRequestDispatcher("errInfo.jsp").forward(request, response);
    	    				break;
    	    			case UserManager.FAIL_REGISTERED_USER:
    		                errInfo = new ErrInfo();
    		                errInfo.setErrCode("E_registeredUser");
    		                errInfo.setText("A registered user already exists in UDDI Registry");

    		                request.setAttribute("ErrInfo", errInfo);
    	    				request.getRequestDispatcher("user/registerForm.jsp").forward(request, response);
    	    				break;
    	    			default:
    	    				request.getRequestDispatcher("user/registerForm.jsp").forward(request, response);
    	    				break;
    	    		}
    			}
    		}
    	} else if (execution.equalsIgnoreCase("lookupUser")) {
    		lookupUser(request);
           	request.getRequestDispatcher("user/userInfo.jsp").forward(request, response);
    	} else if (execution.equalsIgnoreCase("modifyUserInfo")) {
    		User user = null;
    		UserManager um = null;
    		// The id comes from the session attribute rather than the userid parameter read above.
    		userId = (String)request.getSession().getAttribute("userid");

    		if (password != null) {
    			String password2	= request.getParameter("password2");
    			if (!password.equals(password2)) {
		                errInfo = new ErrInfo();
		                errInfo.setErrCode("E_passwordMismatch");
		                errInfo.setText("The First password is not identical with the second password.");

		                request.setAttribute("ErrInfo", errInfo);
		                lookupUser(request);
		               	request.getRequestDispatcher("user/userInfo.jsp").forward(request, response);
		               	return;
    			} else {
    				user = new User(userId, password, userName, email);
    			}
    		} else {
    			// With no new password, "*" is used; modifyUserInfo never binds the password, so
    			// this value is not stored.
    			user = new User(userId, "*", userName, email);
    		}
    		um = new UserManager(user);
    		// The password update's result is not checked; resultCode reflects only the name and
    		// email update.
    		if (password != null)	um.modifyPassword();
    		int resultCode = um.modifyUserInfo();
    		
    		request.setAttribute("resultCode", new Integer(resultCode));
    		// Reloads the user after the change so userInfo.jsp shows the stored values, or an
    		// E_unknownUser error when the lookup fails.
    		lookupUser(request);
           	request.getRequestDispatcher("user/userInfo.jsp").forward(request, response);

    	} else if (execution.equalsIgnoreCase("remove")) {
    		userId = (String)request.getSession().getAttribute("userid");
    		// Only the id matters for removal, because both deletes bind just getUserId.
    		User user = new User(userId, "*", userName, email);
    		
    		UserManager um = new UserManager(user);
    		int resultCode = um.removeUser();

    		request.setAttribute("resultCode", new Integer(resultCode));

    		switch (resultCode) {
    		case UserManager.SUCCESS_EXECUTE:
        		request.getRequestDispatcher("user/removeResult.jsp").forward(request, response);
    			// The session is invalidated after the result page is forwarded to, so the removed
    			// id no longer stays in the session.
    			request.getSession().invalidate();
        		break;
			default:
				errInfo = new ErrInfo();
                errInfo.setErrCode("E_fatalError");
                errInfo.setText("Signifies that a serious technical error has occurred while processing the request.");

                request.setAttribute("ErrInfo", errInfo);
	           	request.getRequestDispatcher("errInfo.jsp").forward(request, response);
				break;
    		}
    	}
    }

    /**
     * Looks up the session user's publisher row and sets either a User attribute or an
     * E_unknownUser ErrInfo. uname and email are read, but PublisherDAO.select uses only the id.
     */
    private void lookupUser(HttpServletRequest request) {
	    ErrInfo            errInfo                = null;
	    Vector				result			  = null;

    	String userId	= (String)request.getSession().getAttribute("userid");
    	String userName	= request.getParameter("uname");
    	String email	= request.getParameter("email");
		User user = new User(userId, "*", userName, email);
		
		UserManager um = new UserManager(user);
		result = um.lookupUser();
		
		// A null result covers both no matching row and a failed query, and both are reported as
		// an unknown user.
		if (result == null) {
            errInfo = new ErrInfo();
            errInfo.setErrCode("E_unknownUser");
            errInfo.setText("Signifies that the user ID and password pair passed in a get_authToken message is not known to the Operator Site or is not valid.");
            request.setAttribute("ErrInfo", errInfo);
		} else {	
    		request.setAttribute("User", (User)result.get(0));
		}
    } 
}
