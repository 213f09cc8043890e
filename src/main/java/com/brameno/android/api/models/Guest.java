package com.brameno.android.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A person using a hotspot, as the "guests" endpoint returns them: a guest or the owner, with name,
 * avatar and the client sessions they are connected with. Two guests are the same person when
 * their ids match, which is how the connections list finds the user's own entry.
 */
public class Guest implements Parcelable {
    private String id;
    private String name;
    private String avatarUrl;
    private List<Session> sessions;

    public Guest() {
    }

    /**
     * Reads in writeToParcel order: id, name, avatar url, sessions.
     */
    private Guest(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.avatarUrl = in.readString();
        this.sessions = in.createTypedArrayList(Session.CREATOR);
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public List<Session> getSessions() {
        return sessions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(avatarUrl);
        dest.writeTypedList(sessions);
    }

    public static final Parcelable.Creator<Guest> CREATOR = new Parcelable.Creator<Guest>() {
        @Override
        public Guest createFromParcel(Parcel source) {
            return new Guest(source);
        }

        @Override
        public Guest[] newArray(int size) {
            return new Guest[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // Identity is the id alone. A guest without an id equals only itself.
        return this == o || (o instanceof Guest && id != null && id.equals(((Guest) o).id));
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return "Guest: " + id + " " + name + " " + avatarUrl + " " + sessions;
    }
}
