package jeus.util.console; public class ToggleArguments extends Argument {}
