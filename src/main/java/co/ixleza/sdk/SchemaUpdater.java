package co.ixleza.sdk;

import android.database.sqlite.SQLiteDatabase;

/**
 * Receives the database each time the helper opens it.
 */
public interface SchemaUpdater {

    void migrate(SQLiteDatabase db);

}
