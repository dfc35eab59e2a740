package jeus.util.oneport;

public class OnePortServer {
}
