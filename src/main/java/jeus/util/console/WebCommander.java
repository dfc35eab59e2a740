package jeus.util.console; public class WebCommander {}
