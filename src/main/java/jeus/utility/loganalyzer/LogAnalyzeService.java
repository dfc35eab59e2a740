/*
 * Declares a remote RMI contract for log analysis, so every method can throw RemoteException. The
 * parse, analyze, delete, size and close calls can also throw LogAnalyzerException, while
 * paringAccessList and paringErrorList declare only RemoteException. Parsing takes a
 * TreeNodeObject or raw paths with filter settings, analysis takes a log path with either a writer
 * or date-format settings, and the getters return results as FileStorage objects, Vectors and
 * strings.
 */
package jeus.utility.loganalyzer;

import java.io.BufferedWriter;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

import jeus.utility.loganalyzer.common.FileStorage;
import jeus.utility.loganalyzer.common.LogAnalyzerException;
import jeus.utility.loganalyzer.tree.DateFormatInfo;
import jeus.utility.loganalyzer.tree.TreeNodeObject;

/***************
 * LogAnalyzeService.java
 */
public interface LogAnalyzeService extends Remote {
    /**
     * Parses the logs for one tree node, with filters passed as two name arrays: one of selected
     * filters and one of deselected filters.
     */
    void logParse(TreeNodeObject treeNodeObject, String[] selectFilterName
            , String[] deSelectFilterName, long accessLogVolume) throws LogAnalyzerException, RemoteException;

    /**
     * Overload that takes the filter values directly as a Vector plus a bFilter flag, instead of
     * filter names.
     */
    void logParse(String[] str, int i, boolean bFilter, Vector vFilterSetValue, String path, long accessLogVolume) throws LogAnalyzerException, RemoteException;

    void accessLogParse(TreeNodeObject treeNodeObject) throws LogAnalyzerException, RemoteException;

    boolean getAccOption() throws RemoteException;

    int getAccType() throws RemoteException;

    void errorLogParse(TreeNodeObject treeNodeObject) throws LogAnalyzerException, RemoteException;

    void accessLogAnalyze(String path, int width, DateFormatInfo dateformatinfo, int start) throws LogAnalyzerException, RemoteException;

    void engineLogAnalyze(String path, BufferedWriter out) throws LogAnalyzerException, RemoteException;

    void engineAnalyze(String path, BufferedWriter out) throws LogAnalyzerException, RemoteException;

    void engineOldLogAnalyze(String path, BufferedWriter out) throws LogAnalyzerException, RemoteException;

    void engineOldAnalyze(String path, BufferedWriter out) throws LogAnalyzerException, RemoteException;

    String getMachineName() throws RemoteException;

    String getPath() throws RemoteException;

    String getReportFileName() throws RemoteException;

    FileStorage getDateFS() throws RemoteException;

    FileStorage getIPFS() throws RemoteException;

    FileStorage getURIFS() throws RemoteException;

    Vector getTimeFS() throws RemoteException;

    Vector getTimeDBNameList() throws RemoteException;

    String getRemoteFileSeparator() throws RemoteException;

    boolean getOption() throws RemoteException;

    void deleteReportFile() throws LogAnalyzerException, RemoteException;

    /**
     * Returns the combined size as a long and can fail with LogAnalyzerException.
     */
    long getFileTotalSize() throws LogAnalyzerException, RemoteException;

    void paringAccessList(TreeNodeObject treeNodeObject) throws RemoteException;

    void paringErrorList(TreeNodeObject treeNodeObject) throws RemoteException;

    boolean isFileSave() throws RemoteException;

    /**
     * Returns an AnalysisStatus describing the task it starts.
     */
    AnalysisStatus invokeTask() throws RemoteException;

    public void close() throws LogAnalyzerException, RemoteException;

    public String getRemoteJeusHome() throws RemoteException;
}
