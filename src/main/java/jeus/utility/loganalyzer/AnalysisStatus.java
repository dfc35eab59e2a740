/*
 * A serializable progress snapshot holding size, message and end flag. invokeTask returns it and
 * ANAProgressPane's poll thread reads it to move the bar and to stop.
 */
package jeus.utility.loganalyzer;

import java.io.Serializable;

public class AnalysisStatus implements Serializable
{
	private int size;
	private String msg;
	private boolean isEnd = false;

	public AnalysisStatus(int size, String msg, boolean isEnd)
	{
		this.size = size;
		this.msg = msg;
		this.isEnd = isEnd;
	}

	public void setSize(int size)
	{
		this.size = size;
	}

	public void setMsg(String msg)
	{
		this.msg = msg;
	}

	public void setIsEnd(boolean isEnd)
	{
		this.isEnd = isEnd;
	}

	public int getSize()
	{
		return size;
	}

	public String getMsg()
	{
		return msg;
	}

	public boolean isEnd()
	{
		return isEnd;
	}

	public String toString()
	{
		return "msg(" + msg + "), size(" + size + "), isEnd(" + isEnd +")";
	}

}
