package jeus.servlet.util;

public class MimeMap {
}
