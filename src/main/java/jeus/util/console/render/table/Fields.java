package jeus.util.console.render.table; public class Fields {}
