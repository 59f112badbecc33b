// Stand-in for Embrace's click hook (io.embrace.android.embracesdk.ViewSwazzledHooks): logs each click as a breadcrumb.
package io.embrace.android.embracesdk;

import android.view.View;

public final class ViewSwazzledHooks {
    public static final class OnClickListener {
        public static void _preOnClick(View.OnClickListener listener, View view) {
            Embrace.getInstance().logBreadcrumb("click " + listener.getClass().getName() + " on view " + view.getId());
        }
    }
}
