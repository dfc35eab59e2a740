/*
 * Modal dialog that shows an editable list of strings with OK and Cancel buttons. Optional titles
 * and a column name, given through the five-argument constructor, replace built-in defaults when
 * the layout is built. The embedded ListDisplayPane reports its add and modify button clicks back
 * to this dialog, which opens a TableRowInputDialog to collect the new or changed name. After the
 * dialog closes, callers read either the selected items or all items.
 */
package jeus.tool.common;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.plaf.FontUIResource;

import jeus.tool.manager.WIOParameters;

public class ListDisplayDialog extends CancelButtonDialog implements ActionListener
{
    JPanel jPanel1 = new JPanel ();
    JButton cancelBT = new JButton ();
    /**
     * Receives this dialog as its listener, which routes its add and modify buttons to
     * actionPerformed.
     */
    ListDisplayPane itemList = new ListDisplayPane(null,this,false);
    JButton okBT = new JButton ();

	/**
	 * Null in these four means jbInit and the input dialogs fall back to built-in titles and the
	 * "ItemCategory" column.
	 */
	String listTitle = null;
	String dialogTitle = null;
	String columName = null;
	String smallDialogTitle = null;
	Translation translation = new Translation();
    String LANGUAGE = WIOParameters.LANGUAGE;
	/**
	 * Resolved once at construction from the language setting current at that moment.
	 */
	String cancel_label = translation.getObject(LANGUAGE, "Cancel");
	String ok_label = translation.getObject(LANGUAGE,"JOK");

    public ListDisplayDialog ()
    {
        try {
            jbInit ();
        } catch (Exception e) { e.printStackTrace (); }
    }

    public ListDisplayDialog (String[] items)
    {
        try {
            jbInit ();
        } catch (Exception e) { e.printStackTrace (); }

        if (items == null)
            return;
        for (int i=0; i<items.length; i++)
			itemList.addItem(items[i]);
    }

    public ListDisplayDialog (Vector items)
    {
		// The Vector constructors fill the list before jbInit, while the String[] constructor
		// fills it afterwards; both leave the same items in the pane.
		if (items != null) {
			Enumeration e = items.elements ();
			while (e.hasMoreElements ())
				itemList.addItem ((String)e.nextElement ());
		}

        try {
            jbInit ();
		} catch (Exception e) { e.printStackTrace (); }
	}

	public ListDisplayDialog (Vector items,String listTitle,String dialogTitle,String columName,String smallDialogTitle)
	{
		// Must be stored before jbInit runs, because jbInit reads listTitle and dialogTitle to set
		// the pane title and window title.
		this.listTitle = listTitle;
		this.dialogTitle = dialogTitle;
		this.columName = columName;
		this.smallDialogTitle = smallDialogTitle;

		if (items != null) {
			Enumeration e = items.elements ();
			while (e.hasMoreElements ())
				itemList.addItem ((String)e.nextElement ());
		}
        try {
            jbInit ();
         } catch (Exception e) { e.printStackTrace (); }
    }

	
	public void actionPerformed (ActionEvent e)
    {
        if (e.getSource ().equals (itemList.addBT))
			addItem ();
		else if (e.getSource ().equals (itemList.modifyBT))
			modifyItem ();
    }

    private void jbInit () throws Exception
    {

		//	   폰트 설정
		translation.setUIFont(new FontUIResource(WIOParameters.FONT,Font.BOLD,WIOParameters.FONT_SIZE));

		if (listTitle != null)
			itemList.setTitle(listTitle);
        cancelBT.setText (cancel_label);
        cancelBT.addActionListener (new ActionListener () {
                public void actionPerformed (ActionEvent e)
                {
                    cancelBT_actionPerformed (e);
                }
            });
		if (dialogTitle == null)
			setTitle ("List Display Dialog");
		else
			setTitle(dialogTitle);
        setModal (true);
        okBT.setText (ok_label);
        okBT.addActionListener (new ActionListener () {
                public void actionPerformed (ActionEvent e)
                {
                    okBT_actionPerformed (e);
                }
            });

        getContentPane ().add (jPanel1,  BorderLayout.SOUTH);
        jPanel1.add (okBT, null);
        jPanel1.add (cancelBT, null);
        getContentPane ().add(itemList,BorderLayout.CENTER);
    }

    private void addItem ()
    {
		String columns[] = { "ItemCategory" };
		if (columName != null)
			columns[0] = columName;
		TableRowInputDialog dlg = new TableRowInputDialog(columns);
		if (smallDialogTitle == null)
			dlg.setTitle("Enter item name to add");
		else
			dlg.setTitle(smallDialogTitle);
		boolean returnVal = dlg.showDialog();

		// A true result from showDialog ends here without touching the list.
		if (returnVal)
			return;

		itemList.addItem(dlg.getInputData(0));
    }

	// replaces the selected item with the entered name
	private void modifyItem(){
         String columns[] = { "ItemCategory" };
         if (columName != null)
             columns[0] = columName;
         // Reads the first selected value as the initial text, so at least one row must be
         // selected; the replacement goes to the selected index.
         Object list[] = itemList.getSelectedValues();
         int index = itemList.getSelectedIndex();
         TableRowInputDialog dlg = new TableRowInputDialog(columns,0,(String)list[0]);
         if(smallDialogTitle == null)
			dlg.setTitle("Enter item name to add");
         else
			dlg.setTitle(smallDialogTitle);
         boolean returnVal = dlg.showDialog();

         if (returnVal)
             return;

		 String name = dlg.getInputData(0);
         itemList.modifyValueAt(index,name);
	}

    void cancelBT_actionPerformed (ActionEvent e)
    {
		// setCanceled is inherited from CancelButtonDialog and records the cancel before the
		// window closes.
		setCanceled();
		dispose ();
    }

	/**
	 * Returns only the selected values, unlike getListItems, which returns every value in the
	 * pane.
	 */
	public String[] getItemList()
	{
		Object objects [] = itemList.getSelectedValues();
		String items [] = new String[objects.length];

		for(int i=0;i<objects.length;i++)
			items[i] = (String) objects[i];
		return items;
	}

    void okBT_actionPerformed (ActionEvent e)
    {
        dispose ();
    }

    public Vector getListItems ()
    {
        // Wrapped in a new Vector so the caller gets a list independent of the array returned by
        // the pane.
        Object itemValues[] = itemList.getValues();
		return new Vector(Arrays.asList(itemValues));
    }
}
