/*
 * Runs the processing of each incoming request on a given Executor. When the executor is null, the
 * request runs on the thread that received it. The CommonExecutor constructor adapts an executor
 * whose execute can be interrupted into a plain Executor.
 */
package jeus.security.impl.network;

import java.util.concurrent.Executor;

import jeus.util.CommonExecutor;

/**
 * The listener of a connection the security server accepted; requests are processed by the
 * executor of the server.
 */
public class ServerSecurityConnectionListener extends SecurityConnectionListener {
    /**
     * May be null; execute then runs the task inline.
     */
    private final Executor executor;

    public ServerSecurityConnectionListener(AbstractNetworkService service, Executor executor) {
        super(service);
        this.executor = executor;
    }

    public ServerSecurityConnectionListener(Executor executor) {
        this(null, executor);
    }

    public ServerSecurityConnectionListener(AbstractNetworkService service, final CommonExecutor executor) {
        this(service, new Executor() {
            public void execute(Runnable task) {
                try {
                    executor.execute(task);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
    }

    protected void execute(Runnable task) {
        if (executor == null) {
            task.run();
        } else {
            executor.execute(task);
        }
    }
}
