/*
 * Swing table model that lists the files of an archive, one row per file, so the user can tick
 * which entries become modules of a chosen kind. Each row also holds an alt-dd and, for web
 * modules, a context root. The constructor and changeType both rebuild the rows from the same file
 * set through fillObjectLines, so any edits made in the table are discarded when the kind changes.
 * The kind is kept in a static field shared by every instance, and the column layout (three or
 * four columns) follows it, with the selection flag always in the last column.
 */
package jeus.tool.manager.deployui.application;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class EARModuleMapModel extends AbstractTableModel {
    Hashtable mapping;

    Hashtable contextGroupMap;

    /**
     * Each element is an Object[] row whose length matches columnNames: URI, alt-dd, context root
     * in the web layout only, then the selection flag.
     */
    Vector onelines = new Vector();

    Set fileListSet;

    String[] columnNames;

    String[] columnNameNormal = { "URI", "alt-dd", "selection" };
    String[] columnNameWeb = { "URI", "alt-dd", "context root", "selection" };

    /**
     * Static, so calling changeType on one model changes what getType reports on every model; the
     * constants below are the values the other methods test for.
     */
    public static int type;
    public static int CONNECTOR = 1;
    public static int EJB = 2;
    public static int JAVA = 3;
    public static int WEB = 4;

    public EARModuleMapModel(Set fileListSet) {
        super();

        this.fileListSet = fileListSet;
        type = CONNECTOR;
        columnNames = columnNameNormal;
        fillObjectLines(fileListSet, type);
    }

    /**
     * Clears the rows and refills them, preselecting files whose extension matches the kind: .jar
     * for JAVA or EJB, .rar for CONNECTOR and .war for WEB. Example with kind EJB and files a.jar
     * and b.rar: rows {a.jar, "", true} and {b.rar, "", false}. A null set leaves the table empty.
     */
    private void fillObjectLines(Set fileList, int type) {
        onelines.clear();

        if (fileList == null) {
            return;
        }

        Iterator i = fileList.iterator();

        while (i.hasNext()) {
            File f = (File) i.next();
            String fileName = f.toString();

            if (type == WEB) {
                if (fileName.endsWith(".jar")) {
                    Object[] onerow = { fileName, new String(), new String(), new Boolean(false) };
                    onelines.add(onerow);
                } else if (fileName.endsWith(".rar")) {
                    Object[] onerow = { fileName, new String(), new String(), new Boolean(false) };
                    onelines.add(onerow);
                } else if (fileName.endsWith(".war")) {
                    // The context root defaults to "/" plus the whole File.toString value, so a
                    // file "web.war" gives "/web.war", and a path that names directories keeps
                    // them.
                    Object[] onerow = { fileName, new String(), new String("/" + fileName), new Boolean(true) };
                    onelines.add(onerow);
                } else {
                    Object[] onerow = { fileName, new String(), new String(), new Boolean(false) };
                    onelines.add(onerow);
                }
            } else {
                if (fileName.endsWith(".jar")) {
                    if (type == JAVA || type == EJB) {
                        Object[] onerow = { fileName, new String(), new Boolean(true) };
                        onelines.add(onerow);
                    } else {
                        Object[] onerow = { fileName, new String(), new Boolean(false) };
                        onelines.add(onerow);
                    }

                } else if (fileName.endsWith(".rar")) {
                    if (type == CONNECTOR) {
                        Object[] onerow = { fileName, new String(), new Boolean(true) };
                        onelines.add(onerow);
                    } else {
                        Object[] onerow = { fileName, new String(), new Boolean(false) };
                        onelines.add(onerow);
                    }
                } else if (fileName.endsWith(".war")) {
                    Object[] onerow = { fileName, new String(), new Boolean(false) };
                    onelines.add(onerow);
                } else {
                    Object[] onerow = { fileName, new String(), new Boolean(false) };
                    onelines.add(onerow);
                }
            }
        }
    }

    public void changeType(int type) {
        EARModuleMapModel.type = type;

        if (type == WEB) {
            columnNames = columnNameWeb;
        } else {
            columnNames = columnNameNormal;
        }

        // Rows are rebuilt before the event so listeners read the new column count and the new row
        // contents together.
        fillObjectLines(fileListSet, type);

        // A structure event rather than a data event, because the column count can change between
        // three and four.
        fireTableStructureChanged();
    }

    public int getType() {
        return type;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        if (onelines == null)
            return 0;
        return onelines.size();
    }

    public String getColumnName(int col) {
        return columnNames[col];
    }

    /**
     * Collects column col from every row, skipping rows too short to have it, so the result can be
     * shorter than the row count.
     */
    public Vector getObjectsAtCol(int col) {
        Vector valueObject = new Vector();

        for (int i = 0; i < onelines.size(); i++) {
            Object nthObject[] = (Object[]) onelines.get(i);

            if (col < nthObject.length) {
                valueObject.add(nthObject[col]);
            }
        }
        return valueObject;
    }

    /**
     * Returns the model's own row array, so writes through it change the table without firing an
     * event; a row past the end gives null.
     */
    public Object[] getObjectsAtRow(int row) {
        if (row >= onelines.size()) {
            return null;
        } else {
            return (Object[]) onelines.get(row);
        }
    }

    public Object getValueAt(int row, int col) {
        if (onelines == null)
            return null;
        Object[] myObject = (Object[]) onelines.get(row);
        return myObject[col];
    }
    /**
     * Filled on first use by getColumnClass, so each reflective lookup runs once per class.
     */
    static Class booleanClass;
    static Class stringClass;
    /**
     * Four columns means the web layout, with its flag at index 3; otherwise the flag is at index
     * 2. Reporting Boolean there lets JTable draw a check box, and every other column is treated
     * as text.
     */
    public Class getColumnClass(int c) {
        if (columnNames.length == 4) {
            if (c == 3)
                return booleanClass == null? (booleanClass = classForName("java.lang.Boolean")) : booleanClass;
            else
                return stringClass==null?(stringClass = classForName("java.lang.String")):stringClass;
        } else {
            if (c == 2)
                return booleanClass==null?(booleanClass = classForName("java.lang.Boolean")):booleanClass;
            else
                return stringClass==null?(stringClass = classForName("java.lang.String")):stringClass;
        }
    }

    /**
     * Only the URI column is fixed; alt-dd, context root and the flag can all be edited.
     */
    public boolean isCellEditable(int row, int col) {
        if (col == 0)
            return false;
        else
            return true;
    }

    public void setValueAt(Object value, int row, int col) {
        Object[] selected = (Object[]) onelines.get(row);
        // Stores into the row array itself, so getModuleList sees the edit; the value's type is
        // not checked.
        selected[col] = value;

        fireTableCellUpdated(row, col);
    }

    private void printDebugData() {
        int numRows = getRowCount();
        int numCols = getColumnCount();

        for (int i = 0; i < numRows; i++) {
            System.out.print("    row " + i + ":");

            for (int j = 0; j < numCols; j++) {
                Object[] selected = (Object[]) onelines.get(i);
                System.out.print("  " + selected[j]);
            }
            System.out.println();
        }
        System.out.println("--------------------------");
    }
    /**
     * Turns the checked ClassNotFoundException into an error, because the only names looked up
     * here are core library classes.
     */
    static Class classForName(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
