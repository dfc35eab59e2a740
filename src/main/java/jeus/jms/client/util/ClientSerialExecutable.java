/*
 * Runs queued ClientMessage works one at a time through a fixed sequence of hooks, with all queue
 * and flag state guarded by the lock on the works list. The next work to run sits in initialWork
 * ahead of the list, and every queue helper keeps that slot filled before the list. A caller that
 * wins checkExecutor sets executing and drains the queue on its own thread in run. The loop clears
 * executing under the same lock when it finds no work or the instance is suspended, so work
 * enqueued meanwhile is either picked up by that loop or lets the next caller claim the run.
 */
package jeus.jms.client.util;

import java.util.Collection;
import java.util.LinkedList;

import javax.jms.JMSException;

import jeus.jms.common.message.ClientMessage;
import jeus.jms.common.util.ISerialExecutable;

public abstract class ClientSerialExecutable implements ISerialExecutable 
{
	private Thread executor;
	
	/**
	 * 작업 실행을 일시 중지(setSuspend)하기 위한 필드.
	 */
	private boolean suspend;
	
	/**
	 * 실행 중 상태 유지 지원을 위한 필드.
	 */
	private boolean executing;
	
	/**
	 * 메시지 워크 큐 사용시에 불가피하게 possible empty slot 이 존재하게 되므로
	 * 가급적 이를 회피하기 위해 큐의 헤드 메시지를 별도로 보관한다.
	 */
	private ClientMessage initialWork;
	
	/**
	 * ClientMessage 구현체를 원소로 갖는 메시지 큐.
	 */
	protected final LinkedList works;
	
	public Thread executor()
	{
		// Reports the thread only while executing; between runs it returns null although the field
		// still holds the last thread.
		return isExecuting() ? executor : null;
	}
	
	public ClientSerialExecutable()
	{
		this.works = new LinkedList();
		// A default-built instance starts suspended and runs nothing until setSuspend(false) is
		// called.
		this.suspend = true;
	}

	public ClientSerialExecutable(LinkedList works)
	{
		// Here suspend stays false, and the given list itself becomes both the queue and the lock.
		this.works = works;
	}
	
	public LinkedList getWorks()
	{
		synchronized (works)
		{
			return getAll();
		}
	}
	
	private LinkedList getAll()
	{
		// Folding the head slot back into the list makes the returned live list hold every pending
		// work in order.
		if (initialWork != null)
		{
			works.addFirst(initialWork);
			initialWork = null;
		}
		return works;
	}
	
	private void enqueueFirst(ClientMessage work)
	{
		// Example: with head A and list [B], recover(C) leaves head C and list [A, B].
		if (initialWork != null)
			works.addFirst(initialWork);
		initialWork = work;
	}
	
	private void enqueueFirst(Collection list)
	{
		if (initialWork != null)
		{
			works.addFirst(initialWork);
			initialWork = null;
		}
		// Example: with head A and list [B], recover([C, D]) leaves list [C, D, A, B] and an empty
		// head slot.
		works.addAll(0, list);
	}
	
	private void enqueueLast(ClientMessage work)
	{
		// Into a fully empty queue the work goes to the head slot; otherwise it goes to the list
		// tail.
		if (checkEmpty())
			initialWork = work;
		else
			works.addLast(work);
	}
	
	private ClientMessage dequeueFirst()
	{
		if (initialWork != null)
		{
			ClientMessage work = initialWork;
			initialWork = null;
			return work;
		}
		
		if (!works.isEmpty())
			return (ClientMessage)works.removeFirst();
		
		return null;
	}
	
	private boolean checkEmpty()
	{
		return (initialWork == null) && works.isEmpty();
	}
	
	public int size()
	{
		synchronized (works)
		{
			return works.size() + (initialWork == null ? 0 : 1);
		}
	}
	
	public boolean isEmpty()
	{
		synchronized (works)
		{
			return checkEmpty();
		}
	}
		
	public void clearWorks()
	{
		synchronized (works)
		{
			initialWork = null;
			works.clear();
		}
	}
	
	public void setSuspend(boolean suspend)
	{
		synchronized (works)
		{
			this.suspend = suspend;
		}
	}
	
	public void enqueueWork(ClientMessage work)
	{
		synchronized (works)
		{
			enqueueLast(work);
			messageAvailable();
		}
	}
	
	public ClientMessage dequeueWork()
	{
		synchronized (works)
		{
			return dequeueFirst();
		}
	}
	
	/**
	 * ClientMessage가 ClientSerialExecutable 객체에 할당되었을 때의 
	 * 추가적인 작업을 위한 이벤트 핸들러.
	 */
	protected void messageAvailable()
	{
	}

	public boolean checkExecutor()
	{
		synchronized (works)
		{
			// Claims the run only if not suspended, work is pending and executing was false.
			// executing becomes true in the same locked step, so of two concurrent callers at most
			// one gets true.
			return !suspend && !checkEmpty() && checkExecution(false, true);
		}
	}
	
	public boolean isExecuting()
	{
		synchronized (works)
		{
			return executing;
		}
	}
	
	public void setExecuting(boolean value)
	{
		synchronized (works)
		{
			executing = value;
		}
	}
	
	private boolean checkExecution(boolean expect, boolean toValue)
	{
		if (executing != expect)
			return false;
		executing = toValue;
		return true;
	}
	
	public boolean isSuspended()
	{
		synchronized (works)
		{
			return suspend;
		}
	}
	
	public void startExecution(ClientMessage work)
	{
		enqueueWork(work);
		startExecution();
	}
	
	public void startExecution()
	{
		if (checkExecutor())
			run();
	}
	
	public void recover(ClientMessage work)
	{
		synchronized (works)
		{
			enqueueFirst(work);
			messageAvailable();
		}
	}
	
	public void recover(Collection list)
	{
		synchronized (works)
		{
			enqueueFirst(list);
			messageAvailable();
		}
	}
	public int queuedWorks()
	{
		// Counts only the list and leaves out a work held in the head slot, unlike size().
		return works.size();
	}
	
	public boolean delegate()
	{
		return true;
	}
	
	public void run()
	{
		workStarted();
		
		ClientMessage work = removeFirstMessage();
		while (work != null)
		{
			startWork(work);
			work = removeFirstMessage();
		}
		
		workCompleted();
	}
		
	private ClientMessage removeFirstMessage()
	{
		synchronized (works)
		{
			// A suspended instance yields null, which ends the run loop and clears executing.
			ClientMessage work = suspend ? null : dequeueFirst();
			executing = work != null;
			return work;
		}
	}
	
	public void workStarted()
	{
		executor = Thread.currentThread();
	}
	
	private void startWork(ClientMessage work)
	{
		try
		{
			preExecution(work);
			execute(work);
			success(work);
		}
		catch (JMSException e)
		{
			exception(work, e);
		}
		catch (Throwable e)
		{
			failed(work, e);
		}
		
		// postExecution follows either outcome as long as the handler that ran returned normally;
		// the boolean returned by execute is not inspected.
		postExecution(work);
	}
	
	public void preExecution(ClientMessage work) throws JMSException
	{
	}
	
	public abstract boolean execute(ClientMessage work) throws Exception;
	
	public void success(ClientMessage work)
	{
	}
	
	public void postExecution(ClientMessage work)
	{
	}
	
	public void exception(ClientMessage work, JMSException e)
	{
		e.printStackTrace();
	}
	
	public void failed(ClientMessage work, Throwable e)
	{
		e.printStackTrace();
	}

	public void workCompleted()
	{
	}
		
	public String toString()
	{
		// "X:" marks a suspended instance and "O:" an active one, followed by the head slot and
		// the list.
		return (suspend ? "X:" : "O:") + initialWork + " + " + works.toString();
	}
}
