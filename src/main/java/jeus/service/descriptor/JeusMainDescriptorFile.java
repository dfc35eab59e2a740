/*
 * Reads and writes the JEUSMain.xml system descriptor, adding password handling and export-name
 * checks to the two hooks. After unmarshalling, postUnmarshal applies fillDefault, decrypts
 * database passwords in place and rejects duplicate export names. Before marshalling, preMarshal
 * clones the tree, applies cleanDefault, encrypts the same passwords on the clone and repeats the
 * duplicate check. Both hooks share exportNameList, clearing it before each resource group and
 * again at the end, so uniqueness holds only within a group. Two static helpers parse or produce
 * descriptor text without a configured file.
 */
package jeus.service.descriptor;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;

import javax.xml.bind.JAXBException;

import jeus.security.util.EncryptionUtil;
import jeus.server.ConfigFile;
import jeus.util.JeusException;
import jeus.util.JeusRuntimeException;
import jeus.xml.binding.jeusDD.DataSourceType;
import jeus.xml.binding.jeusDD.DatabaseType;
import jeus.xml.binding.jeusDD.ExternalSourceType;
import jeus.xml.binding.jeusDD.JaxrEntryType;
import jeus.xml.binding.jeusDD.JaxrSourceType;
import jeus.xml.binding.jeusDD.JeusSystemType;
import jeus.xml.binding.jeusDD.JmsSourceType;
import jeus.xml.binding.jeusDD.MailEntryType;
import jeus.xml.binding.jeusDD.MailSourceType;
import jeus.xml.binding.jeusDD.ResourceType;
import jeus.xml.binding.jeusDD.TypePropertyType;
import jeus.xml.binding.jeusDD.UrlEntryType;
import jeus.xml.binding.jeusDD.UrlSourceType;

/**
 * This class has methods related to [JEUSMain.xml]
 */
public class JeusMainDescriptorFile extends ConfigDescriptorFile {
    /**
     * The package name of jeus main deployment descriptor.
     */
    public static final String packageName = "jeus.xml.binding.jeusDD";

    /**
     * The name of XML schema file for validation
     */
    public static final String xsdFileName = "jeus-main.xsd";

    /**
     * The name of the root element of the descriptor.
     */
    public static final String rootElement = "jeus-system";

    /**
     * The name of the main deployment descriptor.
     */
    public static final String descFileName = "JEUSMain.xml";

    /**
     * Holds the export names seen so far in the current resource group. checkDuplicatedName fills
     * it and clearExportNameList empties it, and each hook leaves it empty when it returns
     * normally.
     */
    private Vector exportNameList = new Vector();

    public JeusMainDescriptorFile(String aeuConf, ConfigFile configFile) {
        super(packageName, aeuConf, descFileName, configFile);
    }

    /**
     * Builds an instance that carries only the package name, with no directory, file name or
     * ConfigFile. The two static helpers below use it.
     */
    private JeusMainDescriptorFile() {
        super(packageName);
    }

    protected void logException(Exception e) {
        logger.log(Level.SEVERE, "Exception occurred during processing JEUSMain.xml", e);
    }

    /**
     * Parses descriptor text into the bound object tree through a throwaway instance, so no
     * file-backed descriptor is needed.
     */
    public static Object getDeploymentDescriptorStatic(String deploymentDescriptorString) throws JAXBException, IOException {
        JeusMainDescriptorFile newMain = new JeusMainDescriptorFile();
        return newMain.getDeploymentDescriptor(deploymentDescriptorString);
    }

    /**
     * Counterpart to the parser above: turns an object tree back into descriptor text through
     * another throwaway instance.
     */
    public static String marshalDescriptorStatic(Object obj) throws JAXBException, IOException {
        JeusMainDescriptorFile newMain = new JeusMainDescriptorFile();
        return newMain.marshalDescriptor(obj);
    }

    public void postUnmarshal(Object obj) {
        JeusSystemType jeusSystem = (JeusSystemType) obj;

        try {
            jeusSystem.fillDefault();

            ResourceType resource = jeusSystem.getResource();

            if (resource != null) {
                DataSourceType dataSource = resource.getDataSource();

                if (dataSource != null) {
                    List databases = dataSource.getDatabase();

                    // Starting the database group with an empty list means export names only have
                    // to be unique among databases.
                    clearExportNameList();

                    for (int i = 0; i < databases.size(); i++) {
                        DatabaseType database = (DatabaseType) databases.get(i);

                        // Throws JAXBException on a repeated export name, which the catch below
                        // rewraps. Databases before the duplicate have already had their passwords
                        // decrypted by then.
                        checkDuplicatedName(database.getExportName());

                        String encryptedPW = database.getPassword();

						// A stored password is decrypted in place. If decryption fails, the
						// failure is logged both as a message and through logException, and the
						// password becomes an empty string rather than staying encrypted.
						if(encryptedPW != null) {
                        	encryptedPW = decryptOrNull(encryptedPW);
						
                        	if(encryptedPW == null) {
								logger.log(Level.SEVERE, "Datasource Password will be set to null string");
								logException(new JeusException("Datasource Password will be set to null string"));
								encryptedPW = "";
                        	}

                        	database.setPassword(encryptedPW);	
						} else {
							// When getPassword is null but isSetPassword reports true, the
							// password is set to an empty string. Otherwise it is left untouched.
							if(database.isSetPassword()) {
								database.setPassword("");
							}
						}
							
                        // Vendor "others", in any case, may also carry a password as a property,
                        // and that value gets the same decryption.
                        if (database.getVendor().equalsIgnoreCase("others")) {
                            List prop = database.getProperty();
                            TypePropertyType property = null;

                            // Finds the first property named Password, ignoring case. Each
                            // non-matching entry resets property to null, so after the loop it is
                            // either the match or null. For example, [User, password] breaks at
                            // index 1 with the password entry, while [User] ends with null.
                            for (int ii = 0; ii < prop.size(); ++ii) {
                                property = (TypePropertyType) prop.get(ii);

                                if (property.getName().equalsIgnoreCase("Password")) {
                                    break;
                                }
                                property = null;
                            }

                            // Same fallback as for the main password: a value that cannot be
                            // decrypted becomes an empty string after both log calls.
                            if (property != null) {
                                encryptedPW = property.getValue();
                                encryptedPW = decryptOrNull(encryptedPW);

                                if(encryptedPW == null) {
									logger.log(Level.SEVERE, "Datasource Password will be set to null string");
									logException(new JeusException("Datasource Password will be set to null string"));
									encryptedPW = "";
                                }

                                property.setValue(encryptedPW);
                            }
                        }
                    }
                }

                MailSourceType mailSource = resource.getMailSource();

                if (mailSource != null) {
                    // Mail entries start their own empty list, so a mail export name may equal a
                    // database export name without error.
                    clearExportNameList();

                    List mailEntryList = mailSource.getMailEntry();

                    for (int i = 0; i < mailEntryList.size(); i++) {
                        MailEntryType mailEntry = (MailEntryType) mailEntryList.get(i);
                        checkDuplicatedName(mailEntry.getExportName());
                    }
                }

                UrlSourceType urlSource = resource.getUrlSource();

                if (urlSource != null) {
                    clearExportNameList();

                    List urlEntryList = urlSource.getUrlEntry();

                    for (int i = 0; i < urlEntryList.size(); i++) {
                        UrlEntryType urlEntry = (UrlEntryType) urlEntryList.get(i);
                        checkDuplicatedName(urlEntry.getExportName());
                    }
                }

                ExternalSourceType externalSource = resource.getExternalSource();

                if (externalSource != null) {
                    // JMS sources under the external source form one group, and only their export
                    // names are checked.
                    clearExportNameList();

                    List jmsSourceList = externalSource.getJmsSource();

                    for (int i = 0; i < jmsSourceList.size(); i++) {
                        JmsSourceType jmsSource = (JmsSourceType) jmsSourceList.get(i);

                        checkDuplicatedName(jmsSource.getExportName());
                    }
                }

                JaxrSourceType jaxrSource = resource.getJaxrSource();

                if (jaxrSource != null) {
                    clearExportNameList();

                    List jaxrEntryList = jaxrSource.getJaxrEntry();

                    for (int i = 0; i < jaxrEntryList.size(); i++) {
                        JaxrEntryType jaxrEntry = (JaxrEntryType) jaxrEntryList.get(i);
                        checkDuplicatedName(jaxrEntry.getExportName());
                    }
                }

                // Empties the list after a successful pass, so the next check starts fresh.
                clearExportNameList();
            }
        } catch (JAXBException je) {
            // postUnmarshal declares no checked exceptions. Any JAXBException raised in the try,
            // such as a duplicate export name, is therefore rethrown unchecked with the original
            // as its cause.
            throw new JeusRuntimeException("Internal Exception", je);
        }
    }

    private void clearExportNameList() {
        exportNameList.clear();
    }

    /**
     * Rejects an export name already recorded for the current group and otherwise records it. The
     * comparison uses equals, so it is case-sensitive: "jdbc/A" and "jdbc/a" both pass. A null
     * name is never recorded and never matches, because equals(null) on a stored string is false,
     * so any number of entries without an export name are accepted.
     */
    private void checkDuplicatedName(String exportName) throws JAXBException {
        // An empty list needs no scan. Both branches record a non-null name in the same way.
        if (exportNameList.size() == 0) {
            if (exportName != null) {
                exportNameList.add(exportName);
            }
        } else {
            for (Iterator exportNames = exportNameList.iterator(); exportNames.hasNext();) {
                String listEle = (String) exportNames.next();

                if (listEle.equals(exportName)) {
                    throw new JAXBException("Export name shoud be unique ! - " + exportName);
                }
            }

            if (exportName != null) {
                exportNameList.add(exportName);
            }
        }
    }

    /**
     * Produces the object that is actually written. Cloning comes first and every later step acts
     * on the copy, so the object passed in is left as it was. A duplicate export name throws
     * JAXBException directly here instead of being wrapped.
     */
    public Object preMarshal(Object obj) throws JeusException, JAXBException {
        JeusSystemType jeusSystem = (JeusSystemType) obj;

        jeusSystem = jeusSystem.cloneJeusSystemType();
        jeusSystem.cleanDefault();

        ResourceType resource = jeusSystem.getResource();

        if (resource != null) {
            DataSourceType dataSource = resource.getDataSource();

            if (dataSource != null) {
                List databases = dataSource.getDatabase();

                clearExportNameList();

                for (int i = 0; i < databases.size(); ++i) {
                    DatabaseType database = (DatabaseType) databases.get(i);

                    checkDuplicatedName(database.getExportName());

                    String plainPW = database.getPassword();
					// A non-null password is encrypted on the clone, mirroring the decryption in
					// postUnmarshal. A null password with isSetPassword true becomes an empty
					// string.
					if( plainPW != null ) {
                    	plainPW = EncryptionUtil.encryptPassword(plainPW);

                    	database.setPassword(plainPW);
                    } else {
						if(database.isSetPassword()) {
							database.setPassword("");
                        }
                    }	

                    // Uses the same first-match, case-insensitive Password property lookup as
                    // postUnmarshal, but here the property value is encrypted.
                    if (database.getVendor().equalsIgnoreCase("others")) {
                        List prop = database.getProperty();
                        TypePropertyType property = null;

                        for (int ii = 0; ii < prop.size(); ++ii) {
                            property = (TypePropertyType) prop.get(ii);

                            if (property.getName().equalsIgnoreCase("Password")) {
                                break;
                            }
                            property = null;
                        }

                        if (property != null) {
                            plainPW = property.getValue();
                            plainPW = EncryptionUtil.encryptPassword(plainPW);
                            property.setValue(plainPW);
                        }
                    }
                }
            }

            MailSourceType mailSource = resource.getMailSource();

            if (mailSource != null) {
                clearExportNameList();

                List mailEntryList = mailSource.getMailEntry();

                for (int i = 0; i < mailEntryList.size(); i++) {
                    MailEntryType mailEntry = (MailEntryType) mailEntryList.get(i);
                    checkDuplicatedName(mailEntry.getExportName());
                }
            }

            UrlSourceType urlSource = resource.getUrlSource();

            if (urlSource != null) {
                clearExportNameList();

                List urlEntryList = urlSource.getUrlEntry();

                for (int i = 0; i < urlEntryList.size(); i++) {
                    UrlEntryType urlEntry = (UrlEntryType) urlEntryList.get(i);
                    checkDuplicatedName(urlEntry.getExportName());
                }
            }

            ExternalSourceType externalSource = resource.getExternalSource();

            if (externalSource != null) {
                clearExportNameList();

                List jmsSourceList = externalSource.getJmsSource();

                for (int i = 0; i < jmsSourceList.size(); i++) {
                    JmsSourceType jmsSource = (JmsSourceType) jmsSourceList.get(i);

                    checkDuplicatedName(jmsSource.getExportName());
                }
            }

            JaxrSourceType jaxrSource = resource.getJaxrSource();

            if (jaxrSource != null) {
                clearExportNameList();

                List jaxrEntryList = jaxrSource.getJaxrEntry();

                for (int i = 0; i < jaxrEntryList.size(); i++) {
                    JaxrEntryType jaxrEntry = (JaxrEntryType) jaxrEntryList.get(i);
                    checkDuplicatedName(jaxrEntry.getExportName());
                }
            }

            // Empties the shared list before the clone is returned.
            clearExportNameList();
        }

        return jeusSystem;
    }

    /** The decrypted password, or null when it cannot be decrypted. */
    private static String decryptOrNull(String password) {
        try {
            return EncryptionUtil.decryptPassword(password);
        } catch (jeus.security.base.DecryptionException e) {
            return null;
        }
    }
}
