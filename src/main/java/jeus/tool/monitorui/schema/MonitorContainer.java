/*
 * Holds one node of a monitor schema tree: string properties plus two ordered Vectors, one of
 * child MonitorContainers and one of MonitorItems, so nested containers form the tree. Each list
 * gets the same set of operations: append or insert, indexed get and set, remove, clear, count,
 * enumeration, and copy to or from an array. Both lists are created in the constructor and never
 * reassigned, so they are never null.
 */
package jeus.tool.monitorui.schema;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class MonitorContainer implements Serializable, MonitorElement, Cloneable {
    private String _name;
    private String _displayName;
    private String _type;
    /**
     * Kept as a string, not a boolean; it starts as "false", and setMulti accepts any string,
     * including null.
     */
    private String _multi = "false";
    /**
     * Holds MonitorItem objects in order; every read casts the raw Vector element back to
     * MonitorItem.
     */
    private Vector _monitorItemList;
    private Vector _monitorContainerList;
    private String _globalID;
    private String _description;

    /**
     * These three hold class names as plain strings; nothing in this class loads or checks them.
     */
    private String _monitorUIClass;
    private String _subMonitorUIClass;
    private String _tabListenerClass;

    /**
     * Both lists are created here, so no accessor needs a null check.
     */
    public MonitorContainer() {
        setMulti("false");
        _monitorItemList = new Vector();
        _monitorContainerList = new Vector();
    }

    public String getMonitorUIClass() {
        return _monitorUIClass;
    }

    public String getSubMonitorUIClass() {
        return _subMonitorUIClass;
    }

    public String getTabListenerClass() {
        return _tabListenerClass;
    }

    public void setMonitorUIClass(String name) {
        _monitorUIClass = name;
    }

    public void setSubMonitorUIClass(String name) {
        _subMonitorUIClass = name;
    }

    public void setTabListenerClass(String name) {
        _tabListenerClass = name;
    }

    public String getGlobalID() {
        return _globalID;
    }

    public void setGlobalID(String val) {
        _globalID = val;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String value) {
        _description = value;
    }

    public void addMonitorContainer(MonitorContainer vMonitorContainer) throws IndexOutOfBoundsException {
        _monitorContainerList.addElement(vMonitorContainer);
    }

    /**
     * Vector.insertElementAt shifts later elements up: with three children, index 1 moves the old
     * entries 1 and 2 to 2 and 3, index 3 appends, and index 4 throws
     * ArrayIndexOutOfBoundsException, a subclass of IndexOutOfBoundsException.
     */
    public void addMonitorContainer(int index, MonitorContainer vMonitorContainer) throws IndexOutOfBoundsException {
        _monitorContainerList.insertElementAt(vMonitorContainer, index);
    }

    public void addMonitorItem(MonitorItem vMonitorItem) throws IndexOutOfBoundsException {
        _monitorItemList.addElement(vMonitorItem);
    }

    public void addMonitorItem(int index, MonitorItem vMonitorItem) throws IndexOutOfBoundsException {
        _monitorItemList.insertElementAt(vMonitorItem, index);
    }

    /**
     * The enumeration walks the backing Vector itself, while the array getters copy into a new
     * array.
     */
    public Enumeration enumerateMonitorContainer() {
        return _monitorContainerList.elements();
    }

    public Enumeration enumerateMonitorItem() {
        return _monitorItemList.elements();
    }

    public MonitorContainer getMonitorContainer(int index) throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _monitorContainerList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // An index equal to the size passes the check above, and elementAt then throws
        // ArrayIndexOutOfBoundsException, so callers still get an IndexOutOfBoundsException for
        // any bad index.
        return (MonitorContainer) _monitorContainerList.elementAt(index);
    }

    /**
     * Builds a new array on each call; reordering it leaves the list unchanged, but the elements
     * are the same instances the list holds.
     */
    public MonitorContainer[] getMonitorContainer() {
        int size = _monitorContainerList.size();
        MonitorContainer[] mArray = new MonitorContainer[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (MonitorContainer) _monitorContainerList.elementAt(index);
        }
        return mArray;
    }

    public int getMonitorContainerCount() {
        return _monitorContainerList.size();
    }

    public MonitorItem getMonitorItem(int index) throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _monitorItemList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (MonitorItem) _monitorItemList.elementAt(index);
    }

    public MonitorItem[] getMonitorItem() {
        int size = _monitorItemList.size();
        MonitorItem[] mArray = new MonitorItem[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (MonitorItem) _monitorItemList.elementAt(index);
        }
        return mArray;
    }

    public int getMonitorItemCount() {
        return _monitorItemList.size();
    }

    public String getDisplayName() {
        return _displayName;
    }

    public String getType() {
        return _type;
    }

    public String getMulti() {
        return _multi;
    }

    public String getName() {
        return _name;
    }

    public void removeAllMonitorContainer() {
        _monitorContainerList.removeAllElements();
    }

    public void removeAllMonitorItem() {
        _monitorItemList.removeAllElements();
    }

    /**
     * There is no bounds check here: a bad index makes elementAt throw before anything is removed.
     */
    public MonitorContainer removeMonitorContainer(int index) {
        Object obj = _monitorContainerList.elementAt(index);
        _monitorContainerList.removeElementAt(index);
        return (MonitorContainer) obj;
    }

    public MonitorItem removeMonitorItem(int index) {
        Object obj = _monitorItemList.elementAt(index);
        _monitorItemList.removeElementAt(index);
        return (MonitorItem) obj;
    }

    public void setMonitorContainer(int index, MonitorContainer vMonitorContainer) throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _monitorContainerList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // setElementAt only replaces an existing entry and rejects an index equal to the size, so
        // use addMonitorContainer to append.
        _monitorContainerList.setElementAt(vMonitorContainer, index);
    }

    /**
     * Clears first, then copies references in order; a null array throws NullPointerException
     * after the clear, leaving the list empty.
     */
    public void setMonitorContainer(MonitorContainer[] monitorContainerArray) {
        // -- copy array
        _monitorContainerList.removeAllElements();
        for (int i = 0; i < monitorContainerArray.length; i++) {
            _monitorContainerList.addElement(monitorContainerArray[i]);
        }
    }

    public void setMonitorItem(int index, MonitorItem vMonitorItem) throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _monitorItemList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _monitorItemList.setElementAt(vMonitorItem, index);
    }

    public void setMonitorItem(MonitorItem[] monitorItemArray) {
        // -- copy array
        _monitorItemList.removeAllElements();
        for (int i = 0; i < monitorItemArray.length; i++) {
            _monitorItemList.addElement(monitorItemArray[i]);
        }
    }

    public void setDisplayName(String displayName) {
        _displayName = displayName;
    }

    public void setType(String typeName) {
        _type = typeName;
    }

    public void setMulti(String multi) {
        _multi = multi;
    }

    public void setName(String name) {
        _name = name;
    }

    /**
     * Object.clone copies fields one by one, so the clone shares both Vectors with this container,
     * and adding or removing a child or item through either object changes the other.
     */
    public MonitorContainer cloneMe() {
        try {
            return (MonitorContainer) clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
