package jeus.gms.shoal;

public class JeusGMSImpl {
}
