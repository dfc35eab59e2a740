package jeus.util.console.render.table; public class TablePrinter {}
