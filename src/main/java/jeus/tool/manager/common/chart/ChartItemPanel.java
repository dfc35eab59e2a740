/*
 * Wraps one ResourceChartPanel in the center of a BorderLayout and forwards chart calls to it,
 * filling in the id "default" when a caller names no series. It also stores four strings for
 * callers (max-value item and its default, index item, chart item) that this panel itself never
 * reads.
 */
package jeus.tool.manager.common.chart;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;

public class ChartItemPanel extends JPanel
  {
    ResourceChartPanel myPanel;
    String maxValueItem;
    String maxValueDefault;
    String chartIndexItem;
    String chartItem;
    String DEFAULT_ID = "default";

    /**
     * maxValues goes straight to the inner chart. The constructor then sets a 60-second window and
     * colors the default series yellow; both can be changed later through the forwarding setters.
     */
    public ChartItemPanel(int maxValues)
      {
        myPanel = new ResourceChartPanel(maxValues);
        myPanel.setSecondsToShow(60);
        myPanel.setDrawingColor(Color.yellow, DEFAULT_ID);
        this.setLayout(new BorderLayout());
        this.add(myPanel, BorderLayout.CENTER);
      }

    public void setPause()
      { if(myPanel != null) myPanel.pause();}

    public void setResume()
      { if(myPanel != null) myPanel.resume();}

    public void setMaxResourceValue(long maxVal)
      {
        myPanel.setMaxResourceValue(maxVal);
      }

    /**
     * Targets the same series as addNewResourceValue(val, "default"), because DEFAULT_ID is that
     * string.
     */
    public void addNewResourceValue(long val)
      {
        myPanel.addNewResourceValue(val, DEFAULT_ID);
      }

    public void addNewResourceValue(long val, String id)
      {
        myPanel.addNewResourceValue(val, id);
      }

    public void setSecondsToShow(int secs)
      {
        myPanel.setSecondsToShow(secs);
      }

    public void setDrawingColor(Color col)
      {
        myPanel.setDrawingColor(col, DEFAULT_ID);
      }

    public void setDrawingColor(Color col, String id)
      {
        myPanel.setDrawingColor(col, id);
      }

    public void setGridColor(Color col)
      {
        myPanel.setGridColor(col);
      }

    public String getMaxValueItem()
      {
        return maxValueItem;    
      }

    /**
     * The setter that pairs with getMaxValueItem is named setChartMaxItem.
     */
    public void setChartMaxItem(String val)
      {
        maxValueItem = val;
      }

    public String getMaxValueDefault()
      {
        return maxValueDefault;    
      }

    public void setMaxValueDefault(String val)
      {
        maxValueDefault = val;
      }

    public void setChartIndex(String indexItem)
      {
        chartIndexItem = indexItem;        
      }

    public void setChartItem(String drawItem)
      {
        chartItem = drawItem;
      }

    public String getChartIndex()
      {
        return chartIndexItem;
      }

    public String getChartItem()
      {
        return chartItem;
      }
  }
