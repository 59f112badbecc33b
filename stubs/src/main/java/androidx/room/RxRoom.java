// Stand-in for room-rxjava2 2.3's androidx.room.RxRoom (not served at 2.3): runs the query callable per subscription.
package androidx.room;

import io.reactivex.Single;
import java.util.concurrent.Callable;

public final class RxRoom {
    public static <T> Single<T> createSingle(Callable<T> callable) {
        return Single.fromCallable(callable);
    }
}
