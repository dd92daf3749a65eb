/*
 * The wire form of a kick is type byte 3, the player id as an int and the reason as a byte. parse
 * reads the two fields after the type byte.
 */
package network;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Tells that a player left the game. Reasons: 0 timeout, 1 malformed message, 2 connection lost,
 * 3 illegal move.
 */
public class MessageKickPlayer implements Message {

    public int playerId;
    /**
     * parse does not check this against the known reasons, so any byte is accepted.
     */
    public byte reason;

    @Override
    public void write(DataOutputStream out) throws IOException {
        out.write(3);
        out.writeInt(playerId);
        out.writeByte(reason);
    }

    public static MessageKickPlayer parse(DataInputStream in) throws IOException {
        MessageKickPlayer res = new MessageKickPlayer();
        res.playerId = in.readInt();
        res.reason = in.readByte();
        return res;
    }

    @Override
    public String toString() {
        return "MessageKickPlayer{" + "playerId=" + playerId + ", reason=" + reason + '}';
    }
}
