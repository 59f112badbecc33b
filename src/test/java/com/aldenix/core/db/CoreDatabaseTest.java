/*
 * Runs the Room database's DAOs against a Robolectric application context. Each test writes rows
 * through one DAO and reads them back through that DAO's queries, and the shared instance is
 * cleared and closed after every test. Test bodies go through inBackground, which blocks the JUnit
 * thread until the worker has finished and rethrows assertion failures unchanged.
 */
package com.aldenix.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.aldenix.core.db.dao.CategoryDao;
import com.aldenix.core.db.dao.ReadsDao;
import com.aldenix.core.db.dao.SubscriptionDao;
import com.aldenix.core.model.AlertRecord;
import com.aldenix.core.model.Category;
import com.aldenix.core.model.Reads;
import com.aldenix.core.model.Subscription;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class CoreDatabaseTest {

    /**
     * Set by open() before each test and closed by close() after it; the test lambdas read it from
     * the executor's worker thread.
     */
    private CoreDatabase db;

    @Before
    public void open() {
        // getInstance opens the file, so a schema that fails validation throws on the first query.
        db = CoreDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        // Cleared before the close, so the next getInstance call has no closed database stored to
        // return.
        CoreDatabase.setInstance(null);
        db.close();
    }

    /** Room refuses queries on the main thread, so each test body runs where the app runs them. */
    private static void inBackground(Runnable body) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            // get() blocks until the body has run, so the test method cannot return before its
            // assertions have executed.
            executor.submit(body).get();
        } catch (ExecutionException e) {
            // An AssertionError thrown inside the body arrives wrapped in ExecutionException.
            // Rethrowing the Error itself makes JUnit report the failed assertion as it was
            // raised; any other cause is rethrown still wrapped.
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw e;
        } finally {
            // Runs on success and on failure, so no test leaves a worker thread behind.
            executor.shutdown();
        }
    }

    @Test
    public void readsAreFoundByUserOrMessageWithinAChannelTypeAndRemovedOnRead() throws Exception {
        inBackground(() -> {
            ReadsDao dao = db.readsDao();
            // Three rows: two share user u1 across the channel types group and feed, and two share
            // message m1 within group.
            dao.upsertAll(Arrays.asList(reads("u1_m1", "u1", "m1", "group"), reads("u1_m2", "u1", "m2", "feed"),
                    reads("u2_m1", "u2", "m1", "group")));

            // Only u1_m1 matches, because u1_m2 belongs to the feed channel type.
            assertEquals(Collections.singletonList("u1_m1"), readIds(dao.findByUserId("u1", "group")));
            // Both users' rows for m1 in group; readIds sorts them, so the query's order does not
            // matter.
            assertEquals(Arrays.asList("u1_m1", "u2_m1"), readIds(dao.findByMessageId("m1", "group")));

            // The lookup with true must return the row, and the plain lookup afterwards must find
            // nothing.
            assertNotNull(dao.getById("u1_m1", true));
            assertNull(dao.getById("u1_m1"));
        });
    }

    @Test
    public void upsertUpdatesAStoredCategoryAndFeedlessOnesCountAsGeneric() throws Exception {
        inBackground(() -> {
            CategoryDao dao = db.categoryDao();
            dao.upsertAll(Arrays.asList(category("c1", "f1", "news"), category("c2", null, "misc")));
            List<Long> second = dao.upsertAll(Collections.singletonList(category("c1", "f1", "sport")));

            // For a row that already existed, the expected returned id is -1, yet the stored name
            // checked next must still have changed to sport.
            assertEquals(Long.valueOf(-1), second.get(0));
            assertEquals("sport", dao.getWithFeedId("f1").get(0).getName());
            // The app's own category watch may mirror the server's general category into this database too.
            List<String> generic = new ArrayList<>();
            // Uids of the rows without a feed id. contains is used because other generic rows may
            // also be present: c2, stored with a null feed id, must be there, and c1, stored with
            // f1, must not.
            for (Category category : dao.getWithNoFeedId()) generic.add(category.getUid());
            assertTrue(generic.contains("c2") && !generic.contains("c1"));
            // Same pattern as the reads test: the lookup with true finds c1, and the plain lookup
            // after it finds nothing.
            assertNotNull(dao.getById("c1", true));
            assertNull(dao.getById("c1"));
        });
    }

    @Test
    public void alertsOfAUserComeNewestFirst() throws Exception {
        inBackground(() -> {
            AlertRecord older = alert("a1", 1000L);
            AlertRecord newer = alert("a2", 2000L);
            // Inserted oldest first, so a query that returned rows in insertion order would fail
            // the next assertion.
            db.alertDao().upsertAll(Arrays.asList(older, newer));

            List<AlertRecord> found = db.alertDao().findByUserId("u1");
            assertEquals("a2", found.get(0).getId());
            // The second row's timestamp must come back as the same 1000 ms Date that was stored.
            assertEquals(new Date(1000L), found.get(1).getTimestamp());

            db.alertDao().deleteById("a2");
            assertNull(db.alertDao().getActivityRecordById("a2"));
        });
    }

    @Test
    public void unreadFallbackCountsOnTheStoredSubscription() throws Exception {
        inBackground(() -> {
            SubscriptionDao dao = db.subscriptionDao();
            Subscription subscription = new Subscription();
            subscription.setId("s1");
            subscription.setUserId("u1");
            subscription.setGroupId("g1");
            subscription.setChannelType("group");
            dao.upsertAll(Collections.singletonList(subscription));

            // The count matches on both group and user: g1 with u1 finds the one row, and g2 with
            // u1 finds none.
            assertEquals(1, dao.getSubscriptionCount("g1", "u1"));
            assertEquals(0, dao.getSubscriptionCount("g2", "u1"));
            // No unread number was set on s1, so after one increment the stored value is expected
            // to be 1.
            dao.incrementUnread("u1", "g1");

            assertEquals(1, dao.findByIds("u1", "g1").get(0).getNumberUnread());
            // In this query the channel type comes first and the user second.
            assertEquals(1, dao.findByUserId("group", "u1").size());
        });
    }

    private static Reads reads(String id, String userId, String messageId, String channelType) {
        Reads reads = new Reads();
        reads.setId(id);
        reads.setUserId(userId);
        reads.setMessageId(messageId);
        reads.setChannelType(channelType);
        return reads;
    }

    /**
     * Sorts the ids, so rows u2_m1 then u1_m1 give [u1_m1, u2_m1] and list assertions ignore the
     * order a query returns.
     */
    private static List<String> readIds(List<Reads> list) {
        List<String> ids = new ArrayList<>();
        for (Reads reads : list) {
            ids.add(reads.getId());
        }
        Collections.sort(ids);
        return ids;
    }

    private static Category category(String uid, String feedId, String name) {
        Category category = new Category();
        category.setUid(uid);
        category.setFeedId(feedId);
        category.setName(name);
        return category;
    }

    private static AlertRecord alert(String id, long time) {
        AlertRecord record = new AlertRecord();
        record.setId(id);
        record.setUserId("u1");
        record.setTimestamp(new Date(time));
        return record;
    }
}
