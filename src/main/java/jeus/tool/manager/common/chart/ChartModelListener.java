/*
 * Callback that a ChartModel makes right after adding a point, naming the changed set.
 */
package jeus.tool.manager.common.chart;

public interface ChartModelListener
  { public void chartModelChanged(ChartModel m, ChartModel.ChartValueSet v); }
