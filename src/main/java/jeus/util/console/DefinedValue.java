package jeus.util.console; public class DefinedValue {}
