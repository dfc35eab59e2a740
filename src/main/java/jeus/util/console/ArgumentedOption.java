package jeus.util.console; public class ArgumentedOption extends Option {}
