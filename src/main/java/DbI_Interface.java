/**
 * Declares the two methods that remote clients may call on the server.
 */
public interface DbI_Interface extends java.rmi.Remote {
    String doMenuAction(String action)
            throws java.rmi.RemoteException;

    String getDbconName(int i)
            throws java.rmi.RemoteException;
}// Ende Class
