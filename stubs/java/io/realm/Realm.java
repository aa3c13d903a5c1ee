package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Stand-in for the Realm database (Realm has no build that runs on a JVM). One shared default
 * instance holds the objects of each class in memory; writes are allowed only inside a
 * transaction, and every commit saves all objects to a file in the app's files folder, which
 * init reads back.
 */
public class Realm {

    private static final String FILE_NAME = "default.realm";
    private static Realm defaultInstance;

    private final File file;
    private HashMap<String, ArrayList<RealmObject>> tables = new HashMap<>();
    private boolean inTransaction;

    private Realm(File file) {
        this.file = file;
    }

    /**
     * Opens the store of the context's files folder; a store already open there is kept.
     */
    public static synchronized void init(Context context) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (defaultInstance != null && defaultInstance.file.equals(file))
            return;
        defaultInstance = new Realm(file);
        defaultInstance.load();
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultInstance == null)
            throw new IllegalStateException("Call Realm.init(Context) before using Realm.");
        return defaultInstance;
    }

    /**
     * This stub ignores the configuration and only checks that init has run, whereas Realm makes
     * the configuration the one that getDefaultInstance opens.
     */
    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        getDefaultInstance();
    }

    /**
     * Every commit has already saved the store, so there is nothing left to release.
     */
    public void close() {
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    public void beginTransaction() {
        if (inTransaction)
            throw new IllegalStateException("The Realm is already in a write transaction.");
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        inTransaction = false;
        save();
    }

    /**
     * This stub accepts classes that have a primary key, whereas Realm throws
     * IllegalArgumentException for them and requires the overload that takes the key value.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkInTransaction();
        try {
            E object = clazz.getDeclaredConstructor().newInstance();
            table(clazz).add(object);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz + " can't be created", e);
        }
    }

    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        Field key = primaryKey(clazz);
        if (findByKey(clazz, key, primaryKeyValue) != null)
            throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue);
        E object = createObject(clazz);
        write(object, key, primaryKeyValue);
        return object;
    }

    /**
     * Stores the object, in place of the one with the same primary key if there is one.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        Class<E> clazz = (Class<E>) object.getClass();
        List<RealmObject> rows = table(clazz);
        if (rows.stream().anyMatch(row -> row == object))
            return object;
        Field key = primaryKey(clazz);
        E old = findByKey(clazz, key, read(object, key.getName()));
        if (old != null)
            rows.set(rows.indexOf(old), object);
        else
            rows.add(object);
        return object;
    }

    public void delete(Class<? extends RealmObject> clazz) {
        checkInTransaction();
        table(clazz).clear();
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, (List<E>) table(clazz));
    }

    void remove(List<? extends RealmObject> objects) {
        checkInTransaction();
        for (RealmObject object : objects)
            table(object.getClass()).removeIf(row -> row == object);
    }

    /**
     * The value of the named field, read from the object.
     */
    static Object read(RealmObject object, String field) {
        try {
            Field f = object.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return f.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Invalid field name: " + field, e);
        }
    }

    /**
     * Orders numbers by value and other values by their natural order; null comes first.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a == null || b == null)
            return a == b ? 0 : (a == null ? -1 : 1);
        if (a instanceof Number && b instanceof Number)
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return ((Comparable) a).compareTo(b);
    }

    private List<RealmObject> table(Class<?> clazz) {
        return tables.computeIfAbsent(clazz.getName(), name -> new ArrayList<>());
    }

    private void checkInTransaction() {
        if (!inTransaction)
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field f : clazz.getDeclaredFields()) {
            if (f.isAnnotationPresent(PrimaryKey.class))
                return f;
        }
        throw new IllegalArgumentException(clazz + " has no primary key.");
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E findByKey(Class<E> clazz, Field key, Object value) {
        for (RealmObject row : table(clazz)) {
            if (Objects.equals(read(row, key.getName()), value))
                return (E) row;
        }
        return null;
    }

    private static void write(RealmObject object, Field field, Object value) {
        try {
            field.setAccessible(true);
            field.set(object, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void load() {
        if (!file.exists())
            return;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            tables = (HashMap<String, ArrayList<RealmObject>>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Can't read " + file, e);
        }
    }

    private void save() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(tables);
        } catch (IOException e) {
            throw new IllegalStateException("Can't write " + file, e);
        }
    }
}
