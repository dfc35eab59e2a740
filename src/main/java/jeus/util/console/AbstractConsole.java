package jeus.util.console; public abstract class AbstractConsole {}
