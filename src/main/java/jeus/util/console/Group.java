package jeus.util.console; public class Group {}
