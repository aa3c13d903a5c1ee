/*
 * Declares realmGet$/realmSet$ accessor pairs for a Realm model with a String key and four int
 * fields: acc, GPS, step and startmessage.
 */
package io.realm;

public interface ConfigurationRealmProxyInterface {
    public String realmGet$key();
    public void realmSet$key(String value);
    public int realmGet$acc();
    public void realmSet$acc(int value);
    public int realmGet$GPS();
    public void realmSet$GPS(int value);
    public int realmGet$step();
    public void realmSet$step(int value);
    public int realmGet$startmessage();
    public void realmSet$startmessage(int value);
}
