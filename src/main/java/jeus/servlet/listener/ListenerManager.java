package jeus.servlet.listener;

public class ListenerManager {
}
