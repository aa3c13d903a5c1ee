package io.realm;

/**
 * Stand-in for Realm's configuration (Realm has no build that runs on a JVM): the stand-in has a
 * single default store, so there is nothing to configure.
 */
public class RealmConfiguration {

    public static class Builder {
        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
