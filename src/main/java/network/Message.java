package network;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * A message of the game protocol. write puts the message's type byte first, then its body; each
 * message's static parse reads the body after that byte (see MessageFactory).
 */
public interface Message extends Serializable {

    /**
     * The first byte must match this type's case in MessageFactory.parse, or the message reads
     * back as another type.
     */
    void write(DataOutputStream out) throws IOException;
}
