/*
 * Upgrades an existing Realm file step by step to the current schema. Each if block handles one
 * version and then bumps oldVersion, so an old file passes through every later block in order.
 * Along the way it adds serialPosition columns to DraftBox and SmsModel, a required repeate flag
 * to SmsPhone, and an optional parentDraftId to DraftBox. A single shared instance is handed to
 * the Realm configuration.
 */
package com.seltalix.kuaidilaiye.db;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.Locale;

/**
 * Info: 数据库迁移
 */
public class DataMigration implements RealmMigration {


    private DataMigration() {

    }

    /**
     * Returns the one shared instance, which the holder class creates on first use.
     */
    public static DataMigration getInstance() {
        return DataMigration.InstanceHolder.INSTANCE;
    }

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        // DynamicRealm exposes an editable schema
        RealmSchema schema = realm.getSchema();

        // Migrate to version 1: add serialPosition to DraftBox.
        if (oldVersion == 0) {
            schema.get("DraftBox")
                    .addField("serialPosition", int.class, FieldAttribute.REQUIRED).transform(new RealmObjectSchema.Function() {
                @Override
                public void apply(DynamicRealmObject obj) {
                    // Rows that existed before the column get -1 rather than the int default 0.
                    obj.set("serialPosition", -1);

                }
            });
            // Bumping the version lets the next blocks run, e.g. a v0 file goes through all four
            // steps and ends at 4.
            oldVersion++;
        }
        if (oldVersion == 1) {
            schema.get("SmsModel")
                    .addField("serialPosition", int.class, FieldAttribute.REQUIRED).transform(new RealmObjectSchema.Function() {
                @Override
                public void apply(DynamicRealmObject obj) {
                    // Existing SmsModel rows get -1, matching the DraftBox step.
                    obj.set("serialPosition", -1);

                }
            });
            oldVersion++;
        }
        if (oldVersion == 2) {
            schema.get("SmsPhone")
                    .addField("repeate", boolean.class, FieldAttribute.REQUIRED);
            oldVersion++;
        }

        if (oldVersion == 3) {
            schema.get("DraftBox")
                    .addField("parentDraftId", String.class);
            oldVersion++;
        }

        // With RealmFactory at schema version 4 this check passes; raising that version without
        // adding a step here throws.
        if (oldVersion < newVersion) {
            throw new IllegalStateException(String.format(
                    Locale.US,
                    "Migration missing from v%d to v%d", oldVersion, newVersion));
        }

    }


    private static class InstanceHolder {
        private static DataMigration INSTANCE = new DataMigration();
    }

}
