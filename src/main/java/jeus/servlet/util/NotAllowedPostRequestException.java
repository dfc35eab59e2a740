package jeus.servlet.util;

public class NotAllowedPostRequestException extends RuntimeException {
}
