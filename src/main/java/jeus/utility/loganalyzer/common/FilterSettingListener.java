package jeus.utility.loganalyzer.common;

/**
 * FilterSettingListener is a interface that is needed to the relation between classes if 
 * and only if the instances created from those classes satisfies the following conditions:
 * <p>
 * 1. There is an event-occuring instance, and its occuring event should be handled by 
 *    another instance, and 
 * <p>
 * 2. The confirmation required by the event-occuring instace from the event-handling 
 *    instance should be directed to the event-occuring instance.
 */

public interface FilterSettingListener {
  /**
   * Lets a filter editor read and change the owner's filter table, whose rows hold a field, an
   * infix, a condition and a value, addressed by row and column index.
   */
  public boolean isSameFilterValue(String strField, String strInfix, String strCondition, String strValue);
  public int getTblListRowCount();
  public void setTblListValueAt(String strValue, int tblRow, int tblColumn);
  public void addTblListRow(String strField, String strInfix, String strCondition, String strValue);
  public Object getTblListValueAt(int tblRow, int tblColumn);  
}
