package jeus.servlet.engine;

public class RequestUtil {
}
