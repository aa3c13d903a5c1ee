/*
 * Checks DBAdapter's sessions, records, events and configuration through Realm's default instance,
 * which the tests also query directly. Each test opens the adapter with Robolectric's application
 * as context. It creates sessions through newSession, and later inserts attach to the session just
 * opened. session and values are public so the activity tests can reuse them.
 */
package elritia.com.db_management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * DBAdapter over the Realm stand-in, with Robolectric's application as the context.
 */
@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {

    private final DBAdapter db = new DBAdapter();

    @Before
    public void open() {
        db.setDefaultRealm(RuntimeEnvironment.getApplication());
    }

    private long newSession() throws InterruptedException {
        // Keeps sessions created back to back from sharing a start time in ms.
        Thread.sleep(5);
        db.insertNewSession("00:11:22:AA:BB:CC");
        // Returns the id just created, read back as the last session's id.
        return db.getLastSessionID();
    }

    public static Session session(long id) {
        return Realm.getDefaultInstance().where(Session.class).equalTo("id", id).findFirst();
    }

    public static List<Double> values(List<Record> records) {
        List<Double> values = new ArrayList<>();
        for (Record record : records)
            values.add(record.getValue());
        return values;
    }

    @Test
    public void sessionRecordsReadBackPerParameterInTimeOrder() throws Exception {
        long id = newSession();
        // These records are inserted without a session id, yet they belong to the session opened
        // just before.
        db.insertRecord(0, 1, 70);
        db.insertRecord(0, 2, 800);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // A record written straight through Realm for the same session and HR parameter, with
        // timestamp 1.
        Record early = realm.createObject(Record.class);
        early.setSessionID(id);
        early.setParameterID(1);
        early.setValue(65);
        early.setTimestampSample(1);
        realm.commitTransaction();

        // 65 is read back before 70 even though it was stored last, and each parameter id returns
        // only its own records.
        assertEquals(List.of(65.0, 70.0), values(db.getAllDataSessionParameter(id, 1)));
        assertEquals(List.of(800.0), values(db.getAllDataSessionParameter(id, 2)));
        // The stop time stays 0 until stopSession closes the last session.
        assertEquals(0, session(id).getStopTime());
        db.stopSession();
        assertTrue(session(id).getStopTime() >= session(id).getStartTime());
    }

    @Test
    public void sessionsAreListedNewestFirstAndFoundByTheirDate() throws Exception {
        long first = newSession();
        // Session dates are listed to the second, so the two sessions must start at least a second
        // apart for getIDsessionByDate to tell them apart.
        Thread.sleep(1000);
        long second = newSession();

        List<String> sessions = db.getSessions();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        assertEquals(2, sessions.size());
        // Newest first: row 0 is the second session and row 1 the first.
        assertEquals(second, db.getIDsessionByDate(sdf.parse(sessions.get(0))));
        assertEquals(first, db.getIDsessionByDate(sdf.parse(sessions.get(1))));
    }

    @Test
    public void deleteDataSessionRemovesOnlyThatSession() throws Exception {
        long first = newSession();
        db.insertRecord(0, 1, 70);
        db.insertEvent(1, 5);
        long second = newSession();
        db.insertRecord(0, 1, 90);
        db.insertEvent(2, 5);

        // Deleting the first session also removes its records and events, but nothing of the
        // second.
        db.deleteDataSession(first);

        assertNull(session(first));
        assertTrue(db.getAllDataSessionParameter(first, 1).isEmpty());
        assertNull(Realm.getDefaultInstance().where(Event.class).equalTo("sessionID", first).findFirst());
        assertEquals(List.of(90.0), values(db.getAllDataSessionParameter(second, 1)));
        assertEquals(1, Realm.getDefaultInstance().where(Event.class).equalTo("sessionID", second).findAll().size());
    }

    @Test
    public void insertEventMarksEachChangeOfTypeOrSession() throws Exception {
        newSession();
        // An event is kept only when its type differs from the previous one or a new session
        // began. (1,5) is kept, (2,5) repeats type 5 and is dropped, (3,6) changes type, and (4,6)
        // keeps type 6 but follows a new session. That leaves timestamps 1, 3 and 4.
        db.insertEvent(1, 5);
        db.insertEvent(2, 5);
        db.insertEvent(3, 6);
        newSession();
        db.insertEvent(4, 6);

        List<Long> times = new ArrayList<>();
        for (Event event : Realm.getDefaultInstance().where(Event.class).findAll())
            times.add(event.getTimestampSample());
        assertEquals(List.of(1L, 3L, 4L), times);
    }

    @Test
    public void configIsInsertedOnceReadAndUpdated() {
        db.insertConfig(1, 2, 3, 4);
        // A second insert while a configuration exists throws.
        assertThrows(IllegalArgumentException.class, () -> db.insertConfig(1, 2, 3, 4));
        // Commits the transaction the failed insert left open before updateConfig runs.
        Realm.getDefaultInstance().commitTransaction();
        db.updateConfig(5, 6, 7, 8);

        Configuration config = db.getConfig();
        // All four fields carry the updated values.
        assertEquals(List.of(5, 6, 7, 8), List.of(config.getGPS(), config.getAcc(), config.getStep(), config.getStartmessage()));
    }

    @Test
    public void deleteAllDataEmptiesEveryTable() throws Exception {
        newSession();
        db.insertRecord(0, 1, 70);
        db.insertEvent(1, 5);

        // Sessions, records and events are all emptied.
        db.deleteAllData();

        assertTrue(db.getSessions().isEmpty());
        assertNull(Realm.getDefaultInstance().where(Record.class).findFirst());
        assertNull(Realm.getDefaultInstance().where(Event.class).findFirst());
    }

    @Test
    public void aNewSessionNeverTakesAnIdInUse() throws Exception {
        // The first id is 1. After ids 1, 2 and 3, deleting 2 leaves two sessions, and an id taken
        // as the count plus one would be 3 again; three distinct ids show the new session got a
        // fresh one.
        assertEquals(1, newSession());
        long middle = newSession();
        newSession();
        db.deleteDataSession(middle);
        newSession();

        HashSet<Long> ids = new HashSet<>();
        for (Session session : Realm.getDefaultInstance().where(Session.class).findAll())
            ids.add(session.getId());
        assertEquals(3, ids.size());
    }
}
