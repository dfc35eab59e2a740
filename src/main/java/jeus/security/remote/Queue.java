package jeus.security.remote;

/**
 * The work queue of the remote security provider's {@link WorkerPool}; see
 * {@link jeus.security.util.Queue}.
 */
public class Queue extends jeus.security.util.Queue {
}
