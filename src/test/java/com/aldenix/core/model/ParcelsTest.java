/*
 * Checks that a Forum and a Podcast, each wrapped with Parceler, come back with their ids and
 * attached categories after a Bundle is written into a Parcel and read back.
 */
package com.aldenix.core.model;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelsTest {

    @Test
    public void forumKeepsItsCategoryThroughABundle() {
        Category category = new Category();
        category.setUid("feed_f1");
        category.setFeedId("f1");
        category.setCount(3);
        Forum forum = new Forum();
        forum.setId("forum1");
        forum.setAttachedCategory(category);

        // The object is unwrapped from a bundle read out of the parcel, so the checks see values
        // that went through the parcel's bytes.
        Forum back = Parcels.unwrap(roundTrip(Parcels.wrap(forum)).getParcelable("value"));

        assertEquals("forum1", back.getId());
        assertEquals(3, back.getAttachedCategory().getCount());
        // isFeedGeneral is never set by this test, so the value checked is whatever the restored
        // category reports.
        assertEquals(true, back.getAttachedCategory().isFeedGeneral());
    }

    @Test
    public void podcastKeepsItsCategoryThroughABundle() {
        PodcastCategory category = new PodcastCategory();
        category.uid = "pc1";
        category.name = "Talks";
        category.setHash0("h");
        Podcast podcast = new Podcast();
        podcast.setId("p1");
        podcast.setAttachedCategory(category);

        Podcast back = Parcels.unwrap(roundTrip(Parcels.wrap(podcast)).getParcelable("value"));

        assertEquals("p1", back.getId());
        assertEquals("Talks", back.getAttachedCategory().name);
        assertEquals("h", back.getAttachedCategory().getHash0());
    }

    private static Bundle roundTrip(android.os.Parcelable value) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("value", value);
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        // The position is reset to zero before reading; otherwise readBundle would start after the
        // data just written.
        parcel.setDataPosition(0);
        // The test's class loader is passed so the wrapped classes can be found when the bundle is
        // read.
        Bundle read = parcel.readBundle(ParcelsTest.class.getClassLoader());
        parcel.recycle();
        return read;
    }
}
