package jeus.net;

public interface AcceptorConnectionListener {
}
