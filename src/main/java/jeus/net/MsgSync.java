package jeus.net;

public class MsgSync {
}
