/*
 * Drives the create-group flow from the main hub through the contact picker and the group's edit
 * page, with a local contacts provider in place of the device address book. The test signs up two
 * users, registers DeviceContacts with the first user's phone, grants the contacts permission and
 * then waits on the top fragment at each step. It reads the created channel back from the group
 * page's arguments and checks the stored name and admin. Last, it opens the members screen in edit
 * mode and checks that back returns to the group page.
 */
package com.aldenix.core.fragment;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.aldenix.core.R;
import com.aldenix.core.activity.HomePageActivity;
import com.aldenix.core.app.Session;
import com.aldenix.core.fragment.edit.EditGroupPageFragment;
import com.aldenix.core.managers.SHChannelManager;
import com.aldenix.core.managers.SHSubscriptionManager;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.managers.utils.ChannelUtils;
import com.aldenix.core.model.User;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.ui.navigation.actions.ActionToGroupMembers;
import com.aldenix.core.ui.navigation.actions.entries.ActionEntries;
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import static com.aldenix.core.app.Session.answer;
import static com.aldenix.core.app.Session.click;
import static com.aldenix.core.app.Session.top;
import static com.aldenix.core.app.Session.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new group from the main hub's "create group": pick a contact the server knows, name the group, create it; back from its members screen returns to it. */
@RunWith(RobolectricTestRunner.class)
public class GroupMembersTest {

    @Test
    public void pickingAContactAndConfirmingCreatesTheGroup() throws Exception {
        // The first sign-up's phone number is handed to DeviceContacts, so the picker's one
        // address-book entry matches a user the server has.
        User bob = Session.signUp("Bob");
        Session.signUp("Ann");
        // Registered before the activity starts, so any ContactsContract query the app makes
        // reaches DeviceContacts and not an empty resolver.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new DeviceContacts(bob.getPhone()));
        // Without this grant, any check the app makes for READ_CONTACTS reports it as denied.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        HomePageActivity activity = Session.startOnMainHub();

        activity.navigate(ActionEntries.createGroup());
        waitFor(() -> top(activity) instanceof GroupMembersFragment);
        View page = top(activity).requireView();
        // btSkip is pressed twice: once before the contact list is awaited, and again after a row
        // is picked, when it leads to EditGroupPageFragment.
        page.findViewById(R.id.btSkip).performClick();
        RecyclerView contacts = page.findViewById(R.id.unselectedList);
        // Picking is held back until the list has exactly two child views; a click before that
        // could find no row showing the name.
        waitFor(() -> contacts.getChildCount() == 2);
        // assertTrue fails the test if click reports false for the row showing "Bob".
        assertTrue(click(contacts, "Bob"));
        page.findViewById(R.id.btSkip).performClick();

        waitFor(() -> top(activity) instanceof EditGroupPageFragment);
        View edit = top(activity).requireView();
        ((EditText) edit.findViewById(R.id.et_name)).setText("Friends");
        edit.findViewById(R.id.tvNext).performClick();
        // Two dialogs follow the save, and each gets its "no" answer in turn before the group page
        // is awaited.
        answer(activity.getString(R.string.no));
        answer(activity.getString(R.string.no));
        waitFor(() -> top(activity) instanceof GroupFragment);

        // The group page's arguments carry the new channel, and unpack reads it back so its id can
        // drive the lookups below.
        StreamBase chat = ChannelUtils.unpack(top(activity).getArguments());
        // Waiting for the local subscription first means the creation has reached this device
        // before the stored channel is fetched.
        waitFor(() -> SHSubscriptionManager.getInstance().getSubscriptionForChannel(chat.getId()) != null);
        StreamBase stored = Session.await(SHChannelManager.getInstance().getChannel(chat.getId(), ChannelType.GROUP).toSingle());
        assertEquals("Friends", stored.getName());
        assertNotNull(stored.getAdminId());

        // The EDIT flow opens the members screen for the group that already exists, on top of its
        // group page.
        activity.navigate(new ActionToGroupMembers(chat, CreateEditFlow.EDIT));
        waitFor(() -> top(activity) instanceof GroupMembersFragment);
        activity.onBackPressed();
        // idle lets the pending back navigation run before the top fragment is checked.
        Session.idle();
        assertTrue(top(activity) instanceof GroupFragment);
    }

    /** The device's address book: one contact, Bob, with his phone number. */
    private static class DeviceContacts extends ContentProvider {
        private final String phone;

        DeviceContacts(String phone) {
            this.phone = phone;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only the phone URI gets the single-column NUMBER cursor; every other URI, whatever
            // its projection or selection, gets one contact row with id 1, the name and
            // HAS_PHONE_NUMBER 1.
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                cursor.addRow(new Object[]{phone});
                return cursor;
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            cursor.addRow(new Object[]{1, "Bob", 1});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded; it holds no state beyond the phone.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are not supported: insert returns no URI, and delete and update report 0 rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
