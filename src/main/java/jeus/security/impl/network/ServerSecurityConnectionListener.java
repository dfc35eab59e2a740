package jeus.security.impl.network;

import java.util.concurrent.Executor;

/**
 * The listener of a connection the security server accepted; requests are processed by the
 * executor of the server.
 */
public class ServerSecurityConnectionListener extends SecurityConnectionListener {
    private final Executor executor;

    public ServerSecurityConnectionListener(AbstractNetworkService service, Executor executor) {
        super(service);
        this.executor = executor;
    }

    public ServerSecurityConnectionListener(Executor executor) {
        this(null, executor);
    }

    protected void execute(Runnable task) {
        if (executor == null) {
            task.run();
        } else {
            executor.execute(task);
        }
    }
}
