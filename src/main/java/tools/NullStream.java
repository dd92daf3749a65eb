package tools;

import java.io.OutputStream;

public class NullStream {

    /**
     * A stream of the given class, which must take an OutputStream in its constructor, that
     * writes nowhere.
     */
    public static <T extends OutputStream> T out(Class<T> type) {
        try {
            // The wrapped stream discards every byte; a class without an OutputStream constructor
            // ends in IllegalArgumentException.
            return type.getConstructor(OutputStream.class).newInstance(OutputStream.nullOutputStream());
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException("No null stream for " + type, ex);
        }
    }
}
