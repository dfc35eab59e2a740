package jeus.net;

public interface ConnectionListener {
}
