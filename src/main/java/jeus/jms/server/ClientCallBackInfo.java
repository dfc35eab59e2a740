/*
 * Holds a client entry ID with an IP address and port, set by the constructor into public fields.
 */
package jeus.jms.server;

public class ClientCallBackInfo{
  public int clientEntryId;
  public String ipAddress;
  public int port;

  public ClientCallBackInfo(int _clientEntryId, String _ipAddress, int _port){
    clientEntryId = _clientEntryId;
    ipAddress = _ipAddress;
    port = _port;
  }
}
