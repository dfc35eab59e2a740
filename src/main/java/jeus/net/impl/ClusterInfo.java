package jeus.net.impl;

public class ClusterInfo {
}
