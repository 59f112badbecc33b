/*
 * Walks the forum, category and membership screens of HomePageActivity under Robolectric. Each
 * test signs up a user, seeds server data through the managers, taps through the fragments and
 * then checks either the server nodes or the shown views. Every navigation step is followed by
 * polling top() until the expected fragment is on top; page(), shows and cropLoaded all read views
 * from that top fragment. The photo flows pick or capture an image and confirm the crop screen,
 * and the forum checks find the created forum on the server by its name.
 */
package com.aldenix.core.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aldenix.core.Manager.FireBaseManager;
import com.aldenix.core.Manager.MediaManager;
import com.aldenix.core.R;
import com.aldenix.core.activity.HomePageActivity;
import com.aldenix.core.app.DeviceMedia;
import com.aldenix.core.app.Session;
import com.aldenix.core.fragment.edit.EditCategoryDescriptionPageFragment;
import com.aldenix.core.fragment.edit.EditCategoryPageFragment;
import com.aldenix.core.fragment.edit.EditGroupPageFragment;
import com.aldenix.core.fragment.forum.CreateForumSelectCategoreyFragment;
import com.aldenix.core.fragment.forum.EditForumBioFragment;
import com.aldenix.core.fragment.payment.EditPaymentDescriptionFragment;
import com.aldenix.core.fragment.payment.PremiumSubsFragment;
import com.aldenix.core.fragment.search.SearchFeedFragment;
import com.aldenix.core.kropper.KropperView;
import com.aldenix.core.managers.SHCategoryManager;
import com.aldenix.core.managers.SHOperationManager;
import com.aldenix.core.managers.utils.RxFbUtils;
import com.aldenix.core.model.Category;
import com.aldenix.core.model.Feed;
import com.aldenix.core.model.Forum;
import com.aldenix.core.ui.navigation.NavigationAction;
import com.aldenix.core.ui.navigation.actions.ActionToEditCategory;
import com.aldenix.core.ui.navigation.actions.ActionToPaymentFlow;
import com.aldenix.core.ui.navigation.actions.extra.ActionExtraMediaSend;
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow;

import com.google.firebase.database.DataSnapshot;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import static com.aldenix.core.app.Session.answer;
import static com.aldenix.core.app.Session.await;
import static com.aldenix.core.app.Session.tap;
import static com.aldenix.core.app.Session.serverValue;
import static com.aldenix.core.app.Session.write;
import static com.aldenix.core.app.Session.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A forum created inside a feed's community and category, or in the general category with a photo and a wallpaper;
 * a category's image; the membership screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumCreationTest {

    /**
     * Assigned inside each test, or by openMembership, before any tap; the helpers below read the
     * top fragment through it.
     */
    private HomePageActivity activity;

    @Test
    public void forumIsCreatedInAFeedsCommunityAndCategory() throws Exception {
        Session.signUp("Ann");
        Feed feed = feed("Lakeside Birders");
        // Sets allowFeedForums to true on the feed's server node before the app is started.
        write(RxFbUtils.INSTANCE.updateChildValues(FireBaseManager.INSTANCE.returnFeedDataBaseReference().child(feed.getId()),
                Map.of("allowFeedForums", true)));
        // A category prepared for the feed, named Owls and written to the server; the category
        // list below must offer only this one.
        Category owls = SHCategoryManager.INSTANCE.prepareFeedForumCategory(feed);
        owls.setName("Owls");
        write(SHCategoryManager.INSTANCE.updateFeedForumCategory(owls, null, true));
        // Started only after the server writes above.
        activity = Session.startOnMainHub();
        tap(activity, R.id.forum_button);
        tap(activity, R.id.ivForumCreation);
        // The starting data's lone general category is chosen by itself; back drops it for the community prompt.
        waitFor(() -> top() instanceof CreateForumSelectCategoreyFragment && shows(R.id.tvSubSelection, "General"));
        tap(activity, R.id.llBack);
        waitFor(() -> top() instanceof CreateForumSelectCategoreyFragment && page().findViewById(R.id.tvTitle).isShown());
        // Tapping the title opens the feed search used to choose the community.
        tap(activity, R.id.tvTitle);
        waitFor(() -> top() instanceof SearchFeedFragment);
        ((EditText) page().findViewById(R.id.searchBar)).setText("Lakeside");
        // waitFor repeats the click until the search results contain a row with the feed's name.
        waitFor(() -> Session.click(page().findViewById(R.id.chatList), "Lakeside Birders"));
        waitFor(() -> top() instanceof CreateForumSelectCategoreyFragment && shows(R.id.tvSelection, "Lakeside Birders"));
        tap(activity, R.id.tvNext);
        waitFor(() -> top() instanceof CreateForumSelectCategoreyFragment && page().findViewById(R.id.tvSubTitle).isShown());
        tap(activity, R.id.tvSubTitle);
        ListView categories = page().findViewById(R.id.lvCategories);
        // The list items are the category names as strings; exactly one, Owls, must be offered for
        // this feed.
        waitFor(() -> categories.getCount() == 1 && "Owls".equals(categories.getItemAtPosition(0)));
        // performItemClick with a null view at position 0 triggers the list's item click for Owls.
        categories.performItemClick(null, 0, 0);
        waitFor(() -> shows(R.id.tvSubSelection, "Owls"));
        tap(activity, R.id.tvNext);
        waitFor(() -> top() instanceof EditGroupPageFragment);
        ((EditText) page().findViewById(R.id.et_name)).setText("Owl watchers");
        tap(activity, R.id.tvNext);
        waitFor(() -> top() instanceof EditForumBioFragment);
        // The bio step is left empty and skipped.
        tap(activity, R.id.tvNext);
        waitFor(() -> top() instanceof ForumFragment);
        DataSnapshot forum = serverForum("Owl watchers");
        // The forum node records the chosen feed and category by their ids.
        assertEquals(feed.getId(), forum.child("feedId").getValue(String.class));
        assertEquals(owls.getUid(), forum.child("categoryId").getValue(String.class));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void forumWithPhotoAndWallpaperIsCreatedInTheGeneralCategory() throws Exception {
        Session.signUp("Ann");
        // Device media is installed so the photo library has a first item for pickAndCrop to tap.
        DeviceMedia.install(1);
        activity = Session.startOnMainHub();
        tap(activity, R.id.forum_button);
        tap(activity, R.id.ivForumCreation);
        waitFor(() -> top() instanceof CreateForumSelectCategoreyFragment && shows(R.id.tvSubSelection, "General"));
        tap(activity, R.id.tvNext);
        waitFor(() -> top() instanceof EditGroupPageFragment);
        ((EditText) page().findViewById(R.id.et_name)).setText("Open talk");
        tap(activity, R.id.layout_image);
        // Choosing the photo library leads to the picker screen that pickAndCrop works through.
        answer(activity.getString(R.string.photo_library));
        pickAndCrop();
        waitFor(() -> top() instanceof EditGroupPageFragment);
        tap(activity, R.id.tvNext);
        waitFor(() -> top() instanceof EditForumBioFragment);
        tap(activity, R.id.tvNext);
        // After the bio step, the yes answer leads to a second pick and crop; the server check
        // below expects both a groupImage and a backgroundImage URL.
        answer(activity.getString(R.string.yes));
        pickAndCrop();
        waitFor(() -> top() instanceof ForumFragment);
        DataSnapshot forum = serverForum("Open talk");
        // No category was picked, so the forum keeps the general category the screen chose by
        // itself.
        assertEquals("general", forum.child("categoryId").getValue(String.class));
        assertTrue(forum.child("groupImage").getValue(String.class).startsWith("https://"));
        assertTrue(forum.child("backgroundImage").getValue(String.class).startsWith("https://"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void categoryGetsAnImage() throws Exception {
        Session.signUp("Ann");
        Feed feed = feed("Birds");
        Category category = SHCategoryManager.INSTANCE.prepareFeedForumCategory(feed);
        activity = Session.startOnMainHub();
        activity.navigate(new ActionToEditCategory(category, feed, CreateEditFlow.CREATE));
        waitFor(() -> top() instanceof EditCategoryPageFragment);
        ((EditText) page().findViewById(R.id.et_name)).setText("Owls");
        // The device's camera app: it takes the capture intent and writes the photo where the app asks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A resolvable activity for ACTION_IMAGE_CAPTURE, registered on the package manager
        // shadow, so the app finds a camera to start.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        tap(activity, R.id.layout_image);
        answer(activity.getString(R.string.camera));
        // The shadow records the started capture intent instead of running it, and the test then
        // plays the camera's part.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Writes an 8 by 8 PNG to the file the media manager holds as the current image file.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", MediaManager.getInstance().getCurrentImageFile());
        // RESULT_OK with no data intent: the photo has to be read from the file written above.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        waitFor(() -> top() instanceof CropImageFragment && cropLoaded());
        tap(activity, R.id.btDone);
        waitFor(() -> top() instanceof EditCategoryPageFragment);
        // Waits for the presenter's selected image before going on to the next step.
        waitFor(() -> ((EditCategoryPageFragment) top()).getPresenter().getSelectedImage() != null);
        tap(activity, R.id.tvNext);
        waitFor(() -> top() instanceof EditCategoryDescriptionPageFragment);
        tap(activity, R.id.tvNext);
        // String.valueOf turns a missing value into the text null, so the poll keeps waiting
        // rather than throwing while the icon has no URL yet.
        waitFor(() -> String.valueOf(serverValue(FireBaseManager.INSTANCE.returnCategoriesDataBaseReference()
                .child(category.getUid()).child("icon"))).startsWith("http"));
        assertEquals("Owls", serverValue(FireBaseManager.INSTANCE.returnCategoriesDataBaseReference().child(category.getUid()).child("name")));
    }

    @Test
    public void membershipSliderShowsThePriceAndOneModelStaysChosen() throws Exception {
        openMembership();
        ((SeekBar) page().findViewById(R.id.seek_bar)).setProgress(12);
        assertEquals("12" + Currency.getInstance(Locale.getDefault()).getSymbol(), ((TextView) page().findViewById(R.id.price)).getText().toString());
        ListView models = page().findViewById(R.id.memberShipList);
        // Clicks the Donation row of the membership model list.
        assertTrue(Session.click(models, activity.getString(R.string.donation)));
        // Runs pending main-looper work before the switch states are read.
        Session.idle();
        // Only the Donation row's switch may be checked, so choosing it leaves no other model on.
        waitFor(() -> chosen(models).equals(Collections.singletonList(activity.getString(R.string.donation))));
    }

    @Test
    public void paymentDescriptionTakesTextAndGoesOn() throws Exception {
        openMembership();
        tap(activity, R.id.tvCreate);
        waitFor(() -> top() instanceof EditPaymentDescriptionFragment);
        ((EditText) page().findViewById(R.id.et_feed_descr)).setText("Monthly members get the weekly digest");
        tap(activity, R.id.tvNext);
        waitFor(() -> top() instanceof GalleryFragment);
        // The typed description travels in the gallery fragment's arguments as the caption of the
        // message to send.
        assertEquals("Monthly members get the weekly digest",
                ActionExtraMediaSend.getMessage(NavigationAction.getExtraArgs(top().getArguments())).getCaption());
    }

    private void openMembership() throws InterruptedException {
        Session.signUp("Ann");
        Forum forum = new Forum();
        forum.setName("Chess club");
        // A forum channel created with no other members, with null passed for the extra argument.
        write(SHOperationManager.INSTANCE.createChannelWithUsers(forum, Collections.emptyList(), null, true));
        activity = Session.startOnMainHub();
        // Opens the payment flow directly on the forum.
        activity.navigate(new ActionToPaymentFlow(forum));
        waitFor(() -> top() instanceof PremiumSubsFragment);
    }

    /** Taps the first photo of the device's library and keeps the crop. */
    private void pickAndCrop() throws InterruptedException {
        // Waits until the picker's grid has laid out at least one child before tapping it.
        waitFor(() -> top() instanceof ProfileImageSelectFragment && top().getView() != null
                && ((RecyclerView) page().findViewById(R.id.recyclerview)).getChildCount() > 0);
        // performClick returns true only when a click listener ran, so the assertion fails if the
        // thumbnail has no handler.
        assertTrue(((RecyclerView) page().findViewById(R.id.recyclerview)).getChildAt(0).findViewById(R.id.media_thumbnail).performClick());
        waitFor(() -> top() instanceof CropImageFragment && cropLoaded());
        tap(activity, R.id.btDone);
    }

    private boolean cropLoaded() {
        Rect crop = new Rect();
        ((KropperView) page().findViewById(R.id.kropper_view)).getCropRect(crop);
        // An empty crop rectangle means the cropper has no image loaded yet; a non-empty one lets
        // Done be tapped.
        return !crop.isEmpty();
    }

    private static List<String> chosen(ListView models) {
        List<String> on = new ArrayList<>();
        // getChildCount covers only the rows currently laid out, so rows scrolled out of view are
        // not counted.
        for (int i = 0; i < models.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) models.getChildAt(i);
            // A row counts as chosen when its SWswitch is checked, and its tvTitle text is
            // collected.
            if (((SwitchCompat) row.findViewById(R.id.SWswitch)).isChecked()) on.add(((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        }
        return on;
    }

    private static Feed feed(String name) throws InterruptedException {
        Feed feed = new Feed();
        feed.setName(name);
        // Callers read the feed's id right after this returns.
        write(SHOperationManager.INSTANCE.createFeed(feed));
        return feed;
    }

    private static DataSnapshot serverForum(String name) throws InterruptedException {
        // Reads all forums once and returns the first whose name matches; the AssertionError below
        // is thrown when none does.
        for (DataSnapshot forum : await(RxFbUtils.INSTANCE.observeSingleValueEvent(FireBaseManager.INSTANCE.returnFourmDataBaseReference())).getChildren()) {
            if (name.equals(forum.child("name").getValue(String.class))) return forum;
        }
        throw new AssertionError("no forum " + name);
    }

    private Fragment top() {
        return Session.top(activity);
    }

    private View page() {
        return top().requireView();
    }

    private boolean shows(int id, String text) {
        TextView view = page().findViewById(id);
        // Both visibility and exact text must match, so a hidden view with the right text gives
        // false.
        return view.isShown() && view.getText().toString().equals(text);
    }
}
