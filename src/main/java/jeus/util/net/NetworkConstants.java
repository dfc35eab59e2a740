package jeus.util.net;

public class NetworkConstants {
}
