package jeus.util.console.command; public abstract class MBeanCommand extends jeus.util.console.Command {}
