/*
 * Declares realmGet$/realmSet$ accessor pairs for a Realm model with long id, java.util.Date
 * dateTime, String label and deviceMAC, and long userID, startTime and stopTime.
 */
package io.realm;

import java.util.Date;

public interface SessionRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public Date realmGet$dateTime();
    public void realmSet$dateTime(Date value);
    public String realmGet$label();
    public void realmSet$label(String value);
    public String realmGet$deviceMAC();
    public void realmSet$deviceMAC(String value);
    public long realmGet$userID();
    public void realmSet$userID(long value);
    public long realmGet$startTime();
    public void realmSet$startTime(long value);
    public long realmGet$stopTime();
    public void realmSet$stopTime(long value);
}
