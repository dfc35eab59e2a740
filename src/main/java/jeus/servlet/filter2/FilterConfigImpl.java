package jeus.servlet.filter2;

public final class FilterConfigImpl implements javax.servlet.FilterConfig {
}
