package jeus.gms.listener;

public class PlannedShutdownNotification {
}
