package jeus.util.console; public class OptionalLineArgument extends Argument {}
