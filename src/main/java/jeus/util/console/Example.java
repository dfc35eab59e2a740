package jeus.util.console; public class Example {}
