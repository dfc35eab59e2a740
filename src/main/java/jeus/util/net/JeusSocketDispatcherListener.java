package jeus.util.net;

public class JeusSocketDispatcherListener {
}
