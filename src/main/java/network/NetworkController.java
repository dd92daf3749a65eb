package network;

import core.Position;
import core.TileMove;
import core.TileType;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

/**
 * A client's connection to the game server.
 */
public class NetworkController {

    public interface Listener {
        void handleMessage(MessageGameStart msg) throws IOException;

        void handleMessage(MessageYourTurn msg) throws IOException;

        void handleMessage(MessageKickPlayer msg) throws IOException;

        void handleMessage(MessageGameEnd msg) throws IOException;

        void handleMessage(MessageMove msg) throws IOException;

        void handleMessage(MessagePlayerInfo msg) throws IOException;

        /** The server has gone. */
        void fail();
    }

    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;

    private NetworkController(Socket socket) throws IOException {
        this.socket = socket;
        in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        // Buffered, so each write must be flushed before the server sees it.
        out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    }

    /**
     * Knocks at the server: it says hello (42) and names a private port, the client answers with
     * byte 3 and its name, then connects to that port. An empty name joins as a spectator.
     * @return null when the server does not say hello
     */
    public static NetworkController connect(String host, int knockPort, String name) throws IOException {
        // try-with-resources closes the knock socket on every exit, including return null and
        // exceptions.
        try (Socket knock = new Socket(host, knockPort)) {
            DataInputStream knockIn = new DataInputStream(knock.getInputStream());
            // Any other first byte returns null without an answer.
            if (knockIn.readByte() != 42) {
                return null;
            }
            int port = knockIn.readInt();
            DataOutputStream knockOut = new DataOutputStream(new BufferedOutputStream(knock.getOutputStream()));
            knockOut.writeByte(3);
            // The length counts chars, while writeChars sends two bytes per char. "Bob" sends 3,
            // then 6 bytes.
            knockOut.writeInt(name.length());
            knockOut.writeChars(name);
            // knockOut is buffered and never closed, so without this flush the answer would not go
            // out.
            knockOut.flush();
            // The data socket opens while the knock socket is still open; that one closes right
            // after.
            return new NetworkController(new Socket(host, port));
        }
    }

    /**
     * Reads the next message and hands it to the listener; at the end of the stream the listener
     * fails.
     */
    public void readMessages(Listener listener) throws IOException, MalformedMessageException {
        // Handles one message per call; the caller loops.
        Message message;
        try {
            message = MessageFactory.parse(in);
        } catch (EOFException ex) {
            socket.close();
            listener.fail();
            return;
        }
        if (message instanceof MessageGameStart) {
            listener.handleMessage((MessageGameStart) message);
        } else if (message instanceof MessageYourTurn) {
            listener.handleMessage((MessageYourTurn) message);
        } else if (message instanceof MessageKickPlayer) {
            listener.handleMessage((MessageKickPlayer) message);
        } else if (message instanceof MessageGameEnd) {
            listener.handleMessage((MessageGameEnd) message);
        } else if (message instanceof MessageMove) {
            listener.handleMessage((MessageMove) message);
        } else {
            listener.handleMessage((MessagePlayerInfo) message);
        }
    }

    public void close() throws IOException {
        socket.close();
    }

    public void announceMove(TileMove move, TileType freeTileType, int playerId, Position target) throws IOException {
        // Sent without collection events; flush pushes it out of the buffer.
        new MessageMove(playerId, move, freeTileType, target).write(out);
        out.flush();
    }
}
