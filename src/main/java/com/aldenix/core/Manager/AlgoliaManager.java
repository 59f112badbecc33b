/*
 * Keeps one process-wide set of search index handles, all built from a single client and fetched
 * through lazy getters. Each getter calls ensureInitialized, which builds every index on first
 * use, so callers need not call initialize themselves. Calling initialize again replaces all eight
 * handles with ones from a fresh client. searchAsync wraps one index's callback search into an Rx
 * Single, so callers take an index from a getter and pass it in with their query.
 */
package com.aldenix.core.Manager;

import com.algolia.search.saas.Client;
import com.algolia.search.saas.Index;
import com.algolia.search.saas.Query;
import com.algolia.search.saas.Request;
import com.algolia.search.saas.RequestOptions;

import org.json.JSONObject;

import io.reactivex.Single;

/**
 * The search service's indexes. The application id, search key and host come from the settings
 * aldenix.algolia.appId, aldenix.algolia.apiKey and aldenix.algolia.host; without a host the
 * client uses the service's own.
 */
public class AlgoliaManager {

    private static final AlgoliaManager instance = new AlgoliaManager();

    private Index feedTopIndex;
    private Index feedCommunityTopIndex;
    private Index feedCommunityLatestIndex;
    private Index feedLatestIndex;
    private Index feedPodcastIndex;
    private Index hashIndex;
    private Index forumTopIndex;
    private Index forumLatestIndex;

    public static AlgoliaManager getInstance() {
        return instance;
    }

    /**
     * Synchronized on the same instance as ensureInitialized, so a getter never sees only some of
     * the eight indexes assigned.
     */
    public synchronized void initialize() {
        String appId = System.getProperty("aldenix.algolia.appId", "aldenix");
        String apiKey = System.getProperty("aldenix.algolia.apiKey", "");
        String host = System.getProperty("aldenix.algolia.host");
        // With a host set, the client talks only to that one host. Otherwise it uses the library's
        // default hosts.
        Client client = host != null ? new Client(appId, apiKey, new String[]{host}) : new Client(appId, apiKey);
        // Results are handed straight to the Rx chain, which picks its own thread.
        client.setCompletionExecutor(Runnable::run);

        feedTopIndex = client.initIndex("feedTop");
        feedCommunityTopIndex = client.initIndex("feedCommunityTop");
        feedCommunityLatestIndex = client.initIndex("feedCommunityLatest");
        feedLatestIndex = client.initIndex("feedLatest");
        feedPodcastIndex = client.initIndex("feedPodcast");
        hashIndex = client.initIndex("hash");
        forumTopIndex = client.initIndex("forumTop");
        forumLatestIndex = client.initIndex("forumLatest");
    }

    private synchronized void ensureInitialized() {
        // feedTopIndex stands for all eight, since initialize assigns it together with the other
        // seven while holding this lock.
        if (feedTopIndex == null) initialize();
    }

    /**
     * One search; the response JSON, or the client's error. Disposing cancels the request.
     */
    public Single<JSONObject> searchAsync(Index index, Query query, RequestOptions requestOptions) {
        return Single.create(emitter -> {
            Request request = index.searchAsync(query, requestOptions, (content, error) -> {
                if (error != null) {
                    // tryOnError rather than onError: if the Single was already disposed, the
                    // error is dropped instead of going to the global Rx error handler.
                    emitter.tryOnError(error);
                } else {
                    emitter.onSuccess(content);
                }
            });
            // The cancel is registered after the request has started. If the Single was disposed
            // before this point, Rx runs the cancel at once on registration.
            emitter.setCancellable(request::cancel);
        });
    }

    public Index getFeedTopIndex() {
        ensureInitialized();
        return feedTopIndex;
    }

    public Index getFeedCommunityTopIndex() {
        ensureInitialized();
        return feedCommunityTopIndex;
    }

    public Index getFeedCommunityLatestIndex() {
        ensureInitialized();
        return feedCommunityLatestIndex;
    }

    public Index getFeedLatestIndex() {
        ensureInitialized();
        return feedLatestIndex;
    }

    public Index getFeedPodcastIndex() {
        ensureInitialized();
        return feedPodcastIndex;
    }

    public Index getHashIndex() {
        ensureInitialized();
        return hashIndex;
    }

    public Index getForumTopIndex() {
        ensureInitialized();
        return forumTopIndex;
    }

    public Index getForumLatestIndex() {
        ensureInitialized();
        return forumLatestIndex;
    }
}
