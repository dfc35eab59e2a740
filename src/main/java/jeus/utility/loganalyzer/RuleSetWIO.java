/*
 * Shows a dialog that collects log-analysis rules for one tree node and runs the analysis through
 * a LogAnalyzeService. The constructor reads the node type and machine name. jbInit then picks an
 * in-process LogParse or a service looked up by host name, and builds the constraints panel; for
 * node type 2002 it adds a filter panel in a split pane. Pressing Analyze disables the button and
 * opens an ANAProgressPane that is given this dialog and the service. getTotalSize hands the panel
 * settings to the service and stores the analysis type, which the access branches of
 * localSubmitEvent and remoteSubmitEvent later pass to the ResultDisplay. Node type 2002 follows
 * the access-log path and any other type the error-log path.
 */
package jeus.utility.loganalyzer;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import jeus.tool.common.CancelButtonDialog;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.ana.WIOAnaTree;
import jeus.util.SimpleLogDateFormat;
import jeus.utility.loganalyzer.common.ANALogger;
import jeus.utility.loganalyzer.common.LogAnalyzerException;
import jeus.utility.loganalyzer.tree.TreeNodeObject;

public class RuleSetWIO extends CancelButtonDialog {
    private JPanel submitPanel = new JPanel();
    private ConstraintsPanel cp;
    private FilterPanel filterPanel;
    /**
     * Read from the tree node; 2002 selects the access-log path with a filter panel, any other
     * value the error-log path.
     */
    private int nodeType = 0;
    private String hostName = null;
    private TreeNodeObject nodeObject = null;
    public JButton submitButton = new JButton("Analyze");
    public JButton cancelButton = new JButton("Cancel");

    private ResultDisplay rds;
    /**
     * Stays 0 until getTotalSize runs for a 2002 node and stores the type chosen in
     * ConstraintsPanel.
     */
    private int type = 0;
    private String message = null;
    public static SimpleLogDateFormat dateFormat = new SimpleLogDateFormat("[yyyy.MM.dd HH:mm:ss] ");

    BorderLayout borderLayout = new BorderLayout();

    /**
     * Created anew on each Analyze click and null before the first one; reset restores its cursor
     * only when it exists.
     */
    public ANAProgressPane dialog;
    public LogAnalyzeService logObject = null;
    
    /**
     * Parse buffer size in bytes, 1024 * 1024 = 1048576 by default, passed to logParse in
     * getTotalSize.
     */
    private long bufSize = 0x400 * 0x400;

    public RuleSetWIO(TreeNodeObject nodeObject, ResultDisplay resPane) {
        try {
            this.nodeObject = nodeObject;

            this.rds = resPane;
            nodeType = nodeObject.getType();

            
            hostName = nodeObject.getMachineName();

            setTitle("Analysis Rule Setting");
            jbInit();
            pack();
        } catch (Exception ex) {
        	message = "fail to read a hostname";
        	 
        	ANALogger.log(message, ex);
            dispose();
        }
    }

    void jbInit() throws LogAnalyzerException {
    	// buffer size property is given in KB; -1 is passed through unchanged
    	String tmpBuf = System.getProperty("jeus.loganalyzer.bufsize");
    	if (tmpBuf != null) {
    		// A non-numeric value makes Long.valueOf throw, which the constructor's catch handles.
    		// For example, 512 becomes 512 * 1024 = 524288 bytes.
    		long tmp = Long.valueOf(tmpBuf.trim());
    		if (tmp == -1) {
    			bufSize = tmp;
    		} else {
    			bufSize = tmp * 0x400;
    		}
    	}
        // The local host name gets a LogParse run in this process; any other name is looked up in
        // WIOAnaTree.anaObj and cast to LogAnalyzeService.
        if (hostName.equals(WIOParameters.LOCAL_HOST_NAME)) {
            logObject = new LogParse();
        } else {
            logObject = (LogAnalyzeService) WIOAnaTree.anaObj.get(hostName);
        }
        
        getContentPane().setLayout(new BorderLayout());
        cp = new ConstraintsPanel(nodeObject);

        JPanel topPanel = new JPanel(new BorderLayout());

        // Only this branch creates filterPanel, and the 2002 branches of getTotalSize and both
        // submit events call it.
        if (nodeType == 2002)
        {
            JSplitPane jSplitPane1 = new JSplitPane();
            filterPanel = new FilterPanel();
            jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
            jSplitPane1.setOneTouchExpandable(true);
            jSplitPane1.add(cp, JSplitPane.TOP);
            jSplitPane1.add(filterPanel, JSplitPane.BOTTOM);
            topPanel.add(jSplitPane1, BorderLayout.CENTER);

        } else
        {
            topPanel.add(cp, BorderLayout.CENTER);
        }
        getContentPane().add(topPanel, BorderLayout.CENTER);

        submitPanel.add(submitButton);
        submitPanel.add(cancelButton);

        getContentPane().add(submitPanel, BorderLayout.SOUTH);

        submitButton.addActionListener(new SubmitButtonListener());
        cancelButton.addActionListener(new CancelButtonListener());
    }


    /**
     * Parses locally and shows the result: access logs go to resultAccess with the service and
     * stored type, error logs to resultRead with the report path and option. On success it closes
     * the service, stops and disposes the progress pane, and disposes this dialog. On failure it
     * logs through the progress pane and wraps other Throwables as code 5500. It then closes the
     * service quietly and re-enables Analyze.
     */
    public void localSubmitEvent(ANAProgressPane progressPane) {
        try {
            if (nodeType == 2002)
            {
                progressPane.setMessage("Log analysis start....Total file size[" + logObject.getFileTotalSize() + "Byte]");
                logObject.accessLogParse(nodeObject);

                rds.resultAccess(logObject, type);
                progressPane.setMessage("Log analysis end .....");
                filterPanel.clearTblModel();
            } else
            {
                boolean option = false;
                String path = null;
                progressPane.setMessage("Log analysis start....Total file size[" + logObject.getFileTotalSize() + "Byte]");
                logObject.errorLogParse(nodeObject);
                option = logObject.getOption();
                path = logObject.getPath();
                rds.resultRead(path, option);
                progressPane.setMessage("Log analysis end .....");
            }
            logObject.close();
            progressPane.stop();
            progressPane.dispose();
            dispose();
            reset();
        } catch (Throwable t) {
            if (t instanceof LogAnalyzerException) {
                progressPane.log("fail to analysis log file in local node", t);
            } else {
                progressPane.log("fail to analysis log file",
                        new LogAnalyzerException(5500, "fail to analysis log file in local node", t));
            }
            // A close failure after a parse error is swallowed so that reset still runs.
            try {
                logObject.close();
            } catch (Throwable ignore) {
            }
            reset();
        }
    }

    /**
     * Same flow as localSubmitEvent, except that the error-log report is read by file name from
     * the remote host and the report file is then deleted.
     */
    public void remoteSubmitEvent(ANAProgressPane progressPane) {
        try {
            if (nodeType == 2002)
            {
                progressPane.setMessage("Log analysis start....Total file size[" + logObject.getFileTotalSize() + "Byte]");

                logObject.accessLogParse(nodeObject);

                rds.resultAccess(logObject, type);
                progressPane.setMessage("Log analysis end .....");
                filterPanel.clearTblModel();

            } else
            {
                String reportFileName = null;
                boolean option = false;
                progressPane.setMessage("Log analysis start....Total file size[" + logObject.getFileTotalSize() + "Byte]");
                logObject.errorLogParse(nodeObject);
                reportFileName = logObject.getReportFileName();
                progressPane.setMessage("Log analysis end .....");
                option = logObject.getOption();
                // On a failed read the report file is still deleted, and close sits in a finally
                // so it runs even if deletion throws; the read error is then rethrown to the outer
                // catch.
                try {
                    rds.remoteResultRead(reportFileName, hostName, option);
                } catch (Throwable readError) {
                    try {
                        logObject.deleteReportFile();
                    } finally {
                        logObject.close();
                    }
                    throw readError;
                }
                logObject.deleteReportFile();
            }
            logObject.close();
            progressPane.stop();
            progressPane.dispose();
            dispose();
            reset();
        } catch (Throwable t) {
            if (t instanceof LogAnalyzerException) {
                progressPane.log("fail to analysis log file in remote node", t);
            } else {
                progressPane.log("fail to analysis log file",
                        new LogAnalyzerException(5500, "fail to analysis log file in remote node", t));
            }
            reset();
        }
    }

    /**
     * Restores the default cursor and re-enables Analyze. It runs after each success and failure
     * of the submit events and after a failure in getTotalSize.
     */
    private void reset() {
        Cursor c = new Cursor(Cursor.DEFAULT_CURSOR);

        if (dialog != null) {
            dialog.setCursor(c);
        }
        submitButton.setEnabled(true);
    }

    class SubmitButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Keeping Analyze disabled until reset stops further clicks from opening another
            // progress pane on the same service.
            submitButton.setEnabled(false);
            dialog = new ANAProgressPane(RuleSetWIO.this, false, logObject);
            dialog.showDialog();
        }
    }

    class CancelButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            dispose();
        }
    }

    /**
     * Reads dates and rules from the panels and passes them to logParse with bufSize, then runs
     * paringAccessList or paringErrorList for the node. It returns the service's total file size.
     * On any failure it logs through the progress pane, wraps other Throwables as code 5500,
     * re-enables Analyze and returns 0.
     */
    public long getTotalSize(ANAProgressPane progressPane) {
        long size = 0;
        try {
            if (nodeType == 2002) {
                String[] logDate = cp.getDate();
                // Saved in a field because the access branches of both submit events pass it to
                // resultAccess.
                type = cp.getType();
                Vector filter = filterPanel.getTableModelData();
                logObject.logParse(logDate, type, cp.getAccessReport(), filter, hostName, bufSize);
                logObject.paringAccessList(nodeObject);
            } else
            {
                String[] logInfo = cp.getInfo();
                String[] logDate = cp.getDate();
                logObject.logParse(nodeObject, logDate, logInfo, bufSize);
                logObject.paringErrorList(nodeObject);
            }
            size = logObject.getFileTotalSize();
        } catch (Throwable t) {
            if (t instanceof LogAnalyzerException) {
                progressPane.log("fail to get logfile total size", t);
            } else {
                progressPane.log("fail to get logfile total size",
                        new LogAnalyzerException(5500, "fail to get logfile total size", t));
            }
            reset();
        }
        return size;
    }
}
