package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Proxy for RealmPlan, the class that RealmSubscriptionRealmProxy links to through "plan". It
 * carries only the static members that sibling calls: the table set-up, the two JSON readers and
 * copyOrUpdate.
 */
public class RealmPlanRealmProxy extends com.brameno.android.api.realm.RealmPlan
    implements RealmObjectProxy {

    public static Table initTable(ImplicitTransaction transaction) {
        // The table is created only when it is missing. An existing table comes back untouched.
        if (!transaction.hasTable("class_RealmPlan")) {
            Table table = transaction.getTable("class_RealmPlan");
            table.addColumn(ColumnType.STRING, "code");
            table.addColumn(ColumnType.STRING, "name");
            table.addColumn(ColumnType.FLOAT, "monthlyPrice");
            table.addColumn(ColumnType.INTEGER, "speed");
            table.addColumn(ColumnType.BOOLEAN, "available");
            table.addColumn(ColumnType.INTEGER, "dataCap");
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_RealmPlan");
    }

    /**
     * A new object is always created. A missing key or JSON null leaves the field at its default.
     */
    public static com.brameno.android.api.realm.RealmPlan createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        com.brameno.android.api.realm.RealmPlan obj =
            realm.createObject(com.brameno.android.api.realm.RealmPlan.class);
        if (json.isNull("code")) {
            // default value instead.
        } else {
            obj.setCode((String) json.getString("code"));
        }
        if (json.isNull("name")) {
            // default value instead.
        } else {
            obj.setName((String) json.getString("name"));
        }
        if (json.isNull("monthlyPrice")) {
            // default value instead.
        } else {
            obj.setMonthlyPrice((float) json.getDouble("monthlyPrice"));
        }
        if (json.isNull("speed")) {
            // default value instead.
        } else {
            obj.setSpeed((int) json.getInt("speed"));
        }
        if (json.isNull("available")) {
            // default value instead.
        } else {
            obj.setAvailable((boolean) json.getBoolean("available"));
        }
        if (json.isNull("dataCap")) {
            // default value instead.
        } else {
            obj.setDataCap((long) json.getLong("dataCap"));
        }
        return obj;
    }

    /**
     * The reader must be positioned at the start of an object, and it is left just past that
     * object's end.
     */
    public static com.brameno.android.api.realm.RealmPlan createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        com.brameno.android.api.realm.RealmPlan obj =
            realm.createObject(com.brameno.android.api.realm.RealmPlan.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                // skipValue consumes the null token; the field keeps its default value.
                reader.skipValue();
            } else if (name.equals("code")) {
                obj.setCode((String) reader.nextString());
            } else if (name.equals("name")) {
                obj.setName((String) reader.nextString());
            } else if (name.equals("monthlyPrice")) {
                obj.setMonthlyPrice((float) reader.nextDouble());
            } else if (name.equals("speed")) {
                obj.setSpeed((int) reader.nextInt());
            } else if (name.equals("available")) {
                obj.setAvailable((boolean) reader.nextBoolean());
            } else if (name.equals("dataCap")) {
                obj.setDataCap((long) reader.nextLong());
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * An object already held by a Realm at the same path is returned unchanged. Any other object
     * is copied into a new one, null strings becoming "".
     */
    public static com.brameno.android.api.realm.RealmPlan copyOrUpdate(Realm realm, com.brameno.android.api.realm.RealmPlan object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        com.brameno.android.api.realm.RealmPlan realmObject = realm.createObject(com.brameno.android.api.realm.RealmPlan.class);
        // Registered before returning, so a second link to the same source reuses this copy. Only
        // a proxy fits the cache.
        if (realmObject instanceof RealmObjectProxy) {
            cache.put(object, (RealmObjectProxy) realmObject);
        }
        realmObject.setCode(object.getCode() != null ? object.getCode() : "");
        realmObject.setName(object.getName() != null ? object.getName() : "");
        realmObject.setMonthlyPrice((float) object.getMonthlyPrice());
        realmObject.setSpeed((int) object.getSpeed());
        realmObject.setAvailable((boolean) object.isAvailable());
        realmObject.setDataCap((long) object.getDataCap());
        return realmObject;
    }
}
