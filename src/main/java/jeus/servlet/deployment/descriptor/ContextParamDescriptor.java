package jeus.servlet.deployment.descriptor;

public class ContextParamDescriptor {
}
