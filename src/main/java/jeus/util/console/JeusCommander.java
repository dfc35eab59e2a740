package jeus.util.console; public class JeusCommander {}
