package jeus.util.net;

public class PipeInputStream {
}
