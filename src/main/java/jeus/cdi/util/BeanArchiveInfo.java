/*
 * Holds one bean deployment archive's contents: its module classes, bean classes, beans.xml URLs,
 * bean infos and class loader. It links archives into a tree through a parent/children relation
 * and keeps a separate list of outer library archives. The constructors and setBeanInfos replace
 * null collections with empty ones, so the getters and mergeBeanArchiveInfo never meet null. The
 * constructors either keep the caller's sets or copy them. addChildBeanArchiveInfo is the only
 * place that sets a parent, and mergeBeanArchiveInfo folds another archive's contents into this
 * one's collections. toString reports collection sizes and identity hash codes rather than walking
 * into related archives.
 */
package jeus.cdi.util;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jeus.ejb.metadata.BeanInfo;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_CDI;

/**
 * This class represents a Bean Archive ('beans.xml', a 'beans.xml' folder or implicit). BeanArchiveInfo has a
 * hierarchical relationship between them.
 */
public class BeanArchiveInfo {
    // Parent archive, set when this instance is added through addChildBeanArchiveInfo.
    private BeanArchiveInfo parent;

    /**
     * Kind of archive, fixed at construction; there is no setter for it.
     */
    private CDIArchiveInfo.ArchiveType archiveType;
    // identifier of this BDA.
    private String id;

    // Set of classes included in this module (for ejb and so on).
    private Set<Class<?>> moduleClasses = null;
    /**
     * Never null after construction, because both constructors substitute an empty set for a null
     * argument.
     */
    private Set<Class<?>> beanClasses = null;
    // Set of beans.xml file URLs.
    private Set<URL> beansXmlUrls = null;

    // Bean info instances in this BDA.
    private List<BeanInfo> beanInfos = null;

    // Subarchives of the current BeanArchive.
    private List<BeanArchiveInfo> children = new ArrayList<BeanArchiveInfo>();

    // Library archives the current archive depends on.
    private List<BeanArchiveInfo> outerLibraries = new ArrayList<BeanArchiveInfo>();

    // Module class loader used for this BDA.
    private ClassLoader moduleClassLoaderForBDA = null;

    /**
     * Keeps the given sets rather than copying them, so later changes made through this object,
     * for example by mergeBeanArchiveInfo, are seen by the caller's sets too.
     */
    public BeanArchiveInfo(CDIArchiveInfo.ArchiveType archiveType, String id, Set<Class<?>> moduleClasses, Set<Class<?>> beanClasses, Set<URL> beansXmlUrls, List<BeanInfo> beanInfos, ClassLoader loader) {
        this(archiveType, id, moduleClasses, beanClasses, beansXmlUrls, beanInfos, loader, false);
    }

    /**
     * When dupCollections is true, the three sets are copied into new HashSets, so merging into
     * this archive leaves the caller's sets untouched. beanInfos is never copied: it is kept as
     * given, or replaced by an empty list when null.
     */
    public BeanArchiveInfo(CDIArchiveInfo.ArchiveType archiveType, String id, Set<Class<?>> moduleClasses, Set<Class<?>> beanClasses, Set<URL> beansXmlUrls, List<BeanInfo> beanInfos, ClassLoader loader, boolean dupCollections) {
        this.archiveType = archiveType;
        this.id = id;
        if (dupCollections) {
            this.moduleClasses = (moduleClasses == null) ? new HashSet<Class<?>>() : new HashSet<Class<?>>(moduleClasses);
            this.beanClasses = (beanClasses == null) ? new HashSet<Class<?>>() : new HashSet<Class<?>>(beanClasses);
            this.beansXmlUrls = (beansXmlUrls == null) ? new HashSet<URL>() : new HashSet<URL>(beansXmlUrls);
        } else {
            this.moduleClasses = (moduleClasses == null) ? new HashSet<Class<?>>() : moduleClasses;
            this.beanClasses = (beanClasses == null) ? new HashSet<Class<?>>() : beanClasses;
            this.beansXmlUrls = (beansXmlUrls == null) ? new HashSet<URL>() : beansXmlUrls;
        }
        this.beanInfos = (beanInfos == null) ? new ArrayList<BeanInfo>() : beanInfos;
        this.moduleClassLoaderForBDA = loader;
    }

    public final BeanArchiveInfo getParent() {
        return parent;
    }

    /**
     * Private, so the parent is set only by addChildBeanArchiveInfo, which keeps the child list
     * and the parent link in step.
     */
    private final void setParent(BeanArchiveInfo parent) {
        this.parent = parent;
    }

    public final CDIArchiveInfo.ArchiveType getArchiveType() {
        return archiveType;
    }

    public final String getId() {
        return id;
    }

    public final Set<Class<?>> getModuleClasses() {
        return moduleClasses;
    }

    public final Set<Class<?>> getBeanClasses() {
        return beanClasses;
    }

    public final Set<URL> getBeansXmlUrls() {
        return beansXmlUrls;
    }

    public final List<BeanInfo> getBeanInfos() {
        return beanInfos;
    }

    public final void setBeanInfos(List<BeanInfo> beanInfos) {
        this.beanInfos = (beanInfos == null) ? new ArrayList<BeanInfo>() : beanInfos;
    }

    public final List<BeanArchiveInfo> getChildBeanArchiveInfos() {
        return children;
    }

    /**
     * Does not check for duplicates or remove the child from an earlier parent's list. Adding the
     * same child to two archives lists it in both, and the last caller becomes its parent.
     */
    public final void addChildBeanArchiveInfo(BeanArchiveInfo child) {
        children.add(child);
        child.setParent(this);
    }

    public boolean hasChild() {
        return !children.isEmpty();
    }

    /**
     * Adds the other archive's classes, URLs and bean infos into this archive's own collections.
     * Duplicates collapse in the three sets but are kept twice in the bean info list. Children,
     * outer libraries, parent and class loader are not merged.
     */
    public final void mergeBeanArchiveInfo(BeanArchiveInfo bean) {
        this.moduleClasses.addAll(bean.getModuleClasses());
        this.beanClasses.addAll(bean.getBeanClasses());
        this.beansXmlUrls.addAll(bean.getBeansXmlUrls());
        this.beanInfos.addAll(bean.getBeanInfos());
    }

    public final List<BeanArchiveInfo> getOuterLibBeanArchiveInfos() {
        return outerLibraries;
    }

    /**
     * Unlike addChildBeanArchiveInfo, this sets no parent link on the library archive, so one
     * library can be listed by several archives.
     */
    public final void addOuterLibBeanArchiveInfo(BeanArchiveInfo child) {
        outerLibraries.add(child);
    }

    public ClassLoader getModuleClassLoaderForBDA() {
        return moduleClassLoaderForBDA;
    }

    public String toString() {
        // Identity hash codes stand in for this archive, its parent and its related archives, so
        // the text stays short and never recurses through the tree. A null parent prints as 0.
        return ErrorMsgManager.getErrorStringMessage(JeusMessage_CDI._307, new Object[]{System.identityHashCode(this), System.identityHashCode(parent), archiveType, id, moduleClasses.size(), beanClasses.size(), beansXmlUrls.size(), beanInfos.size(), getIdentityHashCodeList(children), getIdentityHashCodeList(outerLibraries), moduleClassLoaderForBDA});
    }

    @SuppressWarnings("rawtypes")
    private String getIdentityHashCodeList(List list) {
        StringBuilder buffer = new StringBuilder();
        buffer.append('[');
        for (Object obj : list) {
            buffer.append(System.identityHashCode(obj));
            buffer.append(',');
        }
        buffer.append(']');
        return buffer.toString();
    }
}
