package jeus.util.console; public class Argument {}
