package jeus.util.console; public class Option extends Argument {}
