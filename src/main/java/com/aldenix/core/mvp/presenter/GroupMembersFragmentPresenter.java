/*
 * Drives a member-picker screen for creating or editing a group or forum, and keeps the picks in
 * several uid collections. startPresenter combines the contacts stream with the channel's
 * subscribers (edit flow only) and, on each emission, updateUsers rebuilds the member, contact and
 * protected maps before updateContent redraws the lists. Taps change addedUsers, removedUsers and
 * selectedUsers and then redraw. nextStep turns the picks into an operation: a
 * subscribe/unsubscribe diff when editing, or a dialog, group or forum when creating. setup must
 * run before startPresenter, because startPresenter reads flow and streamBase.
 */
package com.aldenix.core.mvp.presenter;

import android.util.Pair;

import com.aldenix.core.R;
import com.aldenix.core.base.IBaseUiView;
import com.aldenix.core.base.PresenterBase;
import com.aldenix.core.config.Configs;
import com.aldenix.core.managers.SHChannelManager;
import com.aldenix.core.managers.SHContactsManager;
import com.aldenix.core.managers.SHOperationManager;
import com.aldenix.core.managers.SHSubscriptionManager;
import com.aldenix.core.managers.SHUserManager;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.managers.utils.ChannelUtils;
import com.aldenix.core.managers.utils.UserUtils;
import com.aldenix.core.managers.utils.comparators.UsersComparator;
import com.aldenix.core.model.Channel;
import com.aldenix.core.model.Forum;
import com.aldenix.core.model.Subscription;
import com.aldenix.core.model.User;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.monitor.CollectionMonitor;
import com.aldenix.core.mvp.view.contract.GroupMembersFragmentView;
import com.aldenix.core.ui.navigation.actions.ActionGoChat;
import com.aldenix.core.ui.navigation.actions.ActionToEditGroup;
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class GroupMembersFragmentPresenter extends PresenterBase {

    private final String TAG = GroupMembersFragmentPresenter.class.getSimpleName();
    private CreateEditFlow flow;
    private ChannelType channelType;
    private ChannelType userChannelType;
    private StreamBase streamBase;
    private Comparator<User> userComparator;
    /**
     * Set true only when setup receives a preselection; it turns on the invite row and keeps the
     * contacts header visible even when the contacts list is empty.
     */
    private boolean allowShowInvites = false;

    /**
     * Subscribers of the edited channel keyed by uid, excluding the current user; updateUsers
     * rebuilds it on every emission, and it stays empty outside the edit flow.
     */
    private final HashMap<String, User> currentMembers = new HashMap<>();
    private final HashMap<String, User> allContacts = new HashMap<>();
    /**
     * Picked uids in tap order; updateContent appends them unsorted after the sorted members, so
     * this order is what the user sees.
     */
    private final List<String> addedUsers = new ArrayList<>();
    /**
     * Existing members the user has unticked; getRemovedUsers turns them into unsubscriptions.
     */
    private final HashSet<String> removedUsers = new HashSet<>();
    /**
     * Members that a non-admin current user did not invite; canDeselect refuses them.
     */
    private final HashSet<String> protectedUsers = new HashSet<>();
    private final HashSet<String> selectedUsers = new HashSet<>();
    private SHSubscriptionManager.SubscriptionMonitorWrap subscriptionMonitor = null;
    private String nameFilter = null;
    private boolean isFeedForum = false;
    /**
     * True while a progress bar is waiting for the first combined emission; whichever of the
     * emission or the stream's end comes first clears it, so it is removed once.
     */
    private boolean shouldHideProgress = false;
    /**
     * Multi-select mode in the create-group flow; when false, one tap opens a one-to-one dialog
     * instead of toggling.
     */
    private boolean isGroupMode = false;
    /**
     * Stays true until the first combined emission; a preselection sets it false in setInitialData
     * so no progress bar is shown.
     */
    private boolean firstTime = true;
    /**
     * Read once at construction; updateUsers dereferences it, so it has to be non-null by the time
     * data arrives.
     */
    private User currentUser = SHUserManager.getInstance().getCachedUser();

    public GroupMembersFragmentPresenter(GroupMembersFragmentView baseUiView) {
        super(baseUiView);
    }

    /**
     * The user channel type comes from the stream when ChannelUtils can derive it and from
     * channelType otherwise; it decides which per-channel name the filter and the comparator use.
     * A Forum counts as a feed forum only when its feed id is non-null and non-empty.
     */
    public void setup(CreateEditFlow flw, StreamBase base, ChannelType channelType,
                      boolean directCreate, ArrayList<String> preSelection) {
        this.channelType = channelType;
        userChannelType = ChannelUtils.channelUserType(base);
        if (userChannelType == null) {
            userChannelType = channelType;
        }
        flow = flw;
        streamBase = base;
        isFeedForum = false;
        if (base instanceof Forum) {
            Forum forum = (Forum) base;
            if ((forum.getFeedId() != null) && !forum.getFeedId().isEmpty()) {
                isFeedForum = true;
            }
        }
        userComparator = new UsersComparator(UsersComparator.Type.ASC,
                                             userChannelType, true);
        // Skipped silently when no view is attached yet, so no preselection or mode setup happens
        // in that case.
        setInitialData(directCreate, preSelection);
    }

    /**
     * Applies the edit diff: new picks are subscribed with the current user as inviter, and
     * unticked members are unsubscribed. A missing view or cached user makes this do nothing.
     */
    public void updateGroupMembers(StreamBase toSubscribe) {

        GroupMembersFragmentView view = getViewAs();
        if ( view == null ) {
            return;
        }
        User actor = SHUserManager.getInstance().getCachedUser();
        if (actor == null) {
            return;
        }
        List<User> toAdd = getAddedUsers();
        List<User> toDelete = getRemovedUsers();

        // mergeWith runs both operations at once and completes only when both do; an error in
        // either fails the whole result, and the timeout covers both together.
        Completable operations =
                SHSubscriptionManager.getInstance().subscribeUsers(toSubscribe, toAdd, actor.getUid(),
                                                                   null)
                                     .mergeWith(SHSubscriptionManager
                       .getInstance().unsubscribeUsers(toSubscribe, toDelete));
        Disposable disposable =  operations
                .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.getOperationHelper().getComposeCompletable())
                .subscribe(() -> {
                    // Navigates with the presenter's streamBase rather than the argument; nextStep
                    // passes the same object.
                    view.navigate(new ActionGoChat(streamBase, ActionGoChat.Type.CLEAR_CHAT));
                }, throwable -> {
                    // A timeout gets the connection-error dialog, and every other failure gets the
                    // generic one.
                    if ( throwable instanceof TimeoutException) {
                        getView().showInternetConnectionErrorDialog();
                    } else {
                        getView().showGlobalErrorDialog();
                    }
                    throwable.printStackTrace();
                });
        baseCompositeSubscription.add(disposable);
    }

    /**
     * Opens a one-to-one dialog and works only with exactly one resolved pick. If a dialog id with
     * that user exists and the user is subscribed to it, that channel is fetched and opened.
     * Otherwise a new channel is created with the user.
     */
    public void createDialog(Channel channel) {

        GroupMembersFragmentView view = getViewAs();
        if ( view == null ) {
            return;
        }
        List<User> toAdd = getAddedUsers();
        if (toAdd.size() != 1) {
            return;
        }
        String channelId = SHOperationManager.getInstance().getDialogIdWith(toAdd.get(0),
                                                                            null, null);
        // A known dialog id alone is not enough: without a local subscription for it, a new
        // channel is created instead.
        if ( (channelId == null) || (SHSubscriptionManager.getInstance()
                .getSubscriptionForChannel(channelId) == null) ) {
            Disposable disposable = SHOperationManager.getInstance().createChannelWithUsers(
                  channel, toAdd, false)
                    .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(view.getOperationHelper().getComposeCompletable())
                    .subscribe(() -> {
                        // After creating the channel, this records in local user info that the
                        // dialog-wallpaper notice was given, then opens the chat with a wallpaper
                        // hint only if the channel has a background.
                        SHUserManager.getInstance().modifyLocalUserInfo(info -> {
                            info.setNotifiedAboutDialogWp(true);
                            return true;
                        });
                        getView().navigate(
                            new ActionGoChat(channel, ActionGoChat.Type.FROM_MAIN).
                                hint(channel.hasAnyBackground()
                                     ? ActionGoChat.Hint.AFTER_CREATE_WITH_WP
                                     : ActionGoChat.Hint.AFTER_CREATE));
                    }, throwable -> {
                        if ( throwable instanceof TimeoutException) {
                            getView().showInternetConnectionErrorDialog();
                        } else {
                            getView().showGlobalErrorDialog();
                        }
                        throwable.printStackTrace();
                    });
            baseCompositeSubscription.add(disposable);
        } else {
            // getChannel is composed as a Maybe, so if it completes empty no navigation happens
            // and no error dialog appears.
            Disposable disposable =
                SHChannelManager.getInstance()
                    .getChannel(channelId, ChannelType.GROUP)
                    .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(view.getOperationHelper().getComposeMaybe())
                    .subscribe(chln -> {
                        getView().navigate(
                            new ActionGoChat(chln,
                                             ActionGoChat.Type.FROM_MAIN));
                    }, throwable -> {
                        if ( throwable instanceof TimeoutException) {
                            getView().showInternetConnectionErrorDialog();
                        } else {
                            getView().showGlobalErrorDialog();
                        }
                        throwable.printStackTrace();
                    });
            baseCompositeSubscription.add(disposable);
        }
    }

    /**
     * Creates nothing here; it only passes the resolved picks to the edit-group screen, and with
     * no picks it does nothing.
     */
    public void createGroup(Channel channel) {
        GroupMembersFragmentView view = getViewAs();
        if ( view == null ) {
            return;
        }
        List<User> toAdd = getAddedUsers();
        if (toAdd.size() >= 1) {
            getView().navigate(new ActionToEditGroup(channel, toAdd));
        }
    }

    /**
     * Resolves picks to User objects, skipping uids that are already members and uids missing from
     * the contacts map. Example: picks [a, b, c] where a is a member and c is not a contact gives
     * [b].
     */
    private List<User> getAddedUsers() {
        List<User> users = new ArrayList<>();
        for (String key : addedUsers) {
            if (currentMembers.containsKey(key)) {
                continue;
            }
            User user = allContacts.get(key);
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }

    /**
     * Only uids still present in currentMembers resolve, so a removal for someone who has since
     * left is dropped.
     */
    private List<User> getRemovedUsers() {
        List<User> users = new ArrayList<>();
        for (String key : removedUsers) {
            User user = currentMembers.get(key);
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }

    /**
     * The edit flow always applies the diff; in the create flow only GROUP and FORUM do anything,
     * and the cast assumes streamBase matches channelType.
     */
    public void nextStep() {
        if (flow == CreateEditFlow.EDIT) {
            updateGroupMembers(streamBase);
        } else {
            switch (channelType) {
                case GROUP:
                    createGroup((Channel) streamBase);
                    break;
                case FORUM:
                    createForum((Forum) streamBase);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Creates a forum with the resolved picks. A non-feed forum goes ahead only when
     * view.askForWallpaper returns true. A feed forum with no category gets "feed_" plus its feed
     * id, and is filled by feedForumFill before creation.
     */
    public void createForum(Forum forum) {
        GroupMembersFragmentView view = getViewAs();
        if (view == null) {
            return;
        }
        List<User> toAdd = getAddedUsers();
        if (!isFeedForum && !view.askForWallpaper()) {
            return;
        }
        if (isFeedForum && ((forum.getCategoryId() == null)
            || forum.getCategoryId().isEmpty())) {
            forum.setCategoryId("feed_" + forum.getFeedId());
        }
        Completable pre = Completable.complete();
        if (isFeedForum) {
            pre = SHChannelManager.getInstance().feedForumFill(forum);
        }
        Forum finalForum = forum;
        // defer delays building the create operation until the fill has completed, so it sees the
        // filled forum; the timeout is longer when the forum will upload.
        Disposable disposable = pre.andThen(Completable.defer(
            () -> SHOperationManager.getInstance().createChannelWithUsers(
                finalForum, toAdd, true)))
                .timeout((forum.willUpload() ? Configs.LONG_OPERATION_TIMEOUT : Configs.OPERATION_TIMEOUT), TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.getOperationHelper().getComposeCompletable())
                .subscribe(() -> {
                    ActionGoChat.Type type = ActionGoChat.Type.FROM_MAIN;
                    ActionGoChat.Hint hint = ActionGoChat.Hint.AFTER_CREATE;
                    if (!isFeedForum && forum.hasAnyBackground()) {
                        hint = ActionGoChat.Hint.AFTER_CREATE_WITH_WP;
                    }
                    // A feed forum pops three destinations and opens with JUST_OPEN instead of
                    // FROM_MAIN, and never gets the wallpaper hint.
                    if (isFeedForum) {
                        getView().popBackTo(false, R.id.feedForumsFragment);
                        getView().popBackTo(true, R.id.createForumSelectCategoreyFragment);
                        getView().popBackTo(true, R.id.editGroupPageFragment);
                        type = ActionGoChat.Type.JUST_OPEN;
                    }
                    getView().navigate(new ActionGoChat(finalForum, type).hint(hint));
                }, throwable -> {
                    if (throwable instanceof TimeoutException) {
                        getView().showInternetConnectionErrorDialog();
                    } else {
                        getView().showGlobalErrorDialog();
                    }
                    throwable.printStackTrace();
                });
        baseCompositeSubscription.add(disposable);
    }

    /**
     * Null or empty text clears the filter; any other text filters names as a case-insensitive
     * substring in filteredAdd.
     */
    public void onEditSearchText(String text) {
        if ( (text == null) || (text.length() == 0) ) {
            nameFilter = null;
        } else {
            nameFilter = text;
        }
        updateContent();
    }

    /**
     * In the create-group flow outside multi-select, a tap drops every earlier pick and goes
     * straight to createDialog with just this user. Otherwise the tap toggles: ticked users are
     * deselected, and unticked ones are picked and any pending removal for them is cancelled.
     */
    public void selectUser(User user) {
        String uid = user.getUid();
        if (!isGroupMode && (flow == CreateEditFlow.CREATE)
            && (channelType == ChannelType.GROUP)) {
            addedUsers.clear();
            removedUsers.clear();
            selectedUsers.clear();
            addedUsers.add(uid);
            selectedUsers.add(uid);
            createDialog((Channel) streamBase);
            return;
        }
        if (selectedUsers.contains(uid)) {
            deselectUser(user);
        } else {
            removedUsers.remove(uid);
            addedUsers.add(uid);
            selectedUsers.add(uid);
            updateContent();
            newUserAdded();
        }
    }

    public boolean canDeselect(User user) {
        return !protectedUsers.contains(user.getUid());
    }

    /**
     * Protected users are a no-op. Unticking an existing member records a removal, while unticking
     * a new pick only drops it from addedUsers.
     */
    public void deselectUser(User user) {
        if (!canDeselect(user)) {
            return;
        }
        String uid = user.getUid();
        if (selectedUsers.contains(uid)) {
            if (currentMembers.containsKey(uid)) {
                removedUsers.add(uid);
            }
            selectedUsers.remove(uid);
        }
        addedUsers.remove(uid);
        updateContent();
    }

    /**
     * Drops users whose channel name is empty or does not contain the filter, ignoring case. With
     * sorted set it inserts at the binary-search position, which keeps the list ordered by
     * userComparator, provided it was already sorted. A miss returns -(insertion point) - 1, so -3
     * becomes index 2; an equal match inserts in front of it.
     */
    private void filteredAdd(ArrayList<User> all, User user, boolean sorted) {
        String name = UserUtils.getUserChannelData(user, userChannelType).getName();
        if (name.isEmpty()) {
            return;
        }
        if ((nameFilter != null)
            && !name.toLowerCase().contains(nameFilter.toLowerCase())) {
            return;
        }
        if (sorted) {
            int point = Collections.binarySearch(all, user, userComparator);
            if (point < 0) {
                all.add(-(point + 1), user);
            } else {
                all.add(point, user);
            }
        } else {
            all.add(user);
        }
    }

    public boolean hasContacts() {
        return !allContacts.isEmpty();
    }

    private void newUserAdded() {
        GroupMembersFragmentView view = getViewAs();
        if ( view == null ) {
            return;
        }
        view.newUserAdded();
    }

    /**
     * Builds the sorted contacts list (contacts plus members who are not contacts) and the
     * selected list (kept members, sorted, then picks in tap order). nonSynced holds picks that
     * are not yet members. Copies of the sets are passed so the view never holds the presenter's
     * own collections.
     */
    private void updateContent() {
        GroupMembersFragmentView view = getViewAs();
        if ( view == null ) {
            return;
        }
        ArrayList<User> selected = new ArrayList<>();
        ArrayList<User> contactUsers = new ArrayList<>();
        for (String key : allContacts.keySet()) {
            User user = allContacts.get(key);
            filteredAdd(contactUsers, user, true);
        }
        for (String key : currentMembers.keySet()) {
            User user = currentMembers.get(key);
            if (user == null) {
                continue;
            }
            // A member who is also in addedUsers is left out here and shown in the tap-order part
            // instead, so it never appears twice.
            if (!removedUsers.contains(key) && !addedUsers.contains(key)) {
                filteredAdd(selected, user, true);
            }
            if (!allContacts.containsKey(key)) {
                filteredAdd(contactUsers, user, true);
            }
        }
        // A pick that is not in the contacts map is not shown in the selected list, even though it
        // stays selected.
        for (String key : addedUsers) {
            User user = allContacts.get(key);
            if (user != null) {
                filteredAdd(selected, user, false);
            }
        }
        HashSet<String> currentSelectedUsers = new HashSet<>(selectedUsers);
        HashSet<String> currentProtectedUsers = new HashSet<>(protectedUsers);
        Set<String> nonSynced = new HashSet<>(addedUsers);
        nonSynced.removeAll(currentMembers.keySet());
        view.setSelectedTextVisibility(!selected.isEmpty());
        // The contacts header is hidden only when invites are off and no contact passes the
        // filter.
        view.setContactsTextVisibility(!allowShowInvites && contactUsers.isEmpty() ? false : true);
        view.setInviteVisibility(allowShowInvites);
        view.updateUsersList(contactUsers, selected, currentSelectedUsers,
                             currentProtectedUsers, nonSynced);
        view.setSavedUsers(new ArrayList<>(addedUsers));

    }

    /**
     * Resets the headers. A preselection is restored as picks, with invites enabled, and drawn at
     * once. A create-group flow starts in multi-select only for directCreate; otherwise group
     * actions show and a tap opens a dialog. Every other flow is multi-select.
     */
    private void setInitialData(boolean directCreate, List<String> preSelection) {
        GroupMembersFragmentView view = getViewAs();
        if ( view == null ) {
            return;
        }
        firstTime = (preSelection == null);
        view.setSearchModeHidden();
        view.setSelectedTextVisibility(false);
        view.setContactsTextVisibility(true);
        view.setInviteVisibility(false);
        allowShowInvites = false;
        if (preSelection != null) {
            addedUsers.addAll(preSelection);
            selectedUsers.addAll(preSelection);
            allowShowInvites = true;
            updateContent();
        }
        if ((flow == CreateEditFlow.CREATE) && (channelType == ChannelType.GROUP)) {
            isGroupMode = directCreate;
            if (directCreate) {
                view.setGroupActionsVisible(false);
                view.setGroupMultiSelection(true);
            } else {
                view.setGroupActionsVisible(true);
                view.setGroupMultiSelection(false);
            }
        } else {
            isGroupMode = false;
            view.setGroupActionsVisible(false);
            view.setGroupMultiSelection(true);
        }
    }

    /**
     * In the edit flow, subscription records become users, with null records skipped, and the
     * monitor is kept so stopPresenter can close it. Other flows use one empty list, so
     * combineLatest, which waits for a first value from both sources, emits as soon as contacts
     * do. Each pair rebuilds the state and redraws on the main thread.
     */
    @Override
    public void startPresenter(IBaseUiView baseUiView) {
        super.startPresenter(baseUiView);

        GroupMembersFragmentView view = getViewAs();
        if ( view == null ) {
            return;
        }

        Observable<List<User>> subscribeUserRx;
        if (flow == CreateEditFlow.EDIT) {
            subscriptionMonitor =
                    SHSubscriptionManager.getInstance().watchForChannelSubscriptionsWrap(streamBase);
            subscribeUserRx = subscriptionMonitor.getValue().get()
                    .getEventCollectionSource()
                    .map((List<CollectionMonitor.Record<String, Subscription>> value) -> {
                        List<User> users = new ArrayList<>();
                        for (CollectionMonitor.Record<String, Subscription> sub : value) {
                            if (sub.getValue() != null) {
                                users.add(UserUtils.subscriptionToUser(sub.getValue()));
                            }
                        }
                        return users;
                    });
        } else {
            subscribeUserRx =
                    Single.just((List<User>) new ArrayList<User>()).map(users -> users).toObservable();
        }
        Observable<Integer> rxContacts =
                Observable.combineLatest(
                        SHContactsManager.getContactsRx(), subscribeUserRx,
                        (Pair::new)).observeOn(AndroidSchedulers.mainThread())
                          .doOnNext((Pair<List<User>, List<User>> pair) -> {
                              // Cleared here so that restarting the presenter after data has
                              // arrived does not show the progress bar again.
                              firstTime = false;
                              updateUsers(pair.second, pair.first);
                              if (shouldHideProgress) {
                                  view.removeProgressBar();
                                  shouldHideProgress = false;
                              }
                              updateContent();
                          }).map((Pair<List<User>, List<User>> pair) -> 0);
        if (firstTime) {
            shouldHideProgress = true;
            view.showProgressBar();
        } else {
            shouldHideProgress = false;
        }
        // doFinally also removes the progress bar if the stream ends or is disposed before any
        // emission.
        Disposable disposable = rxContacts.doFinally(() -> {
            if (shouldHideProgress) {
                view.removeProgressBar();
                shouldHideProgress = false;
            }
        }).subscribe();
        baseCompositeSubscription.add(disposable);
    }

    /**
     * Switches the create-group screen to multi-select and clears every pick.
     */
    public void createGroupMode() {
        GroupMembersFragmentView view = getViewAs();
        if ( view == null ) {
            return;
        }
        view.setSelectContactsText();
        view.setGroupActionsVisible(false);
        view.setGroupMultiSelection(true);
        isGroupMode = true;
        addedUsers.clear();
        selectedUsers.clear();
        removedUsers.clear();
        updateContent();
    }

    /**
     * Back handling: in group mode this leaves the mode, clears the picks and returns false to
     * show the press was consumed. Otherwise, or with no view, it returns true.
     */
    public boolean checkPopBack() {
        GroupMembersFragmentView view = getViewAs();
        if ( view == null ) {
            return true;
        }
        if (isGroupMode) {
            isGroupMode = false;
            addedUsers.clear();
            selectedUsers.clear();
            removedUsers.clear();
            view.setGroupActionsVisible(true);
            view.setGroupMultiSelection(false);
            updateContent();
            view.setContactsText();
            return false;
        }
        return true;
    }

    /**
     * Closes the subscription monitor opened in the edit flow of startPresenter.
     */
    @Override
    public void stopPresenter() throws Throwable {
        super.stopPresenter();
        if (subscriptionMonitor != null) {
            subscriptionMonitor.getValue().close();
            subscriptionMonitor = null;
        }
    }

    /**
     * Rebuilds the maps from fresh data; the current user is admin when the stream's admin id
     * equals their uid. For a non-admin, a member invited by someone else becomes protected and
     * loses any pending pick or removal, while a member they invited themselves stays removable.
     */
    private void updateUsers(List<User> members, List<User> all) {
        boolean admin = Objects.equals(streamBase.getAdminId(), currentUser.getUid());
        allContacts.clear();
        currentMembers.clear();
        protectedUsers.clear();
        selectedUsers.clear();
        // Selection is rebuilt as the pending picks plus every current member not pending removal,
        // not counting the current user.
        selectedUsers.addAll(addedUsers);
        for (User user : members) {
            if (Objects.equals(user.getUid(), currentUser.getUid())) {
                continue;
            }
            currentMembers.put(user.getUid(), user);
            if (!admin && !Objects.equals(user.getInviterId(), currentUser.getUid())) {
                protectedUsers.add(user.getUid());
                removedUsers.remove(user.getUid());
                addedUsers.remove(user.getUid());
            }
            if (!removedUsers.contains(user.getUid())) {
                selectedUsers.add(user.getUid());
            }
        }

        // Contacts are re-keyed by uid; if a uid repeats, the later user replaces the earlier one.
        for (User acc : all) {
            allContacts.put(acc.getUid(), acc);
        }
    }
}
