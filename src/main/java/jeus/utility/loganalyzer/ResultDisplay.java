/*
 * Declares six operations a result view provides: a processing status, access results from a
 * LogAnalyzeService at an index, local and remote result reads, panel loading and event display.
 */
package jeus.utility.loganalyzer;

import jeus.utility.loganalyzer.common.LogAnalyzerException;

public interface ResultDisplay {
    void statusBarProcessing();

    void resultAccess(LogAnalyzeService log, int idx) throws LogAnalyzerException;

    void resultRead(String logType, boolean keepAlive) throws LogAnalyzerException;

    void remoteResultRead(String hostName, String logType, boolean keepAlive) throws LogAnalyzerException;

    void loadPanel(boolean reload);

    void eventPanelShow(EventLogListSet groupInfo);
}
