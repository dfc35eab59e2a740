package jeus.util.net;

public class PipeOutputStream {
}
