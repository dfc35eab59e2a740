/*
 * Dialog that lets the user pick nodes or engines, depending on the type number passed in. setInit
 * asks NodeEngineTableFactory for a node table or an engine table and lays it out with a title and
 * a message. OK and Cancel close the dialog through actionPerformed. getSelectedList then returns
 * the choice as a Hashtable for either kind of table, so callers handle one result type.
 */
package jeus.tool.manager.common;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.plaf.FontUIResource;

import jeus.tool.common.CancelButtonDialog;
import jeus.tool.common.Translation;
import jeus.tool.configui.MultiSelectTable;
import jeus.tool.manager.WIOParameters;

/**
* This Dialog include NodeSelectTable and EngineSelectTable.
* NodeSelectTable or EngineSelectTable initializes new instance using Table Factory.
* and can get selected Engine's information!!
*/

public class NodeEngineTableDialog extends CancelButtonDialog implements ActionListener{

	Translation translation = new Translation();
	/**
	 * Captured at construction; the button labels below and the titles set in setInit use it.
	 */
	String  LANGUAGE = jeus.tool.manager.WIOParameters.LANGUAGE;

		int type;
		NodeEngineTableFactory tableFactory = new NodeEngineTableFactory();
		NodeEngineTable engineSelectTB;
		MultiSelectTable nodeSelectTB;
		/**
		 * These rely on translation and LANGUAGE being declared above, since field initializers
		 * run in textual order.
		 */
		String cancel_label		= translation.getObject(LANGUAGE,"Cancel");
		String ok_label 		= translation.getObject(LANGUAGE,"JOK");
		JButton cancelBT 	= new JButton(cancel_label);
		JButton okBT 			= new JButton(ok_label);
		JPanel jPanel1		= new JPanel();
		
		/**
		 *	constructs Dialogs with EngineSelectTable or NodeSelectTable using table factory!
		 * @param ptype selection type of the dialog
		 */
		public NodeEngineTableDialog(int ptype) {
			// type must be set before setInit, which picks the table from it.
			type = ptype;
			try {
				setInit();
			} catch(Exception e) {
			}
		}

		public void setInit() throws Exception {
			//----------------------------
			Translation translation = this.translation;
			translation.setUIFont (new FontUIResource(WIOParameters.FONT,Font.BOLD, WIOParameters.FONT_SIZE));
			//----------------------------

			// node selection types
			if(type == 1 
				|| type == 7 
				|| type == 601) {

				nodeSelectTB = tableFactory.getNodeTable();
				nodeSelectTB.setPreferredSize(new Dimension(380,150));
				String nodeSelect_label		= translation.getObject(LANGUAGE,"NodeSelectDialog");
				String nodeSelectMsg_label		= translation.getObject(LANGUAGE,"NodeSelectMsg");

				this.setTitle(nodeSelect_label);
				this.getContentPane().add(new JLabel(nodeSelectMsg_label),BorderLayout.NORTH);
				this.getContentPane().add(nodeSelectTB,BorderLayout.CENTER);
			}
				
			// engine selection types
			if(type == 2 
				|| type == 4 
				|| type == 3 
				|| type == 1203 ) {

				String engineSelect_label	= translation.getObject(LANGUAGE,"EngineSelectDialog");
				String engineSelectMsg_label	= translation.getObject(LANGUAGE,"EngineSelectMsg");
				// The type is passed on to the factory, and the result is cast to NodeEngineTable
				// so that getSelectedList can call getEngineList.
				engineSelectTB = (NodeEngineTable)tableFactory.getEngineTable(type,false,true);
				
				this.setTitle(engineSelect_label);
				JScrollPane scrollPane = new JScrollPane(engineSelectTB);
				scrollPane.setPreferredSize(new Dimension(380,150));
				this.getContentPane().add(new JLabel(engineSelectMsg_label),BorderLayout.NORTH);
				this.getContentPane().add(scrollPane,BorderLayout.CENTER);	
			}
			
			cancelBT.addActionListener(this);
			okBT.addActionListener(this);
			this.getContentPane().add(jPanel1,BorderLayout.SOUTH);
			jPanel1.add(okBT, null);
			jPanel1.add(cancelBT, null);
			jPanel1.setBorder(BorderFactory.createEtchedBorder());
		}
		
		/**
		 *	OK confirms the selection and closes the dialog,
		 *  cancel closes it as canceled.
		 */
		public void actionPerformed(ActionEvent e) {
			if(e.getSource() == okBT) {
				setOk();
				dispose();
			} else if(e.getSource() == cancelBT) {
				cancel();
			}
		}

		/**
		 * @return selectedList
		 */
		public Hashtable getSelectedList() {

			// These type lists match those in setInit, and each branch uses only the table that
			// setInit built for that type.
			if(type == 2 
				|| type == 4 
				|| type == 3 
				|| type == 1203) {
	 			// Returns whatever getEngineList builds: a nested Hashtable or a node-to-Vector
	 			// map, depending on the model.
	 			return engineSelectTB.getEngineList();
	 		} else if(type == 1 
	 			|| type == 7 
	 			|| type == 601) {
	 			Vector nodeList = (Vector)nodeSelectTB.getValue();
				if(nodeList != null) {
					Hashtable nodeHash = new Hashtable();
					Enumeration enumeration = nodeList.elements();
					while(enumeration.hasMoreElements()) {
						String nodeName = (String)enumeration.nextElement();
						// Each node name maps to itself, so callers can test membership with
						// containsKey or get.
						nodeHash.put(nodeName,nodeName);
					}
					return nodeHash;
				}
			}
			// Reached for a type that built no table, or when the node table reports no value.
			return null;
		}

		/**
		 * Marks the dialog canceled and closes it; the Cancel button ends up here.
		 */
		void cancel(){
			setCanceled();
			dispose();
		}
}
