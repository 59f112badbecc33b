/*
 * Drives the app end to end under Robolectric. A signed-up user gets a group or feed created
 * through the operation manager, and the test steers HomePageActivity through navigation actions
 * and view clicks. It then reads the server's conversation or feed node and counts the decoded
 * messages. Every check of UI or server state polls through waitFor, because that state arrives
 * later than the click that causes it. Media inputs are real files written to the cache directory
 * with the desktop ImageIO and sound APIs, and the activity is started lazily by the first open or
 * sendFromGallery call of a test and reused afterwards.
 */
package com.aldenix.core.fragment;

import android.Manifest;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.aldenix.core.Manager.FireBaseManager;
import com.aldenix.core.R;
import com.aldenix.core.activity.HomePageActivity;
import com.aldenix.core.app.Session;
import com.aldenix.core.fragment.podcast.EditPodcastDescriptionFragment;
import com.aldenix.core.fragment.podcast.EditPodcastTitleFragment;
import com.aldenix.core.managers.SHOperationManager;
import com.aldenix.core.managers.SHUserManager;
import com.aldenix.core.managers.utils.MediaUtils;
import com.aldenix.core.managers.utils.MessageUtils;
import com.aldenix.core.managers.utils.RxFbUtils;
import com.aldenix.core.model.Channel;
import com.aldenix.core.model.Feed;
import com.aldenix.core.model.Gallery;
import com.aldenix.core.model.Message;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.ui.navigation.NavigationAction;
import com.aldenix.core.ui.navigation.actions.ActionGoChat;
import com.aldenix.core.ui.navigation.actions.ActionToGallery;
import com.aldenix.stubs.server.LocalServer;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import static com.aldenix.core.app.Session.answer;
import static com.aldenix.core.app.Session.await;
import static com.aldenix.core.app.Session.top;
import static com.aldenix.core.app.Session.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sending into a chat: media keep their type on the server, a failed photo is retried, audio files and voice notes
 * are uploaded, a slash command runs its script, and "Create a podcast" publishes one into my feed.
 * Native graphics, as photos are decoded into the image pipeline's pooled bitmaps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatSendingTest {

    /**
     * Null until open or sendFromGallery first needs it; after that, one activity serves the rest
     * of the test.
     */
    private HomePageActivity activity;

    @Test
    public void photoVideoAndAlbumArriveWithTheirTypes() throws Exception {
        Session.signUp("Ann");
        Channel group = group("Trip");
        // The clip is 4096 zero bytes; what the media retriever returns for it is set by the
        // frames registered below.
        Uri video = file("clip.mp4", new byte[4096]);
        // The device's decoder part: the frames the media retriever reads from the clip.
        Bitmap frame = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
        // The same frame is registered at time -1 and at time 0, so a frame lookup at either time
        // finds it.
        ShadowMediaMetadataRetriever.addFrame(RuntimeEnvironment.getApplication(), video, -1, frame);
        ShadowMediaMetadataRetriever.addFrame(RuntimeEnvironment.getApplication(), video, 0, frame);

        sendFromGallery(group, png("photo.png"));
        sendFromGallery(group, video);
        // Two photos in one gallery send, which the checks below expect to become a merge album.
        sendFromGallery(group, png("a.png"), png("b.png"));

        // Done once there is one uploaded photo outside any album, one uploaded video carrying a
        // thumbnail URL and one stored merge message counting 2 items. The merge message is
        // counted with stored, not uploaded, so its content is not required to be a URL.
        waitFor(() -> uploaded(group, m -> "photo".equals(m.getType()) && TextUtils.isEmpty(m.getMergeId())) == 1
                && uploaded(group, m -> "video".equals(m.getType()) && m.getThumbNailUrl() != null) == 1
                && stored(group, m -> "merge".equals(m.getType()) && m.getMergeCount() == 2) == 1);
        // The album's id, which each of its photos must carry as its merge id.
        String album = stored(group).stream().filter(m -> "merge".equals(m.getType())).findFirst().get().getId();
        assertEquals(2, uploaded(group, m -> "photo".equals(m.getType()) && album.equals(m.getMergeId())));
    }

    @Test
    public void failedPhotoIsRetriedFromTheChat() throws Exception {
        Session.signUp("Ann");
        Channel group = group("Trip");
        // A file where the chat's photo folder goes: the storage refuses the upload.
        File pics = new File(LocalServer.storageDir(), "pics/" + group.getId());
        pics.getParentFile().mkdirs();
        // createNewFile returns false if something already exists at that path, so the assertion
        // confirms the blocking file is in place.
        assertTrue(pics.createNewFile());
        sendFromGallery(group, png("photo.png"));

        View page = open(new ActionGoChat(group, ActionGoChat.Type.FROM_MAIN), GroupFragment.class);
        // shown skips hidden subtrees, so this waits until the retry icon is actually visible in
        // the chat.
        waitFor(() -> shown(page, R.id.iv_error_retry) != null);
        // The blocking file is removed before the tap, so the retried upload can create the
        // folder.
        assertTrue(pics.delete());
        shown(page, R.id.iv_error_retry).performClick();
        waitFor(() -> uploaded(group, m -> "photo".equals(m.getType())) == 1);
        // Still one message on the server: the retry is expected to upload the existing message
        // rather than add a second one.
        assertEquals(1, stored(group).size());
    }

    @Test
    public void audioFileAndRecordedVoiceNoteAreUploaded() throws Exception {
        Session.signUp("Ann");
        Channel group = group("Band");
        // A WAV is converted (the transcoder) before its upload.
        sendFromGallery(group, wav("song.wav"));

        // Granted before the chat opens, because the recording steps below need the microphone
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View page = open(new ActionGoChat(group, ActionGoChat.Type.FROM_MAIN), GroupFragment.class);
        page.findViewById(R.id.audio_record_show).performClick();
        // Waits on the toolbar presenter's recording state, not on a view, before tapping start.
        waitFor(() -> ((GroupFragment) top(activity)).getBaseToolBarPresenter().isRecording());
        page.findViewById(R.id.start_record).performClick();
        // The wait for send_record to be shown comes before the caption, so the tap below lands on
        // a visible button.
        waitFor(() -> page.findViewById(R.id.send_record).isShown());
        ((EditText) page.findViewById(R.id.etCaption)).setText("Listen");
        page.findViewById(R.id.send_record).performClick();

        // The caption tells the two audio messages apart: the WAV sent from the gallery has none,
        // and the voice note carries Listen.
        waitFor(() -> uploaded(group, m -> "audio".equals(m.getType()) && !"Listen".equals(m.getCaption())) == 1
                && uploaded(group, m -> "audio".equals(m.getType()) && "Listen".equals(m.getCaption())) == 1);
    }

    @Test
    public void textsCommandSendsTheScriptsMessages() throws Exception {
        Channel group = sendInTeamChat("/texts count=3");

        // count=3 must produce exactly three uploaded text messages.
        waitFor(() -> uploaded(group, m -> "text".equals(m.getType())) == 3);
        // The command text itself must not be stored as a message.
        assertEquals(0, stored(group, m -> "/texts count=3".equals(m.getContent())));
    }

    /** I send "İ a.co #trip" (a dotted capital I) in a chat: it is stored as a link to "a.co" tagged "trip". */
    @Test
    public void textWithDottedCapitalIKeepsItsLinkAndHashtag() throws Exception {
        Channel group = sendInTeamChat("\u0130 a.co #trip");

        waitFor(() -> stored(group, m -> "linkPreview".equals(m.getType())) == 1);
        // get(0) relies on the sent text being the chat's only stored message.
        Message sent = stored(group).get(0);
        assertEquals("a.co", sent.getUrl());
        // The tag is stored without its # and mapped to the value +.
        assertEquals(Collections.singletonMap("trip", "+"), sent.getHashTagsMap());
    }

    @Test
    public void createAPodcastPublishesItIntoMyFeed() throws Exception {
        Session.signUp("Ann");
        Feed feed = new Feed();
        feed.setName("Ann news");
        // createFeed completes without a value, so toSingleDefault hands back the same feed
        // object, whose id the next wait reads.
        await(SHOperationManager.INSTANCE.createFeed(feed).toSingleDefault(feed));
        // The cached user changes asynchronously; the flow below starts only once it names this
        // feed.
        waitFor(() -> feed.getId().equals(SHUserManager.INSTANCE.getCachedUser().getFeedId()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        View page = open(new ActionGoChat(feed, ActionGoChat.Type.FROM_MAIN), FeedFragment.class);
        page.findViewById(R.id.llphoto).performClick();
        // The first answer picks Create a podcast after the photo button's tap, and the second
        // confirms with OK.
        answer(activity.getString(R.string.create_podcast));
        answer(activity.getString(R.string.ok));
        waitFor(() -> top(activity) instanceof AudioPickerFragment && top(activity).getView() != null);

        // A tap on an audio row of the device's library, then Next; a title, Next; a description, Next; send.
        ((AudioPickerFragment) top(activity)).onSelectAudio(1L, wav("talk.wav"));
        top(activity).requireView().findViewById(R.id.tvDone).performClick();
        next(EditPodcastTitleFragment.class, "Episode one");
        next(EditPodcastDescriptionFragment.class, "All about #news");
        // The podcast steps end on the gallery screen, whose send button publishes the episode.
        waitFor(() -> top(activity) instanceof GalleryFragment && top(activity).getView() != null);
        top(activity).requireView().findViewById(R.id.send_image_view).performClick();

        // Polls the feed's post node until it holds a podcast with the typed title and description
        // and an https link in its additional content.
        waitFor(() -> podcasts(feed).stream().anyMatch(m -> "podcast".equals(m.getType()) && "Episode one".equals(m.getTitle())
                && "All about #news".equals(m.getCaption()) && m.getAdditionalContent() != null
                && m.getAdditionalContent().startsWith("https://")));
    }

    /** Ann types the text into a new group chat "Team" and taps send; returns the group. */
    private Channel sendInTeamChat(String text) throws Exception {
        Session.signUp("Ann");
        Channel group = group("Team");
        View page = open(new ActionGoChat(group, ActionGoChat.Type.FROM_MAIN), GroupFragment.class);
        ((EditText) page.findViewById(R.id.et_text)).setText(text);
        page.findViewById(R.id.send_image_view).performClick();
        return group;
    }

    private static Channel group(String name) throws InterruptedException {
        Channel group = new Channel();
        group.setName(name);
        // Creates the group with no other members; await returns the same Channel once creation
        // finishes, and later steps read its id.
        return await(SHOperationManager.INSTANCE.createChannelWithUsers(group, Collections.emptyList(), true).toSingleDefault(group));
    }

    /** Opens the gallery on these media for the chat, as "Select media" does, and sends them. */
    private void sendFromGallery(StreamBase stream, Uri... medias) throws InterruptedException {
        // Starts the activity only on first use, so a test's later sends reuse it.
        if (activity == null) activity = Session.startOnMainHub();
        Gallery gallery = new Gallery();
        gallery.setStreamBase(stream);
        List<MediaUtils.MediaData> data = new ArrayList<>();
        // Each Uri becomes media data, with false as the flag, in the order the media were given.
        for (Uri uri : medias) data.add(MediaUtils.INSTANCE.mediaData(uri, false));
        gallery.setMedias(new ArrayList<>(data));
        activity.navigate(new ActionToGallery(gallery, ActionToGallery.Type.SEND));
        waitFor(() -> top(activity) instanceof GalleryFragment && top(activity).getView() != null);
        ViewPager pager = top(activity).requireView().findViewById(R.id.pager);
        // Waits until the pager holds one page per media passed in, so the send covers every item.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == medias.length);
        top(activity).requireView().findViewById(R.id.send_image_view).performClick();
        // From the UI side the send is over once the gallery has closed back to the main home
        // screen; the server checks wait on their own.
        waitFor(() -> top(activity) instanceof MainHomeFragment);
    }

    private View open(NavigationAction action, Class<?> screen) throws InterruptedException {
        if (activity == null) activity = Session.startOnMainHub();
        activity.navigate(action);
        // Both the screen type and a created view are awaited, so requireView below does not
        // throw.
        waitFor(() -> screen.isInstance(top(activity)) && top(activity).getView() != null);
        return top(activity).requireView();
    }

    private static Uri png(String name) throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // An 8 by 8 black RGB PNG, written on the JVM by ImageIO rather than by Android's bitmap
        // encoder.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        return Uri.fromFile(png);
    }

    /** A 2 s WAV. */
    private static Uri wav(String name) throws Exception {
        // 2 s × 8000 frames per second × 2 bytes per 16-bit mono frame = 32000 bytes of silence.
        byte[] pcm = new byte[2 * 8000 * 2];
        File wav = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // The stream length is given in frames: 32000 bytes / 2 bytes per frame = 16000 frames.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), new AudioFormat(8000, 16, 1, true, false), pcm.length / 2),
                AudioFileFormat.Type.WAVE, wav);
        return Uri.fromFile(wav);
    }

    /** Types the text into the podcast step's field and taps Next. */
    private void next(Class<?> step, String text) throws InterruptedException {
        // The title step and the description step both use the et_feed_descr field id, so this one
        // helper fills either.
        waitFor(() -> step.isInstance(top(activity)) && top(activity).getView() != null);
        ((EditText) top(activity).requireView().findViewById(R.id.et_feed_descr)).setText(text);
        top(activity).requireView().findViewById(R.id.tvNext).performClick();
    }

    private static Uri file(String name, byte[] bytes) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return Uri.fromFile(file);
    }

    /** The chat's messages as the server holds them. */
    private static List<Message> stored(StreamBase stream) {
        // Reads the node keyed by the stream's id under the conversations reference.
        return stored(FireBaseManager.INSTANCE.returnConversationsDataBaseReference().child(stream.getId()));
    }

    /** The feed's posts as the server holds them. */
    private static List<Message> podcasts(Feed feed) {
        return stored(FireBaseManager.INSTANCE.returnFeedTweetDataBaseReference().child(feed.getId()));
    }

    private static List<Message> stored(DatabaseReference ref) {
        List<Message> messages = new ArrayList<>();
        try {
            DataSnapshot node = await(RxFbUtils.INSTANCE.observeSingleValueEvent(ref));
            // Each child of the node is decoded on its own, giving one Message per stored key.
            for (DataSnapshot child : node.getChildren()) messages.add(MessageUtils.INSTANCE.decode(child));
        } catch (InterruptedException e) {
            // Rethrown as an unchecked AssertionError, so this helper declares no checked
            // exception and can be called from the lambdas above.
            throw new AssertionError(e);
        }
        return messages;
    }

    private static long stored(StreamBase stream, Predicate<Message> which) {
        return stored(stream).stream().filter(which).count();
    }

    /** Messages on the server whose media (or text) has arrived. */
    private static long uploaded(StreamBase stream, Predicate<Message> which) {
        // A message counts as arrived when its content is non-null and is either an https URL or
        // belongs to a text message.
        return stored(stream, which.and(m -> m.getContent() != null
                && (m.getContent().startsWith("https://") || "text".equals(m.getType()))));
    }

    /** The shown view with this id under the view. */
    private static View shown(View view, int id) {
        // isShown is false for a hidden view or one with a hidden ancestor, so the whole subtree
        // is skipped. The search is depth-first and returns the first match in child order.
        if (!view.isShown()) return null;
        if (view.getId() == id) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }
}
