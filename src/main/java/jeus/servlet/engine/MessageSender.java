package jeus.servlet.engine;

public abstract class MessageSender extends Thread {
}
