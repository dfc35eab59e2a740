/*
 * Management interface through which a client starts log analyses, lists tasks, pages through
 * result rows, and fetches column titles and result names. It also removes tasks, gets an HTML
 * export path and runs stack-trace searches.
 */
package jeus.server.service;

import java.io.IOException;

import jeus.loganalyzer.StackTraceResult;
import jeus.loganalyzer.analysis.Task;
import jeus.loganalyzer.common.RuleInfo;

public interface LogAnalyzerServiceMBean extends JEUSServiceMBean {
    public StackTraceResult stackTrace(String pattern, String fileName, long start) throws IOException;

    public void executeAnalyzer(RuleInfo rule) throws Exception;

    public Task[] getTasks() throws Exception;

    public int getTotalRowsCount(String taskname, String result) throws IOException;

    public String[] getColumns(String taskname, String result);

    /**
     * page counts from 1; a page past the end yields an empty array.
     */
    public String[][] getRows(String taskname, String result, int pageSize, int page) throws Exception;

    public String[] getResultNames(String taskname) throws IOException;

    public void removeTask(String taskname) throws Exception;

    public String getExcelPath(String taskname, String filename) throws IOException;
}
