package network;

/**
 * A message with an unknown type byte or value.
 */
public class MalformedMessageException extends Exception {

    /**
     * Checked, so every caller of a parse must handle or declare it.
     */
    public MalformedMessageException() {
    }

    public MalformedMessageException(String message) {
        super(message);
    }
}
