package jeus.gms.listener;

public interface MembershipListener {
}
