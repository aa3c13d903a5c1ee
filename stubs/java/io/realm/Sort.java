package io.realm;

/**
 * Stand-in for Realm's sort order (Realm has no build that runs on a JVM).
 */
public enum Sort {
    ASCENDING, DESCENDING
}
