package jeus.servlet.util;

public class CharsetMap {
}
