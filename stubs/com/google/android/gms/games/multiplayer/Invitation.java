// Stand-in for Play Games' Invitation: an invitation of the in-process relay into a room (its id is
// the room's id) to play the given variant; Parcelable, as it travels in Bundles and Intents.
package com.google.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

public class Invitation implements Parcelable {
    private final String invitationId;
    private final int variant;

    public Invitation(String invitationId, int variant) {
        this.invitationId = invitationId;
        this.variant = variant;
    }

    public String getInvitationId() {
        return invitationId;
    }

    public int getVariant() {
        return variant;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(invitationId);
        out.writeInt(variant);
    }

    public static final Creator<Invitation> CREATOR = new Creator<Invitation>() {
        @Override
        public Invitation createFromParcel(Parcel in) {
            return new Invitation(in.readString(), in.readInt());
        }

        @Override
        public Invitation[] newArray(int size) {
            return new Invitation[size];
        }
    };
}
