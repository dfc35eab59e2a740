package jeus.servlet.jsp;

/**
 * 이 예외를 발생시키는 JSP Page는 이 예외가 발생한 지점의 이후 부분을 수행하지 않는다.
 */
public class SkipPageException extends Exception {
}
