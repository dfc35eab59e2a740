/*
 * Models an EAR as a J2EE application whose embedded module archives become child deployable
 * objects. Construction scans the inherited archive once and indexes each child by archive URI and
 * by module type. After that, the lookup methods only read the resulting maps and arrays. The
 * xpath queries run over every child of one type and merge their descriptor results. Listeners are
 * stored per module type and xpath, and changed notifies a snapshot of those registered for the
 * event's type and xpath.
 */
package jeus.deploy.model;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.enterprise.deploy.model.DDBean;
import javax.enterprise.deploy.model.DDBeanRoot;
import javax.enterprise.deploy.model.J2eeApplicationObject;
import javax.enterprise.deploy.model.XpathEvent;
import javax.enterprise.deploy.model.XpathListener;
import javax.enterprise.deploy.shared.ModuleType;

import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.util.ModuleTypeResolver;

public class JeusJ2eeApplicationObject extends JeusDeployableObject implements J2eeApplicationObject {

    /**
     * Maps each child's archive URI to its deployable object; a later child with the same URI
     * replaces the earlier one.
     */
    private Map uriChildMap = new HashMap();
    /**
     * Keyed by ModuleType; holds a List while load runs and a JeusDeployableObject array
     * afterwards, and the getters cast to that array.
     */
    private Map typeChildMap = new HashMap();
    /**
     * Same shape as typeChildMap but for archive URIs, ending as String arrays.
     */
    private Map typeURIMap = new HashMap();
    private String[] allURIs;
    private JeusDeployableObject[] allDeployableObjects;
    /**
     * Two levels: module type name to a Hashtable of xpath to a Vector of listeners.
     */
    private Hashtable xpathListenersTable = new Hashtable();

    public JeusJ2eeApplicationObject(File appFile) throws Exception {
        super(appFile);
        // load reads the inherited archive field, so it has to follow super(appFile).
        load();
    }

    private void load() throws Exception {
        Enumeration archives = archive.entries();
        List children = new ArrayList();
        List uris = new ArrayList();
        while (archives.hasMoreElements()) {
            String entry = (String) archives.nextElement();
            System.err.println(entry);

            // Entries that are not embedded archives yield null and are passed over.
            AbstractArchive arch = archive.getEmbeddedArchive(entry);
            if (arch == null) {
                continue;
            }
    
            ModuleType archModuleType = ModuleTypeResolver.getModuleType(arch);
            // Archives whose module type cannot be resolved are left out of every index.
            if (archModuleType == null) {
                continue;
            }
            // An exception while indexing one entry is swallowed so that the remaining entries are
            // still scanned.
            try {
                JeusDeployableObject deployObj = new JeusDeployableObject(archive, arch);
    
                List childList = (List) typeChildMap.get(deployObj.getType());
                if (childList == null) {
                    childList = new ArrayList();
                    typeChildMap.put(deployObj.getType(), childList);
                }
                childList.add(deployObj);
                children.add(deployObj);
                List uriList = (List) typeURIMap.get(deployObj.getType());
                if (uriList == null) {
                    uriList = new ArrayList();
                    typeURIMap.put(deployObj.getType(), uriList);
                }
                uriList.add(arch.getArchiveUri());
                uris.add(arch.getArchiveUri());
    
                uriChildMap.put(arch.getArchiveUri(), deployObj);
            } catch (Exception e){
                //ignore
            }
        }

        // Replacing the value of a key that is already present is not a structural change to a
        // HashMap, so putting during this entrySet iteration is allowed.
        Set entries = typeChildMap.entrySet();
        Iterator iter = entries.iterator();

        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Object key = entry.getKey();
            List list = (List) entry.getValue();
            typeChildMap.put(key, list.toArray(new JeusDeployableObject[list.size()]));
        }

        entries = typeURIMap.entrySet();
        iter = entries.iterator();

        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Object key = entry.getKey();
            List list = (List) entry.getValue();
            typeURIMap.put(key, list.toArray(new String[list.size()]));
        }

        allDeployableObjects = (JeusDeployableObject[]) children.toArray(new JeusDeployableObject[children.size()]);
        allURIs = (String[]) uris.toArray(new String[uris.size()]);
    }

    public javax.enterprise.deploy.model.DeployableObject getDeployableObject(String uri) {
        // Returns null for a URI that names no indexed child.
        return (javax.enterprise.deploy.model.DeployableObject) uriChildMap.get(uri);
    }

    /**
     * Returns null rather than an empty array when no child has this type; the stored array itself
     * is returned, so changes made to it are seen by later calls.
     */
    public javax.enterprise.deploy.model.DeployableObject[] getDeployableObjects(ModuleType moduleType) {
        return (javax.enterprise.deploy.model.DeployableObject[]) typeChildMap.get(moduleType);
    }

    public javax.enterprise.deploy.model.DeployableObject[] getDeployableObjects() {
        return allDeployableObjects;
    }

    public String[] getModuleUris(ModuleType moduleType) {
        return (String[]) typeURIMap.get(moduleType);
    }

    public String[] getModuleUris() {
        return allURIs;
    }

    /**
     * Collects the beans matching xpath from the descriptor root of every child of the type, in
     * child order; a type with no children gives an empty array because the loop condition checks
     * for null.
     */
    public javax.enterprise.deploy.model.DDBean[] getChildBean(ModuleType moduleType, String xpath) {
        JeusDeployableObject[] deployableObjs = (JeusDeployableObject[]) typeChildMap.get(moduleType);
        List ddBeanList = new ArrayList();
        for (int i = 0; deployableObjs != null && i < deployableObjs.length; i++) {
            DDBeanRoot root = deployableObjs[i].getDDBeanRoot();
            DDBean[] ddBeans = root.getChildBean(xpath);
            ddBeanList.addAll(Arrays.asList(ddBeans));
        }
        return (DDBean[]) ddBeanList.toArray(new DDBean[ddBeanList.size()]);
    }


    public String[] getText(ModuleType moduleType, String xpath) {
        JeusDeployableObject[] deployableObjs = (JeusDeployableObject[]) typeChildMap.get(moduleType);
        List textList = new ArrayList();
        for (int i = 0; deployableObjs != null && i < deployableObjs.length; i++) {
            DDBeanRoot root = deployableObjs[i].getDDBeanRoot();
            String[] texts = root.getText(xpath);
            // A root may return null for an xpath with no text, which then contributes nothing.
            if(texts != null) {
                textList.addAll(Arrays.asList(texts));
            }
        }
        return (String[]) textList.toArray(new String[textList.size()]);
    }


    /**
     * Creates missing levels on demand and writes both back; the same listener added twice is
     * stored twice and would be notified twice.
     */
    public void addXpathListener(ModuleType moduletype, String xpath, XpathListener xpathlistener) {
        java.util.Hashtable hashtable = (java.util.Hashtable) xpathListenersTable.get(moduletype.toString());
        if (hashtable == null) {
            hashtable = new java.util.Hashtable();
        }
        java.util.Vector vector = (java.util.Vector) hashtable.get(xpath);
        if (vector == null) {
            vector = new java.util.Vector();
        }
        vector.addElement(xpathlistener);
        hashtable.put(xpath, vector);
        xpathListenersTable.put(moduletype.toString(), hashtable);
    }

    public void removeXpathListener(ModuleType moduletype, String xpath, XpathListener xpathlistener) {
        java.util.Hashtable hashtable = (java.util.Hashtable) xpathListenersTable.get(moduletype.toString());
        if (hashtable != null) {
            java.util.Vector vector = (java.util.Vector) hashtable.get(xpath);
            if (vector != null) {
                // Vector.removeElement drops only the first matching listener, so a listener added
                // twice needs two removals.
                vector.removeElement(xpathlistener);
                hashtable.put(xpath, vector);
            }
            xpathListenersTable.put(moduletype.toString(), hashtable);
        }
    }

    /**
     * Treats obj as the ModuleType that selects the listener table and also passes it as the event
     * value; a listener Vector must already exist for that type and xpath.
     */
    public void changed(DDBean ddbean, Object obj, String xpath) {
        XpathEvent xpathevent = new XpathEvent(ddbean, obj);
        Vector vector = null;
        // The listener Vector is cloned under the table's lock and notified outside it, so
        // listeners added or removed during notification affect only later events.
        synchronized (xpathListenersTable) {
            java.util.Hashtable hashtable = (java.util.Hashtable) xpathListenersTable.get(((ModuleType) obj).toString());
            java.util.Vector listenerVector = (java.util.Vector) hashtable.get(xpath);
            vector = (java.util.Vector) listenerVector.clone();
        }

        java.util.Enumeration enumeration = vector.elements();
        while (enumeration.hasMoreElements()) {
            XpathListener xpathlistener = (XpathListener) enumeration.nextElement();
            xpathlistener.fireXpathEvent(xpathevent);
        }
    }


}
