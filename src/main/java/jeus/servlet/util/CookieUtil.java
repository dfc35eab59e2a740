package jeus.servlet.util;

public class CookieUtil {
}
