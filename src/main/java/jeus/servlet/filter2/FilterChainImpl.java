package jeus.servlet.filter2;

public final class FilterChainImpl implements javax.servlet.FilterChain {
}
