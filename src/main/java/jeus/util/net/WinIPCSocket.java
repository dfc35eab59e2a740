package jeus.util.net;

public class WinIPCSocket {
}
