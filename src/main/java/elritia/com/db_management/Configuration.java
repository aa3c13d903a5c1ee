/*
 * Realm-stored settings record holding four integer settings under a string primary key. DBAdapter
 * creates it with key "0" and later reads or updates the first such record found.
 */
package elritia.com.db_management;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Configuration extends RealmObject{

    /**
     * Being the primary key, a second object created with key "0" makes Realm throw.
     */
    @PrimaryKey
    private String key;

    private int GPS;
    private int acc;
    private int step;
    private int startmessage;

    public int getGPS() {
        return GPS;
    }

    public void setGPS(int GPS) {
        this.GPS = GPS;
    }

    public int getAcc() {
        return acc;
    }

    public void setAcc(int acc) {
        this.acc = acc;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getStartmessage() {
        return startmessage;
    }

    public void setStartmessage(int startmessage) {
        this.startmessage = startmessage;
    }
}
