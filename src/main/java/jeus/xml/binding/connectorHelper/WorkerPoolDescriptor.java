/*
 * Wraps a worker pool configuration; when given null it substitutes a factory-built pool filled
 * with defaults, so getThreadPoolType never returns null.
 */
package jeus.xml.binding.connectorHelper;

import javax.xml.bind.JAXBException;

import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.WorkerPoolType;

public class WorkerPoolDescriptor {

  private WorkerPoolType threadPoolType;

  public WorkerPoolDescriptor(WorkerPoolType threadPoolType) throws JAXBException {
    if (threadPoolType == null) {
      ObjectFactory objectFactory = ObjectFactoryHelper.getDDObjectFactory();
      WorkerPoolType pool = objectFactory.createWorkerPoolType();
      pool.fillDefault();
      this.threadPoolType = pool;
      // Returns early so that the default pool is not overwritten by the null argument.
      return;
    }
    this.threadPoolType = threadPoolType;

  }

  public WorkerPoolType getThreadPoolType() {
    return this.threadPoolType;
  }

}
