package co.ixleza.sdk

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The class for interacting with database.
 *
 * Database is used for storing events and their attributes.
 *
 * @property locator [ServiceLocator] with dependency for database.
 * @property listener [SchemaUpdater] for database changes.
 *
 * @constructor Constructs the class.
 *
 * @param context [Context] as container.
 * @param dbName Database name.
 * @param locator [ServiceLocator] for database.
 *
 */
internal class EventDatabaseHelper(
        context: Context,
        dbName: String,
        private val locator: ServiceLocator
) : SQLiteOpenHelper(context, dbName, null, databaseVersion) {

    /**
     * Implementation of [SchemaUpdater].
     */
    private var listener: SchemaUpdater? = null
    companion object {
        /**
         * The version of current database.
         */
        const val databaseVersion: Int = 2
        /**
         * The name of table for events.
         */
        const val eventsTable = "EVENTS"
        /**
         * The name of table for event attributes.
         */
        const val attributesTable = "ATTRIBUTES"
        /**
         * The name of id column in [eventsTable].
         */
        const val idColumn = "id"
        /**
         * The name of visitId column in [eventsTable].
         */
        const val visitIdColumn = "visitid"
        /**
         * The name of websiteId column in [eventsTable].
         */
        const val websiteIdColumn = "websiteId"
        /**
         * The name of eventName column in [eventsTable].
         */
        const val eventNameColumn = "eventname"
        /**
         * The name of status column in [eventsTable].
         */
        const val statusColumn = "status"
        /**
         * The name of createdAt column in [eventsTable].
         */
        const val createdAtColumn = "createdAt"
        /**
         * The name of deviceId column in [eventsTable].
         */
        const val deviceIdColumn = "deviceId"
        /**
         * The name of device column in [eventsTable].
         */
        const val deviceColumn = "device"
        /**
         * The name of pageViewId column in [eventsTable].
         */
        const val pageViewIdColumn = "pageViewId"
        /**
         * The name of sequenceId column in [eventsTable].
         */
        const val sequenceIdColumn = "sequenceId"
        /**
         * The name of eventId column in [attributesTable].
         */
        const val eventIdColumn = "eventId"
        /**
         * The name of key column in [attributesTable].
         */
        const val keyColumn = "key"
        /**
         * The name of value column in [attributesTable].
         */
        const val valueColumn = "value"
    }

    /**
     * Set custom listener for database events.
     *
     * @param listener [SchemaUpdater] listener.
     */
    fun setListener(listener: SchemaUpdater?) {
        this.listener = listener
    }

    /**
     * Drop tables and create them again.
     */
    fun recreate(database: SQLiteDatabase?) {
        // Tables are dropped on the handle passed in but recreated through writableDatabase, which
        // opens the database first if needed. With a null handle nothing is dropped, and the
        // CREATE TABLE IF NOT EXISTS statements leave the existing tables and rows in place.
        dropTables(database)
        onCreate(writableDatabase)
    }

    /**
     * Enable foreign key constraints.
     */
    override fun onConfigure(database: SQLiteDatabase?) {
        super.onConfigure(database)
        // This must run in onConfigure: it comes before onCreate, onUpgrade and onOpen, and
        // foreign-key enforcement cannot be switched while a transaction is open.
        database?.setForeignKeyConstraintsEnabled(true)
    }

    /**
     * Create tables in this method.
     *
     * @param database [SQLiteDatabase] to execute SQL statements.
     */
    override fun onCreate(database: SQLiteDatabase?) {
        try {
            Logger.log("Database created.")
            // AUTOINCREMENT stops ids of deleted events from being handed out again, so an id
            // stays unique for the life of the table.
            database?.execSQL("CREATE TABLE IF NOT EXISTS $eventsTable(" +
                    "$idColumn INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "$visitIdColumn BIGINT, " +
                    "$websiteIdColumn BIGINT, " +
                    "$eventNameColumn TEXT, " +
                    "$deviceIdColumn TEXT, " +
                    "$deviceColumn TEXT, " +
                    "$statusColumn INTEGER, " +
                    "$createdAtColumn BIGINT, " +
                    "$pageViewIdColumn BIGINT, " +
                    "$sequenceIdColumn BIGINT " +
                    ")")
            // Attribute rows point to their event only through eventId, which matches the events
            // table's id.
            database?.execSQL("CREATE TABLE IF NOT EXISTS $attributesTable(" +
                    "$eventIdColumn INTEGER, " +
                    "$keyColumn TEXT, " +
                    "$valueColumn TEXT " +
                    ")")
        } catch (e: Exception) {
            // The failure is reported rather than thrown, so opening the database still succeeds
            // even if a table could not be created.
            locator.metrics.enqueue(KeeperError.Message(e.message))
        }
    }

    /**
     * Open database and pass it to the listener.
     *
     * @param database [SQLiteDatabase] to execute SQL statements.
     */
    override fun onOpen(database: SQLiteDatabase?) {
        super.onOpen(database)

        Logger.log("Database was opened.")
        database
            ?.let {
                // This runs on every open, after any onCreate or onUpgrade, not only on version
                // changes. Whatever the listener changes must therefore cope with being applied
                // again.
                listener?.migrate(database)
            }
            ?: locator.metrics.enqueue(KeeperError.Message("Database was opened but with empty object."))
    }

    /**
     * Upgrade database. Drop tables and create them again.
     *
     * @param database [SQLiteDatabase] to execute SQL statements.
     * @param oldVersion the Old version.
     * @param newVersion the new version.
     */
    override fun onUpgrade(database: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        Logger.log("Database starts to upgrade.")
        // SQLiteOpenHelper routes downgrades to onDowngrade, so only upgrades reach here. Any
        // upgrade, for example 1 to 2, discards every stored event and attribute.
        if (oldVersion != newVersion && database != null) {
            database.apply {
                execSQL("DROP TABLE IF EXISTS $eventsTable")
                execSQL("DROP TABLE IF EXISTS $attributesTable")
            }
            // Recreates both tables empty on the same handle, inside the upgrade transaction.
            onCreate(database)
        }
        Logger.log("Database was upgraded.")
    }

    /**
     * Drop database tables.
     *
     * @param database [SQLiteDatabase] to execute SQL statements.
     */
    fun dropTables(database: SQLiteDatabase?) {
        database?.execSQL("DROP TABLE IF EXISTS $eventsTable")
        database?.execSQL("DROP TABLE IF EXISTS $attributesTable")
    }
}
