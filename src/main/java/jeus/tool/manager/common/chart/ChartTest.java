/*
 * Demo window that shows three ResourceChartPanel charts side by side, fed by an endless loop in
 * main. One button toggles all three between pause and resume, choosing the action from its own
 * current caption. The first chart plots sine and cosine series, the second free memory and the
 * third total memory, one sample per second.
 */
package jeus.tool.manager.common.chart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class ChartTest extends JFrame implements ActionListener
  {
    public ResourceChartPanel cp;
    public ResourceChartPanel cp2;
    public ResourceChartPanel cp3;
    private JButton button = new JButton("Pause");

    public ChartTest()
      {
        // Each chart gets 3000 as its capacity argument and, below, a 60-second window.
        cp = new ResourceChartPanel(3000);
        cp2 = new ResourceChartPanel(3000);
        cp3 = new ResourceChartPanel(3000);
        JPanel p = new JPanel();
        
        cp.setPreferredSize(new Dimension(200, 100));
        cp2.setPreferredSize(new Dimension(200, 100));
        cp3.setPreferredSize(new Dimension(200, 100));
        p.add(cp);
        p.add(cp2);
        p.add(cp3);
        
        cp.setSecondsToShow(60);
        cp2.setSecondsToShow(60);
        cp3.setSecondsToShow(60);
        
        p.setSize(600,100);
        this.getContentPane().add(p, BorderLayout.CENTER);
        this.getContentPane().add(button, BorderLayout.SOUTH);
        button.addActionListener(this);
      }

    public void actionPerformed(ActionEvent e)
      {
        // The caption doubles as state: "Pause" means the charts are running, so pausing switches
        // it to "Resume", and resuming switches it back.
        if (button.getText().equals("Pause"))
          {
            cp.pause();
            cp2.pause();
            cp3.pause();
            button.setText("Resume");
          }
        else
          {
            cp.resume();
            cp2.resume();
            cp3.resume();
            button.setText("Pause");
          }
      }

    public static void main(String[] args)
      {
        ChartTest chartTest1 = new ChartTest();
        chartTest1.setSize(new Dimension(400,400));
        chartTest1.setVisible(true);
    
        // Scale data
        Runtime rt = Runtime.getRuntime();
        // A maximum of 200 matches the sine and cosine series: 100*sin or 100*cos lies in
        // [-100,100], and the loop shifts it up by 100.
        chartTest1.cp.setMaxResourceValue(200);
        chartTest1.cp2.setMaxResourceValue(rt.totalMemory());
        chartTest1.cp3.setMaxResourceValue(rt.totalMemory()*2);
    
        chartTest1.cp2.setUnitInfo("Free memory", "KB", 1024L);
        double angle=0;
        double rad= (2*Math.PI)/360;
        String alpha = "Alpha";
        String beta = "Beta";
        String gamma = "Gamma";
        
        chartTest1.cp.setDrawingColor(Color.yellow, alpha);
        chartTest1.cp.setDrawingColor(Color.green, beta);
        chartTest1.cp.setDrawingColor(Color.pink, gamma);
        chartTest1.cp2.setDrawingColor(Color.magenta, alpha);
        chartTest1.cp3.setDrawingColor(Color.cyan, alpha);
        
        while (true)
          {
            try
              {
                // Steps of 5 degrees give 72 samples per lap, about 72 seconds at one per second,
                // before the angle starts again from 0.
                for (int i=0; i<360; i+=5)
                  {
                    // Simulate time
                    Thread.sleep (1000);
                    
                    // Generate sine and cosine values for cp
                    angle = i*rad;
                    // At i=90, sin gives 100+100 = 200. cos(π/2) is about 6e-17, so 100*cos
                    // truncates to 0 and val1b is 100.
                    long val1a = (long)(100*Math.sin(angle))+100;
                    long val1b = (long)(100*Math.cos(angle))+100;
                    // Generate new values for cp2 and cp3
                    long val2 = rt.freeMemory();
                    long val3 = rt.totalMemory();
                    
                    chartTest1.cp.addNewResourceValue(val1a, alpha);
                    chartTest1.cp.addNewResourceValue(val1b, beta);
                    
                    // The scale is reset to the current total memory on each tick, before the
                    // free-memory value is added.
                    chartTest1.cp2.setMaxResourceValue(val3);
                    chartTest1.cp2.addNewResourceValue(val2, alpha);
                    
                    chartTest1.cp3.addNewResourceValue(val3, alpha);
                  }
              }
            catch (InterruptedException ie) {}
          }
      }
  }
