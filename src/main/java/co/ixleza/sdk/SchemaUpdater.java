package co.ixleza.sdk;

import android.database.sqlite.SQLiteDatabase;

/**
 * Runs migration steps against the SQLiteDatabase the caller passes in.
 */
public interface SchemaUpdater {

    void migrate(SQLiteDatabase db);

}
