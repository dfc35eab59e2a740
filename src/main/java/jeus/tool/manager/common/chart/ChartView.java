/*
 * Draws the visible series of a ChartModel as connected line segments into a Graphics, mapping x
 * from [minX,maxX] across the clip width and y from [0,maxY] up the clip height. It registers as
 * the model's listener but does nothing on change; drawing happens only when repaint(Graphics) is
 * called. A series is drawn only if setVisible(true, id) was called for its id, in the color set
 * for that id or else the Graphics' current color.
 */
package jeus.tool.manager.common.chart;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;

public class ChartView implements ChartModelListener
  {
    private ChartModel cm;

    /**
     * Window bounds in x units and the y scale. All start at 0, and repaint draws nothing while
     * maxX equals minX.
     */
    private long minX=0;
    private long maxX=0;
    private long maxY=0;
    private boolean frontPadding = false;
    private boolean rearPadding  = true;

    private Hashtable colors = new Hashtable();
    /**
     * Ids to draw. The set starts empty, so nothing is drawn until an id is made visible.
     */
    private HashSet visible = new HashSet();

    public ChartView(ChartModel cm)
      {
        this.cm = cm;
        cm.addChartModelListener( this );
      }

    public void chartModelChanged(ChartModel m, ChartModel.ChartValueSet v)
      { }

    public void setVisible(boolean visib, Object id)
      {
        if (visib)
          visible.add( id );
        else
          visible.remove( id );
      }

    public boolean getVisible(Object id)
      { return visible.contains( id ); }

    public Color getDrawingColor(Object id)
      {
        Object o = colors.get(id);
        if (o == null) return null;
        else return (Color)o;
      }

    public void setDrawingColor(Color col, Object id)
      { colors.put(id, col); }

    public void setMinX(long minX)
      { this.minX = minX; }

    public long getMinX()
      { return minX; }

    public void setMaxX(long maxX)
      { this.maxX = maxX; }

    public long getMaxX()
      { return maxX; }

    public void setMaxY(long maxY)
      { this.maxY = maxY; }

    public long getMaxY()
      { return maxY; }

    public void setChartModel(ChartModel cm)
      { this.cm = cm; }

    public void setFrontPadding(boolean padding)
      { frontPadding = padding; }

    public void setRearPadding(boolean padding)
      { rearPadding = padding; }

    protected void repaint(Graphics g)
      {
        for (Enumeration en = cm.getChartValueSets(); en.hasMoreElements(); )
          {
            ChartModel.ChartValueSet v = (ChartModel.ChartValueSet)en.nextElement();
            if (getVisible(v.getId()))
              repaint(g, v);
          }
      }

    protected void repaint(Graphics g, ChartModel.ChartValueSet v)
      {
        if (v.getNumChartValuePairs() < 2) return; // Nothing to display
        
    
        int startIndex = 0;
        int endIndex = v.getNumChartValuePairs()-1;
    
        // Expects x to rise with index. startIndex is the first point at or after minX, and stays
        // 0 if no point qualifies.
        for (int i=0; i<v.getNumChartValuePairs(); i++)
          {
            if (v.getChartValuePair(i).getX() >= minX)
              {
                startIndex = i;
                break;
              }
          }
    
        // endIndex is the last point at or before maxX. If the very first point is already past
        // maxX, endIndex becomes -1 and the check below returns.
        for (int i=0; i<v.getNumChartValuePairs(); i++)
          {
            if (v.getChartValuePair(i).getX() > maxX)
              {
                endIndex = i-1;
                break;
              }
          }
    
        // At least two points must lie inside the window to draw a segment.
        if (startIndex >= endIndex) return; // Nothing to display
    
        Color c = getDrawingColor( v.getId() );
        if (c != null)
          g.setColor(c);
    
        // Returning here keeps the x ratios below from dividing by zero.
        if (maxX == minX) return;
    
        // The clip bounds serve as the drawing area, so the caller's Graphics must be clipped to
        // the chart's area.
        int w = (int)g.getClipBounds().getWidth();
        int h = (int)g.getClipBounds().getHeight();
        int x1, y1, x2, y2;
        float ratio;
    
        // Flat line from the left edge to the first point in the window, at that point's height.
        if (frontPadding)
          {
            ChartValuePair first = v.getChartValuePair( startIndex );
            
            x1 = 0;
            ratio = (float)( first.getY() ) / (float)( maxY );

            y1 = (int)( h - ( ratio*h ));
            ratio = (float)( first.getX() - minX ) / (float)(maxX-minX);
            x2 = (int)( ratio*w );
            ratio = (float)( first.getY() ) / (float)( maxY );

            y2 = (int)( h - ( ratio*h ));
            g.drawLine( x1, y1, x2, y2 );
          }
    
        // Segments run from startIndex to endIndex. The rear padding below continues from
        // endIndex.
        for (int i=startIndex+1; i<=endIndex; i++)
          {
            ChartValuePair first = v.getChartValuePair( i-1 );
            ChartValuePair second = v.getChartValuePair( i );

            // Worked mapping: with minX 1000, maxX 61000 and w 300, x 31000 gives ratio 0.5 and
            // pixel 150. With maxY 200 and h 100, y 50 gives 100 - 25 = 75, because screen y grows
            // downward.
            ratio = (float)( first.getX() - minX ) / (float)(maxX-minX);
            x1 = (int)( ratio*w );
            ratio = (float)( first.getY() ) / (float)( maxY );
            y1 = (int)( h - ( ratio*h ));
            ratio = (float)( second.getX() - minX ) / (float)(maxX-minX);
            x2 = (int)( ratio*w );
            ratio = (float)( second.getY() ) / (float)( maxY );
            y2 = (int)( h - ( ratio*h ));
            g.drawLine( x1, y1, x2, y2 );
          }
    
        // Draws a flat line from point endIndex to the right edge, at that point's height.
        if (rearPadding)
          {
            ChartValuePair first = v.getChartValuePair( endIndex );
            
            ratio = (float)( first.getX() - minX ) / (float)(maxX-minX);
            x1 = (int)( ratio*w );
            ratio = (float)( first.getY() ) / (float)( maxY );
            y1 = (int)( h - ( ratio*h ));
    
            x2 = w;
            ratio = (float)( first.getY() ) / (float)( maxY );
            y2 = (int)( h - ( ratio*h ));
            g.drawLine( x1, y1, x2, y2 );
          }
      }
  }
