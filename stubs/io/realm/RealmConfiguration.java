// Stand-in for Realm Java (io.realm:realm-android-library), which has no JVM build.
package io.realm;

import java.io.File;

/**
 * Names a store (directory and file name) with its schema version and migration. Every instance
 * opened with the same path shares one in-memory store for the life of the process.
 */
public class RealmConfiguration {
    private final File directory;
    private final String name;
    private final long schemaVersion;
    private final RealmMigration migration;

    private RealmConfiguration(Builder builder) {
        directory = builder.directory;
        name = builder.name;
        schemaVersion = builder.schemaVersion;
        migration = builder.migration;
    }

    String getPath() {
        return directory == null ? name : new File(directory, name).getAbsolutePath();
    }

    long getSchemaVersion() {
        return schemaVersion;
    }

    RealmMigration getMigration() {
        return migration;
    }

    public static class Builder {
        /**
         * Without Realm.init this is null and the path is the bare file name, whereas Realm's
         * Builder throws IllegalStateException when init has not been called.
         */
        private File directory = Realm.getDefaultDirectory();
        private String name = "default.realm";
        private long schemaVersion;
        private RealmMigration migration;

        public Builder() {
        }

        public Builder directory(File directory) {
            this.directory = directory;
            return this;
        }

        public Builder name(String filename) {
            this.name = filename;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
