package jeus.servlet.deployment.descriptor;

public class DescriptorException extends jeus.util.JeusException {
}
