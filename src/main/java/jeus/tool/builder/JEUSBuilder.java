package jeus.tool.builder;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.config.DConfigBeanSpecificationSource;
import jeus.tool.builder.deploy.IDeployUnit;
import jeus.tool.builder.module.ModuleDescriptorFacade;
import jeus.tool.builder.ui.DescriptorEditPanel;
import jeus.tool.builder.ui.MessagePanel;
import jeus.tool.builder.ui.wizard.FileContentsChooserDlg;
import jeus.tool.builder.util.ArchiveUtil;
import jeus.tool.xmlui.engine.XMLUIEngine;

/**
 * The main window of the JEUS Builder. Its workspace is the module being assembled in
 * Constants.JEUS_ASSEMBLY_DIR: "File > Module Contents..." chooses the files of the module (and
 * makes its descriptors when it has none), and the window then shows the descriptor editor of the
 * module. The title is marked while the chosen contents have changed.
 */
public class JEUSBuilder extends JFrame {
	private static final String TITLE = "JEUS Builder";

	/** The specifications of the deployment configuration beans of the descriptors. */
	public static DConfigBeanSpecificationSource dconfsource = new DConfigBeanSpecificationSource();

	private static XMLUIEngine xmluiEngine;

	/** The message board at the bottom of the window, where the builder's classes report. */
	private final MessagePanel messagePanel = new MessagePanel();

	public JEUSBuilder() {
		super(TITLE);
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		JMenuBar menuBar = new JMenuBar();
		JMenu fileMenu = new JMenu("File");
		fileMenu.setMnemonic('F');
		JMenuItem contents = new JMenuItem("Module Contents...");
		contents.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				FileContentsChooserDlg dlg = new FileContentsChooserDlg(JEUSBuilder.this);
				dlg.init();
				dlg.setVisible(true);
			}
		});
		JMenuItem exit = new JMenuItem("Exit");
		exit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
				System.exit(0);
			}
		});
		fileMenu.add(contents);
		fileMenu.addSeparator();
		fileMenu.add(exit);
		menuBar.add(fileMenu);
		setJMenuBar(menuBar);
		getContentPane().setLayout(new BorderLayout());
		updateWorkspacePanel();
		setSize(900, 650);
	}

	/** The engine of the descriptor editors. */
	public static synchronized XMLUIEngine getXMLUIEngine() {
		if (xmluiEngine == null)
			xmluiEngine = new XMLUIEngine("/jeus/tool/resource/ui");
		return xmluiEngine;
	}

	public void setFileContentsChanged(boolean changed) {
		setTitle(changed ? TITLE + " *" : TITLE);
	}

	/** Shows the descriptor editor of the module in the workspace, or how to assemble one. */
	public void updateWorkspacePanel() {
		getContentPane().removeAll();
		getContentPane().add(messagePanel, BorderLayout.SOUTH);
		try {
			if (!new File(Constants.JEUS_ASSEMBLY_DIR).isDirectory())
				throw new IllegalStateException("no module is assembled");
			AbstractArchive archive = ArchiveUtil.getAssemblyFileArchive();
			IDeployUnit unit = ModuleDescriptorFacade.getModuleDescriptor(archive);
			getContentPane().add(new DescriptorEditPanel(unit, getXMLUIEngine(), new Hashtable()), BorderLayout.CENTER);
		} catch (Exception e) {
			getContentPane().add(new JLabel("No module in " + Constants.JEUS_ASSEMBLY_DIR
					+ " (" + e.getMessage() + "): choose File > Module Contents...", SwingConstants.CENTER),
					BorderLayout.CENTER);
		}
		getContentPane().validate();
		repaint();
	}

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					new JEUSBuilder().setVisible(true);
				} catch (Exception e) {
					JOptionPane.showMessageDialog(null, e.toString(), TITLE, JOptionPane.ERROR_MESSAGE);
				}
			}
		});
	}
}
