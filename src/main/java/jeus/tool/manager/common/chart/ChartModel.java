/*
 * Keeps named series of chart points and tells registered listeners after each addition. Each id
 * maps to a ChartValueSet created on its first point. With a capacity above zero, each new set is
 * a fixed-size ring that overwrites its oldest point; otherwise the set grows without limit.
 * Listeners are called synchronously, in registration order, with the set that just changed.
 */
package jeus.tool.manager.common.chart;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ChartModel
  {
    /**
     * Hashtable keys, so ids must be non-null, and getChartValueSets enumerates the sets in no
     * fixed order.
     */
    private Hashtable valueSets = new Hashtable();
    private Vector listeners = new Vector();
    private int maxCapacity = 0;

    public ChartModel()
      { this(0); }

    public ChartModel(int maxCapacity)
      { this.maxCapacity = maxCapacity; }

    public void addChartValuePair(ChartValuePair newPair, Object id)
      {
        ChartValueSet v = getChartValueSet(id);
        if (v == null)
          {
            if (maxCapacity > 0)
              v = new ChartValueSet( id, maxCapacity);
            else
              v = new ChartValueSet( id );
            valueSets.put( id, v );
          }
        v.addChartValuePair(newPair);
        notifyListeners( v );
      }

    public ChartValueSet getChartValueSet(Object id)
      {
        Object o = valueSets.get(id);
        if (o == null) return null;
        else return (ChartValueSet)o;
      }

    public Enumeration getChartValueSets()
      { return valueSets.elements(); }

    public void addChartModelListener(ChartModelListener cml)
      { listeners.add( cml ); }

    private void notifyListeners(ChartValueSet v)
      {
        for (int i = 0; i < listeners.size(); i++)
          ( (ChartModelListener)listeners.elementAt(i) ).chartModelChanged( this, v );
      }

    class ChartValueSet
      {
      private int cur = 0;
      private int added = 0;  
      private int maxCap = 0;
      private Vector values = new Vector();
      private Object id = null;
    
      public ChartValueSet(Object id)
        { this(id,0); }
    
      public ChartValueSet(Object id, int maxCap)
        {
          this.maxCap = maxCap;  
          this.id = id;
        }
    
      public Object getId()
        { return id; }
    
      public void addChartValuePair(ChartValuePair newPair)
        {
          if (maxCap > 0)
          {
            // Once full, overwrite the oldest entry as a ring buffer
            if (values.size() >= maxCap)
            {
              // cur is the slot of the oldest point; it reaches maxCap after the last slot is
              // written and wraps to 0 here.
              cur=cur%maxCap; 
              values.setElementAt(newPair,cur++);
            }
            else
            { 
              values.add(newPair);
              added++;
            }
          }
          else
            values.add(newPair);
        }
    
      public int getNumChartValuePairs()
        { return values.size(); }
    
      /**
       * Index 0 is the oldest point. With maxCap 3, adding A, B, C, D leaves values [D,B,C] and
       * cur 1, so indexes 0, 1, 2 give B, C, D. Before the ring fills, cur stays 0 and indexes map
       * directly.
       */
      public ChartValuePair getChartValuePair(int index)
        {
          if (maxCap > 0)
            return (ChartValuePair)values.elementAt((cur+index)%maxCap);        
          else                
            return (ChartValuePair)values.elementAt(index);
        }
      }
  }
