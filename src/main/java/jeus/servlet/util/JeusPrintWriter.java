package jeus.servlet.util;

public class JeusPrintWriter extends java.io.PrintWriter {
}
