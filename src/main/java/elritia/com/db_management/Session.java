package elritia.com.db_management;

import io.realm.RealmObject;

import java.util.Date;

/**
 * DBAdapter sets id to the greatest id plus one; it is not a Realm primary key. startTime is epoch
 * milliseconds, and dateTime is that time truncated to seconds. stopTime stays 0 until a session
 * is stopped. Queries name these fields as strings, so renaming them breaks lookups.
 */
public class Session extends RealmObject{

    private long id;
    private Date dateTime;
    private long startTime;
    private long stopTime;
    private String label;

    private String deviceMAC;

    private long userID;

    public long getUserID() {
        return userID;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getId() {
        return id;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

    public long getStopTime() {
        return stopTime;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDeviceMAC() {
        return this.deviceMAC;
    }

    public void setDeviceMAC(String MAC) {
        this.deviceMAC = MAC;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }
}
