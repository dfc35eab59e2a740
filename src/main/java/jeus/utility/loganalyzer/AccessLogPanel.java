/*
 * Shows one access log breakdown, by date, time, client IP or URI, as a table over a
 * ResultTableModel. Clicking a column header sorts the rows. When the service's access option is
 * on, the table is also appended as tab-separated text to a timestamped report file. Its directory
 * is under JEUS_HOME/workspace/<machine>/AnalysisReports/accesslog and is chosen by panel type
 * and, for date panels, by the service's access type. Errors while writing the file are logged,
 * not thrown.
 */
package jeus.utility.loganalyzer;

import java.awt.BorderLayout;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

import jeus.tool.manager.WIOParameters;
import jeus.utility.loganalyzer.common.ANALogger;
import jeus.utility.loganalyzer.common.LogAnalyzerException;
import jeus.utility.loganalyzer.tree.TreeNodeObject;

public class AccessLogPanel extends JPanel
{
	private BorderLayout borderLayout = new BorderLayout();
	private JScrollPane jScrollPane1 = new JScrollPane();
	private ResultTableModel tableModel;
	private JTable resultTable;
	private LogAnalyzeService log = null;
	private String message = null;
	private String fs = WIOParameters.FS;
	private String baseDir = null;  ///for creating report result file
	private SimpleDateFormat fileformat = new SimpleDateFormat("yyyyMMddHHmmss");

	/**
	 * These are panel type codes; createAccessStatFile treats any value other than TIME, IP or URI
	 * as a date panel.
	 */
	public static int DATE_PANEL = 1;
	public static int TIME_PANEL = 2;
	public static int IP_PANEL = 3;
	public static int URI_PANEL = 4;
	
	protected int panelType = DATE_PANEL;
	/**
	 * Passed to the model and used in TIME_PANEL report names, for example
	 * Time2_<yyyyMMddHHmmss>.txt for idx 2.
	 */
	protected int idx = 0;

	public AccessLogPanel(LogAnalyzeService log, int panelType, int idx)
		throws LogAnalyzerException
	{
		this.panelType = panelType;
		this.log = log;
		this.idx = idx;
		jbInit();
	}

	private void jbInit() throws LogAnalyzerException
	{

		tableModel =  new ResultTableModel(log, panelType, idx);
		resultTable = new JTable(tableModel);

		JTableHeader hdr = resultTable.getTableHeader();
		hdr.setUpdateTableInRealTime(true);
		// ColumnListener sorts the model by the clicked column of this table.
		hdr.addMouseListener(new ResultTableModel.ColumnListener(tableModel, resultTable));
		hdr.setResizingAllowed(true);

		setLayout(borderLayout);
		add(jScrollPane1, java.awt.BorderLayout.CENTER);
		jScrollPane1.getViewport().add(resultTable, null);

		try {
			// baseDir stays null unless this option is set, and the report is written only in that
			// case.
			if(log.getAccOption())  /// need to access log analysis
			{
				baseDir = WIOParameters.JEUS_HOME + fs + "workspace" 
					+ fs + log.getMachineName()
					+ fs + "AnalysisReports" + fs + "accesslog";			

				createAccessStatFile(log.getAccType());
			}
		} catch(Throwable t) {
			// Anything thrown in this block, including from getAccType or an Error escaping the
			// report writer, is rethrown with code 5500.
			throw new LogAnalyzerException(5500,
					"fail to get Access log type", t);
		}
	} /// end of jbInit()

	public void modelClear() throws LogAnalyzerException
	{
		tableModel.clearing();
	}

	protected void createAccessStatFile(int type)
	{
		Enumeration enumeration = null;
		AccessLogData obj = null;
		String record = null;
		String writeDir = null;
		if(panelType == TIME_PANEL) {
			record = "Time" + idx + "_" +  fileformat.format
				(Calendar.getInstance().getTime()) + ".txt";
			writeDir = baseDir + fs + "date" + fs + "time";
		} else if (panelType == IP_PANEL) {
			record = "ClientIP_" +  fileformat.format
				(Calendar.getInstance().getTime()) + ".txt";
			writeDir = baseDir + fs + "clientIP";
		} else if(panelType == URI_PANEL) {
			record = "ResourceURI_" +  fileformat.format
				(Calendar.getInstance().getTime()) + ".txt";
			writeDir = baseDir + fs + "requestURI";
		} else {
			// A type that is neither year nor month falls through to the day directory and the
			// Day_ prefix.
			if (type == TreeNodeObject.ANA_YEAR) {
				writeDir = baseDir + fs + "date" + fs + "year";  ///for writing file
				record = "Year_" +  fileformat.format
					(Calendar.getInstance().getTime()) + ".txt";  ///for writing file
			} else if (type == TreeNodeObject.ANA_MONTH) {
				writeDir = baseDir + fs + "date"+ fs + "month";
				record = "Month_" +  fileformat.format
					(Calendar.getInstance().getTime()) + ".txt";
			} else {
				writeDir = baseDir + fs + "date"+ fs + "day";
				record = "Day_" +  fileformat.format
					(Calendar.getInstance().getTime()) + ".txt";
			}
		}

		File writeFile = new File(writeDir);
		// Missing parent directories are created before the file is opened.
		if(!writeFile.isDirectory())
			writeFile.mkdirs();
		String writePath = writeDir + fs + record;

		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter
				(new FileWriter(writePath, true)); //if true, append file
			String[] titleName = tableModel.columnNames;
			Vector accesRow = tableModel.getRowData();

			writer.write("\n\tAccess Log Statistic\n");
			// The header uses the first six model column names. A shorter columnNames array
			// throws, and the catch below logs it.
			writer.write("\t" + titleName[0] + "\t" + titleName[1] + "\t" + titleName[2] + "\t" + titleName[3] + "\t" + titleName[4] + "\t" + titleName[5] + "\n");

			enumeration = accesRow.elements();
			while(enumeration.hasMoreElements())
			{
				obj = (AccessLogData)enumeration.nextElement();
				// Rows are written as key, hits, hitRate, errors, errorRate and times; requests is
				// left out. A row that is not an AccessLogData throws ClassCastException, which is
				// logged.
				writer.write("\t" + obj.key + "\t" + obj.hits + "\t" + obj.hitRate + "\t" + obj.errors + "\t" + obj.errorRate + "\t" + obj.times + "\n");
			}  //// end while
			writer.close();

		} catch (Exception e) {
			message = "fail to create result report file of access log";
			ANALogger.log(message, e);
		} finally {
			// The writer may already be closed above, and any failure on this second close is
			// ignored.
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception ce) {
				}
			}
		}

	}
}
