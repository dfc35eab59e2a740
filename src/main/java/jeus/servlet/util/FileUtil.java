package jeus.servlet.util;

public class FileUtil {
}
