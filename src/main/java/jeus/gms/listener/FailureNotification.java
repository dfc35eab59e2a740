package jeus.gms.listener;

public class FailureNotification {
}
