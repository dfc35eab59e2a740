/*
 * Shows log-analysis results in a Swing panel whose central area is a CardLayout with four cards:
 * "Property" (a background image), "EngineLog" (error-log report text with paging buttons),
 * "AccessLog" (tabs of access statistics) and "EventLog" (event log lists). Reports under 5 MiB
 * are read whole into the text area; larger ones stay open in a RandomAccessFile and are shown in
 * pages of about 2 MiB of characters. The fields page, index, reportFile and buf are shared by
 * resultRead, remoteResultRead, the Previous/Next handlers and fileClose, so a report must be
 * opened by one of the read methods before the paging buttons are used. Contexts sent down the WIO
 * chain open a rule dialog only for level 21 with a tree node attached.
 */
package jeus.tool.manager.ana;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import jeus.tool.manager.MainPanel;
import jeus.tool.manager.WIOChain;
import jeus.tool.manager.WIOContext;
import jeus.tool.manager.WIOObserver;
import jeus.util.Logger;
import jeus.utility.loganalyzer.AccessLogPanel;
import jeus.utility.loganalyzer.EventLogDialog;
import jeus.utility.loganalyzer.EventLogListSet;
import jeus.utility.loganalyzer.LogAnalyzeService;
import jeus.utility.loganalyzer.LogFileUtil;
import jeus.utility.loganalyzer.ResultDisplay;
import jeus.utility.loganalyzer.RuleSetWIO;
import jeus.utility.loganalyzer.UserSetDialog;
import jeus.utility.loganalyzer.common.ANALogger;
import jeus.utility.loganalyzer.common.LogAnalyzerException;
import jeus.utility.loganalyzer.tree.TreeNodeObject;

public class WIOAnaManager extends JPanel implements MainPanel, WIOChain, WIOObserver, ResultDisplay {

    /**
     * Starts as an empty context; replaced by setContext, or by setNewContext when it accepts a
     * level-21 context with a node.
     */
    WIOContext currentContext = new WIOContext();
    /**
     * Text of the last failure, built just before each ANALogger call.
     */
    private String message = null;
    private String localReportDir = null;
    /**
     * index[p] holds the file pointer just past page p, so page p+1 starts reading at index[p];
     * resultRead and remoteResultRead replace this 100-slot array with one of indexCount slots
     * when a large report is opened.
     */
    private long[] index = new long[100];
    private File file = null;
    /**
     * Zero-based page of the large report now shown; the Previous and Next handlers change it
     * before loading.
     */
    private int page = 0;
    /**
     * 2 MiB = 2097152 characters; a page stops after the first line that brings the buffer to or
     * past this size, so a page can exceed it by up to one line.
     */
    private int bufMaxSize = 2 * 1024 * 1024;
    /**
     * Non-null only while a large report is being paged; fileClose closes it and resets it to
     * null.
     */
    private RandomAccessFile reportFile = null;
    /**
     * Shared by both loaders and emptied after each successful load, so each load starts from an
     * empty buffer.
     */
    private StringBuffer buf = new StringBuffer();
    /**
     * When false, the report file is deleted after a small report is loaded, or in fileClose for a
     * large one.
     */
    private boolean option = false;
    /**
     * Page count for a large report: length / bufMaxSize, rounded up. For example, a 5 MiB file
     * gives 5242880 / 2097152 = 2.5, rounded up to 3 pages.
     */
    private int indexCount = 0;
    /**
     * Switches mainPanel between the "Property", "EngineLog", "AccessLog" and "EventLog" cards by
     * name.
     */
    CardLayout cardLayout1 = new CardLayout();
    JPanel buttonPanel = new JPanel();
    JPanel property = new JPanel();
    JPanel engineLog = new JPanel();
    JScrollPane jScrollPane1 = new JScrollPane();
    JScrollPane jScrollPane2 = new JScrollPane();
    JTextArea errorLog = new JTextArea();
    JPanel accessLog = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    BorderLayout borderLayout2 = new BorderLayout();
    BorderLayout borderLayout3 = new BorderLayout();
    JTabbedPane accessTabbedPane = new JTabbedPane();
    JButton previousButton = new JButton("<< Previous");
    JButton nextButton = new JButton("Next >>");

    //for paint mainPanel
    int backX;
    /**
     * backX and backY hold the background image's size; proCenter fills everything right of and
     * below that size with backColor.
     */
    int backY;
    Color backColor = Color.decode("#014148");
    ImageIcon mainIcon = new ImageIcon(getClass().getResource("/jeus/tool/manager/image/analysis.jpg"));
    ImageIcon eventLogImg = new ImageIcon(getClass().getResource("/jeus/tool/manager/image/event-log-analyze.gif"));
    ImageIcon userLogImg = new ImageIcon(getClass().getResource("/jeus/tool/manager/image/open.gif"));
    JPanel mainPanel = new JPanel();
    JButton eventBT = new JButton(eventLogImg);
    JButton userBT = new JButton(userLogImg);
    JScrollPane eventScrollPane = null;

    /**
     * A failure while building the UI is only logged, so the panel may be left partly built
     * instead of the constructor throwing.
     */
    public WIOAnaManager() {
        try {
            jbInit();
        } catch (Exception e) {
            message = "fail to loading WIOAnaManager";
            ANALogger.log(message, e);
        }
    }

    /**
     * Builds the card panels; mainPanel goes in CENTER before addTopButtonPane puts the icon
     * buttons in NORTH.
     */
    private void jbInit() throws Exception {
        previousButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                previousButton_actionPerformed(e);
            }
        });
        nextButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                nextButton_actionPerformed(e);
            }
        });

        setLayout(new BorderLayout());
        mainPanel.setLayout(cardLayout1);
        this.add(mainPanel, BorderLayout.CENTER);
        addTopButtonPane();
        property.setLayout(borderLayout1);
        // set background image size
        backX = mainIcon.getIconWidth();
        backY = mainIcon.getIconHeight();

        // Paints the background image at the top-left corner, then covers the area outside the
        // image with backColor in paint.
        JPanel proCenter = new JPanel() {
            public void paintComponent(Graphics g) {
                g.drawImage(mainIcon.getImage(), 0, 0, this);
                super.paintComponent(g);
            }

            public void paint(Graphics g) {
                super.paint(g);
                Dimension size = super.getSize();
                g.setColor(backColor);
                // The rectangles start at the image's right edge and bottom edge and are sized to
                // the whole panel, relying on clipping for the overflow.
                g.fillRect(backX, 0, size.width - 1, size.height - 1);
                g.fillRect(0, backY, size.width - 1, size.height - 1);
            }
        };
        // Not opaque, so super.paintComponent does not clear the area over the image drawn just
        // before it.
        proCenter.setOpaque(false);

        JLabel imageLabel = new JLabel();
        imageLabel.setIcon(mainIcon);
        property.add(proCenter, BorderLayout.CENTER);
        engineLog.setLayout(borderLayout2);
        accessLog.setLayout(borderLayout3);
        engineLog.add(jScrollPane1, BorderLayout.CENTER);
        engineLog.add(buttonPanel, BorderLayout.SOUTH);
        jScrollPane1.getViewport().add(errorLog, null);
        errorLog.setEditable(false);
        accessLog.add(accessTabbedPane, BorderLayout.CENTER);
        // Placeholder tab; resultAccess removes all tabs before adding its own.
        accessTabbedPane.add(jScrollPane2, "jScrollPane2");
        mainPanel.add(property, "Property");
        mainPanel.add(engineLog, "EngineLog");
        mainPanel.add(accessLog, "AccessLog");
    }

    /**
     * Adds the event-handler and log-open icon buttons at the top right and wires them to
     * eventLogAnalyze and userLogAnalyze.
     */
    public void addTopButtonPane() {
        JPanel topBtPanel = new JPanel();
        JPanel flowPanel = new JPanel();
        topBtPanel.setLayout(new BorderLayout());
        topBtPanel.add(flowPanel, BorderLayout.EAST);
        flowPanel.setLayout(new FlowLayout());
        flowPanel.add(eventBT);
        eventBT.setToolTipText("Logging Event Handler Registration");
        flowPanel.add(userBT);
        userBT.setToolTipText("Log File Open");

        eventBT.setPreferredSize(new Dimension(40, 20));
        userBT.setPreferredSize(new Dimension(40, 20));
        eventBT.setBorder(BorderFactory.createEmptyBorder());
        userBT.setBorder(BorderFactory.createEmptyBorder());
        this.add(topBtPanel, BorderLayout.NORTH);

        eventBT.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                eventLogAnalyze();
            }
        });

        userBT.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                userLogAnalyze();
            }
        });
    }

    //EventLogDialog
    public void eventLogAnalyze() {
        EventLogDialog eventlog = new EventLogDialog(this);
        eventlog.showDialog();
    }

    //UserSetDialog
    public void userLogAnalyze() {
        // Closes any large report still open (deleting it unless option is set) before the dialog
        // can start a new analysis.
        fileClose();
        UserSetDialog userlog = new UserSetDialog(this);
        userlog.showDialog();

    }

    /**
     * Page 0 reads from offset 0 because no index entry precedes it; any other page starts at
     * index[page - 1], written when the page before it was loaded.
     */
    public void previousButton_actionPerformed(ActionEvent e) {
        page--;
        try {
            if (page == 0) {
                loadLargeResultFile(0, 0);
            } else {
                loadLargeResultFile(index[page - 1], page);
            }
        } catch (Throwable t) {
            message = "fail to loading panel";
            ANALogger.log(message, t);
        }
    }

    /**
     * index[page - 1] was recorded by the load of the page now shown, so the start of the next
     * page is already known.
     */
    public void nextButton_actionPerformed(ActionEvent e) {
        try {
            page++;
            loadLargeResultFile(index[page - 1], page);
        } catch (Throwable t) {
            message = "fail to loading panel";
            ANALogger.log(message, t);
        }
    }

    /**
     * Reads a local report, storing option for fileClose; the 5 MiB threshold is 5242880 bytes,
     * and a file of exactly that size takes the paged branch.
     */
    public void resultRead(String path, boolean option) throws LogAnalyzerException {
        this.option = option;
        long maxSize = 5 * 1024 * 1024;
        page = 0;
        file = new File(path);
        try {
            if (file.length() < maxSize) {
                loadResultFile(file);
                if (!option) {
                    // A small report is fully in memory after loading, so it can be deleted right
                    // away unless option asks to keep it.
                    file.delete();
                }
            } else {
                Logger.log("report file size over 5MB", 2);
                try {
                    reportFile = new RandomAccessFile(file, "r");
                    indexCount = (int) ((reportFile.length() + bufMaxSize - 1) / bufMaxSize);
                } catch (java.io.IOException e) {
                    message = "fail to read the report file of local node";
                    ANALogger.log(message, e);
                }

                // One slot per page; with the 5 MiB example, index[0] and index[1] give the start
                // of pages 1 and 2.
                index = new long[indexCount];
                loadLargeResultFile(0l, 0);
            }
        } catch (Throwable t) {
            // LogAnalyzerException passes through unchanged; any other Throwable, including one
            // from a failed open above, is wrapped with code 5500.
            if (t instanceof LogAnalyzerException) {
                throw (LogAnalyzerException) t;
            }
            throw new LogAnalyzerException(5500, "fail to read error log ", t);
        }
    }

    /**
     * Only acts on a large report opened for paging; small reports were already handled when
     * loaded.
     */
    public void fileClose() {
        try {
            if (reportFile != null) {
                reportFile.close();
                reportFile = null;
                if (!option) {
                    file.delete();
                }
            }
        } catch (IOException io) {
            message = "fail to delete file";
            ANALogger.log(message, io);
        }
    }

    // for remote log reportFile path
    public void remoteResultRead(String fileName, String hostName, boolean option) throws LogAnalyzerException {
        // Same flow as resultRead, except the report is first fetched from the named host into a
        // local file.
        this.option = option;
        long maxSize = 5 * 1024 * 1024;
        page = 0;
        try {
            LogFileUtil logfUtil = new LogFileUtil();
            // Builds the remote path as
            // log:/workspace/<hostName>/AnalysisReports/errorlog/<fileName>.
            String filePath = "log:/workspace/" + hostName + "/" + "AnalysisReports" + "/" + "errorlog" + "/" + fileName;

            // The returned local path is the file read below, whichever branch is taken.
            localReportDir = logfUtil.getRemoteReportFile(hostName, fileName, filePath);
            file = new File(localReportDir);
            if (file.length() < maxSize) {
                loadResultFile(file);
                if (!option) {
                    file.delete();
                }
            } else {
                Logger.log("report file size over 5MB", 2);
                try {
                    reportFile = new RandomAccessFile(file, "r");
                    indexCount = (int) ((reportFile.length() + bufMaxSize - 1) / bufMaxSize);
                } catch (java.io.IOException e) {
                    message = "fail to read the report file of remode node";
                    ANALogger.log(message, e);
                }

                index = new long[indexCount];
                loadLargeResultFile(0l, 0);
            }
        } catch (Throwable t) {
            if (t instanceof LogAnalyzerException) {
                throw (LogAnalyzerException) t;
            }
            throw new LogAnalyzerException(5500, "fail to read error log ", t);
        }

    }

    //result accesslog
    public void resultAccess(LogAnalyzeService log, int accType) throws LogAnalyzerException {

        // Rebuilds the access-log tabs for the analysis type and shows the "AccessLog" card.
        int type = accType;
        String tabTitle;
        AccessLogPanel datePanel = null;
        AccessLogPanel clientPanel, resourcePanel;
        AccessLogPanel[] timePanel = null;
        Vector timeNameList = new Vector();

        //new accessDB - remove all
        accessTabbedPane.removeAll();
        // The title is used only for the single date tab; the time branch names its tabs from the
        // time database list.
        if (type == TreeNodeObject.ANA_YEAR) {
            tabTitle = "Statistics on Year";
        } else if (type == TreeNodeObject.ANA_MONTH) {
            tabTitle = "Statistics on Month";
        } else if (type == TreeNodeObject.ANA_DAY) {
            tabTitle = "Statistics on Day";
        } else {
            tabTitle = "Statistics on Time";
        }

        // Time analysis gets one tab per name in the time list, with each panel given its position
        // i; other types get a single date panel.
        if (type == TreeNodeObject.ANA_TIME) {
            try {
                timeNameList = log.getTimeDBNameList();
            } catch (Throwable t) {
                throw new LogAnalyzerException(5500, "fail to get time name list", t);
            }
            timePanel = new AccessLogPanel[timeNameList.size()];
            for (int i = 0; i < timeNameList.size(); i++) {
                timePanel[i] = new AccessLogPanel(log, AccessLogPanel.TIME_PANEL, i);
                accessTabbedPane.add(timePanel[i], timeNameList.get(i));
            }
        } else {
            datePanel = new AccessLogPanel(log, AccessLogPanel.DATE_PANEL, 0);
            accessTabbedPane.add(datePanel, tabTitle);
        }
        // Client IP and resource URI tabs are added after the date or time tabs for every analysis
        // type.
        clientPanel = new AccessLogPanel(log, AccessLogPanel.IP_PANEL, 0);
        resourcePanel = new AccessLogPanel(log, AccessLogPanel.URI_PANEL, 0);
        accessTabbedPane.add(clientPanel, "Statistic of Client IP Address");
        accessTabbedPane.add(resourcePanel, "Statistic of Resource URI");

        // modelClear is called on each panel created here only after the card is shown, and the
        // time name list is cleared afterwards.
        cardLayout1.show(mainPanel, "AccessLog");
        if (type == TreeNodeObject.ANA_TIME) {
            for (int j = 0; j < timeNameList.size(); j++) {
                if (timePanel[j] != null) {
                    timePanel[j].modelClear();
                }
            }
            if (timeNameList != null) {
                timeNameList.clear();
            }
        } else if (datePanel != null) {
            datePanel.modelClear();
        }
        if (clientPanel != null) {
            clientPanel.modelClear();
        }
        if (resourcePanel != null) {
            resourcePanel.modelClear();
        }

    }

    //analyze error log
    private void loadResultFile(File localFile) throws LogAnalyzerException {
        // Reads the whole report, so no paging buttons are left on the button panel.
        String line = null;

        buttonPanel.removeAll();
        this.repaint();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(localFile)));
            while ((line = reader.readLine()) != null) {
                // Each line's terminator is replaced by a single "\n", so the text shown can
                // differ from the file in line endings.
                buf.append(line + "\n");
            }
            errorLog.setText(buf.toString());
            cardLayout1.show(mainPanel, "EngineLog");
            // Emptying the shared buffer keeps the next load from showing this text again.
            buf.delete(0, buf.length());
            reader.close();
        } catch (IOException e) {
            throw new LogAnalyzerException(5500, "fail to load report file of error log", e);
        }
    }

    // shows one page of a large report file, starting at the given file pointer
    private void loadLargeResultFile(long ptr, int page) throws LogAnalyzerException {
        // The page parameter shadows the field; callers pass the field's current value, except
        // resultRead, which passes 0.
        String line = null;
        try {

            // RandomAccessFile.readLine turns each byte into one char. The next page's pointer is
            // the file pointer after the last line read.
            reportFile.seek(ptr);
            // Reads whole lines until the buffer reaches bufMaxSize or the file ends.
            while (buf.length() < bufMaxSize) {
                if ((line = reportFile.readLine()) != null) {
                    buf.append(line + "\n");
                } else {
                    break;
                }
            }
            Logger.log("[WIOManager] ptr = " + ptr + " , buf.length() = " + buf.length(), 2);
            long skipSize = reportFile.getFilePointer();
            // Recording the pointer after this page is what lets Next find the start of the
            // following page.
            index[page] = skipSize;
            // With three pages (indexCount 3), page 0 shows only Next, page 2 only Previous and
            // page 1 both.
            if (page == 0) {
                buttonPanel.removeAll();
                Logger.log("report page start", 2);
                buttonPanel.add(nextButton);
            } else if (page == indexCount - 1) {
                buttonPanel.removeAll();
                Logger.log("report page stop", 2);
                buttonPanel.add(previousButton);
            } else {
                buttonPanel.removeAll();
                buttonPanel.add(previousButton);
                buttonPanel.add(nextButton);
            }
            errorLog.setText(buf.toString());
            this.repaint();
            cardLayout1.show(mainPanel, "EngineLog");
            buf.delete(0, buf.length());
        } catch (IOException e) {
            throw new LogAnalyzerException(5500, "fail to load report file of error log", e);
        }
    }

    //panel setting
    public void loadPanel(boolean isCanceled) {
        // Both branches show the "Property" card, so the flag does not change the result.
        if (isCanceled)
            cardLayout1.show(mainPanel, "Property");
        else
            cardLayout1.show(mainPanel, "Property");
    }

    public void eventPanelShow(EventLogListSet logListSet) {
        // Replaces any earlier event scroll pane before adding the new one, so only one "EventLog"
        // card stays in mainPanel.
        JScrollPane jScrollPane = new JScrollPane();
        jScrollPane.getViewport().add(logListSet, null);
        if (eventScrollPane != null) {
            mainPanel.remove(eventScrollPane);
        }
        eventScrollPane = jScrollPane;
        mainPanel.add(jScrollPane, "EventLog");
        cardLayout1.show(mainPanel, "EventLog");
    }

    public void statusBarProcessing() {
    }

    public void setContext(WIOContext context) {
        currentContext = context;
    }

    public WIOContext getContext() {
        return currentContext;
    }

    public void addChain(WIOChain c) {
    }

    // send only WIOContext to this class
    public void sendToChain(WIOContext context) {
        // A null context is ignored, so it is never passed on to setNewContext.
        if (context == null)
            return;
        setNewContext(context);
    }

    public void setNewContext(WIOContext newOne) {
        // Only level-21 contexts are handled; others leave currentContext unchanged.
        if (newOne.getLevel() != 21)
            return;
        // The context's payload must be a TreeNodeObject; a different type would raise
        // ClassCastException here.
        TreeNodeObject nodeObject = (TreeNodeObject) newOne.getAnyObject();
        if (nodeObject == null)
            return;
        // The context is kept only once a node is present, and before the dialog opens, so it is
        // stored even if the dialog is cancelled.
        currentContext = newOne;
        RuleSetWIO ruleDialog = new RuleSetWIO(nodeObject, this);
        ruleDialog.showDialog();
        if (!ruleDialog.getOk())
            return;
    }

    public WIOChain getChain() {
        return null;
    }

    public void sendNotify(WIOContext ctx) {
    }

    public MainPanel getMainPanel(WIOContext context) {
        return null;
    }

}
