/*
 * Shows a modal dialog for editing the manifest Class-Path of each module in a sortable two-column
 * table of archive names and classpaths. Rows are added by the caller through insert before the
 * dialog is shown. On Ok, each row with a non-empty classpath gets that value as the Class-Path
 * main attribute of its archive's manifest, and META-INF/MANIFEST.MF is written back. The first
 * row refers to the assembly archive itself, and later rows to archives opened by name under the
 * assembly directory. Cancel or Escape closes the dialog without writing.
 */
package jeus.tool.builder.ui.wizard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.OutputStream;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.tool.builder.util.ArchiveUtil;
import jeus.tool.builder.util.TableSorter;

/**
 * ModuleClassPathDlg
 * 
 * description: a dialog for editing the manifest classpath of the modules.
 * 
 */
@SuppressWarnings("serial")
public class ModuleClassPathDlg extends JDialog {

	JTable table = new JTable();
	/**
	 * Holds the rows, which the table displays through the TableSorter set up in createGuiAndShow.
	 */
	ModuleClasspathTableModel tableModel = new ModuleClasspathTableModel();
	JButton btnOk, btnCancel;

	/**
	 * Has no owner frame. createGuiAndShow builds and sizes the dialog but does not make it
	 * visible, so the caller inserts rows and then shows it.
	 */
	public ModuleClassPathDlg() {
		super((JFrame) null, true);
		btnOk = new JButton("Ok");
		btnCancel = new JButton("Cancel");

		createGuiAndShow();
	}

	private void createGuiAndShow() {
		// center panel(table panel)

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());

		TableSorter sorter = new TableSorter(tableModel);
		// With auto-creation off, setModel adds no default columns, so the table has only the
		// columns built in the loop below.
		table.setAutoCreateColumnsFromModel(false);
		sorter.setTableHeader(table.getTableHeader());
		table.setModel(sorter);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		// Each column gets a plain text renderer, aligned as given in
		// ModuleClasspathTableModel.columns, and a text-field editor with its listed width.
		for (int k = 0; k < tableModel.getColumnCount(); k++) {
			TableCellRenderer renderer;
			DefaultTableCellRenderer textRenderer = new DefaultTableCellRenderer();
			renderer = textRenderer;

			TableCellEditor editor;
			editor = new DefaultCellEditor(new JTextField());

			if (renderer instanceof JLabel)
				((JLabel) renderer).setHorizontalAlignment(ModuleClasspathTableModel.columns[k].alignment);
			((DefaultCellEditor) editor).setClickCountToStart(1);
			TableColumn column = new TableColumn(k, ModuleClasspathTableModel.columns[k].width, renderer, editor);
			table.addColumn(column);
		}

		table.getTableHeader().setToolTipText("click to sort");

		JScrollPane tableScrollPane = new JScrollPane();
		tableScrollPane.getViewport().add(table);

		// end of center panel

		// set key listener for cancel button
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				doCancel();
			}
		};

		// Escape closes the dialog while any component in the dialog has focus.
		getRootPane().registerKeyboardAction(listener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

		// set up buttons

		btnOk.setMnemonic('O');
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				doOkey();
			}
		});

		btnCancel.setMnemonic('C');
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				doCancel();
			}
		});

		JPanel btnPanel = new JPanel();
		btnPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
		btnPanel.setBorder(new EtchedBorder(EtchedBorder.RAISED));
		btnPanel.add(btnOk);
		btnPanel.add(btnCancel);

		mainPanel.add(tableScrollPane, BorderLayout.CENTER);
		mainPanel.add(btnPanel, BorderLayout.SOUTH);

		this.setTitle("Module Classpath");

		this.setBounds(450, 350, 400, 300);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(mainPanel, BorderLayout.CENTER);
	}

	private void doOkey() {
		// Commits a value still in the cell editor to the model, so a classpath typed without
		// leaving the cell is saved too.
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		Vector vData = tableModel.getData();
		AbstractArchive archive = null;
		Manifest manifest = null;
		Attributes attribs = null;

		try {
			// k indexes the model's own vector in insertion order, so row 0 is the first row
			// inserted, whatever order the table shows.
			for (int k = 0; k < vData.size(); k++) {
				ModuleClasspathData archiveClasspath = (ModuleClasspathData) vData.elementAt(k);

				String classpath = archiveClasspath.getClasspath();

				if (classpath == null || "".equals(classpath))
					continue;

				// The first row is written to the assembly archive itself; every other row opens
				// the archive named in its archive column under the assembly directory.
				if (k == 0)
					archive = ArchiveUtil.getAssemblyFileArchive();
				else
					archive = FileArchiveFactory.openArchiveStatic(new StringBuffer().append(jeus.tool.builder.Constants.JEUS_ASSEMBLY_DIR)
							.append(jeus.tool.builder.Constants.FS).append(archiveClasspath.getArchive()).toString());

				manifest = archive.getManifest();
				attribs = manifest.getMainAttributes();
				// Replaces any existing Class-Path value in the manifest's main attributes.
				attribs.putValue(Attributes.Name.CLASS_PATH.toString(), archiveClasspath.getClasspath());
				OutputStream os = null;
				try {
					os = archive.addEntry("META-INF/MANIFEST.MF");
					manifest.write(os); // rewrite updated manifest file into
										// assembly file
				} finally {
					// Runs even when writing fails, so the manifest entry is always closed.
					archive.closeEntry(os);
				}
			}
		} catch (Throwable t) {
			// A failure stops the loop, leaving archives from earlier rows already rewritten; it
			// is only printed, and the dialog closes anyway.
			t.printStackTrace();
		}
		dispose();
	}

	private void doCancel() {
		dispose();
	}

	/**
	 * Appends one row; an empty or null classpath is kept in the table but skipped by doOkey.
	 */
	public void insert(String archive, String classpath) {
		tableModel.insert(new ModuleClasspathData(archive, classpath));
	}
}
