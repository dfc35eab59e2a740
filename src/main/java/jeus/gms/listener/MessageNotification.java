package jeus.gms.listener;

public class MessageNotification {
}
