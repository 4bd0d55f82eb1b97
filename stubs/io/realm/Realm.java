// Stand-in for the Realm database (not served here, and its native core can't run on the JVM): each
// named store is a list of rows per model class, kept in a JSON file in the app's files and shared
// by every Realm opened on it. initialData runs once, when the store's file is first made; a commit
// writes the file; results re-read the rows after each commit.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Instances carry no thread or open/closed state, so one may be used from any thread and after
 * close, unlike Realm, which throws in both cases.
 */
public class Realm {
    public interface Transaction {
        void execute(Realm realm);
    }

    private static Context appContext;
    private static final Map<String, Store> stores = new HashMap<>();

    private final Store store;

    private Realm(Store store) {
        this.store = store;
    }

    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext();
    }

    static File filesDir() {
        if (appContext == null)
            throw new IllegalStateException("Call Realm.init(Context) before creating a RealmConfiguration");
        return appContext.getFilesDir();
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        synchronized (stores) {
            File file = configuration.file;
            Store store = stores.get(file.getPath());
            if (store == null || !store.isCurrent()) {
                store = new Store(file, configuration.classes);
                stores.put(file.getPath(), store);
            }
            Realm realm = new Realm(store);
            if (!file.exists()) {
                realm.beginTransaction();
                if (configuration.initialData != null)
                    configuration.initialData.execute(realm);
                realm.commitTransaction();
            }
            return realm;
        }
    }

    /** Deletes the store's file; the next getInstance makes it anew with initialData. */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        // Deletes even while instances are open, and those instances keep using the dropped store;
        // Realm throws IllegalStateException while instances of the file are still open.
        synchronized (stores) {
            stores.remove(configuration.file.getPath());
            return configuration.file.delete();
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Empty: there is no write lock and no transaction state, so writes outside a transaction are
     * accepted; Realm requires a write transaction for them and throws otherwise.
     */
    public void beginTransaction() {
    }

    /** Writes the store's file; results made before now see the new rows. */
    public void commitTransaction() {
        store.save();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException e) {
            store.load();
            throw e;
        }
        commitTransaction();
    }

    /** Results follow each commit already. */
    public void refresh() {
    }

    public void close() {
    }

    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        try {
            // Needs a public no-argument constructor and adds the row even when the key is taken,
            // while Realm throws a primary-key constraint exception for a duplicate.
            E object = clazz.newInstance();
            Field key = primaryKey(clazz);
            key.set(object, primaryKeyValue);
            store.rows(clazz).add(object);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Adds a copy of an object that is not in the store yet. */
    public void insert(RealmObject object) {
        // Only the same instance counts as present, so a different object with a stored key is
        // added again, where Realm's insert throws on a duplicate primary key.
        List<RealmObject> rows = store.rows(object.getClass());
        for (RealmObject row : rows)
            if (row == object)
                return;
        rows.add(copy(object));
    }

    /** Writes each object's fields into the stored row with its primary key, or adds it. */
    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> managed = new ArrayList<>();
        for (E object : objects) {
            Field key = primaryKey(object.getClass());
            @SuppressWarnings("unchecked")
            List<E> rows = (List<E>) store.rows(object.getClass());
            E row = null;
            for (E r : rows)
                if (get(key, r).equals(get(key, object)))
                    row = r;
            if (row == null) {
                row = copy(object);
                rows.add(row);
            } else {
                copyFields(object, row);
            }
            managed.add(row);
        }
        return managed;
    }

    /** Copies that are not tied to the store: changing them changes no row. */
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects)
            copies.add(copy(object));
        return copies;
    }

    List<? extends RealmObject> rows(Class<?> clazz) {
        return store.rows(clazz);
    }

    int version() {
        return store.version;
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz))
            if (f.getName().equals(name))
                return f;
        throw new IllegalArgumentException("no field " + name + " in " + clazz.getSimpleName());
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field f : clazz.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers()))
                continue;
            f.setAccessible(true);
            fields.add(f);
        }
        return fields;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field f : fields(clazz))
            if (f.isAnnotationPresent(PrimaryKey.class))
                return f;
        throw new IllegalArgumentException(clazz.getSimpleName() + " has no primary key");
    }

    @SuppressWarnings("unchecked")
    private static <E> E copy(E object) {
        try {
            E copy = (E) object.getClass().newInstance();
            copyFields(object, copy);
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void copyFields(Object from, Object to) {
        try {
            for (Field f : fields(from.getClass()))
                f.set(to, f.get(from));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The rows of one named store, and its file. */
    private static class Store {
        final File file;
        final List<Class<?>> classes;
        final Map<Class<?>, List<RealmObject>> rows = new HashMap<>();
        int version;
        long savedLength = -1, savedTime = -1;

        Store(File file, List<Class<?>> classes) {
            this.file = file;
            this.classes = classes;
            load();
        }

        /** False when the file changed or went since this store last read or wrote it. */
        boolean isCurrent() {
            return file.exists() ? file.length() == savedLength && file.lastModified() == savedTime : savedLength < 0;
        }

        List<RealmObject> rows(Class<?> clazz) {
            List<RealmObject> list = rows.get(clazz);
            if (list == null)
                throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema");
            return list;
        }

        void load() {
            rows.clear();
            try {
                JSONObject json = file.exists()
                        ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                        : new JSONObject();
                for (Class<?> clazz : classes) {
                    List<RealmObject> list = new ArrayList<>();
                    JSONArray array = json.optJSONArray(clazz.getName());
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject row = array.getJSONObject(i);
                        RealmObject object = (RealmObject) clazz.newInstance();
                        for (Field f : fields(clazz))
                            if (row.has(f.getName()))
                                f.set(object, value(f.getType(), row.get(f.getName())));
                        list.add(object);
                    }
                    rows.put(clazz, list);
                }
                remember();
            } catch (IOException | JSONException | ReflectiveOperationException e) {
                throw new IllegalStateException("can't read " + file, e);
            }
            version++;
        }

        void save() {
            try {
                JSONObject json = new JSONObject();
                for (Class<?> clazz : classes) {
                    JSONArray array = new JSONArray();
                    for (RealmObject object : rows.get(clazz)) {
                        JSONObject row = new JSONObject();
                        for (Field f : fields(clazz))
                            row.put(f.getName(), f.get(object) == null ? JSONObject.NULL : f.get(object));
                        array.put(row);
                    }
                    json.put(clazz.getName(), array);
                }
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(json.toString().getBytes(StandardCharsets.UTF_8));
                }
                remember();
            } catch (IOException | JSONException | IllegalAccessException e) {
                throw new IllegalStateException("can't write " + file, e);
            }
            version++;
        }

        private void remember() {
            savedLength = file.exists() ? file.length() : -1;
            savedTime = file.exists() ? file.lastModified() : -1;
        }

        private static Object value(Class<?> type, Object json) {
            if (json == JSONObject.NULL)
                return null;
            if (type == long.class || type == Long.class)
                return ((Number) json).longValue();
            if (type == int.class || type == Integer.class)
                return ((Number) json).intValue();
            if (type == double.class || type == Double.class)
                return ((Number) json).doubleValue();
            if (type == float.class || type == Float.class)
                return ((Number) json).floatValue();
            return json;
        }
    }
}
