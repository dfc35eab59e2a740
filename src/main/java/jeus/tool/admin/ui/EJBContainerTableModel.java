/*
 * Shows EJB container statistics as a read-only Swing table in one of two layouts. When built from
 * module infos, rows run through every container of every module in order, and column 0 holds the
 * module name. When built from a container array, baseColumn is 1, so the module column is hidden
 * and view column c maps to header and value index c+1. Status cells also consult a
 * caller-supplied table of per-module, per-container run flags to tell running beans from
 * suspended ones.
 */
package jeus.tool.admin.ui;

import java.util.Hashtable;

import javax.swing.table.AbstractTableModel;

import jeus.ejb.ejbserver.containerinfo.BMEntityContainerInfo;
import jeus.ejb.ejbserver.containerinfo.CMEntityContainerInfo;
import jeus.ejb.ejbserver.containerinfo.ContainerInfo;
import jeus.ejb.ejbserver.containerinfo.EJBModuleInfo;
import jeus.ejb.ejbserver.containerinfo.StatefulSessionContainerInfo;

public class EJBContainerTableModel
extends AbstractTableModel{
    private static final String fs = System.getProperty("file.separator");

    private static final String STATUS_RUNNING = "Running";
    private static final String STATUS_SUSPEND = "Suspended";
    private static final String STATUS_NOT_RUNNING = "Not Running";

    /**
     * Container type codes. They are used both to index containerTypes and to decide which
     * subclass a container can be cast to for passivation figures.
     */
    private static final int STATELESS = 0;
    private static final int STATEFUL = 1;
    private static final int BEAN_MANAGED = 2;
    private static final int CONTAINER_MANAGED = 3;
    private static final int MESSAGE_DRIVEN = 4;

    private final String[] containerTypes = {
	"Stateless Session",
	"Stateful Session",
	"Bean-Managed Entity",
	"Container-Managed Entity",
	"Message-Driven"
    };

    private String[] columnNames = null;
    private EJBModuleInfo[] moduleInfos = null;
    private ContainerInfo[] containerInfos = null;
    // 1 when the module column is hidden (single-module view)
    private int baseColumn = 0;
    /**
     * Keyed by module name. Each value is a Hashtable from container name to Boolean, where false
     * marks a suspended bean.
     */
    Hashtable beanStatusTable = null;

public EJBContainerTableModel(EJBModuleInfo[] moduleInfos, Hashtable t, String [] columns) {
	this.moduleInfos = moduleInfos;
	this.columnNames = columns;
        this.beanStatusTable = t;
	if (moduleInfos == null)
	    this.moduleInfos = new EJBModuleInfo[0];
}

/**
 * Container-only view: no module names are known, so status lookups in beanStatusTable never
 * happen for these rows.
 */
public EJBContainerTableModel(ContainerInfo[] containerInfos, Hashtable t, String [] columns) {
	this.containerInfos = containerInfos;
	this.columnNames = columns;
        this.beanStatusTable = t;
	if (containerInfos == null)
	    this.containerInfos = new ContainerInfo[0];
	this.baseColumn = 1;
}

public int getColumnCount(){
    return columnNames.length - baseColumn;
}

public Object getValueAt(int row, int column){
    
    ContainerInfo containerInfo = null;
    String moduleName = null;

    if (baseColumn == 0) {
    	int count = 0;

    	// rows run through the containers of all modules in order
    	for (int i=0; i<moduleInfos.length; i++) {

	    EJBModuleInfo moduleInfo = moduleInfos[i];
	    ContainerInfo[] containerInfos = moduleInfo.getContainerInfo();
	    if (containerInfos == null)
	        continue;
	
	    // Row lookup example: with modules holding 3 and 2 containers, row 4 fails the first test
	    // (0+3>4 is false) and count becomes 3. Then 3+2>4 holds, and containerInfos[1] of the
	    // second module is used. Modules with a null array are skipped both here and in
	    // getRowCount, so the two agree.
	    if (count + containerInfos.length > row) {
	    	containerInfo = containerInfos[row-count];
		moduleName = moduleInfo.getModuleName();
		break;
    	    }

	    count = count + containerInfos.length;
    	}
    } else {
	containerInfo = this.containerInfos[row];
    }

    int type = containerInfo.getContainerType();
    
    // From here on, column is in header index terms, so 0 is the module name only in the module
    // view.
    column = column + baseColumn;
    
    if (column == 0)
	return moduleName;
    else if (column == 1)
	return containerInfo.getContainerName();
    else if (column == 2) {
	// The type code is used directly as an array index, so it must lie between 0 and 4.
	return containerTypes[type];
    } else if (column == 3) {

	// A running container reports Suspended only when its module and container both have an entry
	// and the Boolean is false. A missing module, name or flag leaves it reported as Running.
	if (containerInfo.isRunning()){

            if (moduleName == null)
                    return STATUS_RUNNING;
                
            Hashtable myModuleTable = (Hashtable)beanStatusTable.get(moduleName);
            if (myModuleTable != null){
                if (containerInfo.getContainerName() == null)
                    return STATUS_RUNNING;

                Boolean statusBoolean = (Boolean)myModuleTable.get(containerInfo.getContainerName());

                if (statusBoolean != null){
                    if (statusBoolean.booleanValue())
                        return STATUS_RUNNING;
                    else
                        return STATUS_SUSPEND;
                }
            }

            return STATUS_RUNNING;

    	} else {
            return STATUS_NOT_RUNNING;
        }
    } else if (column == 4) {
	return String.valueOf(containerInfo.getRequest());
    } else if (column == 5) {
	return String.valueOf(containerInfo.getPooledConnect());
    } else if (column == 6) {
	return String.valueOf(containerInfo.getActiveConnect());
    } else if (column == 7) {
	return String.valueOf(containerInfo.getPooledEJBBean());
    } else if (column == 8) {
	return String.valueOf(containerInfo.getActiveEJBBean());
    } else if (column == 9) {
	// Passivated bean counts exist only on stateful, bean-managed and container-managed
	// containers, so other types show null; columns 12 and 13 follow the same rule.
	if (type == STATEFUL)
	    return String.valueOf(((StatefulSessionContainerInfo)containerInfo).getPassivatedEJBBean());
	else if (type == BEAN_MANAGED)
	    return String.valueOf(((BMEntityContainerInfo)containerInfo).getPassivatedEJBBean());
	else if (type == CONTAINER_MANAGED)
	    return String.valueOf(((CMEntityContainerInfo)containerInfo).getPassivatedEJBBean());
	else
	    return null;
    } else if (column == 10) {
	return String.valueOf(containerInfo.getPooledThread());
    } else if (column == 11) {
	return String.valueOf(containerInfo.getActiveThread());
    } else if (column == 12) {
	if (type == STATEFUL)
	    return String.valueOf(((StatefulSessionContainerInfo)containerInfo).getPassivation());
	else if (type == BEAN_MANAGED)
	    return String.valueOf(((BMEntityContainerInfo)containerInfo).getPassivation());
	else if (type == CONTAINER_MANAGED)
	    return String.valueOf(((CMEntityContainerInfo)containerInfo).getPassivation());
	else
	    return null;
    } else if (column == 13) {
	if (type == STATEFUL)
	    return String.valueOf(((StatefulSessionContainerInfo)containerInfo).getAutoRemoval());
	else if (type == BEAN_MANAGED)
	    return String.valueOf(((BMEntityContainerInfo)containerInfo).getAutoRemoval());
	else if (type == CONTAINER_MANAGED)
	    return String.valueOf(((CMEntityContainerInfo)containerInfo).getAutoRemoval());
	else
	    return null;
    } else if (column == 14) {
	// The file DB size is reported only for stateful session containers.
	if (type == STATEFUL)
	    return String.valueOf(((StatefulSessionContainerInfo)containerInfo).getFileDBSize());
	else
	    return null;
    }

    return null;
}

public String getColumnName (int column){
	return columnNames[column+baseColumn];
}

/**
 * Recomputes the total on each call by summing the container counts of every module. Null
 * container arrays count as zero.
 */
public int getRowCount(){
	if (baseColumn == 0) {
	    if (moduleInfos == null)
	    	return 0;

	    int rowCount = 0;

	    for (int i=0; i<moduleInfos.length; i++) {

		EJBModuleInfo moduleInfo = moduleInfos[i];
		ContainerInfo[] containerInfos = moduleInfo.getContainerInfo();

		if (containerInfos != null)
		    rowCount = rowCount + containerInfos.length;
	    }

	    return rowCount;
	} else
	    return this.containerInfos.length;
}

public boolean isCellEditable(int row, int column){
	return false;
}

}
