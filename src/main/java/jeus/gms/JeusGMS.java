package jeus.gms;

public class JeusGMS {
}
