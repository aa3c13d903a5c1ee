/*
 * Wraps Realm access for recording data: sessions, sensor records, marker events and a settings
 * record. Realm must first be set up through passContext or setDefaultRealm, because
 * insertNewSession uses the realm field directly. Records and events point at a session by storing
 * its id, and the current session is taken to be the one with the latest startTime. Each write
 * begins a transaction only when none is open and commits before returning.
 */
package elritia.com.db_management;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.Sort;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class DBAdapter {

    /**
     * Shared instance that many methods reassign to a fresh default instance before using it.
     */
    private Realm realm;

    /**
     * Session id and event type of the last event stored by insertEvent, compared to skip repeated
     * markers.
     */
    private long lastSessionID;
    private int lastEventID;

    // GESTIÓN MASTER /////////////////////////////

    public DBAdapter(){

    }


    public void passContext(Context context){
        Realm.init(context);
        realm = Realm.getDefaultInstance();
    }

    /**
     * Unlike passContext, installs a default configuration with the builder's defaults before
     * opening the instance.
     */
    public void setDefaultRealm(Context context)
    {
        Realm.init(context);
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().build());
        realm = Realm.getDefaultInstance();
    }

    public void closeDB(){
        realm.close();
    }

    /**
     * Adds a session for the given device with user id 1, an empty label and startTime set to now
     * in epoch milliseconds; stopTime keeps its default until a stop call.
     */
    public void insertNewSession(String MAC) {
        if(!realm.isInTransaction())
            realm.beginTransaction();

        Session sessionMaster = realm.createObject(Session.class);

        // The id is one more than the greatest id in use, so it never repeats a stored session's.
        RealmResults<Session> ssr = realm.where(Session.class).findAllSorted("id", Sort.DESCENDING);
        sessionMaster.setId(ssr.first().getId()+1);

        sessionMaster.setUserID(1);
        sessionMaster.setLabel("");
        sessionMaster.setDeviceMAC(MAC);


        long currentTime = getTimeStampms();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        sessionMaster.setStartTime(currentTime);
        try {
            // Formatting then parsing with a seconds-only pattern drops the milliseconds, so
            // 12:00:05.734 is stored as 12:00:05.000. Both steps use the same default zone, so the
            // wall-clock time is kept.
            long timeT = sdf.parse(sdf.format(new Date(currentTime))).getTime();
            Date date = new Date(timeT);
            sessionMaster.setDateTime(date);
        }catch (Exception e){
            e.printStackTrace();
        }



        realm.commitTransaction();
    }

    /**
     * Stamps the current time as the stop time of the most recently started session.
     */
    public void stopSession() {

        Session session;
        session = realm.where(Session.class).equalTo("id",getLastSessionID()).findFirst();

        if(!realm.isInTransaction())
            realm.beginTransaction();

        session.setStopTime(getTimeStampms());

        realm.commitTransaction();
    }

    /**
     * The current session is the one with the greatest startTime, not necessarily the greatest id.
     */
    public long getLastSessionID() {
        realm = Realm.getDefaultInstance();
        Session session = realm.where(Session.class).findAllSorted("startTime", Sort.DESCENDING).first();
        long id = session.getId();
        realm.close();
        return id;
    }

    /**
     * Same effect as stopSession, but queries the latest session directly instead of looking it up
     * by id.
     */
    public void setStopTime() {
        realm = Realm.getDefaultInstance();
        Session session = realm.where(Session.class).findAllSorted("startTime", Sort.DESCENDING).first();

        if(!realm.isInTransaction())
            realm.beginTransaction();

        session.setStopTime(getTimeStampms());

        realm.commitTransaction();
    }

    /**
     * Creates the settings record under key "0". Since that is the primary key, a second call
     * throws, and later changes go through updateConfig.
     */
    public void insertConfig(int GPS, int acc, int step, int startmessage) {

        realm = Realm.getDefaultInstance();
        if(!realm.isInTransaction())
            realm.beginTransaction();

        Configuration config = realm.createObject(Configuration.class, "0");
        config.setAcc(acc);
        config.setGPS(GPS);
        config.setStep(step);
        config.setStartmessage(startmessage);

        realm.commitTransaction();
    }

    public Configuration getConfig() {

        realm = Realm.getDefaultInstance();
        Configuration config = realm.where(Configuration.class).findFirst();

        return config;
    }

    /**
     * A settings record must already exist, because findFirst returns null when there is none.
     */
    public void updateConfig(int GPS, int acc, int step, int startmessage)
    {
        realm = Realm.getDefaultInstance();
        if(!realm.isInTransaction())
            realm.beginTransaction();

        Configuration config = realm.where(Configuration.class).findFirst();
        config.setAcc(acc);
        config.setGPS(GPS);
        config.setStep(step);
        config.setStartmessage(startmessage);

        realm.copyToRealmOrUpdate(config);

        realm.commitTransaction();
    }


    // GESTIÓN MASTER FIN /////////////////////////////


    public void insertRecord(long currentTime, int sensorID, double value) {

        // Stores one sample for the current session under parameterID. Its timestamp comes from
        // getTimeStampms at the moment of insertion.
        Realm realm = Realm.getDefaultInstance();
        if(!realm.isInTransaction())
            realm.beginTransaction();

        Record recordMaster = realm.createObject(Record.class);
        recordMaster.setParameterID(sensorID);
        recordMaster.setValue(value);
        recordMaster.setSessionID(getLastSessionID());
        recordMaster.setTimestampSample(getTimeStampms());

        realm.commitTransaction();
        realm.close();
    }

    /**
     * Stores a marker only when the session or the event type differs from the last one stored. In
     * one session, types 2, 2, 3, 2 add three events: the second 2 is skipped, and the last 2
     * follows a 3.
     */
    public void insertEvent(long timestamp, int eventType) {
        // MARKER EVENTS
        if ((lastSessionID != getLastSessionID() || eventType != lastEventID)) {
            Realm realm = Realm.getDefaultInstance();
            if (!realm.isInTransaction())
                realm.beginTransaction();
            lastSessionID = getLastSessionID();
            Event eventMaster = realm.createObject(Event.class);
            eventMaster.setSessionID(lastSessionID);
            eventMaster.setTimestampSample(timestamp);
            eventMaster.setEventID(eventType);
            lastEventID = eventType;
            realm.commitTransaction();
        }
    }

    /**
     * Matches dateTime exactly; stored dates carry whole seconds, so the argument has to be
     * truncated the same way to match.
     */
    public long getIDsessionByDate(Date dateTime)
    {
        Session rs = Realm.getDefaultInstance().where(Session.class).equalTo("dateTime", dateTime).findFirst();

        return rs.getId();
    }

    /**
     * Removes the session and every record and event carrying its id, all inside one transaction.
     */
    public void deleteDataSession(long id_Session) {

        Realm realm = Realm.getDefaultInstance();

        if(!realm.isInTransaction())
            realm.beginTransaction();
        RealmResults<Session> rs = realm.where(Session.class).equalTo("id", id_Session).findAll();

        rs.deleteAllFromRealm();

        RealmResults<Record> rsRecords = realm.where(Record.class).equalTo("sessionID", id_Session).findAll();
        rsRecords.deleteAllFromRealm();

        RealmResults<Event> rsEvents = realm.where(Event.class).equalTo("sessionID", id_Session).findAll();
        rsEvents.deleteAllFromRealm();

        realm.commitTransaction();

    }

    public void deleteAllData(){
        /** Delete all data from every used table */
        realm = Realm.getDefaultInstance();
        if(!realm.isInTransaction())
            realm.beginTransaction();
        // Configuration is not deleted, so the settings survive a full wipe.
        realm.delete(Session.class);
        realm.delete(Record.class);
        realm.delete(Event.class);
        realm.commitTransaction();
    }

    /**
     * Returns each session's dateTime as day/month/year and time to the second, newest startTime
     * first.
     */
    public List<String> getSessions() {
        Realm everything;
        List<String> date = new ArrayList<String>();

        everything = Realm.getDefaultInstance();

        RealmResults<Session> ssr = everything.where(Session.class).findAll();

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        String currentDateTimeString;

        for (Session s: ssr.sort("startTime", Sort.DESCENDING)) {
            currentDateTimeString = sdf.format(s.getDateTime());
            date.add(currentDateTimeString);
        }

        return date;
    }


    /**
     * Collects one parameter's records for a session, oldest timestampSample first; the list holds
     * the Realm-managed objects themselves.
     */
    public ArrayList<Record> getAllDataSessionParameter(long sessionID, int parameterID) {

        Realm everything;
        ArrayList<Record> list = new ArrayList<>();

        everything = Realm.getDefaultInstance();

        RealmResults<Record> ssr = everything.where(Record.class).equalTo("sessionID",sessionID).equalTo("parameterID",parameterID).findAll();

        for (Record d: ssr.sort("timestampSample")) {
            list.add(d);
        }

        return list;
    }

    /**
     * Epoch milliseconds; the UTC zone does not alter this value, which is the same in every time
     * zone.
     */
    public long getTimeStampms(){
        Calendar calendar=Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        return calendar.getTimeInMillis();
    }

}
