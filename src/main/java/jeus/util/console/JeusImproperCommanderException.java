package jeus.util.console; public class JeusImproperCommanderException extends Exception {}
