package jeus.util.console; public class MultipleArgumentedOption extends ArgumentedOption {}
