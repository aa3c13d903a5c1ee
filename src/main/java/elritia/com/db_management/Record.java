/*
 * Realm-stored sensor sample: one value for one parameter at one millisecond timestamp, tied to
 * its session by id rather than by a Realm relation. DBAdapter queries these by sessionID and
 * parameterID and sorts them on timestampSample, naming those fields as strings, so renaming them
 * breaks the queries.
 */
package elritia.com.db_management;

import io.realm.RealmObject;

public class Record extends RealmObject{

    private long timestampSample;
    private long sessionID;
    private int parameterID;
    private double value;

    public int getParameterID() {
        return parameterID;
    }

    public void setParameterID(int parameterID) {
        this.parameterID = parameterID;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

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
}
