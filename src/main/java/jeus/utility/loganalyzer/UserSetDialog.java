/*
 * Lets a user pick a local log file, choose between an access-log and an error/server-log format,
 * and analyze that file with the shared LogAnalyzeService. Choosing a format builds a
 * format-specific options panel in the south slot of backPane. Analyze stays disabled until both a
 * file and a format have been chosen, in either order. Pressing it opens an ANAProgressPane around
 * this dialog and logObject. getTotalSize builds userNode and configures logObject, so it must run
 * before localSubmitEvent, which parses with that node, hands the result to rds, and closes
 * logObject.
 */
package jeus.utility.loganalyzer;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.plaf.FontUIResource;

import jeus.tool.common.CancelButtonDialog;
import jeus.tool.common.Translation;
import jeus.tool.manager.WIOParameters;
import jeus.util.SimpleLogDateFormat;
import jeus.utility.loganalyzer.common.ANALogger;
import jeus.utility.loganalyzer.common.LogAnalyzerException;
import jeus.utility.loganalyzer.tree.DateFormatInfo;
import jeus.utility.loganalyzer.tree.TreeNodeObject;

public class UserSetDialog extends CancelButtonDialog {

    public static Translation translation = new Translation();

    public static String LANGUAGE = WIOParameters.LANGUAGE;

    private JPanel backPane = new JPanel();
    private JPanel topPane = new JPanel();

    private String message = null;
    private String TITLE = translation.getObject(LANGUAGE, "UserLogSetting");

    private JButton submitButton;
    private ConstraintsPanel centerPane;
    private JFileChooser fc;
    private JTextField outPath;
    private JTextField timeFormat;
    private JComboBox formatCombo = new JComboBox();

    // 2001 = error/server log, 2002 = access log
    private int logType = 9;

    private ResultDisplay rds;
    /**
     * The format panel currently in backPane's south slot, kept so the next format choice can
     * remove it before adding its own.
     */
    private JComponent prevSouthItem = null;
    private String jeushome = WIOParameters.JEUS_HOME;
    private String fs = WIOParameters.FS;
    private FilterPanel filterPanel;

    public static String yyyymmdd_label = translation.getObject(LANGUAGE,
            "yyyymmdd");
    public static SimpleLogDateFormat dateFormat = new SimpleLogDateFormat(
            yyyymmdd_label);

    public ANAProgressPane dialog;

    public LogAnalyzeService logObject = null;
    /**
     * Built by getTotalSize and read by localSubmitEvent, so a submit without a prior getTotalSize
     * parses with a null node.
     */
    private TreeNodeObject userNode = null;
    /**
     * Parse buffer size in bytes, defaulting to 1 MiB; jbInit may override it from a system
     * property.
     */
    private long bufSize = 1024 * 1024;
    /**
     * True once a format panel exists but no file has been chosen yet, so the file chooser knows
     * to enable Analyze.
     */
    private boolean isExtended = false;

    /**
     * Creates the dialog that shows results through the given display.
     */
    public UserSetDialog(ResultDisplay rds) {
        this.rds = rds;
        // Failures in jbInit, including a non-numeric buffer property, are logged here rather than
        // thrown, so the caller still gets a dialog object.
        try {
            jbInit();
            this.pack();
        } catch (Exception ex) {
            message = translation.getObject(LANGUAGE, "UserDialogFailMsg");
            ANALogger.log(message, ex);
        }
    }

    /**
     * Performs no initialization, so submitButton, outPath and logObject stay null and the other
     * methods cannot run on this instance.
     */
    public UserSetDialog() {
    }

    /**
     * Component initialization
     * 
     * @throws LogAnalyzerException
     */
    void jbInit() throws LogAnalyzerException {
        // setting buffer size (KB, -1 kept as is) //
        String tmpBuf = System.getProperty("jeus.loganalyzer.bufsize");
        if (tmpBuf != null) {
            // The property is in kilobytes: "512" gives 512 * 1024 = 524288 bytes, while -1 is
            // stored unscaled. A non-numeric value throws NumberFormatException, which the
            // constructor catches.
            long tmp = Long.valueOf(tmpBuf.trim()).longValue();
            if (tmp == -1) {
                bufSize = tmp;
            } else {
                bufSize = tmp * 1024;
            }
        }

        // creating log object //
        logObject = new LogParse();

        Translation.setUIFont(new FontUIResource(WIOParameters.FONT, Font.BOLD, WIOParameters.FONT_SIZE));
        setTitle(TITLE);
        getContentPane().setLayout(new BorderLayout());

        String userLogFile_label = translation
                .getObject(LANGUAGE, "UserLogFile");
        String logFileLocation_label = translation.getObject(LANGUAGE,
                "LogFileLocation");
        String logFormat_label = translation.getObject(LANGUAGE, "LogFormat");
        String dateFormat_label = translation.getObject(LANGUAGE, "DateFormat");
        String analyze_label = translation.getObject(LANGUAGE, "Analyze");
        String openFile_label = translation.getObject(LANGUAGE, "OpenFile");

        JLabel titleLB = new JLabel(userLogFile_label);
        JLabel logLocLabel = new JLabel(logFileLocation_label);
        JLabel logFormatLabel = new JLabel(logFormat_label);
        JLabel dateFormatLabel = new JLabel(dateFormat_label);
        JLabel exLabel = new JLabel("ex)" + yyyymmdd_label);
        submitButton = new JButton(analyze_label);
        // Enabled only later, when both a log file and a format have been chosen.
        submitButton.setEnabled(false);

        // file chooser starts in the JEUS home directory
        fc = new JFileChooser(jeushome);

        JButton openButton = new JButton(openFile_label);

        formatCombo.addItem("Access Log Format");
        formatCombo.addItem("Error Log/Server Log Format");

        outPath = new JTextField("", 30);
        // Filled only from the file chooser, so its text is either empty or a chosen path.
        outPath.setEditable(false);

        // Editable only while the access-log format is selected; formatCombo_actionPerformed
        // toggles this.
        timeFormat = new JTextField("yyyy.MM.dd HH:mm:ss", 30);
        timeFormat.setEditable(false);

        // top panel setting //
        int pane_xml_y = 0;
        // Four grid rows: the title spanning three columns, the file location with Open, the
        // format with Analyze, and the date format with its example label.
        topPane.setLayout(new GridBagLayout());
        topPane.add(titleLB, new GridBagConstraints(0, pane_xml_y, 3, 1, 1.0,
                0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));

        pane_xml_y++;
        topPane.add(logLocLabel, new GridBagConstraints(0, pane_xml_y, 1, 1,
                0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        topPane.add(outPath, new GridBagConstraints(1, pane_xml_y, 1, 1, 0.0,
                0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
        topPane.add(openButton, new GridBagConstraints(2, pane_xml_y, 1, 1,
                0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        pane_xml_y++;
        topPane.add(logFormatLabel, new GridBagConstraints(0, pane_xml_y, 1, 1,
                0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        topPane.add(formatCombo, new GridBagConstraints(1, pane_xml_y, 1, 1,
                0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        topPane.add(submitButton, new GridBagConstraints(2, pane_xml_y, 1, 1,
                0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        pane_xml_y++;
        topPane.add(dateFormatLabel, new GridBagConstraints(0, pane_xml_y, 1,
                1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        topPane.add(timeFormat, new GridBagConstraints(1, pane_xml_y, 1, 1,
                0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        topPane.add(exLabel, new GridBagConstraints(2, pane_xml_y, 1, 1, 0.0,
                0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
        // end of topPanel setting //

        // BackPanel setting //

        backPane.setLayout(new BorderLayout());
        // The center holds the fixed controls, and the south slot is left for the panel each
        // format choice builds.
        backPane.add(topPane, BorderLayout.CENTER);

        getContentPane().add(backPane, BorderLayout.CENTER);

        // Action listener setting //
        openButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                openButton_actionPerformed(e);
            }
        });

        // Registered after the items are added, so the automatic selection of the first item fires
        // no event, and the user must pick a format explicitly.
        formatCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                formatCombo_actionPerformed(e);
            }
        });

        submitButton.addActionListener(new SubmitButtonListener());
    }

    private void openButton_actionPerformed(ActionEvent e) {
        // open file chooser and set logfile full_path
        int returnVal = fc.showOpenDialog(this);
        String notice_label = translation.getObject(LANGUAGE, "Notice");
        String cancelLogfileSelect_label = translation.getObject(LANGUAGE,
                "CancelLogFileSelect");

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();

            // set the log file path
            outPath.setText(file.getPath());

            // A format was chosen before any file, so this file choice completes the inputs.
            // pack() then resizes the dialog to fit the format panel added earlier.
            if (isExtended) {
                submitButton.setEnabled(true);
                isExtended = false;
                repaint();
                pack();
            }
        } else {
            // when cancel button pressed
            JOptionPane.showMessageDialog(this, cancelLogfileSelect_label,
                    notice_label, JOptionPane.INFORMATION_MESSAGE);
        }
    }

    private void formatCombo_actionPerformed(ActionEvent e) {
        String format = (String) formatCombo.getSelectedItem();
        JPanel topPanel = new JPanel(new BorderLayout());

        // Matches the "Access Log Format" item; every other item is treated as the
        // error/server-log format, which sets type 2001.
        if (format.startsWith("Access")) {
            timeFormat.setEditable(true);
            logType = 2002;
            centerPane = new ConstraintsPanel(logType);

            JSplitPane jSplitPane1 = new JSplitPane();

            // A fresh FilterPanel is made on each access-format choice. Its table supplies the
            // filter rows that getTotalSize reads and that localSubmitEvent clears.
            filterPanel = new FilterPanel();
            jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
            jSplitPane1.setOneTouchExpandable(true);

            jSplitPane1.add(centerPane, JSplitPane.TOP);
            jSplitPane1.add(filterPanel, JSplitPane.BOTTOM);
            topPanel.add(jSplitPane1, BorderLayout.CENTER);

        } else {
            timeFormat.setEditable(false);
            logType = 2001;
            centerPane = new ConstraintsPanel(logType);
            topPanel.add(centerPane, BorderLayout.CENTER);
        }
        // Removing the previous panel keeps exactly one format panel in the south slot when the
        // user switches formats repeatedly.
        if (prevSouthItem != null) {
            backPane.remove(prevSouthItem);
        }
        backPane.add(topPanel, BorderLayout.SOUTH);
        prevSouthItem = topPanel;

        isExtended = true;

        // enable analysis once a log file has been chosen
        if (outPath != null && outPath.getText() != null
                && !outPath.getText().equals("")) {
            submitButton.setEnabled(true);
            isExtended = false;
            repaint();
            pack();
        }
    }

    /**
     * Runs the parse prepared by getTotalSize and shows the result. On success it closes logObject
     * and disposes both the progress pane and this dialog. On any failure it logs through the
     * pane, closes logObject quietly and re-enables Analyze, leaving the pane open.
     */
    public void localSubmitEvent(ANAProgressPane progressPane) {
        try {
            if (logType == 2002) {
                progressPane.setMessage("Log analysis start...."
                        + "Total file size["
                        + logObject.getFileTotalSize() + "Byte]");

                logObject.accessLogParse(userNode);
                //set result table
                rds.resultAccess(logObject, centerPane.getType());

                progressPane.setMessage("Log analysis end .....");
                //clear filter table model
                filterPanel.clearTblModel();

            } else {
                // The defaults here are overwritten by logObject after errorLogParse, before rds
                // reads them.
                boolean option = false;
                String path = null;

                progressPane.setMessage("Log analysis start...."
                        + "Total file size["
                        + logObject.getFileTotalSize() + "Byte]");

                logObject.errorLogParse(userNode);

                // initialize
                option = logObject.getOption();
                path = logObject.getPath();
                // initialize end //

                //set result error result //
                rds.resultRead(path, option);

                progressPane.setMessage("Log analysis end .....");
            }

            logObject.close();
            progressPane.stop();
            progressPane.dispose();

            dispose();

            // Restores the cursor and re-enables Analyze even after disposal, so the dialog works
            // again if it is shown once more.
            reset();

        } catch (Throwable t) {
            if (t instanceof LogAnalyzerException) {
                progressPane.log(
                        "fail to analysis log file in local node", t);
            } else {
                // Errors that are not LogAnalyzerException are wrapped with code 5500, so the pane
                // always logs a LogAnalyzerException.
                progressPane.log("fail to analysis log file",
                        new LogAnalyzerException(5500,
                                "fail to analysis log file in local node", t));
            }
            // Errors from close are ignored so the original failure, already logged, is the one
            // reported and reset() still runs.
            try {
                logObject.close();
            } catch (Throwable ignore) {
            }
            reset();
        }

    }

    /**
     * Undoes the busy state set during submission: it clears the wait cursor that getTotalSize
     * puts on the progress pane (when that pane is the one stored in dialog) and re-enables
     * Analyze.
     */
    private void reset() {
        Cursor c = new Cursor(Cursor.DEFAULT_CURSOR);
        if (dialog != null) {
            dialog.setCursor(c);
        }
        submitButton.setEnabled(true);
    }

    /**
     * Disabling Analyze first blocks a second submission until reset() runs after success or
     * failure.
     */
    class SubmitButtonListener implements java.awt.event.ActionListener {
        @Override
        public void actionPerformed(java.awt.event.ActionEvent e) {
            submitButton.setEnabled(false);
            dialog = new ANAProgressPane(UserSetDialog.this, true,
                    logObject);
            dialog.showDialog();
        }
    }

    /**
     * Configures logObject for the chosen file and format and returns the total size logObject
     * reports. It returns 0 when no file was chosen or when setup fails.
     */
    public long getTotalSize(ANAProgressPane progressPane) {

        long size = 0;
        // initialize
        String logFile = outPath.getText();
        String logFilePath = null;
        String logFileName = null;

        // initialize end //

        if (logFile == null || logFile.equals("")) {
            // The path is empty when no file was ever chosen, so there is nothing to measure and
            // the bar is set to 0.
            progressPane.setBarValue(0, "You canceled selecting a logfile");
            return 0;
        } else {
            progressPane.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            // Splits the path at the last separator: "/var/log/access.log" with fs "/" gives
            // directory "/var/log" and name "access.log".
            logFilePath = logFile.substring(0, logFile.lastIndexOf(fs));
            logFileName = logFile.substring(logFile.lastIndexOf(fs) + 1,
                    logFile.length());
        }

        try {
            // regist data //
            if (logType == 2002) {
                String[] logDate = centerPane.getDate();
                int type = centerPane.getType();

                // The user-entered time format, default "yyyy.MM.dd HH:mm:ss", is used both as the
                // pattern and as the log time of the node.
                DateFormatInfo info = new DateFormatInfo(timeFormat.getText());
                info.setLogTime(timeFormat.getText());
                userNode = new TreeNodeObject("userlog", logType, logFilePath,
                        logFileName, info, false);
                userNode.setMachineName(WIOParameters.HOST_NAME);

                Vector filter = filterPanel.getTableModelData();
                logObject.logParse(logDate, type,
                        centerPane.getAccessReport(), filter,
                        WIOParameters.HOST_NAME, bufSize);

                logObject.paringAccessList(userNode);

            } else {
                String[] logInfo = centerPane.getInfo(); // log information
                // {colum ... delimiter }
                String[] logDate = centerPane.getDate(); // date and time

                userNode = new TreeNodeObject("userlog", logFilePath,
                        logFileName, logType);
                userNode.setMachineName(WIOParameters.HOST_NAME);
                logObject.logParse(userNode, logDate, logInfo, bufSize);
                logObject.paringErrorList(userNode);

            }

            // Read only after the branch-specific setup, so the size reflects the list that setup
            // built.
            size = logObject.getFileTotalSize();

        } catch (Throwable t) {
            t.printStackTrace();
            if (t instanceof LogAnalyzerException) {
                progressPane.log("fail to get logfile total size",
                        t);
            } else {
                progressPane.log("fail to get logfile total size",
                        new LogAnalyzerException(5500, "fail to get logfile total size", t));
            }
            // On failure, size keeps its initial 0, and Analyze is re-enabled so the user can
            // change inputs and retry.
            reset();
        }

        return size;
    }

}
