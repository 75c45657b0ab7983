/*
 * Room database for topics, personas, messages, attachments, tags, their cross-reference tables
 * and two full-text indexes. Callers get one shared instance from getInstance, which builds it on
 * first use with every manual migration chained from version 1 to 8. A brand-new database file
 * triggers a background seed job instead of a migration. Migrations run in version order, and
 * later ones assume the tables and columns earlier ones created, such as the Attachment table that
 * the 3 to 4 step indexes.
 */
package com.lorretra.antar.data

import android.content.Context

import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager

import com.fenvitia.avatarbuilder.AvatarParams
import com.lorretra.antar.utilities.SeedDatabaseWorker

import java.util.Date
import java.util.UUID

/**
 * The version must equal the highest migration target, here 8, or Room fails to open an upgraded
 * database; the 5 to 6 auto migration is computed from the exported schemas.
 */
@Database(
    entities = [Topic::class, Persona::class, Message::class, Attachment::class,MessageAttachmentCrossRef::class,Tag::class,
        TopicMessageCrossRef::class, TopicPersonaCrossRef::class, MessageCrossRef::class, MessageFts::class, SessionFts::class],
    version = 8,
    autoMigrations = [
        AutoMigration(from = 5, to = 6)
    ],
    exportSchema = true
)
@TypeConverters(AttachmentTypeConverter::class, TimeConverter::class)
abstract class AppDatabase : RoomDatabase() {
    /**
     * Unlike the abstract DAOs, this builds a new TopicDao_Impl on every call instead of letting
     * Room provide it.
     */
    fun topicsDao(): TopicDao = TopicDao_Impl(this)
    abstract fun personaDao(): PersonaDao
    abstract fun messageDao(): MessageDao
    abstract fun tagDao(): TagDao

    companion object {
        // For Singleton instantiation
        @Volatile
        private var instance: AppDatabase? = null

        /**
         * Synchronized plus the volatile field make concurrent first calls build the database only
         * once; later calls return the cached instance.
         */
        @Synchronized
        fun getInstance(context: Context): AppDatabase {
            if (instance == null) {
                instance = Room.databaseBuilder(context, AppDatabase::class.java, "antar.db")
                    .addCallback(object : Callback() {
                        // Runs only when the database file is created, not on upgrade, so existing
                        // installs are never reseeded.
                        override fun onCreate(db: SupportSQLiteDatabase) {
                            super.onCreate(db)
                            // workmanager to seed db on create
                            val request = OneTimeWorkRequestBuilder<SeedDatabaseWorker>().build()
                            // Seeding is asynchronous, so queries made right after creation may
                            // see empty tables.
                            WorkManager.getInstance(context).enqueue(request)
                        }

                    }).addMigrations(MIGRATION_1_2).addMigrations(MIGRATION_2_3)
                    .addMigrations(MIGRATION_3_4).addMigrations(MIGRATION_4_5)
                    .addMigrations(MIGRATION_5_6).addMigrations(MIGRATION_6_7)
                    .addMigrations(MIGRATION_7_8)
                    .build()
            }
            return instance!!
        }

        /**
         * Only drops the cached reference; the next getInstance call builds a new database object.
         */
        fun destroyInstance() {
            instance = null
        }

        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS `messageFts` USING FTS4(`content`, content=`Message`)")
                // messageFts and sessionFts are external-content FTS4 tables over Message.content
                // and Topic.name; 'rebuild' indexes the rows that already exist, which would
                // otherwise be unsearchable.
                database.execSQL("INSERT INTO messageFts(messageFts) VALUES ('rebuild')")
                database.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS `sessionFts` USING FTS4(`name`, content=`Topic`)")
                database.execSQL("INSERT INTO sessionFts(sessionFts) VALUES ('rebuild')")
            }
        }

        /**
         * Moves each message's personaId into a PERSONA attachment linked through
         * MessageAttachmentCrossRef, then rebuilds Message without that column by copying into
         * message_tmp, dropping the old table and renaming the copy.
         */
        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // 1. Create new Attachment table
                database.execSQL("CREATE TABLE IF NOT EXISTS `attachment` (`attachmentId` TEXT NOT NULL, `data` TEXT, `refId` TEXT NOT NULL, `type` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`attachmentId`))")

                // 2. Create new MessageAttachmentCrossRef table
                database.execSQL("CREATE TABLE IF NOT EXISTS `MessageAttachmentCrossRef` (`messageId` TEXT NOT NULL, `attachmentId` TEXT NOT NULL, PRIMARY KEY(`messageId`, `attachmentId`), FOREIGN KEY(`messageId`) REFERENCES `Message`(`messageId`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`attachmentId`) REFERENCES `Attachment`(`attachmentId`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_MessageAttachmentCrossRef_attachmentId` ON `MessageAttachmentCrossRef` (`attachmentId`)")

                // 3. Update Message table
                // Create a temporary table
                database.execSQL("CREATE TABLE IF NOT EXISTS `message_tmp` (`messageId` TEXT NOT NULL, `content` TEXT NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`messageId`))")

                // Copy data from old table to new table
                database.execSQL("INSERT INTO message_tmp (messageId, content, time) SELECT messageId, content, time FROM message")

                // Migrate personaId to Attachment
                val cursor = database.query("SELECT messageId, personaId FROM message")
                // Reads the old table before it is dropped below; a message with personaId p gets
                // one new attachment with refId p and a fresh UUID.
                while(cursor.moveToNext()){
                    val messageId = cursor.getString(cursor.getColumnIndexOrThrow("messageId"))
                    val personaId = cursor.getString(cursor.getColumnIndexOrThrow("personaId"))
                    val attachmentId = UUID.randomUUID()
                    // The data column is left out, so it stays NULL; createdAt is the migration
                    // time, not the message time.
                    database.execSQL("INSERT INTO attachment (attachmentId, refId, type, createdAt) VALUES ('${attachmentId}', '${personaId}', '${AttachmentType.PERSONA.name}', ${Date().time})")
                    database.execSQL("INSERT INTO MessageAttachmentCrossRef (messageId, attachmentId) VALUES ('${messageId}', '${attachmentId}')")
                }
                cursor.close()

                // Drop old table
                database.execSQL("DROP TABLE message")

                // Rename new table
                database.execSQL("ALTER TABLE message_tmp RENAME TO message")
            }
        }

        /**
         * Matches the refId index declared on the Attachment entity.
         */
        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_Attachment_refId` ON `Attachment` (`refId`)")
            }
        }

        private val MIGRATION_4_5 = object : Migration(4,5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE Persona ADD COLUMN avatar TEXT NOT NULL DEFAULT ''")
                // Known personas get their seeded avatar, the rest a random one
                val cursor = database.query("SELECT personaId, name FROM Persona")
                while(cursor.moveToNext()){
                    val personaId = cursor.getString(cursor.getColumnIndexOrThrow("personaId"))
                    val name = cursor.getString(cursor.getColumnIndexOrThrow("name"))
                    // Names found in the seed map keep their seeded avatar; any other name, say a
                    // user-created persona, gets a random avatar URL.
                    val avatar = SeedDatabaseWorker.avatarmap[name] ?: AvatarParams.getRandomAvatarUrl()
                    // Values are bound as arguments, so avatar URLs and ids need no quoting.
                    database.execSQL("UPDATE Persona set avatar=? where personaId=?", arrayOf<Any?>(avatar, personaId))
                }
                cursor.close()

            }
        }

        private val MIGRATION_5_6 = object : Migration(5, 6){
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing messages are marked TEXT through the column default.
                database.execSQL("ALTER TABLE Message ADD COLUMN type TEXT NOT NULL DEFAULT 'TEXT'")
            }
        }

        private val MIGRATION_6_7 = object : Migration(6, 7){
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE Topic ADD COLUMN type TEXT NOT NULL DEFAULT 'USER'")
            }
        }

        private val MIGRATION_7_8 = object : Migration(7, 8){
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing rows get version 1, Persona type DEFAULT and isDeleted 0 through the
                // column defaults.
                database.execSQL("ALTER TABLE Topic ADD COLUMN version INTEGER NOT NULL DEFAULT 1")
                database.execSQL("ALTER TABLE Persona ADD COLUMN type TEXT NOT NULL DEFAULT 'DEFAULT'")
                database.execSQL("ALTER TABLE Persona ADD COLUMN isDeleted INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE Persona ADD COLUMN version INTEGER NOT NULL DEFAULT 1")
            }
        }

    }
}
