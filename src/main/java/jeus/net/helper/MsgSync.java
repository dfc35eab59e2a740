package jeus.net.helper;

public class MsgSync {
}
