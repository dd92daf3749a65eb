package core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handshake listener that gives each knocking client its own private port. A BYE with a name makes
 * the client a player; one with an empty name makes it a spectator. Clients are handled one at a
 * time on this thread.
 */
public class KnockServer implements Runnable {

    private GameServer server;
    private int port;
    private ServerSocket sock;

    private KnockServer(GameServer server, int port) {
        this.server = server;
        this.port = port;
    }
    
    @Override
    public void run() {
        try {
            sock = new ServerSocket(port);
        } catch (IOException ex) {
            Logger.getLogger(KnockServer.class.getName()).log(Level.SEVERE, null, ex);
            return;
        }
        
        while (true) {
            System.out.println("KS: Waiting for client on port " + sock.getLocalPort());
            Socket clientSock = null;
            ServerSocket privateSock = null;
            try {
                clientSock = sock.accept();
                // The 50 ms read timeout bounds the BYE byte, the length and each name char.
                clientSock.setSoTimeout(50);
                System.out.println("KS: Client accepted.");

                DataOutputStream out = new DataOutputStream(clientSock.getOutputStream());
                // create a private socket for communication with this client
                privateSock = new ServerSocket(0);
                int clientPort = privateSock.getLocalPort();
                assert(clientPort != -1);
                System.out.println("KS: Writing hello and suggesting port " + clientPort);
                // The hello is byte 42 followed by the private port as an int.
                out.writeByte(42);
                out.writeInt(clientPort);
                out.flush(); // write hello to client
                // wait for BYE from client
                System.out.println("KS: Waiting for BYE");
                try {
                    DataInputStream in = new DataInputStream(clientSock.getInputStream());
                    byte answer = in.readByte();
                    // 3 is BYE; any other byte closes the private socket unused.
                    if ( answer == 3 ) {
                        // found agreement with a client
                        int len = in.readInt(); 
                        // Once handed to the GameServer, the private socket belongs to it. Its
                        // accept has no timeout, so this loop waits until that client connects.
                        StringBuilder name = new StringBuilder();
                        for( int i=0; i<len; i++)
                            name.append(in.readChar());
                        // A negative length reads no chars but still counts as a game client with
                        // an empty name.
                        if ( len != 0 ) // Game clients send their name first
                            server.acceptClient(name.toString(), privateSock);
                        else // watch clients do not send a name
                            server.acceptSpectator(privateSock);
                    } else
                        privateSock.close(); // no agreement, nobody connects to it
                } catch( SocketTimeoutException ex) {
                    System.out.println("Client timeout.");
                    privateSock.close();
                }
                // The knock connection only carries the handshake; the game runs on the private
                // socket.
                clientSock.close();
            } catch (IOException ex) {
                Logger.getLogger(KnockServer.class.getName()).log(Level.SEVERE, null, ex);
                if ( clientSock == null )
                    return; // the knock socket itself failed
                try {
                    // this client failed: release its sockets and wait for the next one
                    clientSock.close();
                    if ( privateSock != null )
                        privateSock.close();
                } catch (IOException e) {
                    Logger.getLogger(KnockServer.class.getName()).log(Level.SEVERE, null, e);
                }
            }
        }
    }

    /**
     * Factory method for KnockServer
     * @param callback the game server the found clients should connect with
     * @param port the port to listen on
     * @return a new KnockServer instance
     */
    public static KnockServer create(GameServer callback, int port) {
        KnockServer res = new KnockServer(callback, port);
        System.out.println("Starting knock server...");
        new Thread(res).start();
        return res;
    }

}
