/*
 * Builds a Swing table model of access-log statistics for an IP, URI, time-of-day or date view,
 * with one row per key in the storage's lookup table. The constructor picks headers and a
 * FileStorage by panel type and opens that storage's record file, locally or through a remote
 * copy. It then decodes every record into AccessLogData rows, reading either from the file or from
 * in-memory byte arrays. Rows are sorted by LogListComparator using sortCol and sortAsc, which
 * ColumnListener changes on header clicks before re-sorting. clearing releases the storage tables
 * and closes the file.
 */
package jeus.utility.loganalyzer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import jeus.tool.manager.WIOParameters;
import jeus.utility.loganalyzer.common.FileStorage;
import jeus.utility.loganalyzer.common.LogAnalyzerException;
import jeus.utility.loganalyzer.common.StorageEntry;

@SuppressWarnings({"unchecked", "rawtypes"})
public class ResultTableModel extends AbstractTableModel {
    private LogAnalyzeService logData = null;
    // These fields are scratch state for the row-building loops, and both loaders overwrite them
    // on every record.
    private Set hashCode = null;
    private Iterator hashCodeList = null;

    // Current sort column and direction; ColumnListener writes them, and getColumnName and both
    // loaders read them.
    protected int sortCol = 0;
    protected boolean sortAsc = true;
    public String[] columnNames = null;

    private HashMap fpTable = null;
    private HashMap dataTable = null;
    private RandomAccessFile dbFile = null;
    private StorageEntry entry = null;
    private Object seqcode = null;

    // Hits over all keys in the chosen storage, used as the denominator of each row's hit rate.
    private long totalCount = 0;
    private FileStorage anaFS = null;

    private final String[] day_columnNames =
            {"Date", "Hits", "Hit Rate(%)", "Errors", "200OK Code Rate(%)", "Processiong Time Avg(ms)"};

    private final String[] time_columnNames =
            {"Time", "Hits", "Hit Rate(%)", "Errors", "200OK Code Rate(%)", "Processiong Time Avg(ms)"};

    private final String[] ip_columnNames =
            {"Client IP", "Hits", "Hit Rate(%)", "Errors", "200OK Code Rate(%)", "Processiong Time Avg(ms)"};

    private final String[] uri_columnNames =
            {"Resource URI", "Hits", "Hit Rate(%)", "Errors", "200OK Code Rate(%)", "Processiong Time Avg(ms)"};

    private Vector rowData;

    public ResultTableModel(LogAnalyzeService log, int panelType, int idx)
            throws LogAnalyzerException {
        try {
            logData = log;

            // Pick columns and storage for the panel type
            if (panelType == AccessLogPanel.IP_PANEL) {
                columnNames = ip_columnNames;
                anaFS = logData.getIPFS();
            } else if (panelType == AccessLogPanel.URI_PANEL) {
                columnNames = uri_columnNames;
                anaFS = logData.getURIFS();
            } else if (panelType == AccessLogPanel.TIME_PANEL) {
                columnNames = time_columnNames;
                // The time view keeps a list of storages, and idx picks the one shown.
                anaFS = (FileStorage) logData.getTimeFS().get(idx);
            } else {
                columnNames = day_columnNames;
                anaFS = logData.getDateFS();
            }

            totalCount = anaFS.getTotalHits();
            fpTable = anaFS.getFPTable();

            String hostName = logData.getMachineName();

            // The local host reads the storage's own file. Any other machine name gets a path from
            // getRemoteFDB, built from the log:/ directory and the file name, and that path is
            // opened read-only.
            if (hostName.equals(WIOParameters.LOCAL_HOST_NAME)) {
                dbFile = anaFS.getDBfile();
            } else {
                String fileDir = anaFS.getFileDir();
                String fileName = anaFS.getFileName();

                LogFileUtil logfUtil = new LogFileUtil();
                String filePath = "log:/" + fileDir + "/" + fileName;
                String remoteFDB = logfUtil.getRemoteFDB(hostName, fileName, filePath);
                dbFile = new RandomAccessFile(
                        new File(remoteFDB), "r");
            }

            rowData = new Vector();

            // File-saved results are read back by offset from dbFile; otherwise the record bytes
            // come from the storage's data table, in the same layout.
            if (logData.isFileSave()) {
                setRowData();
            } else {
                dataTable = anaFS.getDataTable();
                setRowMemData();
            }

        } catch (Throwable t) {
            if (t instanceof LogAnalyzerException)
                throw (LogAnalyzerException) t;
            throw new LogAnalyzerException(
                    5500,
                    "fail to display result of access log", t);
        }
    }

    public Vector getRowData() {
        return rowData;
    }

    // Frees the storage and both tables and closes the record file. Each step is skipped when its
    // member is null; for example, dataTable stays null for file-saved results.
    public void clearing() throws LogAnalyzerException {
        try {
            if (anaFS != null) {
                anaFS.clear();
            }
            if (fpTable != null) {
                fpTable.clear();
            }
            if (dataTable != null) {
                dataTable.clear();
            }
            if (dbFile != null) {
                dbFile.close();
            }
        } catch (Throwable t) {
            if (t instanceof LogAnalyzerException)
                throw (LogAnalyzerException) t;
            throw new LogAnalyzerException(
                    5500,
                    "fail to analyze access log ", t);
        }
    }

    // Each fpTable entry gives a start offset and a length in dbFile. The record read there holds
    // an int key length and the key bytes, then hits, errors and total processing time as longs.
    // The key bytes are skipped, and the map key becomes the row label.
    private void setRowData() throws Exception {
        rowData.removeAllElements();
        hashCode = fpTable.keySet();
        hashCodeList = hashCode.iterator();
        while (hashCodeList.hasNext()) {
            seqcode = hashCodeList.next();
            entry = (StorageEntry) fpTable.get(seqcode);
            byte[] content = new byte[(int) entry.length];
            dbFile.seek(entry.startAdd);
            dbFile.read(content);
            ByteArrayInputStream bis = new ByteArrayInputStream(content);
            DataInputStream dis = new DataInputStream(bis);
            int keyLen = dis.readInt();
            byte[] key = new byte[keyLen];
            dis.readFully(key);

            // IP_PANEL ; key=IP UR_PANEL ; key=URI TIME_PANEL ; key=TIME_OF_DAY DATE_PANEL ;
            // key=DATE_INFO
            Long hitsSize = new Long(dis.readLong());
            Long errorsSize = new Long(dis.readLong());
            long timeAvgSize = dis.readLong();
            long timeavg = 0;

            long hitsLong = hitsSize.longValue();
            // This rate is not rounded: 25 hits out of 200 total gives 12.5.
            double hitRate = ((hitsSize.doubleValue()) / (new Long(
                    totalCount)).doubleValue()) * 100;
            // Share of hits that were not errors, rounded to a whole percent and shown under the
            // 200OK column: 25 hits with 5 errors gives 80.
            double errorRate = Math
                    .round((((hitsSize.doubleValue() - errorsSize.doubleValue()) / hitsSize
                            .doubleValue()) * 100));

            // Guards the integer division: a total of 1500 ms over 4 hits averages 375, and zero
            // hits keep the average at 0.
            if (hitsLong > 0) {
                timeavg = (timeAvgSize / hitsLong);
            }
            rowData.addElement(new AccessLogData((String) seqcode,
                    hitsSize, hitRate, errorsSize, errorRate, timeavg));
        }

        // Sorting by the current column and direction keeps the first order in line with the
        // header marks from getColumnName.
        Collections.sort(rowData, new LogListComparator(sortCol, sortAsc));
    }

    // Decodes records the same way as setRowData, but looks up the record bytes in dataTable by
    // the same key instead of reading them from the file.
    private void setRowMemData() throws Exception {
        rowData.removeAllElements();
        hashCode = fpTable.keySet();
        hashCodeList = hashCode.iterator();
        while (hashCodeList.hasNext()) {
            seqcode = hashCodeList.next();
            entry = (StorageEntry) fpTable.get(seqcode);
            byte[] content = new byte[(int) entry.length];
            content = (byte[]) dataTable.get(seqcode);

            ByteArrayInputStream bis = new ByteArrayInputStream(content);
            DataInputStream dis = new DataInputStream(bis);
            int keyLen = dis.readInt();
            byte[] key = new byte[keyLen];
            dis.readFully(key);

            // Get elements
            Long hitsSize = new Long(dis.readLong());
            Long errorsSize = new Long(dis.readLong());
            long timeAvgSize = dis.readLong();
            long timeavg = 0;

            // Calculate accessLogList
            long hitsLong = hitsSize.longValue();
            // Unlike the file path, the hit rate is rounded here: 25 of 200 gives 13 rather than
            // 12.5.
            double hitRate = Math.round((((hitsSize.doubleValue()) / (double) totalCount) * 100));
            double errorRate = Math
                    .round((((hitsSize.doubleValue() - errorsSize.doubleValue()) / hitsSize
                            .doubleValue()) * 100));

            if (hitsLong > 0) {
                timeavg = (timeAvgSize / hitsLong);
            }
            rowData.addElement(new AccessLogData((String) seqcode,
                    hitsSize, hitRate, errorsSize, errorRate, timeavg));
        }
        Collections.sort(rowData, new LogListComparator(sortCol, sortAsc));
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return rowData == null ? 0 : rowData.size();
    }

    // The sort column gets a direction mark appended, e.g. Hits>> while sorting column 1 with
    // sortAsc true.
    public String getColumnName(int col) {
        String str = columnNames[col];
        if (col == sortCol)
            str += (sortAsc ? ">>" : "<<");
        return str;
    }

    // Rows out of range and unknown columns give an empty string instead of throwing.
    public Object getValueAt(int row, int col) {
        if (row >= 0 && row < getRowCount()) {
            AccessLogData rowList = (AccessLogData) rowData.elementAt(row);
            switch (col) {
                case 0:
                    return rowList.key;
                case 1:
                    return rowList.hits;
                case 2:
                    return rowList.hitRate;
                case 3:
                    return rowList.errors;
                case 4:
                    return rowList.errorRate;
                case 5:
                    return rowList.times;
                default:
                    return "";
            }
        }
        return "";
    }

    // Compares the given text with the key of the row above; row must be at least 1, since row 0
    // would look up index -1.
    public boolean compareDateValue(int row, int col, String date) {
        int preRow = row - 1;
        AccessLogData rowPreList = (AccessLogData) rowData.elementAt(preRow);
        String preDate = rowPreList.key;

        if (preDate.equals(date)) {
            return true;
        } else {
            return false;
        }
    }

    // Same check as compareDateValue, against the key of the previous row.
    public boolean compareIPValue(int row, int col, String ip) {
        int preRow = row - 1;
        AccessLogData rowPreList = (AccessLogData) rowData.elementAt(preRow);
        String preIP = rowPreList.key;

        if (preIP.equals(ip)) {
            return true;
        } else {
            return false;
        }
    }

    // The class is taken from row 0, so an empty table reports String for every column through the
    // empty-string fallback.
    public Class getColumnClass(int c) {
        return getValueAt(0, c).getClass();
    }

    // Orders AccessLogData rows by one column and direction; the model builds a fresh comparator
    // for each sort.
    class LogListComparator implements Comparator {
        protected int sortCol;
        protected boolean sortAsc;

        public LogListComparator(int sortCol, boolean sortAsc) {
            this.sortCol = sortCol;
            this.sortAsc = sortAsc;
        }

        /**
         * Anything that is not AccessLogData counts as equal. With sortAsc true the result is
         * negated, so larger values come first: hits 3 against 7 compare as -1, which becomes 1
         * and puts 7 ahead.
         */
        public int compare(Object o1, Object o2) {
            if (!(o1 instanceof AccessLogData)
                    || !(o2 instanceof AccessLogData))
                return 0;

            AccessLogData s1 = (AccessLogData) o1;
            AccessLogData s2 = (AccessLogData) o2;

            int result = 0;

            long preHits = 0;
            long currentHits = 0;
            double preRate = 0;
            double currentRate = 0;
            long preTime = 0;
            long currentTime = 0;

            switch (sortCol) {
                case 0:
                    result = s1.key.compareTo(s2.key);
                    break;
                case 1:
                    preHits = s1.hits;
                    currentHits = s2.hits;
                    result = preHits < currentHits ? -1 : (preHits > currentHits ? 1 : 0);
                    break;
                case 2:
                    preRate = s1.hitRate;
                    currentRate = s2.hitRate;
                    result = preRate < currentRate ? -1 : (preRate > currentRate ? 1 : 0);
                    break;
                case 3:
                    preHits = s1.errors;
                    currentHits = s2.errors;
                    result = preHits < currentHits ? -1 : (preHits > currentHits ? 1 : 0);
                    break;
                case 4:
                    preRate = s1.errorRate;
                    currentRate = s2.errorRate;
                    result = preRate < currentRate ? -1 : (preRate > currentRate ? 1 : 0);
                    break;
                case 5:
                    preTime = s1.times;
                    currentTime = s2.times;
                    result = preTime < currentTime ? -1 : (preTime > currentTime ? 1 : 0);
                    break;
            }

            if (sortAsc)
                result = -result;
            return result;
        }

        /**
         * Two comparators are equal when their column and direction match.
         */
        public boolean equals(Object obj) {
            if (obj instanceof LogListComparator) {
                LogListComparator compObj = (LogListComparator) obj;
                return (compObj.sortCol == sortCol) && (compObj.sortAsc == sortAsc);
            }
            return false;
        }
    }

    // Header mouse listener that changes the model's sort settings and re-sorts its rows in place.
    static class ColumnListener extends MouseAdapter {
        protected JTable table;
        private final ResultTableModel model;

        public ColumnListener(ResultTableModel model, JTable t) {
            this.model = model;
            table = t;
        }

        public void mouseClicked(MouseEvent e) {
            TableColumnModel colModel = table.getColumnModel();
            // getColumnIndexAtX returns -1 for clicks past the last column, and those clicks end
            // here.
            int columnModelIndex = colModel.getColumnIndexAtX(e.getX());
            if (columnModelIndex < 0)
                return;
            // Converts the view position to the model column, so sorting follows the data even
            // after columns are dragged into another order.
            int modelIndex = colModel.getColumn(columnModelIndex).getModelIndex();

            if (modelIndex < 0)
                return;
            // Clicking the current sort column flips the direction; clicking a new column keeps
            // the present direction.
            if (model.sortCol == modelIndex) {
                model.sortAsc = !model.sortAsc;
            } else {
                model.sortCol = modelIndex;
            }

            // Every header is rebuilt so that the old sort column loses its mark and the new one
            // gains it.
            for (int i = 0; i < model.columnNames.length; i++) {
                TableColumn column = colModel.getColumn(i);
                column.setHeaderValue(model.getColumnName(column.getModelIndex()));
            }
            table.getTableHeader().repaint();

            // The rows are reordered in place, so the table is told directly that all its data
            // changed.
            Collections.sort(model.rowData, model.new LogListComparator(modelIndex, model.sortAsc));
            table.tableChanged(new TableModelEvent(model));
            table.repaint();
        }
    }
}
