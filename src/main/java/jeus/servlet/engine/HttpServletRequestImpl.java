package jeus.servlet.engine;

public abstract class HttpServletRequestImpl implements javax.servlet.http.HttpServletRequest {
}
