/*
 * Dispatches incoming bytes to the message classes by their leading type byte. It also holds the
 * enum and position helpers those classes use for their bodies. copy writes a message into memory
 * and parses it back to get an independent one.
 */
package network;

import core.Position;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MessageFactory {

    /**
     * Reads a type byte and the message of that type.
     */
    public static Message parse(DataInputStream in) throws IOException, MalformedMessageException {
        byte type = in.readByte();
        // Each case must match the byte that the message's own write sends first.
        switch (type) {
            case 1:
                return MessageGameStart.parse(in);
            case 2:
                return MessageYourTurn.parse(in);
            case 3:
                return MessageKickPlayer.parse(in);
            case 4:
                return MessageGameEnd.parse(in);
            case 5:
                return MessageMove.parse(in);
            case 6:
                return MessagePlayerInfo.parse(in);
            default:
                throw new MalformedMessageException("Unknown message type " + type);
        }
    }

    /**
     * An equal, separate message, written and parsed back.
     */
    public static Message copy(Message message) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            message.write(new DataOutputStream(bytes));
            return parse(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        } catch (IOException | MalformedMessageException ex) {
            throw new IllegalStateException("Cannot copy " + message, ex);
        }
    }

    static <E extends Enum<E>> E readEnum(DataInputStream in, E[] values) throws IOException, MalformedMessageException {
        byte index = in.readByte();
        // Enums travel as their ordinal in one byte, so a value outside the array is rejected.
        // TileType has 12 values, so byte 12 throws.
        if (index < 0 || index >= values.length) {
            throw new MalformedMessageException("Unknown value " + index);
        }
        return values[index];
    }

    /** null is written as (-1, -1) */
    static void writePosition(DataOutputStream out, Position pos) throws IOException {
        // Two ints, eight bytes. A real cell at (-1,-1) would read back as null too.
        out.writeInt(pos == null ? -1 : pos.x);
        out.writeInt(pos == null ? -1 : pos.y);
    }

    static Position readPosition(DataInputStream in) throws IOException {
        Position pos = new Position(in.readInt(), in.readInt());
        // Only the exact pair (-1,-1) becomes null; (-1,5) stays a position.
        return pos.x == -1 && pos.y == -1 ? null : pos;
    }

    static void writePositions(DataOutputStream out, Position[] positions) throws IOException {
        // An int count, then eight bytes per entry, with null entries included.
        out.writeInt(positions.length);
        for (Position pos : positions) {
            writePosition(out, pos);
        }
    }

    static Position[] readPositions(DataInputStream in) throws IOException {
        Position[] res = new Position[in.readInt()];
        for (int i = 0; i < res.length; i++) {
            res[i] = readPosition(in);
        }
        return res;
    }
}
