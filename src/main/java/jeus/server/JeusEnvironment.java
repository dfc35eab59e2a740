package jeus.server;

import jeus.util.RuntimeContextImpl;

/**
 * The runtime context of this process: a server of a domain, a client (tools and the client
 * container), or none, when the process is another program that runs JEUS code.
 */
public class JeusEnvironment {
	public enum ContextType {
		ServerContext, ClientContext, Others
	}

	private static volatile Object context;
	private static volatile ContextType contextType = ContextType.Others;

	public static void init(Object runtimeContext, ContextType type) {
		context = runtimeContext;
		contextType = type;
	}

	public static ContextType getContextType() {
		return contextType;
	}

	/** The server context, or null when this process is no server of a domain. */
	public static ServerContext currentServerContext() {
		Object ctx = context;
		return ctx instanceof ServerContext ? (ServerContext) ctx : null;
	}

	/** The domain of the current context, or null when none is set. */
	public static DomainContext currentDomain() {
		Object ctx = context;
		return ctx instanceof RuntimeContextImpl ? ((RuntimeContextImpl) ctx).getCurrentDomain() : null;
	}

	public static String getCurrentServerName() {
		ServerContext ctx = currentServerContext();
		return ctx == null ? null : ctx.getServerName();
	}

	/** The base listen port of this server, 0 when this process is no server. */
	public static int getListenPort() {
		ServerContext ctx = currentServerContext();
		return ctx == null ? 0 : ctx.getListenPort();
	}

	public static boolean isServerContext() {
		return currentServerContext() != null;
	}

	public static boolean isRunningInServer() {
		return contextType == ContextType.ServerContext;
	}

	public static boolean isClientContainer() {
		return contextType == ContextType.ClientContext;
	}

	public static boolean isRunningInOthers() {
		return contextType == ContextType.Others;
	}
}
