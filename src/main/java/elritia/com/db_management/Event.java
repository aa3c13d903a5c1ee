/*
 * Realm-stored marker tying an event type code to a session id and a millisecond sample timestamp.
 * DBAdapter writes these in insertEvent and deletes them together with their session.
 */
package elritia.com.db_management;

import io.realm.RealmObject;

public class Event extends RealmObject{

    private long timestampSample;
    private long sessionID;
    private int eventID;

    public long getSessionID() {
        return sessionID;
    }

    public void setSessionID(long sessionID) {
        this.sessionID = sessionID;
    }

    public long getTimestampSample() {
        return timestampSample;
    }

    public void setTimestampSample(long timestampSample) {
        this.timestampSample = timestampSample;
    }

    public int getEventID() {
        return eventID;
    }

    public void setEventID(int eventID) {
        this.eventID = eventID;
    }
}
