package jeus.server;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface EngineController extends Remote {
	void isWorking() throws RemoteException;

	void down() throws RemoteException;

}
