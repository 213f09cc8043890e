/*
 * Binds a subscription model object to one row of the class_RealmSubscription table, so each
 * getter and setter reads or writes a column of that row. Column positions live in static fields
 * shared by every instance. initTable creates the sixteen-column table, including a link column
 * into class_RealmPlan, when it is absent. validateTable checks an existing table and fills in
 * those positions, so it has to run before any accessor is used. JSON objects, streamed JSON and
 * other instances become rows through the create and copy methods, and equals and hashCode
 * identify an object by Realm path, table name and row index.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.brameno.android.api.realm.RealmPlan;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;
import io.realm.internal.android.JsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every overridden accessor goes through the inherited realm and row: getters read the column at
 * the matching INDEX_ field and setters write to it, so the stored value lives in the table row.
 */
public class RealmSubscriptionRealmProxy extends com.brameno.android.api.realm.RealmSubscription
    implements RealmObjectProxy {

    /**
     * Column positions within class_RealmSubscription, one per property. They are static, so all
     * instances share them, and they keep Java's default 0 until validateTable looks each one up
     * by name; an accessor called before that would address column 0.
     */
    private static long INDEX_ID;
    private static long INDEX_PLAN;
    private static long INDEX_USERID;
    private static long INDEX_STATUS;
    private static long INDEX_STARTSAT;
    private static long INDEX_NEXTBILLINGDAY;
    private static long INDEX_CANCELLEDAT;
    private static long INDEX_ENDSAT;
    private static long INDEX_SUSPENDEDAT;
    private static long INDEX_CUSTOMERID;
    private static long INDEX_PAYMENTMETHODID;
    private static long INDEX_REFERENCETYPE;
    private static long INDEX_REFERENCEID;
    private static long INDEX_NEXTSUBSCRIPTION;
    private static long INDEX_DATACAP;
    private static long INDEX_BILLINGCYCLEUSAGE;

    /**
     * Maps each property name to its column position. validateTable rebuilds it on every run, it
     * is null before the first run, and getColumnIndices hands out this same mutable map.
     */
    private static Map<String, Long> columnIndices;

    /**
     * The sixteen property names, in the same order initTable adds the columns; validateTable uses
     * this list to require that each name exists as a column.
     */
    private static final List<String> FIELD_NAMES;
    static {
        // Filled once when the class loads and then wrapped unmodifiable, so callers of
        // getFieldNames cannot reorder or extend the list that validation relies on.
        List<String> fieldNamesList = new ArrayList<String>();
        fieldNamesList.add("id");
        fieldNamesList.add("plan");
        fieldNamesList.add("userID");
        fieldNamesList.add("status");
        fieldNamesList.add("startsAt");
        fieldNamesList.add("nextBillingDay");
        fieldNamesList.add("cancelledAt");
        fieldNamesList.add("endsAt");
        fieldNamesList.add("suspendedAt");
        fieldNamesList.add("customerID");
        fieldNamesList.add("paymentMethodID");
        fieldNamesList.add("referenceType");
        fieldNamesList.add("referenceID");
        fieldNamesList.add("nextSubscription");
        fieldNamesList.add("dataCap");
        fieldNamesList.add("billingCycleUsage");
        FIELD_NAMES = Collections.unmodifiableList(fieldNamesList);
    }

    @Override
    public String getId() {
        // Each scalar getter and setter calls checkIfValid on the owning Realm before touching the
        // row, then addresses the column through its cached static index.
        realm.checkIfValid();
        return row.getString(INDEX_ID);
    }

    @Override
    public void setId(String value) {
        realm.checkIfValid();
        row.setString(INDEX_ID, value);
    }

    @Override
    public RealmPlan getPlan() {
        // A link column stores the target row's index. isNullLink is tested first so an empty link
        // yields null; otherwise realm.get wraps the linked row of the plan table as a RealmPlan.
        return row.isNullLink(INDEX_PLAN) ? null : realm.get(RealmPlan.class, row.getLink(INDEX_PLAN));
    }

    @Override
    public void setPlan(RealmPlan value) {
        // Passing null clears the link rather than storing an index.
        if (value == null) {
            row.nullifyLink(INDEX_PLAN);
            return;
        }
        // Only the row index of value is stored, so value must already be backed by a row in
        // class_RealmPlan. copy and update ensure this by bringing the plan into the Realm before
        // they call this setter.
        row.setLink(INDEX_PLAN, value.row.getIndex());
    }

    @Override
    public String getUserID() {
        realm.checkIfValid();
        return row.getString(INDEX_USERID);
    }

    @Override
    public void setUserID(String value) {
        realm.checkIfValid();
        row.setString(INDEX_USERID, value);
    }

    @Override
    public String getStatus() {
        realm.checkIfValid();
        return row.getString(INDEX_STATUS);
    }

    @Override
    public void setStatus(String value) {
        realm.checkIfValid();
        row.setString(INDEX_STATUS, value);
    }

    @Override
    public Date getStartsAt() {
        realm.checkIfValid();
        // Date properties use DATE columns and are read and written as java.util.Date; the five
        // other date accessors follow the same pattern, each with its own index.
        return row.getDate(INDEX_STARTSAT);
    }

    @Override
    public void setStartsAt(Date value) {
        realm.checkIfValid();
        row.setDate(INDEX_STARTSAT, value);
    }

    @Override
    public Date getNextBillingDay() {
        realm.checkIfValid();
        return row.getDate(INDEX_NEXTBILLINGDAY);
    }

    @Override
    public void setNextBillingDay(Date value) {
        realm.checkIfValid();
        row.setDate(INDEX_NEXTBILLINGDAY, value);
    }

    @Override
    public Date getCancelledAt() {
        realm.checkIfValid();
        return row.getDate(INDEX_CANCELLEDAT);
    }

    @Override
    public void setCancelledAt(Date value) {
        realm.checkIfValid();
        row.setDate(INDEX_CANCELLEDAT, value);
    }

    @Override
    public Date getEndsAt() {
        realm.checkIfValid();
        return row.getDate(INDEX_ENDSAT);
    }

    @Override
    public void setEndsAt(Date value) {
        realm.checkIfValid();
        row.setDate(INDEX_ENDSAT, value);
    }

    @Override
    public Date getSuspendedAt() {
        realm.checkIfValid();
        return row.getDate(INDEX_SUSPENDEDAT);
    }

    @Override
    public void setSuspendedAt(Date value) {
        realm.checkIfValid();
        row.setDate(INDEX_SUSPENDEDAT, value);
    }

    @Override
    public String getCustomerID() {
        realm.checkIfValid();
        return row.getString(INDEX_CUSTOMERID);
    }

    @Override
    public void setCustomerID(String value) {
        realm.checkIfValid();
        row.setString(INDEX_CUSTOMERID, value);
    }

    @Override
    public String getPaymentMethodID() {
        realm.checkIfValid();
        return row.getString(INDEX_PAYMENTMETHODID);
    }

    @Override
    public void setPaymentMethodID(String value) {
        realm.checkIfValid();
        row.setString(INDEX_PAYMENTMETHODID, value);
    }

    @Override
    public String getReferenceType() {
        realm.checkIfValid();
        return row.getString(INDEX_REFERENCETYPE);
    }

    @Override
    public void setReferenceType(String value) {
        realm.checkIfValid();
        row.setString(INDEX_REFERENCETYPE, value);
    }

    @Override
    public String getReferenceID() {
        realm.checkIfValid();
        return row.getString(INDEX_REFERENCEID);
    }

    @Override
    public void setReferenceID(String value) {
        realm.checkIfValid();
        row.setString(INDEX_REFERENCEID, value);
    }

    @Override
    public Date getNextSubscription() {
        realm.checkIfValid();
        return row.getDate(INDEX_NEXTSUBSCRIPTION);
    }

    @Override
    public void setNextSubscription(Date value) {
        realm.checkIfValid();
        row.setDate(INDEX_NEXTSUBSCRIPTION, value);
    }

    @Override
    public long getDataCap() {
        realm.checkIfValid();
        // dataCap and billingCycleUsage sit in INTEGER columns and map directly to Java long.
        return row.getLong(INDEX_DATACAP);
    }

    @Override
    public void setDataCap(long value) {
        realm.checkIfValid();
        row.setLong(INDEX_DATACAP, value);
    }

    @Override
    public long getBillingCycleUsage() {
        realm.checkIfValid();
        return row.getLong(INDEX_BILLINGCYCLEUSAGE);
    }

    @Override
    public void setBillingCycleUsage(long value) {
        realm.checkIfValid();
        row.setLong(INDEX_BILLINGCYCLEUSAGE, value);
    }

    /**
     * Returns the subscription table, creating it and its columns first if the transaction does
     * not have one yet. The column order here matches FIELD_NAMES, but validateTable finds columns
     * by name and does not depend on that order.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_RealmSubscription")) {
            Table table = transaction.getTable("class_RealmSubscription");
            table.addColumn(ColumnType.STRING, "id");
            // The link column needs its target table to exist, so the plan table is created first
            // when it is missing; an existing plan table is reused as it is.
            if (!transaction.hasTable("class_RealmPlan")) {
                RealmPlanRealmProxy.initTable(transaction);
            }
            // The plan column holds row links into class_RealmPlan, which is why getPlan and
            // setPlan use link calls instead of value calls.
            table.addColumnLink(ColumnType.LINK, "plan", transaction.getTable("class_RealmPlan"));
            table.addColumn(ColumnType.STRING, "userID");
            table.addColumn(ColumnType.STRING, "status");
            table.addColumn(ColumnType.DATE, "startsAt");
            table.addColumn(ColumnType.DATE, "nextBillingDay");
            table.addColumn(ColumnType.DATE, "cancelledAt");
            table.addColumn(ColumnType.DATE, "endsAt");
            table.addColumn(ColumnType.DATE, "suspendedAt");
            table.addColumn(ColumnType.STRING, "customerID");
            table.addColumn(ColumnType.STRING, "paymentMethodID");
            table.addColumn(ColumnType.STRING, "referenceType");
            table.addColumn(ColumnType.STRING, "referenceID");
            table.addColumn(ColumnType.DATE, "nextSubscription");
            table.addColumn(ColumnType.INTEGER, "dataCap");
            table.addColumn(ColumnType.INTEGER, "billingCycleUsage");
            table.setPrimaryKey("");
            return table;
        }
        // An existing table is returned as found, without checking its columns; that check belongs
        // to validateTable.
        return transaction.getTable("class_RealmSubscription");
    }

    /**
     * Checks that the stored table matches this model and caches its column positions, throwing
     * RealmMigrationNeededException with the file path on the first mismatch. The order is: the
     * table exists, it has exactly 16 columns, every name in FIELD_NAMES resolves, and only then
     * are the INDEX_ fields set and the column types checked. Because the count is exact and all
     * sixteen distinct names must be present, a table that passes has exactly these columns, in
     * any order.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_RealmSubscription")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The RealmSubscription class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_RealmSubscription");
        // A surplus or missing column is caught here by count alone, before any names are
        // compared; for example, a table with 17 columns fails with "expected 16 but was 17".
        if (table.getColumnCount() != 16) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 16 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // Indices 0 to 15 are in range because the count was just checked to be exactly 16.
        for (long i = 0; i < 16; i++) {
          columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // The map is replaced, not cleared, so if validation throws partway through the loop,
        // columnIndices holds only the names found before the failure.
        columnIndices = new HashMap<String, Long>();
        for (String fieldName : getFieldNames()) {
            long index = table.getColumnIndex(fieldName);
            // getColumnIndex reports a name it cannot find as -1.
            if (index == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type RealmSubscription");
            }
            columnIndices.put(fieldName, index);
        }

        // Positions are looked up by name, so the stored column order may differ from the order
        // initTable uses; every accessor relies on these values.
        INDEX_ID = table.getColumnIndex("id");
        INDEX_PLAN = table.getColumnIndex("plan");
        INDEX_USERID = table.getColumnIndex("userID");
        INDEX_STATUS = table.getColumnIndex("status");
        INDEX_STARTSAT = table.getColumnIndex("startsAt");
        INDEX_NEXTBILLINGDAY = table.getColumnIndex("nextBillingDay");
        INDEX_CANCELLEDAT = table.getColumnIndex("cancelledAt");
        INDEX_ENDSAT = table.getColumnIndex("endsAt");
        INDEX_SUSPENDEDAT = table.getColumnIndex("suspendedAt");
        INDEX_CUSTOMERID = table.getColumnIndex("customerID");
        INDEX_PAYMENTMETHODID = table.getColumnIndex("paymentMethodID");
        INDEX_REFERENCETYPE = table.getColumnIndex("referenceType");
        INDEX_REFERENCEID = table.getColumnIndex("referenceID");
        INDEX_NEXTSUBSCRIPTION = table.getColumnIndex("nextSubscription");
        INDEX_DATACAP = table.getColumnIndex("dataCap");
        INDEX_BILLINGCYCLEUSAGE = table.getColumnIndex("billingCycleUsage");

        // Each property's column type is then checked in FIELD_NAMES order, and the first wrong
        // type stops validation with a message naming the expected Java type.
        if (!columnTypes.containsKey("id")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'id'");
        } else if (columnTypes.get("id") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'id'");
        }
        if (!columnTypes.containsKey("plan")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'plan'");
        } else if (columnTypes.get("plan") != ColumnType.LINK) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'RealmPlan' for field 'plan'");
        }
        // A LINK column type is not enough on its own: the plan table must exist, and the column's
        // link target must have the same schema as that table.
        if (!transaction.hasTable("class_RealmPlan")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_RealmPlan' for field 'plan'");
        }
        Table table_1 = transaction.getTable("class_RealmPlan");
        if (!table.getLinkTarget(INDEX_PLAN).hasSameSchema(table_1)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmObject for field 'plan': '" + table.getLinkTarget(INDEX_PLAN).getName() + "' expected - was '" + table_1.getName() + "'");
        }
        if (!columnTypes.containsKey("userID")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'userID'");
        } else if (columnTypes.get("userID") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'userID'");
        }
        if (!columnTypes.containsKey("status")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'status'");
        } else if (columnTypes.get("status") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'status'");
        }
        if (!columnTypes.containsKey("startsAt")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'startsAt'");
        } else if (columnTypes.get("startsAt") != ColumnType.DATE) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'Date' for field 'startsAt'");
        }
        if (!columnTypes.containsKey("nextBillingDay")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'nextBillingDay'");
        } else if (columnTypes.get("nextBillingDay") != ColumnType.DATE) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'Date' for field 'nextBillingDay'");
        }
        if (!columnTypes.containsKey("cancelledAt")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'cancelledAt'");
        } else if (columnTypes.get("cancelledAt") != ColumnType.DATE) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'Date' for field 'cancelledAt'");
        }
        if (!columnTypes.containsKey("endsAt")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'endsAt'");
        } else if (columnTypes.get("endsAt") != ColumnType.DATE) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'Date' for field 'endsAt'");
        }
        if (!columnTypes.containsKey("suspendedAt")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'suspendedAt'");
        } else if (columnTypes.get("suspendedAt") != ColumnType.DATE) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'Date' for field 'suspendedAt'");
        }
        if (!columnTypes.containsKey("customerID")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'customerID'");
        } else if (columnTypes.get("customerID") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'customerID'");
        }
        if (!columnTypes.containsKey("paymentMethodID")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'paymentMethodID'");
        } else if (columnTypes.get("paymentMethodID") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'paymentMethodID'");
        }
        if (!columnTypes.containsKey("referenceType")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'referenceType'");
        } else if (columnTypes.get("referenceType") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'referenceType'");
        }
        if (!columnTypes.containsKey("referenceID")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'referenceID'");
        } else if (columnTypes.get("referenceID") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'referenceID'");
        }
        if (!columnTypes.containsKey("nextSubscription")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'nextSubscription'");
        } else if (columnTypes.get("nextSubscription") != ColumnType.DATE) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'Date' for field 'nextSubscription'");
        }
        // Both counters must be INTEGER columns to match their long accessors.
        if (!columnTypes.containsKey("dataCap")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'dataCap'");
        } else if (columnTypes.get("dataCap") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'dataCap'");
        }
        if (!columnTypes.containsKey("billingCycleUsage")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'billingCycleUsage'");
        } else if (columnTypes.get("billingCycleUsage") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'billingCycleUsage'");
        }
    }

    /**
     * The class_ prefix plus the model name, the same literal that initTable and validateTable
     * pass to the transaction.
     */
    public static String getTableName() {
        return "class_RealmSubscription";
    }

    /**
     * Returns the shared unmodifiable list, not a copy.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Returns the live map from the latest validateTable call, or null if validation has not run
     * yet.
     */
    public static Map<String,Long> getColumnIndices() {
        return columnIndices;
    }

    /**
     * Builds a new managed subscription from a JSONObject. createObject adds a row on every call,
     * so the call has to happen inside a write transaction. The update flag is only passed on to
     * the nested plan conversion.
     */
    public static com.brameno.android.api.realm.RealmSubscription createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        com.brameno.android.api.realm.RealmSubscription obj =
            realm.createObject(com.brameno.android.api.realm.RealmSubscription.class);
        // isNull is true for a missing key as well as for an explicit JSON null, so in both cases
        // the column keeps the value the new row started with.
        if (json.isNull("id")) {
            // default value instead.
        } else {
            obj.setId((String) json.getString("id"));
        }
        if (json.isNull("plan")) {
            // default value instead.
        } else {
            // A non-null plan value must be a JSON object; the plan proxy turns it into its own
            // new row, which is then linked, so one call can add rows to both tables.
            com.brameno.android.api.realm.RealmPlan planObj =
                RealmPlanRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("plan"), update);
            obj.setPlan(planObj);
        }
        if (json.isNull("userID")) {
            // default value instead.
        } else {
            obj.setUserID((String) json.getString("userID"));
        }
        if (json.isNull("status")) {
            // default value instead.
        } else {
            obj.setStatus((String) json.getString("status"));
        }
        if (json.isNull("startsAt")) {
            // default value instead.
        } else {
            // A date may arrive as a string, which JsonUtils.stringToDate parses, or as a number
            // taken as milliseconds since the epoch; for example, 86400000 becomes a Date one day
            // after the epoch. The other date keys below are handled the same way.
            Object timestamp = json.get("startsAt");
            if (timestamp instanceof String) {
                obj.setStartsAt(JsonUtils.stringToDate((String)timestamp));
            } else {
                obj.setStartsAt(new Date(json.getLong("startsAt")));
            }
        }
        if (json.isNull("nextBillingDay")) {
            // default value instead.
        } else {
            Object timestamp = json.get("nextBillingDay");
            if (timestamp instanceof String) {
                obj.setNextBillingDay(JsonUtils.stringToDate((String)timestamp));
            } else {
                obj.setNextBillingDay(new Date(json.getLong("nextBillingDay")));
            }
        }
        if (json.isNull("cancelledAt")) {
            // default value instead.
        } else {
            Object timestamp = json.get("cancelledAt");
            if (timestamp instanceof String) {
                obj.setCancelledAt(JsonUtils.stringToDate((String)timestamp));
            } else {
                obj.setCancelledAt(new Date(json.getLong("cancelledAt")));
            }
        }
        if (json.isNull("endsAt")) {
            // default value instead.
        } else {
            Object timestamp = json.get("endsAt");
            if (timestamp instanceof String) {
                obj.setEndsAt(JsonUtils.stringToDate((String)timestamp));
            } else {
                obj.setEndsAt(new Date(json.getLong("endsAt")));
            }
        }
        if (json.isNull("suspendedAt")) {
            // default value instead.
        } else {
            Object timestamp = json.get("suspendedAt");
            if (timestamp instanceof String) {
                obj.setSuspendedAt(JsonUtils.stringToDate((String)timestamp));
            } else {
                obj.setSuspendedAt(new Date(json.getLong("suspendedAt")));
            }
        }
        if (json.isNull("customerID")) {
            // default value instead.
        } else {
            obj.setCustomerID((String) json.getString("customerID"));
        }
        if (json.isNull("paymentMethodID")) {
            // default value instead.
        } else {
            obj.setPaymentMethodID((String) json.getString("paymentMethodID"));
        }
        if (json.isNull("referenceType")) {
            // default value instead.
        } else {
            obj.setReferenceType((String) json.getString("referenceType"));
        }
        if (json.isNull("referenceID")) {
            // default value instead.
        } else {
            obj.setReferenceID((String) json.getString("referenceID"));
        }
        if (json.isNull("nextSubscription")) {
            // default value instead.
        } else {
            Object timestamp = json.get("nextSubscription");
            if (timestamp instanceof String) {
                obj.setNextSubscription(JsonUtils.stringToDate((String)timestamp));
            } else {
                obj.setNextSubscription(new Date(json.getLong("nextSubscription")));
            }
        }
        if (json.isNull("dataCap")) {
            // default value instead.
        } else {
            // The counters go through getLong; a value that cannot be read as a long makes getLong
            // throw JSONException, which this method declares.
            obj.setDataCap((long) json.getLong("dataCap"));
        }
        if (json.isNull("billingCycleUsage")) {
            // default value instead.
        } else {
            obj.setBillingCycleUsage((long) json.getLong("billingCycleUsage"));
        }
        return obj;
    }

    /**
     * Reads one JSON object from the stream into a new managed subscription, consuming tokens from
     * BEGIN_OBJECT through END_OBJECT, so the reader must be positioned just before that object.
     * Like the JSONObject variant, it creates a row on every call and leaves null keys at the new
     * row's starting values.
     */
    public static com.brameno.android.api.realm.RealmSubscription createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        com.brameno.android.api.realm.RealmSubscription obj =
            realm.createObject(com.brameno.android.api.realm.RealmSubscription.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Names are matched exactly, so a key that differs only in case falls through to the
            // skip at the end of the chain.
            if (name.equals("id")) {
                // A JSON null still has to be consumed with skipValue; otherwise the next nextName
                // call would find a value where it expects a name.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    // default value instead.
                } else {
                    obj.setId((String) reader.nextString());
                }
            } else if (name.equals("plan")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    // default value instead.
                } else {
                    // The plan proxy reads the nested object itself and leaves the reader at the
                    // next name of this object.
                    com.brameno.android.api.realm.RealmPlan planObj = RealmPlanRealmProxy.createUsingJsonStream(realm, reader);
                    obj.setPlan(planObj);
                }
            } else if (name.equals("userID")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    // default value instead.
                } else {
                    obj.setUserID((String) reader.nextString());
                }
            } else if (name.equals("status")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    // default value instead.
                } else {
                    obj.setStatus((String) reader.nextString());
                }
            } else if (name.equals("startsAt")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    // default value instead.
                } else {
                    // A NUMBER token is read as milliseconds and stored only when it is 0 or more,
                    // so -1 is consumed but the column keeps its starting value. Any other token
                    // is read as a string and parsed by JsonUtils.stringToDate.
                    if (reader.peek() == JsonToken.NUMBER) {
                        long timestamp = reader.nextLong();
                        if (timestamp > -1) {
                            obj.setStartsAt(new Date(timestamp));
                        }
                    } else {
                        obj.setStartsAt(JsonUtils.stringToDate(reader.nextString()));
                    }
                }
            } else if (name.equals("nextBillingDay")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    // default value instead.
                } else {
                    if (reader.peek() == JsonToken.NUMBER) {
                        long timestamp = reader.nextLong();
                        if (timestamp > -1) {
                            obj.setNextBillingDay(new Date(timestamp));
                        }
                    } else {
                        obj.setNextBillingDay(JsonUtils.stringToDate(reader.nextString()));
                    }
                }
            } else if (name.equals("cancelledAt")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    // default value instead.
                } else {
                    if (reader.peek() == JsonToken.NUMBER) {
                        long timestamp = reader.nextLong();
                        if (timestamp > -1) {
                            obj.setCancelledAt(new Date(timestamp));
                        }
                    } else {
                        obj.setCancelledAt(JsonUtils.stringToDate(reader.nextString()));
                    }
                }
            } else if (name.equals("endsAt")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    // default value instead.
                } else {
                    if (reader.peek() == JsonToken.NUMBER) {
                        long timestamp = reader.nextLong();
                        if (timestamp > -1) {
                            obj.setEndsAt(new Date(timestamp));
                        }
                    } else {
                        obj.setEndsAt(JsonUtils.stringToDate(reader.nextString()));
                    }
                }
            } else if (name.equals("suspendedAt")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    // default value instead.
                } else {
                    if (reader.peek() == JsonToken.NUMBER) {
                        long timestamp = reader.nextLong();
                        if (timestamp > -1) {
                            obj.setSuspendedAt(new Date(timestamp));
                        }
                    } else {
                        obj.setSuspendedAt(JsonUtils.stringToDate(reader.nextString()));
                    }
                }
            } else if (name.equals("customerID")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    // default value instead.
                } else {
                    obj.setCustomerID((String) reader.nextString());
                }
            } else if (name.equals("paymentMethodID")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    // default value instead.
                } else {
                    obj.setPaymentMethodID((String) reader.nextString());
                }
            } else if (name.equals("referenceType")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    // default value instead.
                } else {
                    obj.setReferenceType((String) reader.nextString());
                }
            } else if (name.equals("referenceID")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    // default value instead.
                } else {
                    obj.setReferenceID((String) reader.nextString());
                }
            } else if (name.equals("nextSubscription")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    // default value instead.
                } else {
                    if (reader.peek() == JsonToken.NUMBER) {
                        long timestamp = reader.nextLong();
                        if (timestamp > -1) {
                            obj.setNextSubscription(new Date(timestamp));
                        }
                    } else {
                        obj.setNextSubscription(JsonUtils.stringToDate(reader.nextString()));
                    }
                }
            } else if (name.equals("dataCap")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    // default value instead.
                } else {
                    // nextLong also accepts a string token holding a number, and it throws if the
                    // value cannot be represented as a long.
                    obj.setDataCap((long) reader.nextLong());
                }
            } else if (name.equals("billingCycleUsage")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    // default value instead.
                } else {
                    obj.setBillingCycleUsage((long) reader.nextLong());
                }
            } else {
                // An unknown key is skipped together with its whole value, nested or not, so extra
                // fields in the payload do not break parsing.
                reader.skipValue();
            }
        }
        // Reached once hasNext reports no more names; endObject then consumes the closing brace.
        reader.endObject();
        return obj;
    }

    /**
     * Returns object itself when it already belongs to a Realm at the same path, so no second row
     * is made. Otherwise, including when object.realm is null, the object is copied into realm and
     * the update flag is passed along.
     */
    public static com.brameno.android.api.realm.RealmSubscription copyOrUpdate(Realm realm, com.brameno.android.api.realm.RealmSubscription object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        return copy(realm, object, update, cache);
    }

    /**
     * Creates a new row and writes every property of newObject into it through the setters. Nulls
     * are replaced: strings by the empty string and dates by new Date(0), the epoch. For example,
     * a source with status null and endsAt null gives status "" and an endsAt of 0 ms. A null plan
     * leaves the link unset.
     */
    public static com.brameno.android.api.realm.RealmSubscription copy(Realm realm, com.brameno.android.api.realm.RealmSubscription newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        com.brameno.android.api.realm.RealmSubscription realmObject = realm.createObject(com.brameno.android.api.realm.RealmSubscription.class);
        // The copy is registered under its source before any link is followed, which makes this
        // row available through the cache to the plan copy that follows.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setId(newObject.getId() != null ? newObject.getId() : "");
        com.brameno.android.api.realm.RealmPlan planObj = newObject.getPlan();
        if (planObj != null) {
            // A plan already copied under this cache is reused, so subscriptions that share one
            // plan object within the same operation end up linked to a single plan row.
            com.brameno.android.api.realm.RealmPlan cacheplan = (com.brameno.android.api.realm.RealmPlan) cache.get(planObj);
            if (cacheplan != null) {
                realmObject.setPlan(cacheplan);
            } else {
                realmObject.setPlan(RealmPlanRealmProxy.copyOrUpdate(realm, planObj, update, cache));
            }
        }
        realmObject.setUserID(newObject.getUserID() != null ? newObject.getUserID() : "");
        realmObject.setStatus(newObject.getStatus() != null ? newObject.getStatus() : "");
        realmObject.setStartsAt(newObject.getStartsAt() != null ? newObject.getStartsAt() : new Date(0));
        realmObject.setNextBillingDay(newObject.getNextBillingDay() != null ? newObject.getNextBillingDay() : new Date(0));
        realmObject.setCancelledAt(newObject.getCancelledAt() != null ? newObject.getCancelledAt() : new Date(0));
        realmObject.setEndsAt(newObject.getEndsAt() != null ? newObject.getEndsAt() : new Date(0));
        realmObject.setSuspendedAt(newObject.getSuspendedAt() != null ? newObject.getSuspendedAt() : new Date(0));
        realmObject.setCustomerID(newObject.getCustomerID() != null ? newObject.getCustomerID() : "");
        realmObject.setPaymentMethodID(newObject.getPaymentMethodID() != null ? newObject.getPaymentMethodID() : "");
        realmObject.setReferenceType(newObject.getReferenceType() != null ? newObject.getReferenceType() : "");
        realmObject.setReferenceID(newObject.getReferenceID() != null ? newObject.getReferenceID() : "");
        realmObject.setNextSubscription(newObject.getNextSubscription() != null ? newObject.getNextSubscription() : new Date(0));
        // The counters are primitives and cannot be null, so they are copied without replacement.
        realmObject.setDataCap((long) newObject.getDataCap());
        realmObject.setBillingCycleUsage((long) newObject.getBillingCycleUsage());
        return realmObject;
    }

    /**
     * Overwrites every property of the existing row realmObject with the values from newObject,
     * using the same null replacements as copy. It differs from copy in two ways: a null plan
     * clears the link, and a plan not found in the cache is copied with update set to true.
     */
    static com.brameno.android.api.realm.RealmSubscription update(Realm realm, com.brameno.android.api.realm.RealmSubscription realmObject, com.brameno.android.api.realm.RealmSubscription newObject, Map<RealmObject,RealmObjectProxy> cache) {
        realmObject.setId(newObject.getId() != null ? newObject.getId() : "");
        com.brameno.android.api.realm.RealmPlan planObj = newObject.getPlan();
        if (planObj != null) {
            com.brameno.android.api.realm.RealmPlan cacheplan = (com.brameno.android.api.realm.RealmPlan) cache.get(planObj);
            if (cacheplan != null) {
                realmObject.setPlan(cacheplan);
            } else {
                realmObject.setPlan(RealmPlanRealmProxy.copyOrUpdate(realm, planObj, true, cache));
            }
        } else {
            // Clearing the link here means a missing plan in newObject removes a link the row
            // already had, whereas copy leaves a fresh row's link unset.
            realmObject.setPlan(null);
        }
        realmObject.setUserID(newObject.getUserID() != null ? newObject.getUserID() : "");
        realmObject.setStatus(newObject.getStatus() != null ? newObject.getStatus() : "");
        realmObject.setStartsAt(newObject.getStartsAt() != null ? newObject.getStartsAt() : new Date(0));
        realmObject.setNextBillingDay(newObject.getNextBillingDay() != null ? newObject.getNextBillingDay() : new Date(0));
        realmObject.setCancelledAt(newObject.getCancelledAt() != null ? newObject.getCancelledAt() : new Date(0));
        realmObject.setEndsAt(newObject.getEndsAt() != null ? newObject.getEndsAt() : new Date(0));
        realmObject.setSuspendedAt(newObject.getSuspendedAt() != null ? newObject.getSuspendedAt() : new Date(0));
        realmObject.setCustomerID(newObject.getCustomerID() != null ? newObject.getCustomerID() : "");
        realmObject.setPaymentMethodID(newObject.getPaymentMethodID() != null ? newObject.getPaymentMethodID() : "");
        realmObject.setReferenceType(newObject.getReferenceType() != null ? newObject.getReferenceType() : "");
        realmObject.setReferenceID(newObject.getReferenceID() != null ? newObject.getReferenceID() : "");
        realmObject.setNextSubscription(newObject.getNextSubscription() != null ? newObject.getNextSubscription() : new Date(0));
        realmObject.setDataCap((long) newObject.getDataCap());
        realmObject.setBillingCycleUsage((long) newObject.getBillingCycleUsage());
        return realmObject;
    }

    /**
     * Checks isValid first so that an object whose row can no longer be read yields "Invalid
     * object" without touching the row. Otherwise the result is one {name:value} group per
     * property, separated by commas, for example "RealmSubscription = [{id:a},{plan:null},...]".
     */
    @Override
     public String toString() {
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("RealmSubscription = [");
        stringBuilder.append("{id:");
        stringBuilder.append(getId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{plan:");
        // The plan is shown only as the word RealmPlan or null, so printing does not walk into the
        // linked object.
        stringBuilder.append(getPlan() != null ? "RealmPlan" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{userID:");
        stringBuilder.append(getUserID());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{status:");
        stringBuilder.append(getStatus());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{startsAt:");
        // Dates print through Date.toString, and null values print as null.
        stringBuilder.append(getStartsAt());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{nextBillingDay:");
        stringBuilder.append(getNextBillingDay());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{cancelledAt:");
        stringBuilder.append(getCancelledAt());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{endsAt:");
        stringBuilder.append(getEndsAt());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{suspendedAt:");
        stringBuilder.append(getSuspendedAt());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{customerID:");
        stringBuilder.append(getCustomerID());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{paymentMethodID:");
        stringBuilder.append(getPaymentMethodID());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{referenceType:");
        stringBuilder.append(getReferenceType());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{referenceID:");
        stringBuilder.append(getReferenceID());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{nextSubscription:");
        stringBuilder.append(getNextSubscription());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{dataCap:");
        stringBuilder.append(getDataCap());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{billingCycleUsage:");
        stringBuilder.append(getBillingCycleUsage());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Hashes the same three values that equals compares (Realm path, table name and row index), so
     * equal proxies hash alike. The hash starts at 17 and multiplies by 31 to mix the parts. The
     * long row index is folded to an int by xoring its high and low halves, so index 5 contributes
     * 5 and index 2^32 contributes 1.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they are of this exact class and refer to the same row of the
     * same table in a Realm at the same path. Property values are not compared, so two separate
     * rows with identical values are unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because this uses getClass rather than instanceof, a plain RealmSubscription or any
        // other subclass is never equal to a proxy of this class.
        if (o == null || getClass() != o.getClass()) return false;

        RealmSubscriptionRealmProxy aRealmSubscription = (RealmSubscriptionRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aRealmSubscription.realm.getPath();
        // A null path counts as equal only to another null path; the table-name check below
        // follows the same rule.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aRealmSubscription.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (row.getIndex() != aRealmSubscription.row.getIndex()) return false;

        return true;
    }

}
