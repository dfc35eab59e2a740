package jeus.util.console; public class OptionalArgument extends Argument {}
