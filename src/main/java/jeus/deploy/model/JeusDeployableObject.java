/*
 * Presents a module archive as a JSR-88 DeployableObject. The constructor opens or takes the
 * archive, resolves its module type, and parses that type's standard descriptor into a
 * JeusDDBeanRoot, to which getChildBean and getText delegate. entries and getEntry read the
 * archive directly, and getClassFromScope loads classes from the archive's URL.
 */
package jeus.deploy.model;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.enterprise.deploy.model.DDBean;
import javax.enterprise.deploy.model.DDBeanRoot;
import javax.enterprise.deploy.model.DeployableObject;
import javax.enterprise.deploy.model.exceptions.DDBeanCreateException;
import javax.enterprise.deploy.shared.ModuleType;

import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.JarArchiveFactory;
import jeus.deploy.util.ModuleTypeResolver;

public class JeusDeployableObject implements DeployableObject {
    protected AbstractArchive archive;
    protected AbstractArchive parentArchive;
    protected JeusDDBeanRoot ddBeanRoot;
    protected ModuleType moduleType;
    private URLClassLoader classLoader;

    public JeusDeployableObject(File appFile) throws Exception {
        this(JarArchiveFactory.openArchiveStatic(appFile));
    }

    public JeusDeployableObject(AbstractArchive myArch) throws Exception {
        // The archive must be set before getDDBeanRoot runs, because the JeusDDBeanRoot
        // constructor reads it back through getArchive.
        this.archive = myArch;
        moduleType = ModuleTypeResolver.getModuleType(myArch);
        ddBeanRoot = (JeusDDBeanRoot) getDDBeanRoot(ModuleTypeResolver.getEntry(moduleType));
    }

    public JeusDeployableObject(AbstractArchive parentArchive, AbstractArchive myArch) throws Exception {
        // parentArchive is set only after this(myArch) has built the descriptor root, so it is
        // still null during that parsing.
        this(myArch);
        this.parentArchive = parentArchive;
    }

    public ModuleType getType() {
        return moduleType;
    }

    public DDBeanRoot getDDBeanRoot() {
        return ddBeanRoot;
    }

    public DDBean[] getChildBean(String xpath) {
        return this.ddBeanRoot.getChildBean(xpath);
    }

    public String[] getText(String xpath) {
        return this.ddBeanRoot.getText(xpath);
    }

    public Class getClassFromScope(String classname) {
        // The loader is built once on first use and then reused. It searches only the archive's
        // URL, with the system class loader as parent, and a class that is not found gives null.
        if (classLoader == null) {
            List urls = new ArrayList();
            urls.add(archive.getArchiveUrl());
            classLoader = new URLClassLoader((URL[]) urls.toArray(new URL[urls.size()]));
        }

        try {
            return classLoader.loadClass(classname);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public String getModuleDTDVersion() {
        return null;
    }

    /**
     * Each call parses the named descriptor anew and returns a new root; the one kept in
     * ddBeanRoot is not reused.
     */
    public DDBeanRoot getDDBeanRoot(String filename) throws FileNotFoundException, DDBeanCreateException {
        return new JeusDDBeanRoot(this, filename);
    }

    public Enumeration entries() {
        return archive.entries();
    }

    public InputStream getEntry(String name) {
        try {
            return archive.getEntry(name);
        } catch (IOException e) {
            // An IOException reaches the caller unchecked, as an IllegalArgumentException carrying
            // the entry name.
            throw new IllegalArgumentException(name);
        }
    }

    public AbstractArchive getArchive() {
        return archive;
    }
}
