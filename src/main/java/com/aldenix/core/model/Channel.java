/*
 * A StreamBase channel that adds dialog and removed flags and starts with group type "group". copy
 * creates a Channel when the target is null and fills these two flags only when the target is a
 * Channel. It then leaves the base fields to the superclass.
 */
package com.aldenix.core.model;

import com.aldenix.core.model.base.StreamBase;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class Channel extends StreamBase {

    private boolean isDialog = false;
    private boolean isRemoved = false;

    public Channel() {
        setGroupType("group");
    }

    public boolean getIsDialog() {
        return isDialog;
    }

    public void setIsDialog(boolean isDialog) {
        this.isDialog = isDialog;
    }

    public boolean getIsRemoved() {
        return isRemoved;
    }

    public void setIsRemoved(boolean removed) {
        isRemoved = removed;
    }

    @Override
    public StreamBase copy(StreamBase into) {
        if (into == null) {
            into = new Channel();
        }
        if (into instanceof Channel) {
            Channel c = (Channel)into;
            c.isDialog = isDialog;
            c.isRemoved = isRemoved;
        }

        return super.copy(into);
    }
}
