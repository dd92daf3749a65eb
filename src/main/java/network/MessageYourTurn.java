package network;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Asks a player for its move.
 */
public class MessageYourTurn implements Message {

    /** milliseconds that the player has for this move */
    public long timeout;

    @Override
    public void write(DataOutputStream out) throws IOException {
        // Type byte 2, then the timeout as an 8-byte long.
        out.write(2);
        out.writeLong(timeout);
    }

    public static MessageYourTurn parse(DataInputStream in) throws IOException {
        MessageYourTurn res = new MessageYourTurn();
        // Not checked; any value is accepted.
        res.timeout = in.readLong();
        return res;
    }

    @Override
    public String toString() {
        return "MessageYourTurn{" + "timeout=" + timeout + '}';
    }
}
