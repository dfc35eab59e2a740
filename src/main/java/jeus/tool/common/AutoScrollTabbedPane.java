/*
 * Wraps every tab added through addTab(String, Component) in a JScrollPane and lets callers find,
 * select or remove tabs by the inner component instead of the scroll pane. An optional background
 * image is stretched over the pane each time it paints. The lookup methods cast every child to
 * JScrollPane, so they expect all tabs to have been added through this class's addTab.
 */
package jeus.tool.common;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

// tabbed pane that wraps every added tab component in a scroll pane
public class AutoScrollTabbedPane extends JTabbedPane
{
    /**
     * Null until addBackImage is called, in which case paintComponent draws nothing extra.
     */
    private ImageIcon m_bg;

    public void addBackImage ( ImageIcon im ) { m_bg = im; }
    
    public void paintComponent ( Graphics g )
	{
		super.paintComponent ( g );
		if( m_bg != null ) {
			Image img = m_bg.getImage ();
			// Drawn after the default rendering and scaled to the pane's current width and height,
			// so it repaints at the new size on every resize.
			g.drawImage ( img, 0, 0, getWidth(), getHeight(), this );
		}
	}

    public void addTab(String title, Component cmp)
    {
        JScrollPane scrollPane = new JScrollPane(cmp);

        super.addTab(title, scrollPane); //add scroller to this component
    }

    // remove all children components having a given title
    public void removeByTitle(String title)
    {
        int count = super.getComponentCount();
        Vector components = new Vector();
        for (int i = 0; i < count; i++) {
            Component cmp = super.getComponentAt(i);
            // getComponentAt returns the wrapping scroll pane, which is what remove expects.
            if (title.equals(super.getTitleAt(i)))
                components.addElement(cmp);
        }

        // Removal happens in a second pass because removing inside the index loop would shift the
        // remaining tabs and skip matches.
        Enumeration e = components.elements();
        while (e.hasMoreElements()) {
            super.remove((Component) e.nextElement());
        }
    }

    public void setSelectedComponent(Component cmp)
    {
        int count = getComponentCount();
        for (int i = 0; i < count; i++) {
            JScrollPane scrollPane = (JScrollPane) getComponent(i);
            // Compares against the viewport's only child, the component originally passed to
            // addTab; only the first match is selected.
            if (cmp.equals(scrollPane.getViewport().getComponent(0))) {
                super.setSelectedComponent(scrollPane);
                break;
            }
        }
    }

    public Object[] getComponentsByTitle(String title)
    {
        int count = getComponentCount();
        Vector cmpList = new Vector();
        for (int i = 0; i < count; i++) {
            JScrollPane scrollPane = (JScrollPane) getComponent(i);
            if (title.equals(getTitleAt(i)))
               cmpList.addElement(scrollPane.getViewport().getComponent(0));
        }
        return cmpList.toArray();
    }

    public void removeComponent(Component cmp)
    {
        int count = getComponentCount();
        for (int i = 0; i < count; i++) {
            JScrollPane scrollPane = (JScrollPane) getComponent(i);
            Component component = scrollPane.getViewport().getComponent(0);
            if (cmp.equals(component)) {
                super.remove(scrollPane);
                break;
            }
        }
    }
}
