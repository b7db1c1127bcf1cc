/*
 * Implements the Banco database on Room's runtime. createOpenHelper builds a RoomOpenHelper whose
 * delegate creates, drops, opens and validates the Friends and Mensagens tables, then hands that
 * callback to the SQLite helper factory from the configuration. The identity hash passed to
 * RoomOpenHelper is the same one written into room_master_table, which lets Room detect a schema
 * mismatch when the file is opened. DAO instances are created lazily on first request and cached
 * per database object. clearAllTables empties both tables in one transaction off the main thread.
 */
package com.talretia.msnmessenger.Database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public class Banco_Impl extends Banco {
  // Stays null until the first friendsDao call. It is volatile so that the unlocked null check in
  // friendsDao sees a fully built instance published by another thread.
  private volatile FriendsDao _friendsDao;

  // Lazy cache for mensagensDao, kept the same way as _friendsDao.
  private volatile MensagensDao _mensagensDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 given to the delegate is the schema version, and it matches version = 1 declared on
    // Banco.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // These column types and NOT NULL flags must agree with the Column entries in
        // validateMigration, or validation after a migration throws.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Friends` (`id` INTEGER NOT NULL, `nickName` TEXT, `name` TEXT, `email` TEXT, `token` TEXT, `frase` TEXT, `status` TEXT, `foto` TEXT, `blocked` INTEGER NOT NULL, `isFavorite` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Mensagens.id uses AUTOINCREMENT, so SQLite never reuses the id of a deleted message.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Mensagens` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `de` INTEGER NOT NULL, `para` INTEGER NOT NULL, `tipo` INTEGER NOT NULL, `font` INTEGER NOT NULL, `color` INTEGER NOT NULL, `alinhamento` INTEGER NOT NULL, `riscado` INTEGER NOT NULL, `sublinhado` INTEGER NOT NULL, `italico` INTEGER NOT NULL, `negrito` INTEGER NOT NULL, `visualizada` INTEGER NOT NULL, `message` TEXT, `time` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row under this fixed id. The hash must equal the one
        // passed to RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"8506206a7ead5308c56678c00130e5bd\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two entity tables are dropped. room_master_table stays, and createAllTables
        // rewrites its row.
        _db.execSQL("DROP TABLE IF EXISTS `Friends`");
        _db.execSQL("DROP TABLE IF EXISTS `Mensagens`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds callbacks added on the database builder and is null when none were
        // added. Each callback receives onCreate in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set and the invalidation tracker initialized before the registered onOpen
        // callbacks run, so those callbacks already see a tracked database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected shape of Friends, reads the real one with TableInfo.read and
        // compares the two. In each Column, the third argument is NOT NULL and the last is the
        // primary-key position: 1 for id, 0 for every other column.
        final HashMap<String, TableInfo.Column> _columnsFriends = new HashMap<String, TableInfo.Column>(10);
        _columnsFriends.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsFriends.put("nickName", new TableInfo.Column("nickName", "TEXT", false, 0));
        _columnsFriends.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsFriends.put("email", new TableInfo.Column("email", "TEXT", false, 0));
        _columnsFriends.put("token", new TableInfo.Column("token", "TEXT", false, 0));
        _columnsFriends.put("frase", new TableInfo.Column("frase", "TEXT", false, 0));
        _columnsFriends.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsFriends.put("foto", new TableInfo.Column("foto", "TEXT", false, 0));
        _columnsFriends.put("blocked", new TableInfo.Column("blocked", "INTEGER", true, 0));
        _columnsFriends.put("isFavorite", new TableInfo.Column("isFavorite", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFriends = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFriends = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFriends = new TableInfo("Friends", _columnsFriends, _foreignKeysFriends, _indicesFriends);
        final TableInfo _existingFriends = TableInfo.read(_db, "Friends");
        // A mismatch aborts opening, with both the expected and the found schema in the message.
        // For example, this happens if a migration left nickName declared NOT NULL.
        if (! _infoFriends.equals(_existingFriends)) {
          throw new IllegalStateException("Migration didn't properly handle Friends(com.talretia.msnmessenger.Entidades.Friends).\n"
                  + " Expected:\n" + _infoFriends + "\n"
                  + " Found:\n" + _existingFriends);
        }
        // Same check for Mensagens. The map is sized for its 14 columns.
        final HashMap<String, TableInfo.Column> _columnsMensagens = new HashMap<String, TableInfo.Column>(14);
        _columnsMensagens.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsMensagens.put("de", new TableInfo.Column("de", "INTEGER", true, 0));
        _columnsMensagens.put("para", new TableInfo.Column("para", "INTEGER", true, 0));
        _columnsMensagens.put("tipo", new TableInfo.Column("tipo", "INTEGER", true, 0));
        _columnsMensagens.put("font", new TableInfo.Column("font", "INTEGER", true, 0));
        _columnsMensagens.put("color", new TableInfo.Column("color", "INTEGER", true, 0));
        _columnsMensagens.put("alinhamento", new TableInfo.Column("alinhamento", "INTEGER", true, 0));
        _columnsMensagens.put("riscado", new TableInfo.Column("riscado", "INTEGER", true, 0));
        _columnsMensagens.put("sublinhado", new TableInfo.Column("sublinhado", "INTEGER", true, 0));
        _columnsMensagens.put("italico", new TableInfo.Column("italico", "INTEGER", true, 0));
        _columnsMensagens.put("negrito", new TableInfo.Column("negrito", "INTEGER", true, 0));
        _columnsMensagens.put("visualizada", new TableInfo.Column("visualizada", "INTEGER", true, 0));
        _columnsMensagens.put("message", new TableInfo.Column("message", "TEXT", false, 0));
        _columnsMensagens.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMensagens = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMensagens = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMensagens = new TableInfo("Mensagens", _columnsMensagens, _foreignKeysMensagens, _indicesMensagens);
        final TableInfo _existingMensagens = TableInfo.read(_db, "Mensagens");
        if (! _infoMensagens.equals(_existingMensagens)) {
          throw new IllegalStateException("Migration didn't properly handle Mensagens(com.talretia.msnmessenger.Entidades.Mensagens).\n"
                  + " Expected:\n" + _infoMensagens + "\n"
                  + " Found:\n" + _existingMensagens);
        }
      }
    }, "8506206a7ead5308c56678c00130e5bd");
    // Wraps the RoomOpenHelper callback in a helper configuration that carries the database name
    // taken from the Room configuration.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The SQLite helper itself comes from the configured factory, so the storage backend is chosen
    // when the builder is set up, not in this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Registers both table names so that observers of either table are notified after writes
    // through this database.
    return new InvalidationTracker(this, "Friends","Mensagens");
  }

  @Override
  public void clearAllTables() {
    // Rejects calls on the main thread unless the builder allowed main-thread queries, because
    // both deletes run synchronously.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // Both DELETEs share one transaction, so a failure in the second rolls back the first.
    // endTransaction sits in finally, so the transaction is always closed.
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Friends`");
      _db.execSQL("DELETE FROM `Mensagens`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public FriendsDao friendsDao() {
    // The first check runs without a lock for the common case where the DAO is already cached. The
    // second check, inside synchronized, stops two racing threads from each creating a
    // FriendsDao_Impl.
    if (_friendsDao != null) {
      return _friendsDao;
    } else {
      synchronized(this) {
        if(_friendsDao == null) {
          _friendsDao = new FriendsDao_Impl(this);
        }
        return _friendsDao;
      }
    }
  }

  @Override
  public MensagensDao mensagensDao() {
    // Same double-checked lazy creation as friendsDao, locking on this database instance.
    if (_mensagensDao != null) {
      return _mensagensDao;
    } else {
      synchronized(this) {
        if(_mensagensDao == null) {
          _mensagensDao = new MensagensDao_Impl(this);
        }
        return _mensagensDao;
      }
    }
  }
}
