/*
 * Swing panel that shows a titled, single-selection table of string rows, with Add and Remove (or
 * Modify) buttons below it. setColumnNames must run before any row or fixed-column call, because
 * it creates the model those calls use. The inner AttributeTable decides which cells can be edited
 * from its first-row and fixed-column settings, and it installs a digits-only editor for Integer
 * cells. Add goes through either a file chooser (one path per row) or a row input dialog. Both
 * adding and removing refuse a row whose avoid column equals the avoid string.
 */
package jeus.tool.common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.plaf.FontUIResource;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

import jeus.tool.manager.WIOParameters;

public class TableDisplayPane extends JPanel {

	/**
	 * Set by setColumnNames and passed to the row input dialog; its length fixes the size of the
	 * rows that Add builds from that dialog.
	 */
	private String [] columnNames ;

	Translation translation  = new Translation();
	/**
	 * Read once when the pane is built; the button label lookups in jbInit use this value.
	 */
	String LANGUAGE = WIOParameters.LANGUAGE;

	JScrollPane jScrollPane1 = new JScrollPane();
        protected AttributeTable displayTB = new AttributeTable();
	/**
	 * Null until setColumnNames runs; every row, value and fixed-column method goes through it.
	 */
	ColumnEditableTableModel model ;

        JLabel titleLB = new JLabel();
        Border border1;
        TitledBorder titledBorder1;
        public JPanel buttonPane = new JPanel();
        public JButton removeBT = new JButton();
        public JButton addBT = new JButton();
        public JButton modifyBT = new JButton();
        ImageIcon dotIcon ;
        BorderLayout borderLayout1 = new BorderLayout();
	boolean firstRowDisable=false ;

	/**
	 * Column index that add and remove compare against avoidString; -1 turns the check off.
	 * Example: with (0, "default"), a row whose first cell is "default" can be neither added nor
	 * removed.
	 */
	int avoidColNum = -1 ; //specified column number for check to avoid...
	String avoidString= null ;
	/**
	 * When true, Add opens a file chooser and adds the chosen path as a one-cell row instead of
	 * opening the row dialog.
	 */
	boolean fileSelection = false;

        public TableDisplayPane() {
           displayTB.setSelectionMode(
                ListSelectionModel.SINGLE_SELECTION);
           try {
             jbInit();
           }
           catch(Exception e) {
              // Any failure in jbInit is printed, and the pane stays as far as it was built.
              e.printStackTrace();
           }
        }

	public TableDisplayPane(int colNum, String str) {
           // Same as the no-argument constructor, but it also turns on the avoid-value check for
           // column colNum.
           avoidColNum = colNum;
           avoidString = str;
           displayTB.setSelectionMode(
                ListSelectionModel.SINGLE_SELECTION);
           try {
             jbInit();
           }
           catch(Exception e) {
              e.printStackTrace();
           }
        }


	/**
	 * Marks every column fixed only in the table's own editability check; unlike setColumnsFixed,
	 * it leaves the model's per-column flags alone.
	 */
	private void setAllColumnsFixed(){
		int[] columns = new int[model.getColumnCount()];
		for ( int i=0 ; i<model.getColumnCount() ; i++){
			columns[i] = i ;
		}
		displayTB.setColumnsFixed(columns);
	}

	/*** It is recommanded to override */
	public void setTableFixed() {
	}

	/**
	 * Records the column both in the model and in the table; the table keeps a single such column,
	 * so a later call replaces an earlier one.
	 */
	public void setColumnFixed(int column) {
		model.setColumnEditable(column, false);
		displayTB.setColumnFixed(column);
	}

	/**
	 * The table keeps the array itself by reference, and it replaces any array from an earlier
	 * call.
	 */
	public void setColumnsFixed(int[] columns) {
		for ( int i=0 ; i<columns.length ; i++){
			model.setColumnEditable(columns[i], false);
		}
		displayTB.setColumnsFixed(columns);
	}

	/**
	 * Swaps Add and Remove for the Modify button; its handler here is empty, so pressing it does
	 * nothing unless modifyBT_actionPerformed is overridden.
	 */
	public void setModifyMode() {
		buttonPane.remove(addBT);
		buttonPane.remove(removeBT);
		buttonPane.add(modifyBT);
	}

	/**
	 * Hides Add and Remove and makes all columns read-only; setColumnNames must run first, since
	 * the column count comes from the model.
	 */
	public void setBrowseMode() {
		buttonPane.remove(addBT);
		buttonPane.remove(removeBT);
		setAllColumnsFixed();
	}

	public void setFileSelection(){
		fileSelection = true ;
	}

	/**
	 * Renames the columns of the existing model and keeps its rows, whereas setColumnNames
	 * replaces the model; the stored columnNames array is not updated here.
	 */
	public void modifyColumnNames(String[] columnNames) {
		model.setColumnIdentifiers(columnNames);
	}

	public void setColumnNames(String[] columnNames) {
		this.columnNames = columnNames;
        	model = new ColumnEditableTableModel(
                	this.columnNames, 0
        	);
		displayTB.setModel(model);
	}
	public String[] getColumnNames(){
		return columnNames;
	}

        public void setTitle(String title) {
	  // Example: setTitle("Env") shows "[ Env ]"; getTitle then returns that bracketed text, which
	  // Add also uses for the dialog title.
	  titleLB.setText("[ "+title + " ]");
        }

	public String getTitle() {
	  return titleLB.getText();
        }

        /**
         * Builds the layout: the title label on top, the table in a scrolling centre, and a button
         * row at the bottom that starts with Add and Remove. Modify is created and wired here, but
         * only setModifyMode places it.
         */
        private void jbInit() throws Exception {

	  FontUIResource font = new FontUIResource(WIOParameters.FONT,Font.BOLD,WIOParameters.FONT_SIZE);
	  Translation translation = this.translation;
	  translation.setUIFont(font);

          border1 = BorderFactory.createCompoundBorder(new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(134, 134, 134)),BorderFactory.createEmptyBorder(10,10,10,10));
          titledBorder1 = new TitledBorder(BorderFactory.createEmptyBorder(2,5,2,5),"");
          jScrollPane1.setBorder(BorderFactory.createEtchedBorder());
          jScrollPane1.setPreferredSize(new Dimension(340,270));

          this.setBorder( border1 );
          this.setLayout( borderLayout1 );

          titleLB.setBackground(SystemColor.control);
          titleLB.setFont(new java.awt.Font("Dialog", 0, 12));
          titleLB.setForeground(Color.black);
          titleLB.setBorder( titledBorder1 );
          titleLB.setHorizontalAlignment(SwingConstants.CENTER);

	  // Button labels come from the translation table for the current LANGUAGE.
	  String remove_label = translation.getObject(LANGUAGE,"Remove");
          removeBT.setText(remove_label);
          removeBT.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent e) {
               removeBT_actionPerformed(e);
             }
          });
	  //modify 
	  String modify_label= translation.getObject(LANGUAGE,"Modify");
          modifyBT.setText(modify_label);
         
          modifyBT.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent e) {
               modifyBT_actionPerformed(e);
             }
          });
          
          addBT.setPreferredSize(new Dimension(81, 29));
		String add_label = translation.getObject(LANGUAGE,"Add");
          addBT.setText(add_label);
          addBT.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent e) {
               addBT_actionPerformed(e);
             }
          });
          this.add(buttonPane,BorderLayout.SOUTH);
          this.buttonPane.add(addBT, null);
	  this.buttonPane.add(removeBT,null);
          this.add(titleLB,BorderLayout.NORTH);
          this.add(jScrollPane1,BorderLayout.CENTER);
          jScrollPane1.getViewport().add(displayTB, null);
	  // Column reordering is off, so view column indices equal model indices; isCellEditable and
	  // the avoid check compare plain indices and rely on this.
	  displayTB.getTableHeader().setReorderingAllowed(false);
	}

	public void setFirstRowDisable(){
		displayTB.setFirstRowDisable();
	}

	/**
	 * Gives the column a two-choice drop-down editor and a cell tip. The header tip is set only
	 * when the column has its own DefaultTableCellRenderer header renderer; a null header renderer
	 * fails the instanceof test.
	 */
	public void setUpAuthType(TableColumn authColumn) {
	    //Set up the editor for the Authentication type cell.
	    JComboBox comboBox = new JComboBox();
	    comboBox.addItem("Application");
	    comboBox.addItem("Container");

	    authColumn.setCellEditor(new DefaultCellEditor(comboBox));
	    //Set up tool tips for the auth type cells.
	    DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
	    renderer.setToolTipText("Click for Res Auth Type");
	    authColumn.setCellRenderer(renderer);

	    TableCellRenderer headerRenderer =
	        authColumn.getHeaderRenderer();
	    if (headerRenderer instanceof DefaultTableCellRenderer)
	        ((DefaultTableCellRenderer)headerRenderer).setToolTipText(
		    "Click Res Auth Type to see a list of choices");
	}

	/**
	 * Same pattern as setUpAuthType, with Local and Remote as the choices.
	 */
	public void setUpResultType(TableColumn rtColumn) {
	    JComboBox comboBox = new JComboBox();
	    comboBox.addItem("Local");
	    comboBox.addItem("Remote");

	    rtColumn.setCellEditor(new DefaultCellEditor(comboBox));
	    //Set up tool tips for the result type cells.
	    DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
	    renderer.setToolTipText("Click for Result Type Mapping");
	    rtColumn.setCellRenderer(renderer);

	    TableCellRenderer headerRenderer =
	        rtColumn.getHeaderRenderer();
	    if (headerRenderer instanceof DefaultTableCellRenderer)
	        ((DefaultTableCellRenderer)headerRenderer).setToolTipText(
		    "Click Result Type Mapping to see a list of choices");
	}

	/**
	 * Same pattern as setUpAuthType, with Entity and Session as the choices.
	 */
	public void setUpEJBRefType(TableColumn typeColumn) {

	    JComboBox eventComboBox = new JComboBox();
	    eventComboBox.addItem("Entity");
	    eventComboBox.addItem("Session");

	    typeColumn.setCellEditor(new DefaultCellEditor(eventComboBox));

	    //Set up tool tips for the EJB ref type cells.
	    DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
	    renderer.setToolTipText("Click for EJB Ref Type");
	    typeColumn.setCellRenderer(renderer);

	    TableCellRenderer headerRenderer =
	        typeColumn.getHeaderRenderer();
	    if (headerRenderer instanceof DefaultTableCellRenderer)
	        ((DefaultTableCellRenderer)headerRenderer).setToolTipText(
		    "Click EJB Ref Type to see a list of choices");
	}

	public void setUpEnvType(TableColumn envTypeColumn) {

	    // The nine choices are the short names that getShortedType produces and getLongedType
	    // accepts, so stored values can be converted to and from what this editor shows.
	    JComboBox eventComboBox = new JComboBox();
	    eventComboBox.addItem("String");
	    eventComboBox.addItem("Integer");
	    eventComboBox.addItem("Boolean");
	    eventComboBox.addItem("Double");
	    eventComboBox.addItem("Byte");
	    eventComboBox.addItem("Short");
	    eventComboBox.addItem("Long");
	    eventComboBox.addItem("Float");
	    eventComboBox.addItem("Character");

	    envTypeColumn.setCellEditor(new DefaultCellEditor(eventComboBox));

	    //Set up tool tips for the entry type cell.

	    DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
	    renderer.setToolTipText("Click for Type");
	    envTypeColumn.setCellRenderer(renderer);

	    TableCellRenderer headerRenderer = envTypeColumn.getHeaderRenderer();
	    if (headerRenderer instanceof DefaultTableCellRenderer)
	        ((DefaultTableCellRenderer)headerRenderer).setToolTipText(
		    "Click entry type to see a list of choices");
	}

	/**
	 * Maps a java.lang wrapper name to its short form through an else-if chain; null gives "" and
	 * any other name falls back to "String". Example: "java.lang.Long" gives "Long", while
	 * "java.util.Date" gives "String".
	 */
	public String getShortedType(String orgType)
	{
		if (orgType == null) return new String("");
		String returnType =  new String("String");
		if (orgType.equals("java.lang.String")) returnType = "String";
		else if (orgType.equals("java.lang.Integer")) returnType = "Integer";
		else if (orgType.equals("java.lang.Long")) returnType = "Long";
		else if (orgType.equals("java.lang.Float")) returnType = "Float";
		else if (orgType.equals("java.lang.Boolean")) returnType = "Boolean";
		else if (orgType.equals("java.lang.Double")) returnType = "Double";
		else if (orgType.equals("java.lang.Byte")) returnType = "Byte";
		else if (orgType.equals("java.lang.Short")) returnType = "Short";
		else if (orgType.equals("java.lang.Character")) returnType = "Character";
		return returnType;
	}

	/**
	 * Reverse of getShortedType: null gives "" and an unknown short name gives "java.lang.String".
	 * The checks are separate ifs, but the names all differ, so at most one matches. Example:
	 * "Character" gives "java.lang.Character".
	 */
	public String getLongedType(String shortType)
	{
		if (shortType == null) return new String("");
		String returnType = new String("java.lang.String");
		if (shortType.equals("String")) returnType = "java.lang.String";
		if (shortType.equals("Integer")) returnType = "java.lang.Integer";
		if (shortType.equals("Long")) returnType = "java.lang.Long";
		if (shortType.equals("Float")) returnType = "java.lang.Float";
		if (shortType.equals("Boolean")) returnType = "java.lang.Boolean";
		if (shortType.equals("Double")) returnType = "java.lang.Double";
		if (shortType.equals("Byte")) returnType = "java.lang.Byte";
		if (shortType.equals("Short")) returnType = "java.lang.Short";
		if (shortType.equals("Character")) returnType = "java.lang.Character";
		return returnType;
	}

    /**
     * Reads row 0 of the column, so it needs at least one row; because getValueAt casts to String,
     * a non-null cell yields String.class.
     */
    public Class getColumnClass(int c) {
        return getValueAt(0, c).getClass();
    }

	/**
	 * Class objects for Object and Integer are looked up by name through class$ on first use and
	 * then cached in these fields.
	 */
	static Class class$java$lang$Object;
    static Class class$java$lang$Integer;

    /**
     * JTable that checks editability against its own first-row and fixed-column settings and
     * installs the text and whole-number default editors; each constructor runs setupInitialTable
     * after the JTable setup.
     */
    public class AttributeTable extends JTable {
       private JTextField tableTextEditor = new JTextField();
       private boolean firstRowDisable = false ;
       /**
        * -1 means no single fixed column.
        */
       private int fixedColumn = -1 ;
       private int[] fixedColumns ;
       /**
        * fixedColumns is read only when this is true, so an unset array is never iterated.
        */
       boolean useFixedColumns = false ;
       public AttributeTable() {
         super();
         setupInitialTable();
       }
       public AttributeTable(TableModel dm) {
         super(dm);
         setupInitialTable();
       }
       public AttributeTable(Object[][] rowData, Object[] columnNames) {
         super(rowData, columnNames);
         setupInitialTable();
      }


      /**
       * Object columns get a text-field editor with a text cursor. Integer columns get a
       * WholeNumberField editor whose value comes back as an Integer parsed from the field, and
       * text that fails to parse yields 0.
       */
      private void setupInitialTable() {

        	tableTextEditor.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        	DefaultCellEditor tableEditor = new DefaultCellEditor(tableTextEditor);
	    	setDefaultEditor((class$java$lang$Object == null ? (class$java$lang$Object = class$("java.lang.Object")) : class$java$lang$Object), tableEditor);

	        final WholeNumberField integerField = new WholeNumberField(0,5);
	    	integerField.setHorizontalAlignment(JTextField.RIGHT);
	    	DefaultCellEditor integerEditor =
	       	 	new DefaultCellEditor(integerField) {
			public Object getCellEditorValue() {
                   			return new Integer(integerField.getValue());
               			}
           		};
	    	setDefaultEditor((class$java$lang$Integer == null ? (class$java$lang$Integer = class$("java.lang.Integer")) : class$java$lang$Integer), integerEditor);

            setCellSelectionEnabled(true);
           setColumnSelectionAllowed(true);
	}

	public void setFirstRowDisable(){
		firstRowDisable = true ;
	}
	public void setColumnFixed(int column){
		fixedColumn = column ;
	}
	public void setColumnsFixed(int[] columns){
		fixedColumns = columns ;
		useFixedColumns = true ;
	}

    /**
     * A cell is read-only if any rule matches: row 0 with the first row disabled, the single fixed
     * column, or any column in the fixed array; otherwise it is editable. Example: with the fixed
     * array {0, 2}, cell (3, 1) is editable and (3, 2) is not.
     */
    public boolean isCellEditable(int fila,int columna){
	    if ( firstRowDisable ){
		    if ( fila == 0 ){
			    return false ;
		    }
	    }
	    if ( fixedColumn != -1){
		    if ( columna == fixedColumn ){
			    return false ;
		    }
	    }
	    if ( useFixedColumns ){
		    for ( int i=0 ; i<fixedColumns.length ; i++){
			    if ( columna == fixedColumns[i]){
				    return false ;
			    }
		    }
	    }
        return true ;
    }

    /**
     * After the table handles the key, which may start editing from a keystroke, the caret of a
     * text editor is made visible; focus can stay on the table in that case, which leaves the
     * caret hidden.
     */
    public void processKeyEvent(KeyEvent ke) {
        super.processKeyEvent(ke);
        TableCellEditor editor = getCellEditor();
        if ((editor instanceof DefaultCellEditor) && ((DefaultCellEditor)editor).getComponent() instanceof JTextComponent) {
            JTextComponent c = (JTextComponent)((DefaultCellEditor)editor).getComponent();
            if (!c.getCaret().isVisible()) {
                c.getCaret().setVisible(true);
            }
        }
    }

    /**
     * Text field that accepts only digits and reads its text as an int.
     */
    class WholeNumberField extends JTextField {
        private Toolkit toolkit;
        private NumberFormat integerFormatter;

        /**
         * The column count sets only the width and does not limit input length. setValue formats
         * with US grouping, and the digits-only document then drops the separators, so 1234
         * formats as "1,234" but is stored as "1234".
         */
        public WholeNumberField(int value, int columns) {
            super(columns);
            toolkit = Toolkit.getDefaultToolkit();
            integerFormatter = NumberFormat.getNumberInstance(Locale.US);
            integerFormatter.setParseIntegerOnly(true);
            setValue(value);
        }

        /**
         * Parses the text with the integer-only US formatter; text that does not parse, such as an
         * empty field, beeps and gives 0.
         */
        public int getValue() {
            int retVal = 0;
            try {
                retVal = integerFormatter.parse(getText()).intValue();
            } catch (ParseException e) {
                toolkit.beep();
            }
            return retVal;
        }

        public void setValue(int value) {
            setText(integerFormatter.format(value));
        }

        /**
         * Installs the digits-only document, so every insertion is filtered, whether typed, pasted
         * or set through setText.
         */
        protected Document createDefaultModel() {
            return new WholeNumberDocument();
        }

        protected class WholeNumberDocument extends PlainDocument {
            public void insertString(int offs, String str, AttributeSet a)
                throws BadLocationException {

                // Copies the digits in order and skips everything else, beeping and logging each
                // skipped character; only the first j filtered characters are inserted. Example:
                // "12a3" inserts "123" with one beep.
                char[] source = str.toCharArray();
                char[] result = new char[source.length];
                int j = 0;

                for (int i = 0; i < result.length; i++) {
                    if (Character.isDigit(source[i]))
                        result[j++] = source[i];
                    else {
                        toolkit.beep();
                        System.err.println("insertString: " + source[i]);
                    }
                }
                super.insertString(offs, new String(result, 0, j), a);
            }
        }
    }
    }

	public void modifyBT_actionPerformed(ActionEvent e) { }

        public void addBT_actionPerformed(ActionEvent e) {

		// Commits any open cell edit before the rows change, and clears the selection so no old
		// row stays selected.
		editingStopped();
		displayTB.getSelectionModel().clearSelection();
		if ( fileSelection ){
			String title ="Add Class Path";
			// The security manager is cleared while the chooser is open; afterwards the previous
			// one is put back.
			SecurityManager previousManager = System.getSecurityManager();
			System.setSecurityManager(null);
			DefaultPathFileChooser fileChooser;
			int returnVal;
			try {
			fileChooser = new DefaultPathFileChooser(title,false,true);
			fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		
		         String select_label = translation.getObject("Select");
		        returnVal = fileChooser.showFileDialog(TableDisplayPane.this, select_label);
			} finally {
				System.setSecurityManager(previousManager);
			}
		        // Cancelling the chooser leaves the table unchanged; the security manager has
		        // already been restored by this point.
		        if(returnVal != JFileChooser.APPROVE_OPTION) {
			 	return;
			}

			// File mode adds a row with exactly one cell, whatever the column count.
			String row[] = new String[1];
             		row[0] = fileChooser.getSelectedFile().getPath();
			model.addRow(row);	
		} else{
			TableRowInputDialog dlg = new TableRowInputDialog(columnNames);	
			dlg.setTitle( titleLB.getText() + " Input Dialog" );
			boolean returnVal = dlg.showDialog();
		
		        // A true result from showDialog returns without adding anything; on false, one
		        // value per column is read from the dialog.
		        if(returnVal) {
			 	return;
			}
			String row[] = new String[columnNames.length];
				
			for ( int i=0 ; i<columnNames.length ; i++){
				row[i] = dlg.getInputData(i);
			}
			// With the avoid check on, a row whose avoid column equals avoidString is refused with
			// a message and not added.
			if (avoidColNum != -1 ){
				if ( (row[avoidColNum].equals(avoidString)) ){
					String message = avoidString +" : is not editable value";
					JOptionPane.showMessageDialog(TableDisplayPane.this, message, "Information", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
			}

			model.addRow(row);
		}

        }

        /**
         * Commits any open edit, then removes the selected row and repeats while a row is still
         * selected. If a selected row holds avoidString in the avoid column, a message is shown
         * and removal stops there, which keeps that row.
         */
        void removeBT_actionPerformed(ActionEvent e) {
			editingStopped();
			int row ;
			while ( (row = displayTB.getSelectedRow()) != -1 ){
				if (avoidColNum != -1 ){
					String comVal = getValueAt(row,avoidColNum);
					if ( (comVal.equals(avoidString)) ){
						String message = avoidString +" : is not editable value";
						JOptionPane.showMessageDialog(TableDisplayPane.this, message, "Information", JOptionPane.INFORMATION_MESSAGE);
						return;
					}
				}
                        	model.removeRow(row);
			}
        }

	/**
	 * Ends the current cell edit through JTable.editingStopped, which writes the editor's value
	 * into the model before rows are read or changed.
	 */
	public void editingStopped(){
		displayTB.editingStopped(new ChangeEvent(this));
	}

	/**
	 * Casts the cell to String, so each cell read here must hold a String or null.
	 */
	public String getValueAt(int row, int column){
		return (String)model.getValueAt(row, column);
	}
	public void setValueAt(Object obj, int row, int column){
		model.setValueAt(obj, row, column);
	}
	/**
	 * Returns one value per row in row order; an empty model gives an empty array.
	 */
	public String[] getColumnData(int column){
		int rowCount = model.getRowCount();
		String[] columnData = new String[rowCount] ;
		for( int i=0 ; i<rowCount ; i++){
			columnData[i] = getValueAt(i,column);
		}
		return columnData;
	}

	public void removeRow(int i ){
		model.removeRow(i);
	}
	public void addRow(String[] row ){
		model.addRow(row);
	}

	public int getSelectedRow(){
		return displayTB.getSelectedRow();
	}

	public int getRowCount(){
		return model.getRowCount();
	}
	public int getColumnCount(){
		return model.getColumnCount();
	}

	/**
	 * Reports the runtime class name, so a subclass shows its own name.
	 */
	public String toString(){
		return this.getClass().getName();
	}

	
	/**
	 * Turns a missing class into NoClassDefFoundError, so the cached lookups above need no checked
	 * exception.
	 */
	static Class class$(String className) {
        try { return Class.forName(className); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }
}
