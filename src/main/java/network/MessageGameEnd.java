/*
 * Carries the winners' player indices. On the wire it is type byte 4, a count, then each index as
 * an int.
 */
package network;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Ends the game and names the winners.
 */
public class MessageGameEnd implements Message {

    /**
     * Starts empty, so parse can add to it directly.
     */
    private List<Integer> winners = new ArrayList<Integer>();

    public void setWinners(List<Integer> winners) {
        this.winners = new ArrayList<Integer>(winners);
    }

    public List<Integer> getWinners() {
        return winners;
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        out.write(4);
        out.writeInt(winners.size());
        for (int winner : winners) {
            out.writeInt(winner);
        }
    }

    public static MessageGameEnd parse(DataInputStream in) throws IOException {
        MessageGameEnd res = new MessageGameEnd();
        // Counts down from the count read, so zero or a negative count yields no winners.
        for (int i = in.readInt(); i > 0; i--) {
            res.winners.add(in.readInt());
        }
        return res;
    }

    @Override
    public String toString() {
        return "MessageGameEnd{" + "winners=" + winners + '}';
    }
}
