/*
 * Carries the names of all players as one message. write sends a type byte, the count, and each
 * name as its length followed by its UTF-16 chars; parse rebuilds an instance from that stream.
 * The public constructor sizes an array that setPlayerName then fills by ID, while the private one
 * serves only parse, which replaces the array wholesale. equals and hashCode compare the name
 * arrays element by element.
 */
package network;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Informiert die Spieler über die Namen, mit denen die anderen Spieler
 * ihre Bots bezeichnet haben. Die IDs entsprechen dem Index im Array.
 * @see Message
 */
public class MessagePlayerInfo implements Message {

    private String[] names = null;

    public MessagePlayerInfo(int numPlayers) {
        // Slots start null, and write reads each name's length, so every slot must be set before
        // write.
        names = new String[numPlayers];
    }

    private MessagePlayerInfo() {
    }

    public void setPlayerName(int id, String name) {
        // id must lie within 0..numPlayers-1, or the array access throws.
        names[id] = name;
    }
    
    @Override
    public void write(DataOutputStream out) throws IOException {
        // Type byte 6 comes before the payload. parse does not read it, so the caller must consume
        // it before calling parse.
        out.write(6);
        out.writeInt(names.length);
        for (int i = 0; i < names.length; i++) {
            // The length counts chars, not bytes; writeChars emits two bytes per char, so "Teal"
            // becomes 4 followed by 8 bytes.
            out.writeInt(names[i].length());
            out.writeChars(names[i]);
        }
    }

    private MessagePlayerInfo parseMessage(DataInputStream in) throws IOException {
        int numPlayers = in.readInt();
        // Negative counts and lengths are rejected; a stream that ends early surfaces as an
        // IOException from the read calls.
        if (numPlayers < 0) {
            throw new IOException("Invalid number of players: " + numPlayers);
        }
        List<String> readNames = new ArrayList<String>();

        for (int i = 0; i < numPlayers; i++) {
            int len = in.readInt();
            if (len < 0) {
                throw new IOException("Invalid name length: " + len);
            }
            StringBuilder builder = new StringBuilder();
            // Reads exactly len chars, mirroring writeChars on the sending side.
            while (len-- > 0) {
                builder.append(in.readChar());
            }
            readNames.add(builder.toString());
        }
        names = readNames.toArray(new String[readNames.size()]);
        return this;
    }

    public static MessagePlayerInfo parse(DataInputStream in) throws IOException {
        return new MessagePlayerInfo().parseMessage(in);
    }

    @Override
    public String toString() {
        return "MessagePlayerInfo{" + "names=" + Arrays.toString(names) + '}';
    }

    /** Namen aller Spieler. Der Index in diesem Array entspricht der player ID. */
    public String[] getNames() {
        return names;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 59 * hash + Arrays.deepHashCode(this.names);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final MessagePlayerInfo other = (MessagePlayerInfo) obj;
        if (!Arrays.deepEquals(this.names, other.names)) {
            return false;
        }
        return true;
    }
}
