package jeus.net;

public interface ReplyListener {
}
