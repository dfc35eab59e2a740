package jeus.servlet.engine;

public class ResourceWrapper {
}
