// Stand-in for Realm's configuration (see Realm.java): the store's file in the app's files, the model
// classes of its modules, and the transaction that fills a new store.
package io.realm;

import io.realm.annotations.RealmModule;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RealmConfiguration {
    final File file;
    final List<Class<?>> classes;
    final Realm.Transaction initialData;

    private RealmConfiguration(Builder builder) {
        file = new File(builder.dir, builder.name);
        classes = builder.classes;
        initialData = builder.initialData;
    }

    public static class Builder {
        private final File dir;
        private String name = "default.realm";
        private final List<Class<?>> classes = new ArrayList<>();
        private Realm.Transaction initialData;

        public Builder() {
            dir = Realm.filesDir();
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder modules(Object... modules) {
            // A module class without @RealmModule fails here with a NullPointerException, while
            // Realm rejects it with an IllegalArgumentException.
            for (Object module : modules)
                Collections.addAll(classes, module.getClass().getAnnotation(RealmModule.class).classes());
            return this;
        }

        public Builder initialData(Realm.Transaction transaction) {
            initialData = transaction;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
