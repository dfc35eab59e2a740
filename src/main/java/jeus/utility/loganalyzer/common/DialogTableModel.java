/*
 * Read-only Swing table model whose rows are TableData objects kept in a Vector. Columns come from
 * a '|'-separated header string. append adds rows at the end, while insert clamps the position and
 * re-sorts when sorting was enabled in the constructor. sort orders rows by the column and
 * direction from setSortBy; searchSort and isContains work as a pair for binary search on one
 * column.
 */
package jeus.utility.loganalyzer.common;

import java.util.Collections;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class DialogTableModel extends AbstractTableModel {
  protected Vector vc;
    
  int sortBy = 0;
  int sortOrder = 1;
  boolean _bSort = false;
      
  public ColuData objColumns[];
  
  public DialogTableModel(String header) {
    jInit(header);
  }
  
  public DialogTableModel(String header, boolean bSort) {
    _bSort = bSort;
    jInit(header);
  }
  
  public void jInit(String header) {
    // vc must exist before setDefaultData runs, because that method clears it.
    vc = new Vector();     
    int i = 0;
    
    setDefaultData();
    
    // StringTokenizer skips empty tokens, so "Name||Size" yields two columns, each with width 10
    // and alignment 0.
    StringTokenizer sTknHeader = new StringTokenizer(header, "|");
    objColumns = new ColuData[sTknHeader.countTokens()]; 
    
    while (sTknHeader.hasMoreTokens()) {
      objColumns[i++] = new ColuData(sTknHeader.nextToken(), 10, 0); 
    }       
  }

  public void setDefaultData() {
    vc.removeAllElements();
  }

  public int getRowCount() { 
    return vc != null ? vc.size() : 0; 
  } 
  
  public int getColumnCount() { 
    return objColumns.length; 
  } 
  
  public String getColumnName(int column) { 
    return objColumns[column].strTitle; 
  }  
  
  public boolean isCellEditable(int nRow, int nCol) { 
    return false; 
  }
  
  public Object getValueAt(int nRow, int nCol) {
    // An out-of-range row gives an empty string instead of an exception; the column index is not
    // checked.
    if (nRow < 0 || nRow >= getRowCount())
      return "";

    TableData row = (TableData)vc.elementAt(nRow);
    
    return row.strData[nCol];
  }
  
  /**
   * Linear scan of column 0 that returns the first matching row or -1; a null str always gives -1.
   */
  public int getValueIndex(String str) {    
    int count = -1;
    
    int size = vc.size();
    for(int i = 0; i < size; i++) { 
      if(str != null && str.equals(getValueAt(i, 0))) {
        count = i;        
        break;
      } 
    }

    return count;  
  }
   
  public void setValueAt(String aValue, int nRow, int nCol) {
    if (nRow >= 0 && nRow < getRowCount()) {
      TableData row = (TableData)vc.elementAt(nRow);
      row.strData[nCol] = aValue;
    }
  }
  
  public void append(String str) {
    vc.insertElementAt(new TableData(str), vc.size());  
  }
  
  public void insert(String str, int row) {
    // Out-of-range positions are clamped, so inserting at row 7 into a 3-row model puts the row at
    // index 3.
    if(row < 0) row = 0;
    if(row > vc.size()) row = vc.size();    
     
    vc.insertElementAt(new TableData(str), row);  
    if(_bSort) sort();  
  }  
  
  public boolean delete(int row) {
    if (row >= 0 && row < vc.size()) {
      vc.remove(row);           
      return true;
    }
    return false;
  }
  
  public Vector getTableModelData() {
    return vc;    
  }
  
  public void searchSort(int iCoulmn)
  {
    Collections.sort(vc, new SearchSort(iCoulmn));
  }
  
  public boolean isContains(int iCoulmn , String sSearchWord)
  {
    // binarySearch gives a meaningful answer only if vc is sorted in the same order by this
    // column, for example by calling searchSort(iCoulmn) first.
    int iIndex = Collections.binarySearch(vc, sSearchWord, new SearchObject(iCoulmn));
    return iIndex >= 0 ? true : false;
  }


  
  public void sort() {
    Collections.sort(vc, new ReservationComparator(sortBy, sortOrder));
    return;     
  }
  
  public void setSortBy(int nCol) {
    // Choosing the current column again flips the direction between 1 and -1, while a new column
    // keeps the current direction; rows are reordered only when sort() is called.
    if(sortBy == nCol) sortOrder *= -1;
    else sortBy = nCol;
  }
}
