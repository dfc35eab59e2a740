/*
 * Opens a module file as an archive and asks the type resolver for its module type. For an EAR it
 * returns an application object that indexes the embedded modules; for any other type it returns a
 * plain deployable object.
 */
package jeus.deploy.model;

import java.io.File;

import javax.enterprise.deploy.shared.ModuleType;

import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.JarArchiveFactory;
import jeus.deploy.util.ModuleTypeResolver;

public class JeusDeployableObjectFactory {
    public static JeusDeployableObject openDeployableObject(String modulePath) throws Exception {
        return openDeployableObject(new File(modulePath));
    }

    public static JeusDeployableObject openDeployableObject(File moduleFile) throws Exception {
        AbstractArchive archive = JarArchiveFactory.openArchiveStatic(moduleFile);
        ModuleType mType = ModuleTypeResolver.getModuleType(archive);
        if (mType == ModuleType.EAR) {
            return new JeusJ2eeApplicationObject(moduleFile);
        }
        return new JeusDeployableObject(moduleFile);
    }
}
