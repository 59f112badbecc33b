/*
 * Abstract presenter that passes resume, startPresenter and stopPresenter straight to
 * MediaMessagePresenter and adds one step of its own. That step opens the toolbar's reply view for
 * a message, skipping messages still uploading and sending merged messages to their current merge
 * message.
 */
package com.aldenix.core.mvp.presenter;

import android.util.Log;

import com.aldenix.core.base.IBaseUiView;
import com.aldenix.core.model.Message;
import com.aldenix.core.model.base.PacketBase;
import com.aldenix.core.mvp.view.contract.StreamView;

public abstract class StreamPresenter extends MediaMessagePresenter
{

    private static final String TAG = "StreamPresenter";

    public StreamPresenter(StreamView view, BaseToolbarPresenter baseToolbarPresenter, ProxyStore proxyStore)
    {
        super(view, baseToolbarPresenter, proxyStore);
    }

    @Override
    public void resume()
    {
        super.resume();
    }

    @Override
    public void startPresenter(IBaseUiView view)
    {
        super.startPresenter(view);
    }

    @Override
    public void stopPresenter() throws Throwable
    {
        super.stopPresenter();
    }

    public void showReplyView(Message message)
    {
        // A message that is still uploading gets no reply view.
        if (message.isUploading())
            return;

        // Merged messages reply to their current merge message
        if (message.getNumType() == PacketBase.TYPE_MERGE)
        {
            Message currentMergeMessage = message.getCurrentMergeMessage();

            // A merge message with no current merge message opens nothing.
            if (currentMergeMessage == null)
                return;
            else
                message = currentMergeMessage;
        }

        Log.d(TAG, "RPLY1: showReplyView  - calling showReplyView");
        getBaseToolbarPresenter().showReplyView(message);
    }
}
