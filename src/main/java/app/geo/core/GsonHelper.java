/*
 * Provides one process-wide Gson instance for converting JSON strings to objects and back. The
 * instance is built lazily on the first getInstance call, with an instance creator registered for
 * each of six JSON model types. Both conversion methods lock on that single instance, so calls
 * from different threads run one at a time.
 */
package app.geo.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;

public final class GsonHelper {

    /**
     * Volatile so that a thread which sees a non-null reference also sees the fully built Gson
     * inside it.
     */
    private static volatile GsonHelper instance;
    private Gson gson;

    private GsonHelper() {
        gson = new GsonBuilder().registerTypeAdapter(JsonPayload.class, new JsonPayloadCreator())
                .registerTypeAdapter(JsonRecord.class, new JsonRecordCreator())
                .registerTypeAdapter(JsonEntry.class, new JsonEntryCreator())
                .registerTypeAdapter(JsonDocument.class, new JsonDocumentCreator())
                .registerTypeAdapter(JsonItem.class, new JsonItemCreator())
                .registerTypeAdapter(JsonData.class, new JsonDataCreator())
                .create();
    }

    public static GsonHelper getInstance() {
        // Double-checked locking: the unlocked read skips the lock once the instance exists. The
        // second read under the lock stops two threads that both saw null from each building one.
        // The local copy limits the common path to a single volatile read.
        GsonHelper tmpInstance = instance;
        if (tmpInstance == null) {
            synchronized (GsonHelper.class) {
                tmpInstance = instance;
                if (tmpInstance == null) {
                    instance = tmpInstance = new GsonHelper();
                }
            }
        }
        return tmpInstance;
    }

    public synchronized <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public synchronized String toJson(Object obj) {
        return gson.toJson(obj);
    }

    /**
     * Each creator gives Gson a plain no-argument construction for its type, and Gson then fills
     * the new object from the JSON fields.
     */
    static class JsonPayloadCreator implements InstanceCreator<JsonPayload> {
        @Override
        public JsonPayload createInstance(Type type) {
            return new JsonPayload();
        }
    }

    static class JsonRecordCreator implements InstanceCreator<JsonRecord> {
        @Override
        public JsonRecord createInstance(Type type) {
            return new JsonRecord();
        }
    }

    static class JsonEntryCreator implements InstanceCreator<JsonEntry> {
        @Override
        public JsonEntry createInstance(Type type) {
            return new JsonEntry();
        }
    }

    static class JsonDocumentCreator implements InstanceCreator<JsonDocument> {
        @Override
        public JsonDocument createInstance(Type type) {
            return new JsonDocument();
        }
    }

    static class JsonItemCreator implements InstanceCreator<JsonItem> {
        @Override
        public JsonItem createInstance(Type type) {
            return new JsonItem();
        }
    }


    static class JsonDataCreator implements InstanceCreator<JsonData> {
        @Override
        public JsonData createInstance(Type type) {
            return new JsonData();
        }
    }

}
