/*
 * Keeps the subjects in the inherited in-memory container and persists them to an XML file through
 * XMLSubjectsConverter. doCreate resolves and, if needed, creates the file, runs the parent's
 * creation, builds the converter, and loads the file only when the container holds no subjects.
 * doSave writes the whole container back to the file, but only on the master. The add and remove
 * overrides only delegate to the parent while holding this object's lock.
 */
package jeus.security.impl.atnrep;

import java.io.File;

import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.spi.SecurityInstaller;
import jeus.security.util.NameAndPathUtil;

public class XMLPersistedDistributedMemoryAuthenticationRepositoryService extends
        DistributedMemoryAuthenticationRepositoryService {

    private File theFile;
    private XMLSubjectsConverter conv;

    protected void doCreate() throws ServiceException, jeus.security.base.SecurityException {
        try {
            // An explicit "filename" property takes precedence over the per-domain default path.
            String filename = getProperty("filename");
            // if no filename was provided, use default.
            if (filename == null) {
                String baseDir = NameAndPathUtil.getPathWithEndingSeparator(SecurityInstaller.getEnvironment().baseSecurityConfigurationDirectory);
                filename = baseDir + NameAndPathUtil.getPathWithEndingSeparator(getDomain().getName()) + "subjects.xml";
            }
            theFile = new File(filename);
            // createNewFile makes no parent directories, so a missing directory raises an
            // IOException here, which is rethrown as a ServiceException.
            if (!(theFile.exists()))
                theFile.createNewFile();
        } catch (Exception e) {
            throw new ServiceException(
                    "Failed creating XMLPersistedDistributedMemoryAuthenticationRepositoryService: failed to obtain reference to file", e);
        }

        // Runs after the file is in place and before the converter exists.
        super.doCreate();

        try {
            conv = new XMLSubjectsConverter(getDomain().getName());

            // Subjects already in the container after super.doCreate are kept and the file is not
            // read.
            if (subjectContainer.isSubjectEmpty())
                refreshRead();
        } catch (Exception e) {
            throw new ServiceException(
                    "Failed creating XMLPersistedDistributedMemoryAuthenticationRepositoryService: exception occured", e);
        }
    }

    protected void doDestroy() {
        super.doDestroy();
    }

    protected synchronized void doAddSubject(Subject subject) throws ServiceException, jeus.security.base.SecurityException {
        super.doAddSubject(subject);
    }

    protected synchronized void doRemoveSubject(Subject subject) throws ServiceException, jeus.security.base.SecurityException {
        super.doRemoveSubject(subject);
    }

    protected synchronized void doRemoveSubject(String name) throws ServiceException, jeus.security.base.SecurityException {
        super.doRemoveSubject(name);
    }

    public void doSave() throws ServiceException {
        refreshWrite();
    }

    private void refreshWrite() throws ServiceException {
        try {
            // On a server that is not the master, saving does nothing.
            if (SecurityInstaller.getEnvironment().master)
                conv.marshal(subjectContainer.getSubjectsAsArray(), theFile);
        } catch (Exception e) {
            throw new ServiceException("Failed writing subjects XML file: exception occured", e);
        }
    }

    private void refreshRead() throws ServiceException {
        try {
            // The cast holds because fromXMLTree returns a Subject[]. Clearing comes after
            // unmarshalling, so a read failure leaves the container untouched.
            Subject[] subjects = (Subject[]) conv.unmarshal(theFile);
            subjectContainer.clear();
            subjectContainer.addSubjectsFromArray(subjects);
        } catch (Exception e) {
            throw new ServiceException("Failed reading subjects XML file: exception occured", e);
        }
    }
}
