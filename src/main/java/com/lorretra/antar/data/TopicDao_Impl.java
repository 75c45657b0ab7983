/*
 * Reads and writes Topic rows and their links to personas and messages on an Android SQLite
 * database through Room. Inserts, deletes and updates each run one prepared statement per entity,
 * and all of them run inside a single transaction per call. The read queries build Topic objects
 * from cursor columns. The relation queries walk the topic cursor twice. The first pass gathers
 * keys into ArrayMaps, the private fetch helpers fill those maps with batched IN queries, and the
 * second pass builds the result objects from the filled maps. The message fetch nests further:
 * each message loads its attachments and child messages, and each attachment loads a Persona and a
 * Message by its id.
 */
package com.lorretra.antar.data;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.paging.DataSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements TopicDao over the one RoomDatabase passed in. Every adapter and query below uses that
 * database and its transactions.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TopicDao_Impl implements TopicDao {
  // Shared by every adapter, query and relation helper; each write method opens and closes its own
  // transaction on it.
  private final RoomDatabase __db;

  // Writes every Topic column, replacing any existing row that conflicts.
  private final EntityInsertionAdapter<Topic> __insertionAdapterOfTopic;

  // Adds topic-persona links and skips a link that conflicts with an existing row.
  private final EntityInsertionAdapter<TopicPersonaCrossRef> __insertionAdapterOfTopicPersonaCrossRef;

  // Deletes a Topic row matched only by topicId.
  private final EntityDeletionOrUpdateAdapter<Topic> __deletionAdapterOfTopic;

  // Deletes one link row matched by both its topicId and personaId.
  private final EntityDeletionOrUpdateAdapter<TopicPersonaCrossRef> __deletionAdapterOfTopicPersonaCrossRef;

  // Rewrites every column of the Topic row whose topicId equals the entity's id.
  private final EntityDeletionOrUpdateAdapter<Topic> __updateAdapterOfTopic;

  // Builds the five statement adapters once. Each adapter pairs its SQL text with a bind method
  // whose parameter positions follow the column order in that SQL, so a column added to the SQL
  // needs a bind at the matching index.
  public TopicDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTopic = new EntityInsertionAdapter<Topic>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, inserting a topic whose id already exists replaces the old row instead
        // of failing, so insertAll also works as an upsert.
        return "INSERT OR REPLACE INTO `Topic` (`topicId`,`name`,`description`,`createdAt`,`isDeleted`,`updatedAt`,`type`,`version`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Topic value) {
        // A null id is bound as SQL NULL rather than raising an error; the table constraints then
        // decide whether the row is accepted.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }
        // createdAt is stored as the long that TimeConverter.dateToTimestamp returns; the read
        // paths turn it back with TimeConverter.fromTimestamp.
        stmt.bindLong(4, TimeConverter.dateToTimestamp(value.getTime()));
        // The boolean is stored as 1 or 0; reads treat any nonzero value as true, so a stored 1
        // reads back as true and 0 as false.
        final int _tmp = value.isDeleted() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        stmt.bindLong(6, TimeConverter.dateToTimestamp(value.getUpdatedTime()));
        if (value.getType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getType());
        }
        // version is an int widened to a long for binding; reads take it back with getInt.
        stmt.bindLong(8, value.getVersion());
      }
    };
    this.__insertionAdapterOfTopicPersonaCrossRef = new EntityInsertionAdapter<TopicPersonaCrossRef>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE makes re-linking an already linked topic and persona a no-op instead of an
        // error, so repeated inserts of the same pair leave one row.
        return "INSERT OR IGNORE INTO `TopicPersonaCrossRef` (`topicId`,`personaId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TopicPersonaCrossRef value) {
        // Both ids are bound as strings, with NULL standing in for a missing id.
        if (value.getTopicId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTopicId());
        }
        if (value.getPersonaId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPersonaId());
        }
      }
    };
    this.__deletionAdapterOfTopic = new EntityDeletionOrUpdateAdapter<Topic>(__db) {
      @Override
      public String createQuery() {
        // Only the id is bound, so the other fields of the passed Topic play no part in which row
        // is removed.
        return "DELETE FROM `Topic` WHERE `topicId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Topic value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__deletionAdapterOfTopicPersonaCrossRef = new EntityDeletionOrUpdateAdapter<TopicPersonaCrossRef>(__db) {
      @Override
      public String createQuery() {
        // Both keys must match; a link with the right topic but another persona is left in place.
        return "DELETE FROM `TopicPersonaCrossRef` WHERE `topicId` = ? AND `personaId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TopicPersonaCrossRef value) {
        if (value.getTopicId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTopicId());
        }
        if (value.getPersonaId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPersonaId());
        }
      }
    };
    this.__updateAdapterOfTopic = new EntityDeletionOrUpdateAdapter<Topic>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint failure throw. The enclosing transaction in updateAll then
        // rolls back every update of that call.
        return "UPDATE OR ABORT `Topic` SET `topicId` = ?,`name` = ?,`description` = ?,`createdAt` = ?,`isDeleted` = ?,`updatedAt` = ?,`type` = ?,`version` = ? WHERE `topicId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Topic value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }
        stmt.bindLong(4, TimeConverter.dateToTimestamp(value.getTime()));
        final int _tmp = value.isDeleted() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        stmt.bindLong(6, TimeConverter.dateToTimestamp(value.getUpdatedTime()));
        if (value.getType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getType());
        }
        stmt.bindLong(8, value.getVersion());
        // The ninth parameter repeats the id from the first, so the row is found by its current id
        // and the id itself cannot be changed this way; a Topic whose id has no row updates
        // nothing.
        if (value.getId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getId());
        }
      }
    };
  }

  // Inserts or replaces all given topics in one transaction, so either every topic is written or,
  // if one throws, none are.
  @Override
  public void insertAll(final Topic... topic) {
    // Room checks that this blocking call is not made on a suspending-transaction thread before
    // starting its own transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTopic.insert(topic);
      // Marked successful only after every insert returned; if an insert throws, this is skipped
      // and endTransaction rolls the whole batch back.
      __db.setTransactionSuccessful();
    } finally {
      // Runs in finally so the transaction is always closed, whether it commits or rolls back.
      __db.endTransaction();
    }
  }

  // Links topics to personas in one transaction; duplicate pairs are skipped by OR IGNORE rather
  // than aborting the batch.
  @Override
  public void insertAll(final TopicPersonaCrossRef... topicPersonaCrossRef) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTopicPersonaCrossRef.insert(topicPersonaCrossRef);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes each given topic by id in one transaction; ids with no row simply match nothing.
  @Override
  public void deleteAll(final Topic... topic) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once per entity; the affected-row count it returns is not
      // used.
      __deletionAdapterOfTopic.handleMultiple(topic);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes each given topic-persona link, matched on both ids, in one transaction.
  @Override
  public void deleteAll(final TopicPersonaCrossRef... topicPersonaCrossRef) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfTopicPersonaCrossRef.handleMultiple(topicPersonaCrossRef);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Rewrites all given topics in one transaction; a constraint failure on any one rolls back the
  // rest.
  @Override
  public void updateAll(final Topic... topic) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each entity runs the UPDATE once; an entity whose id has no row changes nothing and raises
      // no error.
      __updateAdapterOfTopic.handleMultiple(topic);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns every topic, soft-deleted ones included, oldest createdAt first; an empty table gives
  // an empty list, not null.
  @Override
  public List<Topic> getAll() {
    final String _sql = "SELECT * FROM topic ORDER BY createdAt";
    // The pooled query object takes zero arguments here and is handed back by release in the
    // finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The cursor is read in a single forward pass, so the copy flag is false.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is resolved once before the loop; a missing column throws right away
      // instead of failing midway through the rows.
      final int _cursorIndexOfTopicId = CursorUtil.getColumnIndexOrThrow(_cursor, "topicId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
      final int _cursorIndexOfUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      // The list is sized to the row count up front, so adding the rows never grows it.
      final List<Topic> _result = new ArrayList<Topic>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Topic _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfTopicId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final Date _tmpTime;
        // The stored long is turned back into a Date through TimeConverter, the inverse of the
        // write path.
        _tmpTime = TimeConverter.fromTimestamp(_cursor.getLong(_cursorIndexOfTime));
        final boolean _tmpIsDeleted;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDeleted);
        // Any nonzero stored value counts as deleted.
        _tmpIsDeleted = _tmp != 0;
        final Date _tmpUpdatedTime;
        _tmpUpdatedTime = TimeConverter.fromTimestamp(_cursor.getLong(_cursorIndexOfUpdatedTime));
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final int _tmpVersion;
        _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
        // The constructor arguments follow the Topic column order used by the insert and update
        // SQL.
        _item = new Topic(_tmpId,_tmpName,_tmpDescription,_tmpTime,_tmpIsDeleted,_tmpUpdatedTime,_tmpType,_tmpVersion);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement happen even when mapping a row throws, so
      // neither stays held.
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up one topic by id, soft-deleted or not; returns null when no row matches.
  @Override
  public Topic getTopic(final String id) {
    final String _sql = "SELECT * FROM topic WHERE topicId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id is bound as NULL, and in SQL topicId = NULL is never true, so a null id always
    // yields a null result.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTopicId = CursorUtil.getColumnIndexOrThrow(_cursor, "topicId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
      final int _cursorIndexOfUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final Topic _result;
      // Only the first row is read; further matches, if any, are ignored.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfTopicId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final Date _tmpTime;
        _tmpTime = TimeConverter.fromTimestamp(_cursor.getLong(_cursorIndexOfTime));
        final boolean _tmpIsDeleted;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDeleted);
        _tmpIsDeleted = _tmp != 0;
        final Date _tmpUpdatedTime;
        _tmpUpdatedTime = TimeConverter.fromTimestamp(_cursor.getLong(_cursorIndexOfUpdatedTime));
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final int _tmpVersion;
        _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
        _result = new Topic(_tmpId,_tmpName,_tmpDescription,_tmpTime,_tmpIsDeleted,_tmpUpdatedTime,_tmpType,_tmpVersion);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Loads one topic and the personas linked to it through TopicPersonaCrossRef; returns null if no
  // topic row has that id.
  @Override
  public TopicWithPersonas getTopicWithPersonas(final String topicId) {
    final String _sql = "SELECT * FROM topic WHERE topicId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (topicId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, topicId);
    }
    __db.assertNotSuspendingTransaction();
    // The topic query and the persona query run in one transaction, so the topic and its links are
    // read from the same database state.
    __db.beginTransaction();
    try {
      // The copy flag is true because this cursor is walked twice: once to gather keys and once to
      // build the result.
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfTopicId = CursorUtil.getColumnIndexOrThrow(_cursor, "topicId");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
        final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
        final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
        final int _cursorIndexOfUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
        final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
        // Maps each topicId to the list that the persona fetch will fill. The lists are created
        // here so that the fetch adds into the same objects the result later reads.
        final ArrayMap<String, ArrayList<Persona>> _collectionPersonas = new ArrayMap<String, ArrayList<Persona>>();
        while (_cursor.moveToNext()) {
          final String _tmpKey;
          _tmpKey = _cursor.getString(_cursorIndexOfTopicId);
          // The check keeps one list per distinct topicId, so rows repeating an id share one list.
          if (!_collectionPersonas.containsKey(_tmpKey)) {
            _collectionPersonas.put(_tmpKey, new ArrayList<Persona>());
          }
        }
        // Resets the cursor to before the first row, so the later moveToFirst can start the build
        // pass.
        _cursor.moveToPosition(-1);
        // Must run before the build pass: it fills the empty lists in _collectionPersonas that the
        // result takes.
        __fetchRelationshipTopicPersonaAsComAntarDataPersona(_collectionPersonas);
        final TopicWithPersonas _result;
        if(_cursor.moveToFirst()) {
          final Topic _tmpTopic;
          // Topic is null only when every one of its columns is NULL; otherwise it is built even
          // if some columns are NULL.
          if (! (_cursor.isNull(_cursorIndexOfTopicId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfTime) && _cursor.isNull(_cursorIndexOfIsDeleted) && _cursor.isNull(_cursorIndexOfUpdatedTime) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfVersion))) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfTopicId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final Date _tmpTime;
            _tmpTime = TimeConverter.fromTimestamp(_cursor.getLong(_cursorIndexOfTime));
            final boolean _tmpIsDeleted;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsDeleted);
            _tmpIsDeleted = _tmp != 0;
            final Date _tmpUpdatedTime;
            _tmpUpdatedTime = TimeConverter.fromTimestamp(_cursor.getLong(_cursorIndexOfUpdatedTime));
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final int _tmpVersion;
            _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
            _tmpTopic = new Topic(_tmpId,_tmpName,_tmpDescription,_tmpTime,_tmpIsDeleted,_tmpUpdatedTime,_tmpType,_tmpVersion);
          } else {
            _tmpTopic = null;
          }
          // Takes the list filled for this topicId. The fallback to a new empty list means
          // personas are never null, even for an id missing from the map.
          ArrayList<Persona> _tmpPersonasCollection = null;
          final String _tmpKey_1;
          _tmpKey_1 = _cursor.getString(_cursorIndexOfTopicId);
          _tmpPersonasCollection = _collectionPersonas.get(_tmpKey_1);
          if (_tmpPersonasCollection == null) {
            _tmpPersonasCollection = new ArrayList<Persona>();
          }
          _result = new TopicWithPersonas(_tmpTopic,_tmpPersonasCollection);
        } else {
          _result = null;
        }
        // Commits the read-only transaction before returning; on an exception only endTransaction
        // runs, and the transaction ends without commit.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  // Pages over non-deleted topics, most recently updated first, each with its linked personas.
  @Override
  public DataSource.Factory<Integer, TopicWithPersonas> getAllTopicWithPersonas() {
    // isDeleted = 0 keeps soft-deleted topics out of the list; the descending updatedAt order puts
    // the latest changes on the first page.
    final String _sql = "SELECT * FROM topic where isDeleted = 0 order by updatedAt desc";
    // The statement is acquired once here and shared by every data source the factory creates.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, TopicWithPersonas>() {
      @Override
      public LimitOffsetDataSource<TopicWithPersonas> create() {
        // LimitOffsetDataSource adds LIMIT and OFFSET for each page and invalidates itself when
        // any of the named tables changes, so a new persona link refreshes the list.
        return new LimitOffsetDataSource<TopicWithPersonas>(__db, _statement, true, "TopicPersonaCrossRef","Persona","topic") {
          @Override
          protected List<TopicWithPersonas> convertRows(Cursor cursor) {
            final int _cursorIndexOfTopicId = CursorUtil.getColumnIndexOrThrow(cursor, "topicId");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(cursor, "description");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(cursor, "createdAt");
            final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(cursor, "isDeleted");
            final int _cursorIndexOfUpdatedTime = CursorUtil.getColumnIndexOrThrow(cursor, "updatedAt");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(cursor, "version");
            // Same two-pass scheme as getTopicWithPersonas: gather the page's topicIds, fetch
            // personas for all of them at once, then build the items.
            final ArrayMap<String, ArrayList<Persona>> _collectionPersonas = new ArrayMap<String, ArrayList<Persona>>();
            while (cursor.moveToNext()) {
              final String _tmpKey;
              _tmpKey = cursor.getString(_cursorIndexOfTopicId);
              if (!_collectionPersonas.containsKey(_tmpKey)) {
                _collectionPersonas.put(_tmpKey, new ArrayList<Persona>());
              }
            }
            // Back to before the first row, so the build loop's moveToNext starts at the first row
            // of the page.
            cursor.moveToPosition(-1);
            __fetchRelationshipTopicPersonaAsComAntarDataPersona(_collectionPersonas);
            // One item per cursor row, in cursor order, so the updatedAt ordering carries over to
            // the page.
            final List<TopicWithPersonas> _res = new ArrayList<TopicWithPersonas>(cursor.getCount());
            while(cursor.moveToNext()) {
              final TopicWithPersonas _item;
              final Topic _tmpTopic;
              if (! (cursor.isNull(_cursorIndexOfTopicId) && cursor.isNull(_cursorIndexOfName) && cursor.isNull(_cursorIndexOfDescription) && cursor.isNull(_cursorIndexOfTime) && cursor.isNull(_cursorIndexOfIsDeleted) && cursor.isNull(_cursorIndexOfUpdatedTime) && cursor.isNull(_cursorIndexOfType) && cursor.isNull(_cursorIndexOfVersion))) {
                final String _tmpId;
                _tmpId = cursor.getString(_cursorIndexOfTopicId);
                final String _tmpName;
                _tmpName = cursor.getString(_cursorIndexOfName);
                final String _tmpDescription;
                _tmpDescription = cursor.getString(_cursorIndexOfDescription);
                final Date _tmpTime;
                _tmpTime = TimeConverter.fromTimestamp(cursor.getLong(_cursorIndexOfTime));
                final boolean _tmpIsDeleted;
                final int _tmp;
                _tmp = cursor.getInt(_cursorIndexOfIsDeleted);
                _tmpIsDeleted = _tmp != 0;
                final Date _tmpUpdatedTime;
                _tmpUpdatedTime = TimeConverter.fromTimestamp(cursor.getLong(_cursorIndexOfUpdatedTime));
                final String _tmpType;
                _tmpType = cursor.getString(_cursorIndexOfType);
                final int _tmpVersion;
                _tmpVersion = cursor.getInt(_cursorIndexOfVersion);
                _tmpTopic = new Topic(_tmpId,_tmpName,_tmpDescription,_tmpTime,_tmpIsDeleted,_tmpUpdatedTime,_tmpType,_tmpVersion);
              } else {
                _tmpTopic = null;
              }
              // Looked up by the same topicId that keyed the list in the first pass; a missing
              // entry becomes an empty list rather than null.
              ArrayList<Persona> _tmpPersonasCollection = null;
              final String _tmpKey_1;
              _tmpKey_1 = cursor.getString(_cursorIndexOfTopicId);
              _tmpPersonasCollection = _collectionPersonas.get(_tmpKey_1);
              if (_tmpPersonasCollection == null) {
                _tmpPersonasCollection = new ArrayList<Persona>();
              }
              _item = new TopicWithPersonas(_tmpTopic,_tmpPersonasCollection);
              _res.add(_item);
            }
            return _res;
          }
        };
      }
    };
  }

  // Loads a non-deleted topic with its messages, each message's attachments and child messages.
  // Returns null if the topic is missing or soft-deleted.
  @Override
  public TopicWithMessages getTopicWithMessages(final String topicId) {
    // The isDeleted filter makes a soft-deleted topic read as absent, unlike getTopic, which
    // returns it.
    final String _sql = "SELECT * FROM topic where topicId=? and isDeleted = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (topicId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, topicId);
    }
    __db.assertNotSuspendingTransaction();
    // All nested relation queries below run in this transaction, so the topic, messages,
    // attachments, personas and children come from one consistent state.
    __db.beginTransaction();
    try {
      // The cursor is walked twice, so the copy flag is true.
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfTopicId = CursorUtil.getColumnIndexOrThrow(_cursor, "topicId");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
        final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
        final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
        final int _cursorIndexOfUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
        final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
        // Keyed by topicId; each empty list receives that topic's MessageWithAttachment entries
        // from the nested fetch.
        final ArrayMap<String, ArrayList<MessageWithAttachment>> _collectionMessages = new ArrayMap<String, ArrayList<MessageWithAttachment>>();
        while (_cursor.moveToNext()) {
          final String _tmpKey;
          _tmpKey = _cursor.getString(_cursorIndexOfTopicId);
          if (!_collectionMessages.containsKey(_tmpKey)) {
            _collectionMessages.put(_tmpKey, new ArrayList<MessageWithAttachment>());
          }
        }
        // The rewind lets the build step below start again at the first row.
        _cursor.moveToPosition(-1);
        // Messages, along with their attachments and child messages, must be loaded before the
        // result is built from _collectionMessages.
        __fetchRelationshipTopicMessageAsComAntarDataMessageWithAttachment(_collectionMessages);
        final TopicWithMessages _result;
        // Only the first row is turned into the result; no row yields null.
        if(_cursor.moveToFirst()) {
          final Topic _tmpTopic;
          if (! (_cursor.isNull(_cursorIndexOfTopicId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfTime) && _cursor.isNull(_cursorIndexOfIsDeleted) && _cursor.isNull(_cursorIndexOfUpdatedTime) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfVersion))) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfTopicId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final Date _tmpTime;
            _tmpTime = TimeConverter.fromTimestamp(_cursor.getLong(_cursorIndexOfTime));
            final boolean _tmpIsDeleted;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsDeleted);
            _tmpIsDeleted = _tmp != 0;
            final Date _tmpUpdatedTime;
            _tmpUpdatedTime = TimeConverter.fromTimestamp(_cursor.getLong(_cursorIndexOfUpdatedTime));
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final int _tmpVersion;
            _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
            _tmpTopic = new Topic(_tmpId,_tmpName,_tmpDescription,_tmpTime,_tmpIsDeleted,_tmpUpdatedTime,_tmpType,_tmpVersion);
          } else {
            _tmpTopic = null;
          }
          // A topic with no linked messages still gets an empty list, never null.
          ArrayList<MessageWithAttachment> _tmpMessagesCollection = null;
          final String _tmpKey_1;
          _tmpKey_1 = _cursor.getString(_cursorIndexOfTopicId);
          _tmpMessagesCollection = _collectionMessages.get(_tmpKey_1);
          if (_tmpMessagesCollection == null) {
            _tmpMessagesCollection = new ArrayList<MessageWithAttachment>();
          }
          _result = new TopicWithMessages(_tmpTopic,_tmpMessagesCollection);
        } else {
          _result = null;
        }
        // Committed only after the whole object graph is built; an exception anywhere skips this
        // and ends the transaction without commit.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  // Full-text search over topics, returned as pages of TopicWithPersonas; soft-deleted topics are
  // excluded.
  @Override
  public DataSource.Factory<Integer, TopicWithPersonas> searchTopic(final String query) {
    // Joins Topic to the full-text table by rowId = docId and keeps rows where sessionFts matches
    // the bound text, so the text follows SQLite full-text query syntax.
    final String _sql = "SELECT * FROM Topic JOIN sessionFts ON topic.rowId = sessionFts.docId WHERE sessionFts MATCH ? and topic.isDeleted = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      // The search text is bound as a parameter, never pasted into the SQL string.
      _statement.bindString(_argIndex, query);
    }
    return new DataSource.Factory<Integer, TopicWithPersonas>() {
      @Override
      public LimitOffsetDataSource<TopicWithPersonas> create() {
        // sessionFts is watched too, so changes to the search index invalidate the pages as well
        // as changes to topics and links.
        return new LimitOffsetDataSource<TopicWithPersonas>(__db, _statement, true, "TopicPersonaCrossRef","Persona","Topic","sessionFts") {
          @Override
          protected List<TopicWithPersonas> convertRows(Cursor cursor) {
            final int _cursorIndexOfTopicId = CursorUtil.getColumnIndexOrThrow(cursor, "topicId");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(cursor, "description");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(cursor, "createdAt");
            final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(cursor, "isDeleted");
            final int _cursorIndexOfUpdatedTime = CursorUtil.getColumnIndexOrThrow(cursor, "updatedAt");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(cursor, "version");
            final int _cursorIndexOfName_1 = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final ArrayMap<String, ArrayList<Persona>> _collectionPersonas = new ArrayMap<String, ArrayList<Persona>>();
            while (cursor.moveToNext()) {
              final String _tmpKey;
              _tmpKey = cursor.getString(_cursorIndexOfTopicId);
              if (!_collectionPersonas.containsKey(_tmpKey)) {
                _collectionPersonas.put(_tmpKey, new ArrayList<Persona>());
              }
            }
            cursor.moveToPosition(-1);
            // Personas for all topics on the page come from one batched lookup before the items
            // are built.
            __fetchRelationshipTopicPersonaAsComAntarDataPersona(_collectionPersonas);
            final List<TopicWithPersonas> _res = new ArrayList<TopicWithPersonas>(cursor.getCount());
            while(cursor.moveToNext()) {
              final TopicWithPersonas _item;
              final Topic _tmpTopic;
              if (! (cursor.isNull(_cursorIndexOfTopicId) && cursor.isNull(_cursorIndexOfName) && cursor.isNull(_cursorIndexOfDescription) && cursor.isNull(_cursorIndexOfTime) && cursor.isNull(_cursorIndexOfIsDeleted) && cursor.isNull(_cursorIndexOfUpdatedTime) && cursor.isNull(_cursorIndexOfType) && cursor.isNull(_cursorIndexOfVersion) && cursor.isNull(_cursorIndexOfName_1))) {
                final String _tmpId;
                _tmpId = cursor.getString(_cursorIndexOfTopicId);
                final String _tmpName;
                _tmpName = cursor.getString(_cursorIndexOfName);
                final String _tmpDescription;
                _tmpDescription = cursor.getString(_cursorIndexOfDescription);
                final Date _tmpTime;
                _tmpTime = TimeConverter.fromTimestamp(cursor.getLong(_cursorIndexOfTime));
                final boolean _tmpIsDeleted;
                final int _tmp;
                _tmp = cursor.getInt(_cursorIndexOfIsDeleted);
                _tmpIsDeleted = _tmp != 0;
                final Date _tmpUpdatedTime;
                _tmpUpdatedTime = TimeConverter.fromTimestamp(cursor.getLong(_cursorIndexOfUpdatedTime));
                final String _tmpType;
                _tmpType = cursor.getString(_cursorIndexOfType);
                final int _tmpVersion;
                _tmpVersion = cursor.getInt(_cursorIndexOfVersion);
                final String _tmpName_1;
                _tmpName_1 = cursor.getString(_cursorIndexOfName_1);
                // The Topic takes the same eight columns, in the same order, as the other read
                // paths.
                _tmpTopic = new Topic(_tmpId,_tmpName,_tmpDescription,_tmpTime,_tmpIsDeleted,_tmpUpdatedTime,_tmpType,_tmpVersion);
              } else {
                _tmpTopic = null;
              }
              ArrayList<Persona> _tmpPersonasCollection = null;
              final String _tmpKey_1;
              _tmpKey_1 = cursor.getString(_cursorIndexOfTopicId);
              _tmpPersonasCollection = _collectionPersonas.get(_tmpKey_1);
              if (_tmpPersonasCollection == null) {
                _tmpPersonasCollection = new ArrayList<Persona>();
              }
              _item = new TopicWithPersonas(_tmpTopic,_tmpPersonasCollection);
              _res.add(_item);
            }
            return _res;
          }
        };
      }
    };
  }

  // Fills each list in _map, keyed by topicId, with the personas linked through
  // TopicPersonaCrossRef. The lists are filled in place, so callers see the results through the
  // lists they put in.
  private void __fetchRelationshipTopicPersonaAsComAntarDataPersona(
      final ArrayMap<String, ArrayList<Persona>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    // No keys means nothing to look up, so no query runs.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // The IN clause takes one bind parameter per key, so key sets larger than the bind limit are
    // split and each part fetched by a recursive call.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // check if the size is too big, if so divide;
      ArrayMap<String, ArrayList<Persona>> _tmpInnerMap = new ArrayMap<String, ArrayList<Persona>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      // _tmpIndex counts keys in the current part; _mapIndex walks the whole map by position.
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // The part shares the caller's list objects, so personas added during the recursive call
        // land in _map without copying back.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // A full part is fetched and replaced by a fresh map. At a limit of 999, 2100 keys run as
        // parts of 999, 999 and then 102 in the remainder step.
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipTopicPersonaAsComAntarDataPersona(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, ArrayList<Persona>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Fetches the last, partly filled part; skipped when the key count is an exact multiple of
      // the limit.
      if (_tmpIndex > 0) {
        __fetchRelationshipTopicPersonaAsComAntarDataPersona(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Selects the eight Persona columns and then the link's topicId as the ninth column, which the
    // row loop uses to find the owning list.
    _stringBuilder.append("SELECT `Persona`.`personaId` AS `personaId`,`Persona`.`name` AS `name`,`Persona`.`color` AS `color`,`Persona`.`avatar` AS `avatar`,`Persona`.`createdAt` AS `createdAt`,`Persona`.`type` AS `type`,`Persona`.`isDeleted` AS `isDeleted`,`Persona`.`version` AS `version`,_junction.`topicId` FROM `TopicPersonaCrossRef` AS _junction INNER JOIN `Persona` ON (_junction.`personaId` = `Persona`.`personaId`) WHERE _junction.`topicId` IN (");
    final int _inputSize = __mapKeySet.size();
    // Adds one placeholder per key, so three keys give IN (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binding follows key-set iteration order, starting at index 1, matching the placeholders one
    // for one.
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Single forward pass over the joined rows, so the copy flag is false.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // _junction.topicId;
      final int _itemKeyIndex = 8;
      // getColumnIndex returns -1 for an absent column, and the loop then falls back to null, or
      // to 0 for numbers, instead of throwing.
      final int _cursorIndexOfPersonaId = CursorUtil.getColumnIndex(_cursor, "personaId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "name");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndex(_cursor, "color");
      final int _cursorIndexOfAvatar = CursorUtil.getColumnIndex(_cursor, "avatar");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndex(_cursor, "createdAt");
      final int _cursorIndexOfType = CursorUtil.getColumnIndex(_cursor, "type");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndex(_cursor, "isDeleted");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndex(_cursor, "version");
      while(_cursor.moveToNext()) {
        // Index 8 is the ninth selected column, _junction.topicId, placed after personaId through
        // version (0 to 7).
        final ArrayList<Persona> _tmpRelation = _map.get(_cursor.getString(_itemKeyIndex));
        // Rows whose topicId is not a key in this map are skipped.
        if (_tmpRelation != null) {
          final Persona _item_1;
          final String _tmpPersonaId;
          if (_cursorIndexOfPersonaId == -1) {
            _tmpPersonaId = null;
          } else {
            _tmpPersonaId = _cursor.getString(_cursorIndexOfPersonaId);
          }
          final String _tmpName;
          if (_cursorIndexOfName == -1) {
            _tmpName = null;
          } else {
            _tmpName = _cursor.getString(_cursorIndexOfName);
          }
          final String _tmpColor;
          if (_cursorIndexOfColor == -1) {
            _tmpColor = null;
          } else {
            _tmpColor = _cursor.getString(_cursorIndexOfColor);
          }
          final String _tmpAvatar;
          if (_cursorIndexOfAvatar == -1) {
            _tmpAvatar = null;
          } else {
            _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
          }
          final Date _tmpTime;
          if (_cursorIndexOfTime == -1) {
            _tmpTime = null;
          } else {
            _tmpTime = TimeConverter.fromTimestamp(_cursor.getLong(_cursorIndexOfTime));
          }
          final String _tmpType;
          if (_cursorIndexOfType == -1) {
            _tmpType = null;
          } else {
            _tmpType = _cursor.getString(_cursorIndexOfType);
          }
          final boolean _tmpIsDeleted;
          final int _tmp_1;
          if (_cursorIndexOfIsDeleted == -1) {
            // An absent isDeleted column reads as 0, so the persona is treated as not deleted.
            _tmp_1 = 0;
          } else {
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsDeleted);
          }
          _tmpIsDeleted = _tmp_1 != 0;
          final int _tmpVersion;
          if (_cursorIndexOfVersion == -1) {
            _tmpVersion = 0;
          } else {
            _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
          }
          // A persona linked to several topics is built once per link row, so each topic's list
          // holds its own Persona object.
          _item_1 = new Persona(_tmpPersonaId,_tmpName,_tmpColor,_tmpAvatar,_tmpTime,_tmpType,_tmpIsDeleted,_tmpVersion);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // Sets the value of each attachmentId key in _map to the Persona whose personaId equals that
  // attachment's refId; keys with no match keep their existing value.
  private void __fetchRelationshipPersonaAsComAntarDataPersona(
      final ArrayMap<String, Persona> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // check if the size is too big, if so divide;
      ArrayMap<String, Persona> _tmpInnerMap = new ArrayMap<String, Persona>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // Unlike the list-valued helpers, values are replaced rather than filled, so the part
        // starts with null values and its results are copied back.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), null);
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipPersonaAsComAntarDataPersona(_tmpInnerMap);
          // Copies the Personas found for this part back into the caller's map; without this the
          // results would stay in the discarded part.
          _map.putAll((Map<String, Persona>) _tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, Persona>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      if (_tmpIndex > 0) {
        __fetchRelationshipPersonaAsComAntarDataPersona(_tmpInnerMap);
        _map.putAll((Map<String, Persona>) _tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Joins Attachment to Persona on refId = personaId and returns attachmentId as the ninth
    // column, key index 8.
    _stringBuilder.append("SELECT `Persona`.`personaId` AS `personaId`,`Persona`.`name` AS `name`,`Persona`.`color` AS `color`,`Persona`.`avatar` AS `avatar`,`Persona`.`createdAt` AS `createdAt`,`Persona`.`type` AS `type`,`Persona`.`isDeleted` AS `isDeleted`,`Persona`.`version` AS `version`,_junction.`attachmentId` FROM `Attachment` AS _junction INNER JOIN `Persona` ON (_junction.`refId` = `Persona`.`personaId`) WHERE _junction.`attachmentId` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // _junction.attachmentId;
      final int _itemKeyIndex = 8;
      final int _cursorIndexOfPersonaId = CursorUtil.getColumnIndex(_cursor, "personaId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "name");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndex(_cursor, "color");
      final int _cursorIndexOfAvatar = CursorUtil.getColumnIndex(_cursor, "avatar");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndex(_cursor, "createdAt");
      final int _cursorIndexOfType = CursorUtil.getColumnIndex(_cursor, "type");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndex(_cursor, "isDeleted");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndex(_cursor, "version");
      // Each joined row names an attachment and the persona its refId points at.
      while(_cursor.moveToNext()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_itemKeyIndex);
        // Only keys the caller asked for are set; other rows are ignored.
        if (_map.containsKey(_tmpKey)) {
          final Persona _item_1;
          final String _tmpPersonaId;
          if (_cursorIndexOfPersonaId == -1) {
            _tmpPersonaId = null;
          } else {
            _tmpPersonaId = _cursor.getString(_cursorIndexOfPersonaId);
          }
          final String _tmpName;
          if (_cursorIndexOfName == -1) {
            _tmpName = null;
          } else {
            _tmpName = _cursor.getString(_cursorIndexOfName);
          }
          final String _tmpColor;
          if (_cursorIndexOfColor == -1) {
            _tmpColor = null;
          } else {
            _tmpColor = _cursor.getString(_cursorIndexOfColor);
          }
          final String _tmpAvatar;
          if (_cursorIndexOfAvatar == -1) {
            _tmpAvatar = null;
          } else {
            _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
          }
          final Date _tmpTime;
          if (_cursorIndexOfTime == -1) {
            _tmpTime = null;
          } else {
            _tmpTime = TimeConverter.fromTimestamp(_cursor.getLong(_cursorIndexOfTime));
          }
          final String _tmpType;
          if (_cursorIndexOfType == -1) {
            _tmpType = null;
          } else {
            _tmpType = _cursor.getString(_cursorIndexOfType);
          }
          final boolean _tmpIsDeleted;
          final int _tmp_1;
          if (_cursorIndexOfIsDeleted == -1) {
            _tmp_1 = 0;
          } else {
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsDeleted);
          }
          _tmpIsDeleted = _tmp_1 != 0;
          final int _tmpVersion;
          if (_cursorIndexOfVersion == -1) {
            _tmpVersion = 0;
          } else {
            _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
          }
          _item_1 = new Persona(_tmpPersonaId,_tmpName,_tmpColor,_tmpAvatar,_tmpTime,_tmpType,_tmpIsDeleted,_tmpVersion);
          // put overwrites, so if several rows share an attachmentId the last one read wins.
          _map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // Sets the value of each attachmentId key in _map to the Message whose messageId equals that
  // attachment's refId, using the same part and copy-back scheme as the Persona lookup.
  private void __fetchRelationshipMessageAsComAntarDataMessage(
      final ArrayMap<String, Message> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // check if the size is too big, if so divide;
      ArrayMap<String, Message> _tmpInnerMap = new ArrayMap<String, Message>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), null);
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipMessageAsComAntarDataMessage(_tmpInnerMap);
          _map.putAll((Map<String, Message>) _tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, Message>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      if (_tmpIndex > 0) {
        __fetchRelationshipMessageAsComAntarDataMessage(_tmpInnerMap);
        _map.putAll((Map<String, Message>) _tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Four Message columns and then attachmentId, so the key is read from index 4.
    _stringBuilder.append("SELECT `Message`.`messageId` AS `messageId`,`Message`.`content` AS `content`,`Message`.`time` AS `time`,`Message`.`type` AS `type`,_junction.`attachmentId` FROM `Attachment` AS _junction INNER JOIN `Message` ON (_junction.`refId` = `Message`.`messageId`) WHERE _junction.`attachmentId` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // _junction.attachmentId;
      final int _itemKeyIndex = 4;
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndex(_cursor, "messageId");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndex(_cursor, "content");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndex(_cursor, "time");
      final int _cursorIndexOfType = CursorUtil.getColumnIndex(_cursor, "type");
      while(_cursor.moveToNext()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_itemKeyIndex);
        // Keys not requested by the caller are skipped.
        if (_map.containsKey(_tmpKey)) {
          final Message _item_1;
          final String _tmpMessageId;
          if (_cursorIndexOfMessageId == -1) {
            _tmpMessageId = null;
          } else {
            _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
          }
          final String _tmpContent;
          if (_cursorIndexOfContent == -1) {
            _tmpContent = null;
          } else {
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
          }
          final Date _tmpTime;
          if (_cursorIndexOfTime == -1) {
            _tmpTime = null;
          } else {
            _tmpTime = TimeConverter.fromTimestamp(_cursor.getLong(_cursorIndexOfTime));
          }
          final String _tmpType;
          if (_cursorIndexOfType == -1) {
            _tmpType = null;
          } else {
            _tmpType = _cursor.getString(_cursorIndexOfType);
          }
          _item_1 = new Message(_tmpMessageId,_tmpContent,_tmpTime,_tmpType);
          // The found Message replaces the null placeholder; keys with no matching message keep
          // their existing value.
          _map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // Fills each list in _map, keyed by messageId, with that message's attachments via
  // MessageAttachmentCrossRef. Each attachment carries the Persona and Message its refId points
  // at.
  private void __fetchRelationshipAttachmentAsComAntarDataAttachmentWithPersonaInternal(
      final ArrayMap<String, ArrayList<AttachmentWithPersona>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // check if the size is too big, if so divide;
      ArrayMap<String, ArrayList<AttachmentWithPersona>> _tmpInnerMap = new ArrayMap<String, ArrayList<AttachmentWithPersona>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipAttachmentAsComAntarDataAttachmentWithPersonaInternal(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, ArrayList<AttachmentWithPersona>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      if (_tmpIndex > 0) {
        __fetchRelationshipAttachmentAsComAntarDataAttachmentWithPersonaInternal(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Five Attachment columns and then the link's messageId, so the owning list is found at index
    // 5.
    _stringBuilder.append("SELECT `Attachment`.`attachmentId` AS `attachmentId`,`Attachment`.`data` AS `data`,`Attachment`.`refId` AS `refId`,`Attachment`.`type` AS `type`,`Attachment`.`createdAt` AS `createdAt`,_junction.`messageId` FROM `MessageAttachmentCrossRef` AS _junction INNER JOIN `Attachment` ON (_junction.`attachmentId` = `Attachment`.`attachmentId`) WHERE _junction.`messageId` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // This cursor is walked twice, once for attachment ids and once to build items, so the copy
    // flag is true.
    final Cursor _cursor = DBUtil.query(__db, _stmt, true, null);
    try {
      // _junction.messageId;
      final int _itemKeyIndex = 5;
      final int _cursorIndexOfAttachmentId = CursorUtil.getColumnIndex(_cursor, "attachmentId");
      final int _cursorIndexOfData = CursorUtil.getColumnIndex(_cursor, "data");
      final int _cursorIndexOfRefId = CursorUtil.getColumnIndex(_cursor, "refId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndex(_cursor, "type");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndex(_cursor, "createdAt");
      // Both maps are keyed by attachmentId and start with null values; the two lookups below
      // replace the values where a Persona or Message exists.
      final ArrayMap<String, Persona> _collectionPersona = new ArrayMap<String, Persona>();
      final ArrayMap<String, Message> _collectionMessage = new ArrayMap<String, Message>();
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_cursorIndexOfAttachmentId);
        // A repeated attachmentId just overwrites the same null entry, so each id is queried once.
        _collectionPersona.put(_tmpKey, null);
        final String _tmpKey_1;
        _tmpKey_1 = _cursor.getString(_cursorIndexOfAttachmentId);
        _collectionMessage.put(_tmpKey_1, null);
      }
      // Rewinds so the build loop below reads every row again.
      _cursor.moveToPosition(-1);
      // Both lookups run before the build loop. An attachment whose refId matches no Persona gets
      // a null Persona, and the same holds for Message.
      __fetchRelationshipPersonaAsComAntarDataPersona(_collectionPersona);
      __fetchRelationshipMessageAsComAntarDataMessage(_collectionMessage);
      while(_cursor.moveToNext()) {
        // Index 5 is the link's messageId; rows for messages not in this map are skipped.
        final ArrayList<AttachmentWithPersona> _tmpRelation = _map.get(_cursor.getString(_itemKeyIndex));
        if (_tmpRelation != null) {
          final AttachmentWithPersona _item_1;
          final Attachment _tmpAttachment;
          // Attachment is null only when every present column is NULL; an absent column counts as
          // NULL here.
          if (! ((_cursorIndexOfAttachmentId == -1 || _cursor.isNull(_cursorIndexOfAttachmentId)) && (_cursorIndexOfData == -1 || _cursor.isNull(_cursorIndexOfData)) && (_cursorIndexOfRefId == -1 || _cursor.isNull(_cursorIndexOfRefId)) && (_cursorIndexOfType == -1 || _cursor.isNull(_cursorIndexOfType)) && (_cursorIndexOfTime == -1 || _cursor.isNull(_cursorIndexOfTime)))) {
            final String _tmpAttachmentId;
            if (_cursorIndexOfAttachmentId == -1) {
              _tmpAttachmentId = null;
            } else {
              _tmpAttachmentId = _cursor.getString(_cursorIndexOfAttachmentId);
            }
            final String _tmpData;
            if (_cursorIndexOfData == -1) {
              _tmpData = null;
            } else {
              _tmpData = _cursor.getString(_cursorIndexOfData);
            }
            final String _tmpRefId;
            if (_cursorIndexOfRefId == -1) {
              _tmpRefId = null;
            } else {
              _tmpRefId = _cursor.getString(_cursorIndexOfRefId);
            }
            final AttachmentType _tmpType;
            if (_cursorIndexOfType == -1) {
              _tmpType = null;
            } else {
              // The stored type text becomes an AttachmentType through AttachmentTypeConverter.
              _tmpType = AttachmentTypeConverter.fromString(_cursor.getString(_cursorIndexOfType));
            }
            final Date _tmpTime;
            if (_cursorIndexOfTime == -1) {
              _tmpTime = null;
            } else {
              _tmpTime = TimeConverter.fromTimestamp(_cursor.getLong(_cursorIndexOfTime));
            }
            _tmpAttachment = new Attachment(_tmpAttachmentId,_tmpData,_tmpRefId,_tmpType,_tmpTime);
          } else {
            _tmpAttachment = null;
          }
          // Persona and Message are both looked up by attachmentId, so an attachment can carry
          // either, both or neither, depending on which table holds its refId.
          final Persona _tmpPersona;
          final String _tmpKey_2;
          _tmpKey_2 = _cursor.getString(_cursorIndexOfAttachmentId);
          _tmpPersona = _collectionPersona.get(_tmpKey_2);
          final Message _tmpMessage;
          final String _tmpKey_3;
          _tmpKey_3 = _cursor.getString(_cursorIndexOfAttachmentId);
          _tmpMessage = _collectionMessage.get(_tmpKey_3);
          // One AttachmentWithPersona per link row is added to the owning message's list.
          _item_1 = new AttachmentWithPersona(_tmpAttachment,_tmpPersona,_tmpMessage);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // Fills each list in _map, keyed by parentId, with the child messages linked through
  // MessageCrossRef; children are plain Message objects and load no attachments or children of
  // their own.
  private void __fetchRelationshipMessageAsComAntarDataMessage_1(
      final ArrayMap<String, ArrayList<Message>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // check if the size is too big, if so divide;
      ArrayMap<String, ArrayList<Message>> _tmpInnerMap = new ArrayMap<String, ArrayList<Message>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipMessageAsComAntarDataMessage_1(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, ArrayList<Message>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      if (_tmpIndex > 0) {
        __fetchRelationshipMessageAsComAntarDataMessage_1(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Selects the child through _junction.messageId and returns the parent's id as the fifth
    // column, read at index 4.
    _stringBuilder.append("SELECT `Message`.`messageId` AS `messageId`,`Message`.`content` AS `content`,`Message`.`time` AS `time`,`Message`.`type` AS `type`,_junction.`parentId` FROM `MessageCrossRef` AS _junction INNER JOIN `Message` ON (_junction.`messageId` = `Message`.`messageId`) WHERE _junction.`parentId` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // _junction.parentId;
      final int _itemKeyIndex = 4;
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndex(_cursor, "messageId");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndex(_cursor, "content");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndex(_cursor, "time");
      final int _cursorIndexOfType = CursorUtil.getColumnIndex(_cursor, "type");
      while(_cursor.moveToNext()) {
        // The parentId picks the list; rows for parents not in the map are skipped.
        final ArrayList<Message> _tmpRelation = _map.get(_cursor.getString(_itemKeyIndex));
        if (_tmpRelation != null) {
          final Message _item_1;
          final String _tmpMessageId;
          if (_cursorIndexOfMessageId == -1) {
            _tmpMessageId = null;
          } else {
            _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
          }
          final String _tmpContent;
          if (_cursorIndexOfContent == -1) {
            _tmpContent = null;
          } else {
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
          }
          final Date _tmpTime;
          if (_cursorIndexOfTime == -1) {
            _tmpTime = null;
          } else {
            _tmpTime = TimeConverter.fromTimestamp(_cursor.getLong(_cursorIndexOfTime));
          }
          final String _tmpType;
          if (_cursorIndexOfType == -1) {
            _tmpType = null;
          } else {
            _tmpType = _cursor.getString(_cursorIndexOfType);
          }
          _item_1 = new Message(_tmpMessageId,_tmpContent,_tmpTime,_tmpType);
          // Children are added in cursor order, and the SQL sets no ordering.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // Each list in _map, keyed by topicId, collects that topic's messages through
  // TopicMessageCrossRef. Each message comes with its attachments and its child messages.
  private void __fetchRelationshipTopicMessageAsComAntarDataMessageWithAttachment(
      final ArrayMap<String, ArrayList<MessageWithAttachment>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Same splitting as the persona fetch; each part shares the caller's lists, so no copy-back is
    // needed.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // check if the size is too big, if so divide;
      ArrayMap<String, ArrayList<MessageWithAttachment>> _tmpInnerMap = new ArrayMap<String, ArrayList<MessageWithAttachment>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipTopicMessageAsComAntarDataMessageWithAttachment(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, ArrayList<MessageWithAttachment>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      if (_tmpIndex > 0) {
        __fetchRelationshipTopicMessageAsComAntarDataMessageWithAttachment(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Joins TopicMessageCrossRef to Message and returns topicId as the fifth column, key index 4.
    _stringBuilder.append("SELECT `Message`.`messageId` AS `messageId`,`Message`.`content` AS `content`,`Message`.`time` AS `time`,`Message`.`type` AS `type`,_junction.`topicId` FROM `TopicMessageCrossRef` AS _junction INNER JOIN `Message` ON (_junction.`messageId` = `Message`.`messageId`) WHERE _junction.`topicId` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The copy flag is true because this cursor is read in two passes around the nested fetches.
    final Cursor _cursor = DBUtil.query(__db, _stmt, true, null);
    try {
      // _junction.topicId;
      final int _itemKeyIndex = 4;
      // Absent columns give -1 and are read as null in the build loop.
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndex(_cursor, "messageId");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndex(_cursor, "content");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndex(_cursor, "time");
      final int _cursorIndexOfType = CursorUtil.getColumnIndex(_cursor, "type");
      final ArrayMap<String, ArrayList<AttachmentWithPersona>> _collectionAttachments = new ArrayMap<String, ArrayList<AttachmentWithPersona>>();
      final ArrayMap<String, ArrayList<Message>> _collectionChildren = new ArrayMap<String, ArrayList<Message>>();
      // The first pass gathers each distinct messageId. The id gets an empty list both for its
      // attachments and for its child messages, so that the nested fetches can fill them.
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_cursorIndexOfMessageId);
        if (!_collectionAttachments.containsKey(_tmpKey)) {
          _collectionAttachments.put(_tmpKey, new ArrayList<AttachmentWithPersona>());
        }
        final String _tmpKey_1;
        _tmpKey_1 = _cursor.getString(_cursorIndexOfMessageId);
        if (!_collectionChildren.containsKey(_tmpKey_1)) {
          _collectionChildren.put(_tmpKey_1, new ArrayList<Message>());
        }
      }
      // Rewinds so the build loop starts again at the first message row.
      _cursor.moveToPosition(-1);
      // Attachments are loaded first, along with their own Persona and Message lookups, and then
      // child messages. Both must finish before the second pass reads them.
      __fetchRelationshipAttachmentAsComAntarDataAttachmentWithPersonaInternal(_collectionAttachments);
      __fetchRelationshipMessageAsComAntarDataMessage_1(_collectionChildren);
      // Each row becomes one MessageWithAttachment in the list of its topicId, found at index 4.
      while(_cursor.moveToNext()) {
        final ArrayList<MessageWithAttachment> _tmpRelation = _map.get(_cursor.getString(_itemKeyIndex));
        if (_tmpRelation != null) {
          final MessageWithAttachment _item_1;
          final Message _tmpMessage;
          // The Message is null only when every present column is NULL, with absent columns
          // counted as NULL.
          if (! ((_cursorIndexOfMessageId == -1 || _cursor.isNull(_cursorIndexOfMessageId)) && (_cursorIndexOfContent == -1 || _cursor.isNull(_cursorIndexOfContent)) && (_cursorIndexOfTime == -1 || _cursor.isNull(_cursorIndexOfTime)) && (_cursorIndexOfType == -1 || _cursor.isNull(_cursorIndexOfType)))) {
            final String _tmpMessageId;
            if (_cursorIndexOfMessageId == -1) {
              _tmpMessageId = null;
            } else {
              _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
            }
            final String _tmpContent;
            if (_cursorIndexOfContent == -1) {
              _tmpContent = null;
            } else {
              _tmpContent = _cursor.getString(_cursorIndexOfContent);
            }
            final Date _tmpTime;
            if (_cursorIndexOfTime == -1) {
              _tmpTime = null;
            } else {
              _tmpTime = TimeConverter.fromTimestamp(_cursor.getLong(_cursorIndexOfTime));
            }
            final String _tmpType;
            if (_cursorIndexOfType == -1) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            _tmpMessage = new Message(_tmpMessageId,_tmpContent,_tmpTime,_tmpType);
          } else {
            _tmpMessage = null;
          }
          ArrayList<AttachmentWithPersona> _tmpAttachmentsCollection = null;
          final String _tmpKey_2;
          _tmpKey_2 = _cursor.getString(_cursorIndexOfMessageId);
          _tmpAttachmentsCollection = _collectionAttachments.get(_tmpKey_2);
          // A message with no linked attachments or children gets an empty list, never null.
          if (_tmpAttachmentsCollection == null) {
            _tmpAttachmentsCollection = new ArrayList<AttachmentWithPersona>();
          }
          ArrayList<Message> _tmpChildrenCollection = null;
          final String _tmpKey_3;
          _tmpKey_3 = _cursor.getString(_cursorIndexOfMessageId);
          _tmpChildrenCollection = _collectionChildren.get(_tmpKey_3);
          if (_tmpChildrenCollection == null) {
            _tmpChildrenCollection = new ArrayList<Message>();
          }
          // The attachment and child lists are the ones the nested fetches filled for this
          // messageId, so a message linked to several topics shares the same lists.
          _item_1 = new MessageWithAttachment(_tmpMessage,_tmpAttachmentsCollection,_tmpChildrenCollection);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
