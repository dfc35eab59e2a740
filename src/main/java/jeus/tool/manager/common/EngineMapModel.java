/*
 * Table model for choosing nodes with their engines or engine containers, with one check box per
 * row and every row starting selected. The constructors turn a node-to-TreeSet map into a Vector
 * of Object[] rows, ordered by the node set and then by each TreeSet. The model has three columns
 * (node, name, selection) unless the type is 4 and engine-only is off. In that case each engine
 * splits into one row per context group, and the flag moves to the fourth cell. getColumnClass and
 * isCellEditable repeat the same type test, so only the flag column shows a check box and accepts
 * edits; callers read the flags back through getObjectsAtCol or getObjectsAtRow.
 */
package jeus.tool.manager.common;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * This class is for Table model.
 */
public class EngineMapModel extends AbstractTableModel {
    /**
     * Kept as the reference passed to the constructor, not a copy.
     */
    Hashtable mapping; // <node, treeset<engine-container or engine>>
    Hashtable contextGroupMap; // <engine, treeset<context-group>>
    /**
     * Row store of Object[] with three or four cells; it stays null when the mapping given at
     * construction is null or empty, and getRowCount then reports 0.
     */
    Vector onelines;
    String[] columnNames = {"node", "engine", "selection"};
    /**
     * 4 selects context-group rows unless isOnlyEngineList is set; any other value gives
     * three-column rows.
     */
    int type;
    boolean isOnlyEngineList = false;

    /**
     * Constructor 
     * @param nodeList TreeSet of node names
     * @param nodeEngineContainerMap
     * @param type
     */
    public EngineMapModel(TreeSet nodeList, Hashtable nodeEngineContainerMap, int type)
    {
        mapping = nodeEngineContainerMap;
        // The stored type is 9 whatever the argument, so every type != 4 test takes the
        // three-column path with an engine container column.
        this.type = 9;

        columnNames = new String[3];
        columnNames[0] = "node";
        columnNames[1] = "engine container";
        columnNames[2] = "selection";
            
        setEngineContainerData(nodeList, mapping);        
    }

    /**
     * Constructor 
     * @param nodeList TreeSet of node names
     * @param mapping
     * @param engineGroupMap
     * @param type
     */
    public EngineMapModel(TreeSet nodeList, Hashtable mapping, 
                          Hashtable engineGroupMap, int type, boolean onlyEngineList)
    {
        this.mapping = mapping;
        this.type = type;
        this.isOnlyEngineList = onlyEngineList;
        this.contextGroupMap = engineGroupMap;
        // Context groups get a column only for type 4 without engine-only; e.g. type 4 with
        // onlyEngineList false gives node, engine, context group, selection.
        if (isOnlyEngineList || type != 4)
        {
            columnNames = new String[3];
            columnNames[0] = "node";
            columnNames[1] = "engine";
            columnNames[2] = "selection";
        }
        else
        {
            columnNames = new String[4];
            columnNames[0] = "node";
            columnNames[1] = "engine";
            columnNames[2] = "context group";
            columnNames[3] = "selection";
        }

        setData(nodeList, mapping, engineGroupMap, type);        
    }

    /**
     * Rows follow nodeList order, so a node missing from nodeList gets no rows even if mapping has
     * it, and a listed node absent from mapping is skipped; mapping.size() only sets the Vector's
     * starting capacity.
     */
    public void setEngineContainerData(TreeSet nodeList, Hashtable mapping)
    {
        String nodeName, engineContainerName;
        if (mapping == null) return;
        if (mapping.size() == 0) return;

        onelines = new Vector(mapping.size());

        Iterator nodeItr = nodeList.iterator();
        while (nodeItr.hasNext())
        {
            nodeName = (String)nodeItr.next();
            TreeSet engineContainerList = (TreeSet)mapping.get(nodeName);
            if (engineContainerList == null) continue;
            Iterator itr = engineContainerList.iterator();
            while (itr.hasNext())
            {
                engineContainerName = (String)itr.next();
                Object[] onerow = new Object[3];
                onerow[0] = nodeName;
                onerow[1] = engineContainerName;
                onerow[2] = new Boolean(true);
                onelines.add(onerow);
            }
        }        
    }
    
    /**
     * Same walk as setEngineContainerData; the type argument, not the field, picks the layout,
     * while isOnlyEngineList comes from the field. In the context-group layout an engine with no
     * groups, or a null contextGroupMap, adds no rows; engine e1 with groups g1 and g2 yields
     * [node, e1, g1, true] and [node, e1, g2, true].
     */
    public void setData(TreeSet nodeList, Hashtable mapping,
                        Hashtable contextGroupMap, int type)
    {
        String nodeName, engineName, grpName;
        
        if (mapping == null) return;
        if (mapping.size() == 0) return;

        onelines = new Vector(mapping.size());

        Iterator nodeItr = nodeList.iterator();
        while (nodeItr.hasNext())
        {
            nodeName = (String)nodeItr.next();
            TreeSet engineList = (TreeSet)mapping.get(nodeName);
            if (engineList == null) continue;
            Iterator itr = engineList.iterator();
            while (itr.hasNext())
            {
                engineName = (String)itr.next();

                if (type != 4 ||
                    isOnlyEngineList)
                {
                    Object[] onerow = new Object[3];
                    onerow[0] = nodeName;
                    onerow[1] = engineName;
                    onerow[2] = new Boolean(true);
                    onelines.add(onerow);
                }
                else 
                {
                    if (contextGroupMap == null) continue;
                    TreeSet groupList = (TreeSet)contextGroupMap.get(engineName);
                    if (groupList == null) continue; 
                    Iterator grpItr = groupList.iterator();
                    while(grpItr.hasNext())
                    {
                        grpName = (String)grpItr.next();
                        Object[] onerow = new Object[4];
                        onerow[0] = nodeName;
                        onerow[1] = engineName;
                        onerow[2] = grpName;
                        onerow[3] = new Boolean(true);
                        onelines.add(onerow);
                    }
                }
            }
        }        
    }

    /**
     * Return the map type
     * @return
     */
    public int getType()
    {
        return this.type;
    }

    public boolean isForEngineOnly()
    {
        return this.isOnlyEngineList;
    }
    
    /**
     * The selection flag is the last cell: index 2 of three-cell rows, index 3 of four-cell
     * context-group rows.
     */
    public void setAllSelect()
    {
        Object[] nthObject;
        if (onelines == null) return;
        Enumeration enumeration = onelines.elements();

        while (enumeration.hasMoreElements())
        {
            nthObject = (Object[])enumeration.nextElement();
            if (nthObject.length == 3)
                nthObject[2] = new Boolean(true);
            else if (nthObject.length == 4)
                nthObject[3] = new Boolean(true);
        }
    }

    /**
     * Clears the flag in the same last cell that setAllSelect sets; unlike setValueAt it fires no
     * table event.
     */
    public void setAllDeselect()
    {
        Object[] nthObject;
        if (onelines == null) return;
        Enumeration enumeration = onelines.elements();

        while (enumeration.hasMoreElements())
        {
            nthObject = (Object[])enumeration.nextElement();
            if (nthObject.length == 3)
                nthObject[2] = new Boolean(false);
            else if (nthObject.length == 4)
                nthObject[3] = new Boolean(false);
        }
    }
    
    /**
     * Return the column count
     * @return
     */
    public int getColumnCount() {
        return columnNames.length;
    }

    /**
     * Fetch the row number
     * @return
     */
    public int getRowCount() {
        if (onelines == null) return 0;
        return onelines.size();
    }

    /**
     * Return the column name related with the given column number
     * @param col
     * @return
     */
    public String getColumnName(int col) {
        return columnNames[col];
    }

    /**
     * Collects one cell from each row, skipping rows too short for col, so column 3 on a
     * three-cell model gives an empty Vector, as does a model with no rows.
     */
    public Vector getObjectsAtCol(int col)
    {
        Vector valueObject = new Vector();
        Object[] nthObject;

        if (onelines == null) return valueObject;
        for (int i = 0; i < onelines.size(); i++)
        {
            nthObject = (Object[])onelines.get(i);
            if (col < nthObject.length)
                valueObject.add(nthObject[col]);
        }
        return valueObject;
    }

    /**
     * Returns the row array itself, so writes to it change the model; a row at or past the end
     * gives null, while a negative row reaches Vector.get and throws.
     */
    public Object[] getObjectsAtRow(int row)
    {
        if (onelines == null) return null;
        if (row >= onelines.size()) return null;
        return (Object[])onelines.get(row);
    }
    
    /** 
     * Return the value at the given cell 
     * @param row
     * @param col
     * @return
     */
    public Object getValueAt(int row, int col) {
        // Unlike getObjectsAtRow, an out-of-range row or column here throws from Vector.get or the
        // array access.
        if (onelines == null) return null;

        Object[] myObject = (Object[])onelines.get(row);
        return myObject[col];
    }

    /**
     * Class objects shared by all instances and filled on first use through classForName.
     */
    static Class booleanClass, stringClass;

    /*
     * JTable uses this method to determine the default renderer/
     * editor for each cell.  If we didn't implement this method,
     * then the last column would contain text ("true"/"false"),
     * rather than a check box.
     *@param c index 
     *@return Class name
     */
    public Class getColumnClass(int c) {
        // The last column, index 2 or 3 by layout, reports Boolean so JTable renders a check box;
        // all other columns report String.
        if (type != 4 ||
            isOnlyEngineList)
        {
            if (c == 2)
                return booleanClass == null
                ? (booleanClass = classForName("java.lang.Boolean"))
                    : booleanClass;
            return stringClass == null
                ? (stringClass = classForName("java.lang.String"))
                    : stringClass;
        }
        else
        {
            if (c == 3)
            {
                return booleanClass == null
                    ? (booleanClass = classForName("java.lang.Boolean"))
                        : booleanClass;
            }
            else
            {
                return stringClass == null
                    ? (stringClass = classForName("java.lang.String"))
                        : stringClass;
            }
        }
    }

    /**
     * Only the selection column is editable; node, engine and context-group cells are read-only.
     */
    public boolean isCellEditable(int row, int col) {
        if (type != 4 ||
            isOnlyEngineList)
        {
            if (col < 2) return false;
            return true;
        }
        else
        {
            if (col < 3) return false;
            return true;
        }
    }

    /**
     * Set the value if necessary
     * @param value
     * @param row
     * @param col
     */
    public void setValueAt(Object value, int row, int col) {
        // Writes straight into the row array, such as a toggled Boolean from the check box editor,
        // then notifies listeners for that one cell.
        Object[] selected = (Object[])onelines.get(row);
        
        selected[col] = value;
        
        fireTableCellUpdated(row, col);
    }

    /**
     * Prints each row to standard output, one cell per column up to the column count.
     */
    private void printDebugData() {
        int numRows = getRowCount();
        int numCols = getColumnCount();
        
        for (int i=0; i < numRows; i++) {
            System.out.print("    row " + i + ":");
            for (int j=0; j < numCols; j++) {
                Object[] selected = (Object[])onelines.get(i);
                System.out.print("  " + selected[j]);
            }
            System.out.println();
        }
        System.out.println("--------------------------");
    }    

    /**
     * Returns the Class for the specified name.
     * @param className class name
     * @return
     */
    static Class classForName(String className) {
        // A ClassNotFoundException is rethrown as NoClassDefFoundError, so callers such as
        // getColumnClass need no checked handling.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
