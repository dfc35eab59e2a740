package jeus.util.console; public class EncryptionConsole {}
