package jeus.gms.listener;

public class JoinNotification {
}
