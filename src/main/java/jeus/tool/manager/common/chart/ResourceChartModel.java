/*
 * Stamps each value with System.currentTimeMillis() and adds the pair to the named series of the
 * base model.
 */
package jeus.tool.manager.common.chart;

public class ResourceChartModel extends ChartModel {
	public ResourceChartModel(int capacity) {
		super(capacity);
	}

	public void addNewResourceValue(long val, Object vectorId) {
		long curTime = System.currentTimeMillis();
		this.addChartValuePair(new ChartValuePair(curTime, val), vectorId);
	}
}
