package jeus.net;

public class NoListenID {
}
