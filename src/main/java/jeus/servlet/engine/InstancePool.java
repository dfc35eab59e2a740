package jeus.servlet.engine;

import javax.servlet.Servlet;
import javax.servlet.ServletException;

/**
 * A servlet instance taken with getFreeInstance() is handed back with putActiveInstance() once the
 * request is done.
 */
public interface InstancePool {
  /*
   * Get free servlet instance
   * @return servlet instance free
   */
  public Servlet getFreeInstance() throws ServletException;
  
	/**
	 * Put servlet instance released
	 * @param servlet servlet instance returned from request processing
	 */
	public void putActiveInstance(Servlet servlet);

  /*
   * Release all instance in this Instance Pool
   */
  void release();
}
