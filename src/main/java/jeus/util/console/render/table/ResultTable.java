package jeus.util.console.render.table; public class ResultTable {}
