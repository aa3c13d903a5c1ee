package io.realm;

import java.io.Serializable;

/**
 * Stand-in for Realm's base class (Realm has no build that runs on a JVM): the stand-in Realm
 * keeps its objects by serialising them into the app's files folder.
 */
public abstract class RealmObject implements Serializable {
}
