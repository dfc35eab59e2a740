package jeus.gms.listener;

public interface OrderedMessageListener {
}
