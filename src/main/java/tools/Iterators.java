package tools;

import java.util.ArrayList;
import java.util.List;

public class Iterators {

    /**
     * Walks the given collections one after the other, as they stand at this call.
     */
    @SafeVarargs
    public static <T> Iterable<T> join(Iterable<? extends T>... iterables) {
        // The elements are copied into a list at once, so later changes to the sources never show
        // in the result.
        List<T> res = new ArrayList<T>();
        for (Iterable<? extends T> iterable : iterables) {
            for (T element : iterable) {
                res.add(element);
            }
        }
        return res;
    }
}
