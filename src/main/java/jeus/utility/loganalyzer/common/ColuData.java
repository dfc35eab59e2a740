/*
 * Holds the title, width and alignment of one table column, one per header token in
 * DialogTableModel.
 */
package jeus.utility.loganalyzer.common;

class ColuData{
  public String strTitle;
  int intWidth;
  int intAlignment;

  public ColuData(String strTitle, int intWidth, int intAlignment){
    this.strTitle = strTitle;
    this.intWidth = intWidth;
    this.intAlignment = intAlignment;
  }
}
