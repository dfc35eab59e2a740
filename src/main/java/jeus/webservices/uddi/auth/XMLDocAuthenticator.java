package jeus.webservices.uddi.auth;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.juddi.error.RegistryException;
import org.apache.juddi.error.UnknownUserException;
import org.apache.juddi.util.Config;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Authenticates publishers against a users document:
 * &lt;juddi-users&gt;&lt;user userid="..." password="..."/&gt;...&lt;/juddi-users&gt;, named by the
 * "juddi.usersFileName" setting (a file, else a class path resource; "juddi-users.xml" by
 * default). A subclass may turn the credential into its stored form between preProcess and
 * postProcess.
 */
public class XMLDocAuthenticator implements BaseAuthenticator {
	private static final String FILE_NAME_KEY = "juddi.usersFileName";
	private static final String DEFAULT_FILE_NAME = "juddi-users.xml";

	private Hashtable userTable;

	public String authenticate(String userID, String credential) throws RegistryException {
		preProcess(userID, credential);
		return postProcess(userID, credential);
	}

	/**
	 * Loads the users document on first use and checks that the user is in it.
	 */
	protected void preProcess(String userID, String credential) throws RegistryException {
		if (userTable == null) {
			userTable = load();
		}
		if (userID == null || !userTable.containsKey(userID)) {
			throw new UnknownUserException("Invalid user ID = " + userID);
		}
	}

	/**
	 * Checks the credential against the stored password and returns the user id.
	 */
	protected String postProcess(String userID, String credential) throws RegistryException {
		String password = (String) userTable.get(userID);
		if (credential == null || !credential.equals(password)) {
			throw new UnknownUserException("Invalid credentials for the user ID = " + userID);
		}
		return userID;
	}

	private Hashtable load() throws RegistryException {
		String fileName = Config.getStringProperty(FILE_NAME_KEY, DEFAULT_FILE_NAME);
		Hashtable table = new Hashtable();
		try {
			File file = new File(fileName);
			InputStream in = file.isFile() ? new FileInputStream(file)
					: Thread.currentThread().getContextClassLoader().getResourceAsStream(fileName);
			if (in == null) {
				throw new RegistryException("users document not found : " + fileName);
			}
			try {
				NodeList users = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
						.getElementsByTagName("user");
				for (int i = 0; i < users.getLength(); i++) {
					Element user = (Element) users.item(i);
					table.put(user.getAttribute("userid"), user.getAttribute("password"));
				}
			} finally {
				in.close();
			}
		} catch (RegistryException e) {
			throw e;
		} catch (Exception e) {
			throw new RegistryException("cannot read the users document " + fileName + " : " + e.getMessage());
		}
		return table;
	}
}
