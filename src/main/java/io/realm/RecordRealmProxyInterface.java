/*
 * Declares realmGet$/realmSet$ accessors for a Realm model holding sessionID, timestampSample,
 * parameterID and a double value.
 */
package io.realm;

public interface RecordRealmProxyInterface {
    public long realmGet$sessionID();
    public void realmSet$sessionID(long value);
    public long realmGet$timestampSample();
    public void realmSet$timestampSample(long value);
    public int realmGet$parameterID();
    public void realmSet$parameterID(int value);
    public double realmGet$value();
    public void realmSet$value(double value);
}
