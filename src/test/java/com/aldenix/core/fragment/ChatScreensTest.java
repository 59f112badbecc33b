/*
 * Robolectric tests for the chat screens: group, forum, forum comment thread and feed. Each test
 * signs users up and creates channels and messages through the app's managers, opens the screen
 * with HomePageActivity.navigate, then polls with waitFor until the views or the server data
 * match. Three groups of helpers do the work: group, feed and send build data; open,
 * answerHelloTeam and longPress drive the UI; shows, find and stored inspect the result.
 * Session.signUp changes the current user, so each piece of data belongs to whoever signed up
 * last.
 */
package com.aldenix.core.fragment;

import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.aldenix.core.Manager.FireBaseManager;
import com.aldenix.core.R;
import com.aldenix.core.activity.HomePageActivity;
import com.aldenix.core.app.Session;
import com.aldenix.core.managers.SHMessageManager;
import com.aldenix.core.managers.SHOperationManager;
import com.aldenix.core.managers.SHUserManager;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.managers.utils.RxFbUtils;
import com.aldenix.core.model.Channel;
import com.aldenix.core.model.Feed;
import com.aldenix.core.model.Forum;
import com.aldenix.core.model.Message;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.ui.navigation.actions.ActionGoChat;
import com.aldenix.core.ui.navigation.actions.ActionToChatComment;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static com.aldenix.core.app.Session.answer;
import static com.aldenix.core.app.Session.await;
import static com.aldenix.core.app.Session.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The chat screens, opened through the app's navigation, with their data from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {

    /**
     * JUnit makes a new test instance per test, so this starts null. open sets it on first use and
     * reuses it for any later screens in the same test.
     */
    private HomePageActivity activity;

    @Test
    public void groupChatShowsItsMessagesAndSendsText() throws Exception {
        Session.signUp("Ann");
        Channel group = group("Team");
        send(group, null, "Hello team");
        // The message is sent before the screen opens, so it must arrive from the initial load of
        // the chat.
        View page = open(new ActionGoChat(group, ActionGoChat.Type.FROM_MAIN), GroupFragment.class);
        waitFor(() -> shows(page, "Hello team") && shows(page, "Team"));

        ((EditText) page.findViewById(R.id.et_text)).setText("Hi back");
        page.findViewById(R.id.send_image_view).performClick();
        waitFor(() -> shows(page, "Hi back"));
        // The count is 2: "Hello team" and "Hi back" are each stored as a child under the group's
        // conversation node.
        waitFor(() -> stored(FireBaseManager.INSTANCE.returnConversationsDataBaseReference().child(group.getId())) == 2);
    }

    @Test
    public void groupShowsWhoIsTypingUntilTheyStop() throws Exception {
        // Bea signs up first and Ann second, so Ann is the current user who creates and opens the
        // group. Bea's typing entry is then written straight to the server by the test.
        DatabaseReference bea = FireBaseManager.INSTANCE.getChannelTypingRef().child(Session.signUp("Bea").getUid());
        DatabaseReference ann = FireBaseManager.INSTANCE.getChannelTypingRef().child(Session.signUp("Ann").getUid());
        Channel group = group("Team");
        View page = open(new ActionGoChat(group, ActionGoChat.Type.FROM_MAIN), GroupFragment.class);
        // Bea's app writes her typing entry and removes it when she stops
        Session.write(RxFbUtils.INSTANCE.updateChildValues(bea, Map.of("id", bea.getKey(), "displayName", "Bea",
                "ts", ServerValue.TIMESTAMP, "channelId", group.getId(), "hint", "typing")));
        waitFor(() -> shows(page, "Bea is typing"));
        Session.write(RxFbUtils.INSTANCE.removeValue(bea));
        waitFor(() -> !shows(page, "Bea is typing"));

        ((EditText) page.findViewById(R.id.et_text)).setText("Hi");
        // Typing into the input field makes Ann's own typing entry appear, with hint "typing".
        waitFor(() -> "typing".equals(Session.serverValue(ann.child("hint"))));
        waitFor(() -> Session.serverValue(ann) == null); // Ann stops: 5 s without typing
    }

    @Test
    public void ownMessageIsEditedThenDeletedFromItsActions() throws Exception {
        Session.signUp("Ann");
        Channel group = group("Team");
        // Choosing the edit action and sending new text replaces the content of the same message.
        // That is why the old text has to vanish.
        View page = answerHelloTeam(group, R.string.edit_text, "Hello all");
        waitFor(() -> shows(page, "Hello all") && !shows(page, "Hello team"));

        longPress(page, "Hello all");
        // Delete is chosen first, then a second dialog is confirmed with OK.
        answer(activity.getString(R.string.delete));
        answer(activity.getString(R.string.ok));
        waitFor(() -> !shows(page, "Hello all"));
        // stored also returns 0 when the node no longer exists, so an emptied conversation and a
        // removed one both pass.
        waitFor(() -> stored(FireBaseManager.INSTANCE.returnConversationsDataBaseReference().child(group.getId())) == 0);
    }

    /** I reply to a message with "İ a.co #trip": my link shows in my own colour, with "a.co" as its tappable link. */
    @Test
    public void myLinkReplyShowsInMyColourWithItsLink() throws Exception {
        Session.signUp("Ann");
        View page = answerHelloTeam(group("Team"), R.string.reply, "\u0130 a.co #trip");
        View list = page.findViewById(R.id.chatList);
        waitFor(() -> shows(list, "#trip"));
        // find returns the first shown TextView, searching depth first, whose text contains
        // "#trip".
        TextView caption = (TextView) find(list, "#trip");
        assertEquals(R.id.link_preview_item_caption, caption.getId());
        assertEquals(ContextCompat.getColor(activity, R.color.colorPrimary), caption.getCurrentTextColor());
        Spanned text = (Spanned) caption.getText();
        // Takes the first clickable span; the next check requires it to cover exactly the "a.co"
        // characters.
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals("a.co", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
    }

    @Test
    public void forumShowsItsPostsAndACommentThread() throws Exception {
        Session.signUp("Ann");
        Forum forum = new Forum();
        forum.setName("Book club");
        // toSingleDefault turns the creation Completable into a Single that yields the same forum,
        // so await can block on it. The same object supplies the forum id used below.
        await(SHOperationManager.INSTANCE.createChannel(forum).toSingleDefault(forum));
        Message post = send(forum, null, "Welcome readers");
        // Passing the post's id as parentId makes this a comment under "Welcome readers" rather
        // than a new post.
        send(forum, post.getId(), "Glad to be here");

        View page = open(new ActionGoChat(forum, ActionGoChat.Type.FROM_MAIN), ForumFragment.class);
        waitFor(() -> shows(page, "Book club") && shows(page, "Welcome readers"));

        // Opens the comment thread for that post on top of the forum screen; it must show the post
        // and its comment.
        View comments = open(new ActionToChatComment(forum, post), ForumCommentFragment.class);
        waitFor(() -> shows(comments, "Welcome readers") && shows(comments, "Glad to be here"));
    }

    @Test
    public void visitorJoinsAForumAndThenMayPost() throws Exception {
        Session.signUp("Ann");
        Forum forum = new Forum();
        forum.setName("Book club");
        await(SHOperationManager.INSTANCE.createChannel(forum).toSingleDefault(forum));
        // Bob signs up after Ann created the forum, so he is the current user and has not joined
        // it.
        String bob = Session.signUp("Bob").getUid();
        await(SHOperationManager.INSTANCE.updateProfile(ChannelType.FORUM, "bob", null));

        View page = open(new ActionGoChat(forum, ActionGoChat.Type.FROM_MAIN), ForumFragment.class);
        View join = page.findViewById(R.id.tvBaseJoin);
        // Before joining, the join button shows and the input field is hidden. After the click
        // these swap.
        waitFor(() -> join.isShown() && !page.findViewById(R.id.et_text).isShown());
        join.performClick();
        waitFor(() -> page.findViewById(R.id.et_text).isShown() && !join.isShown());
        // The join record is keyed by Bob's uid and the forum id joined with an underscore.
        waitFor(() -> stored(FireBaseManager.INSTANCE.returnFourmJoinsDataBaseReference().child(bob + "_" + forum.getId())) > 0);
    }

    @Test
    public void feedShowsItsPostsWhichAFollowerLikesAndComments() throws Exception {
        Session.signUp("Ann");
        Feed feed = feed("Ann news");
        send(feed, null, "First post");
        // Bob becomes the current user and gets a feed of his own. He then opens Ann's feed, likes
        // her post and opens its comments.
        Session.signUp("Bob");
        feed("Bob news");

        View page = open(new ActionGoChat(feed, ActionGoChat.Type.FROM_MAIN), FeedFragment.class);
        waitFor(() -> shows(page, "Ann news") && shows(page, "First post"));

        ImageButton like = page.findViewById(R.id.ivLike);
        // Clicks again on every poll until the like button's drawable was created from
        // ic_like_active.
        waitFor(() -> {
            like.performClick();
            return shadowOf(like.getDrawable()).getCreatedFromResId() == R.drawable.ic_like_active;
        });

        page.findViewById(R.id.ivComment).performClick();
        // Tapping comment pushes TweetCommentFragment, which must show the post it belongs to.
        waitFor(() -> Session.top(activity) instanceof TweetCommentFragment);
        View comments = Session.top(activity).requireView();
        waitFor(() -> shows(comments, "First post"));
    }

    private static Channel group(String name) throws InterruptedException {
        Channel group = new Channel();
        group.setName(name);
        // Creates a group with no other members. The returned Channel is the object that was
        // passed in.
        return await(SHOperationManager.INSTANCE.createChannelWithUsers(group, Collections.emptyList(), true).toSingleDefault(group));
    }

    private static Feed feed(String name) throws InterruptedException {
        Feed feed = new Feed();
        feed.setName(name);
        await(SHOperationManager.INSTANCE.createFeed(feed).toSingleDefault(feed));
        // createFeed can complete before the cached user carries the new feed id, so this waits
        // until they match.
        waitFor(() -> feed.getId().equals(SHUserManager.INSTANCE.getCachedUser().getFeedId()));
        return feed;
    }

    private static Message send(StreamBase stream, String parentId, String text) throws InterruptedException {
        // The current cached user is the author. A null parentId makes a top-level message, and a
        // message id makes a reply under it.
        Message message = SHMessageManager.INSTANCE.prepareMessage(stream, parentId, SHUserManager.INSTANCE.getCachedUser(), null);
        message.setContent(text);
        return await(SHMessageManager.INSTANCE.sendTextMessage(message).toSingleDefault(message));
    }

    /** Starts the app on the main hub if it is not running, performs the action and returns the screen it opens. */
    private View open(com.aldenix.core.ui.navigation.NavigationAction action, Class<?> screen) throws InterruptedException {
        // The hub starts only once per test. Later calls navigate inside the same activity.
        if (activity == null) activity = Session.startOnMainHub();
        activity.navigate(action);
        // Waits for both the fragment type and its inflated view, so the requireView below cannot
        // throw.
        waitFor(() -> screen.isInstance(Session.top(activity)) && Session.top(activity).getView() != null);
        return Session.top(activity).requireView();
    }

    /** "Hello team" sent into the chat and shown, held, this action chosen from its actions and this text sent; the chat. */
    private View answerHelloTeam(Channel group, int action, String text) throws InterruptedException {
        send(group, null, "Hello team");
        View page = open(new ActionGoChat(group, ActionGoChat.Type.FROM_MAIN), GroupFragment.class);
        waitFor(() -> shows(page, "Hello team"));
        longPress(page, "Hello team");
        // Picks the action from the shown options by matching its text.
        answer(activity.getString(action));
        ((EditText) page.findViewById(R.id.et_text)).setText(text);
        page.findViewById(R.id.send_image_view).performClick();
        return page;
    }

    /** Holds a finger on the message showing this text, in the screen's message list. */
    private static void longPress(View page, String text) {
        View target = find(page, text);
        View list = page.findViewById(R.id.chatList);
        int[] at = new int[2];
        int[] origin = new int[2];
        target.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // The touch point is the centre of the target, measured from the list's origin. For
        // example, a target at window (40, 300) of size 200 by 50, inside a list at (0, 100),
        // gives x = 140 and y = 225.
        float x = at[0] - origin[0] + target.getWidth() / 2f;
        float y = at[1] - origin[1] + target.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advances the main looper by one second while the finger is down. That is longer than the
        // system long-press timeout, so the long press fires before ACTION_UP arrives.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // The up event reuses the down time and position, which completes the same gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** How many children the server holds under this node. */
    private static int stored(DatabaseReference node) {
        try {
            Object value = await(RxFbUtils.INSTANCE.observeSingleValueEvent(node)).getValue();
            // A missing node reads as null and a plain value is not a Map; both count as 0
            // children.
            return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
        } catch (InterruptedException e) {
            // Callers use this inside waitFor lambdas, which cannot throw checked exceptions, so
            // an interrupt becomes an assertion failure.
            throw new AssertionError(e);
        }
    }

    private static boolean shows(View view, String text) {
        return find(view, text) != null;
    }

    /** The shown text view under this view that holds the text. */
    private static View find(View view, String text) {
        // isShown also checks every ancestor, so text anywhere inside a hidden subtree never
        // counts as shown.
        if (!view.isShown()) return null;
        // This is a substring match. An EditText is a TextView too, so text typed into the input
        // field counts as shown.
        if (view instanceof TextView) return ((TextView) view).getText().toString().contains(text) ? view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                // Stops at the first match in depth-first child order.
                if (found != null) return found;
            }
        }
        return null;
    }
}
