/*
 * Shows one descriptor value as a label that can switch to a text field for editing. When Enter is
 * pressed in the field, the text is written into the held choice item, the label comes back and
 * the parent row panel is told. Instances are chained through prev and next references that
 * callers set. setEditMode and notifyValueCompleted each clear the panel and add the field or the
 * label, so they are meant to alternate.
 */
package jeus.tool.ddinit.ui.rowui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jeus.tool.ddinit.JeusDDStatic;

public class DDValueComponent extends JPanel implements DDItemComponent
{	
    DDItemComponent prevItem = null;
	DDItemComponent nextItem = null;	
	
	/**
	 * Choice item whose value is shown and edited; setInit reads it during construction, so it
	 * must not be null.
	 */
	DDChoiceItem myChoice = null;
	
	MyTextField mytextTF = new MyTextField(this, this);	
	JLabel mylabelLB = new JLabel();
	
	CompositeRowPanel parent = null;
    
    static String RESOURCE_DIR = 
        new StringBuffer().append("..").append(JeusDDStatic.FS).append("image").toString();

    
    public DDValueComponent(CompositeRowPanel parent, DDChoiceItem mc)
	{
		this.parent = parent;		
		this.myChoice = mc;
		
		setInit();
	}
	
    /**
     * Width in pixels of the empty border on every side, shared by all instances.
     */
    public static int embraceLine = 1;
	public void setInit()
	{
		new ImageIcon(getClass().getResource("/jeus/tool/ddinit/ui/image/cursor.gif"));
      	
        setLayout(new BorderLayout()); 
		setBackground(Color.white);
        setBorder(BorderFactory.createEmptyBorder(embraceLine,embraceLine,embraceLine,embraceLine));
        
				
		removeAll();
        
	    // The internal string takes priority over the display string for the label text.
	    if(myChoice.getInternalString() != null) mylabelLB.setText(myChoice.getInternalString());
	    else mylabelLB.setText(myChoice.getDisplayString());
	    add(mylabelLB);
	}
	
	/**
	 * Value components offer no popup choices.
	 */
	public DDChoiceItem[] getPopupList()
	{
		 return null;
	}
		
	public DDChoiceItem getMyValue()
	{
		return myChoice;
	}
		
	public String toString()
	{
	  	return myChoice.getDisplayString();
	}
	
	public DDItemComponent getNext()
	{
		return nextItem;		
	}
		
    public DDItemComponent getPrev()
	{
		return prevItem;		
	}
	
	public void setPrev(DDItemComponent it) 
	{
		prevItem = it;
	}
	
	public void setNext(DDItemComponent it) 
	{
		nextItem = it;
	}	
		
	public void notifyValueCompleted()
	{
		this.removeAll();
		// The typed text is stored first so that the label can read it back from the choice item.
		myChoice.setValue(mytextTF.getText()); 
		mylabelLB.setText(myChoice.getValue());
		this.add(mylabelLB);
		
		// When no parent row panel was given, nothing is notified.
		if(parent != null) parent.valueCompleted();		
	}
	
	public void setEditMode()
	{
		this.removeAll();
		if(myChoice != null)
		   mytextTF.setText(myChoice.getValue());
		mytextTF.setEditable(true);			
		this.add(mytextTF);
	}
			
	class MyTextField extends JTextField
	{
		private DDValueComponent p = null;
		
		/**
		 * Only the second argument is kept, as the component told when Enter is pressed.
		 */
		public MyTextField(DDValueComponent p, DDValueComponent p2)
		{
			this.p = p2;
		}
		
		// Enter finishes editing instead of being passed to the text field
		protected void processKeyEvent(KeyEvent e)
		{
			if(e.getKeyChar() == '\n') 
			{
				p.notifyValueCompleted();	
			}
			else super.processKeyEvent(e);			
		}
	}
}
