/*
 * Splits a path at its last platform separator into directory and file name, using the current
 * directory's absolute path when no separator appears.
 */
package jeus.tool.converter.common;

import java.io.File;

public class StringUtil {
    public static String[] separatePath(String path) {
        String[] temp = new String[2];
        int sepIndex = path.lastIndexOf(File.separator);
        if (sepIndex != -1) {
            // 파일명 앞에 separator가 있음. 앞부분은 디렉토리
            temp[0] = path.substring(0, sepIndex);
            temp[1] = path.substring(sepIndex + 1);
        } else {
            // 파일명 앞에 separator없음. 현재 디렉토리
            File parentDir = new File(".");
            // This directory string ends in "." because getAbsolutePath does not normalize the
            // path.
            temp[0] = parentDir.getAbsolutePath();
            temp[1] = path;
        }

        return temp;
    }
}
