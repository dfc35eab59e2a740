package jeus.net.impl;

public class NodeInfo {
}
