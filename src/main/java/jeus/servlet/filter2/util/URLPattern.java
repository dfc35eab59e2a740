package jeus.servlet.filter2.util;

public class URLPattern {
}
