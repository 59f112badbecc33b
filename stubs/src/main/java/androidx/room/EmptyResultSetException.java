// Stand-in for room-rxjava2 2.3's androidx.room.EmptyResultSetException: a single-row query found no row.
package androidx.room;

public class EmptyResultSetException extends RuntimeException {
    public EmptyResultSetException(String message) {
        super(message);
    }
}
