/*
 * Holds one leaf value of the monitor schema: string properties such as name, type, default and
 * maximum default, chart settings and description, plus an ordered Vector of candidate value
 * strings. The candidate list is created in the constructor and never reassigned. Its methods
 * match the list methods of MonitorContainer: append or insert, indexed get and set, remove,
 * clear, count, enumeration, and copy to or from an array.
 */
package jeus.tool.monitorui.schema;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class MonitorItem implements Serializable, MonitorElement {
    private String _name;
    private String _displayName;
    private String _type;
    /**
     * A string flag, not a boolean; it starts as "false".
     */
    private String _multi = "false";
    private String _defaultValue;
    private String _maxDefaultValue;

    private String _chartMaxItem; // determines whether this item is MaxItem on Chart GUI
    private String _chartItem; // determines whether this item is Value item on Chart GUI
    private String _chartIndex; // determines index of item

    private String _globalID;
    private String _description;
    /**
     * Ordered candidate strings; each read casts the element back to String.
     */
    private Vector _candidateValueList;

    public MonitorItem() {
        setMulti("false");
        _candidateValueList = new Vector();
    }

    public String getChartItem() {
        return _chartItem;
    }

    public void setChartItem(String value) {
        _chartItem = value;
    }

    public String getChartIndex() {
        return _chartIndex;
    }

    public void setChartIndex(String value) {
        _chartIndex = value;
    }

    public String getChartMaxItem() {
        return _chartMaxItem;
    }

    public void setChartMaxItem(String value) {
        _chartMaxItem = value;
    }

    public void removeAllCandidateValue() {
        _candidateValueList.removeAllElements();
    }

    /**
     * Relies on Vector's own check: a bad index makes elementAt throw
     * ArrayIndexOutOfBoundsException before anything is removed.
     */
    public String removeCandidateValue(int index) {
        Object obj = _candidateValueList.elementAt(index);
        _candidateValueList.removeElementAt(index);
        return (String) obj;
    }

    public void setCandidateValue(int index, String vCandidateValue) throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _candidateValueList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // An index equal to the size passes the check above, but setElementAt then throws
        // ArrayIndexOutOfBoundsException, so this method only replaces existing entries.
        _candidateValueList.setElementAt(vCandidateValue, index);
    }

    /**
     * Clears the list, then copies the array's strings in order; a null array throws
     * NullPointerException after the clear, leaving no candidates.
     */
    public void setCandidateValue(String[] candidateValueArray) {
        // -- copy array
        _candidateValueList.removeAllElements();
        for (int i = 0; i < candidateValueArray.length; i++) {
            _candidateValueList.addElement(candidateValueArray[i]);
        }
    }

    public void addCandidateValue(String vCandidateValue) throws IndexOutOfBoundsException {
        _candidateValueList.addElement(vCandidateValue);
    }

    /**
     * With candidates [a, b], inserting x at index 1 gives [a, x, b], index 2 appends, and index 3
     * throws ArrayIndexOutOfBoundsException.
     */
    public void addCandidateValue(int index, String vCandidateValue) throws IndexOutOfBoundsException {
        _candidateValueList.insertElementAt(vCandidateValue, index);
    }

    /**
     * Enumerates the backing Vector itself, not a copy.
     */
    public Enumeration enumerateCandidateValue() {
        return _candidateValueList.elements();
    }

    public String getCandidateValue(int index) throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _candidateValueList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // elementAt is the real guard for an index equal to the size; its
        // ArrayIndexOutOfBoundsException is a subclass of IndexOutOfBoundsException.
        return (String) _candidateValueList.elementAt(index);
    }

    /**
     * Copies into a new array on each call, so editing the array does not change the candidate
     * list.
     */
    public String[] getCandidateValue() {
        int size = _candidateValueList.size();
        String[] mArray = new String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (String) _candidateValueList.elementAt(index);
        }
        return mArray;
    }

    public int getCandidateValueCount() {
        return _candidateValueList.size();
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

    public String getDefaultValue() {
        return _defaultValue;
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

    /**
     * getMaxDefaultValue Return the value of _maxDefaultValue.
     */
    public String getMaxDefaultValue() {
        return _maxDefaultValue;
    }

    /**
     * setMaxDefaultValue Insert the value of val to _maxDefaultValue.
     */
    public void setMaxDefaultValue(String val) {
        _maxDefaultValue = val;
    }

    public void setDefaultValue(String defaultValue) {
        _defaultValue = defaultValue;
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
}
