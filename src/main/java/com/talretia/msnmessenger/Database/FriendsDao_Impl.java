/*
 * Implements FriendsDao directly on a RoomDatabase and turns each call into SQL on the friends
 * table. The constructor builds all statements once. There are two insert adapters that differ
 * only in how they handle conflicts, a full-row update keyed by id, and two shared statements: one
 * clears the table and one refreshes part of a contact. Every write runs in a transaction that
 * ends in finally, so an exception rolls the change back. Both reads go through __query, which
 * maps each cursor row to a new Friends. The column order in __bindFriends must match the column
 * lists in the insert and update SQL.
 */
package com.talretia.msnmessenger.Database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.talretia.msnmessenger.Entidades.Friends;

import java.util.ArrayList;
import java.util.List;

/**
 * Room-backed data access for Friends rows, written by hand in the shape of MensagensDao_Impl.
 */
public class FriendsDao_Impl implements FriendsDao {
  private final RoomDatabase __db;

  /**
   * Used by addContato; INSERT OR REPLACE overwrites any row that has the same id.
   */
  private final EntityInsertionAdapter __insertionAdapterOfFriends;

  /**
   * Used by addAll; INSERT OR IGNORE leaves an existing row with the same id unchanged.
   */
  private final EntityInsertionAdapter __insertionAdapterOfFriends_1;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfFriends;

  /**
   * Shared statements are acquired before each use and released after it, so the compiled
   * statement is reused.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfUpdateContato;

  public FriendsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFriends = new EntityInsertionAdapter<Friends>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Friends`(`id`,`nickName`,`name`,`email`,`token`,`frase`,`status`,`foto`,`blocked`,`isFavorite`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Friends value) {
        __bindFriends(stmt, value);
      }
    };
    this.__insertionAdapterOfFriends_1 = new EntityInsertionAdapter<Friends>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `Friends`(`id`,`nickName`,`name`,`email`,`token`,`frase`,`status`,`foto`,`blocked`,`isFavorite`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Friends value) {
        __bindFriends(stmt, value);
      }
    };
    this.__updateAdapterOfFriends = new EntityDeletionOrUpdateAdapter<Friends>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `Friends` SET `id` = ?,`nickName` = ?,`name` = ?,`email` = ?,`token` = ?,`frase` = ?,`status` = ?,`foto` = ?,`blocked` = ?,`isFavorite` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Friends value) {
        __bindFriends(stmt, value);
        // Placeholder 11 is the WHERE id. It gets the same value as column 1, so an update never
        // changes a row's id.
        stmt.bindLong(11, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM friends";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateContato = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only these four columns change; nickName, email, foto, blocked and isFavorite keep their
        // stored values.
        final String _query = "UPDATE friends set frase=?,name=?, token=?,status=? where id=?";
        return _query;
      }
    };
  }

  // Binds the ten columns in table order, null strings as NULL.
  private static void __bindFriends(SupportSQLiteStatement stmt, Friends value) {
    // Index 1 is id. The seven strings take indexes 2 to 8, for example nickName at 2 and foto at
    // 8; blocked goes to 9 and isFavorite to 10.
    stmt.bindLong(1, value.getId());
    final String[] _texts = {value.getNickName(), value.getName(), value.getEmail(), value.getToken(), value.getFrase(), value.getStatus(), value.getFoto()};
    for (int _i = 0; _i < _texts.length; _i++) {
      if (_texts[_i] == null) {
        stmt.bindNull(_i + 2);
      } else {
        stmt.bindString(_i + 2, _texts[_i]);
      }
    }
    // The flags are stored as 1 or 0 and read back as booleans by __query.
    stmt.bindLong(9, value.isBlocked() ? 1 : 0);
    stmt.bindLong(10, value.isFavorite() ? 1 : 0);
  }

  @Override
  public List<Friends> load() {
    final String _sql = "SELECT * FROM friends";
    // There is no argument to bind, so the query is acquired with zero slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Without an ORDER BY, the rows come back in whatever order SQLite returns them.
    return __query(_statement);
  }

  @Override
  public void addContato(final Friends contato) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfFriends.insert(contato);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void addAll(final Friends... contatos) {
    __db.beginTransaction();
    try {
      // All the contacts go in one transaction; with an empty array nothing is inserted and the
      // transaction still commits.
      __insertionAdapterOfFriends_1.insert(contatos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released only after endTransaction, so it is never returned to the pool
      // while still in use.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Friends getFriendById(final int id) {
    final String _sql = "SELECT * FROM friends where id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, id);
    final List<Friends> _result = __query(_statement);
    // id is the primary key, so at most one row matches; no match gives null, and
    // getFriendsOnServer uses that to choose between inserting and updating.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public void updateFriend(final Friends friend) {
    __db.beginTransaction();
    try {
      // handle runs the UPDATE; if no row has that id, nothing changes and no error is raised.
      __updateAdapterOfFriends.handle(friend);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateContato(final int id, final String nome, final String frase, final String token, final String status) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateContato.acquire();
    __db.beginTransaction();
    try {
      // The query names frase, name, token, status and id in that order.
      final String[] _args = {frase, nome, token, status};
      for (int _i = 0; _i < _args.length; _i++) {
        if (_args[_i] == null) {
          _stmt.bindNull(_i + 1);
        } else {
          _stmt.bindString(_i + 1, _args[_i]);
        }
      }
      // id fills the fifth placeholder, the one in the WHERE clause.
      _stmt.bindLong(5, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateContato.release(_stmt);
    }
  }

  private List<Friends> __query(final RoomSQLiteQuery _statement) {
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are resolved by name once, before the loop; a missing column throws
      // IllegalArgumentException.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfNickName = _cursor.getColumnIndexOrThrow("nickName");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
      final int _cursorIndexOfToken = _cursor.getColumnIndexOrThrow("token");
      final int _cursorIndexOfFrase = _cursor.getColumnIndexOrThrow("frase");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfFoto = _cursor.getColumnIndexOrThrow("foto");
      final int _cursorIndexOfBlocked = _cursor.getColumnIndexOrThrow("blocked");
      final int _cursorIndexOfIsFavorite = _cursor.getColumnIndexOrThrow("isFavorite");
      // The list is sized from the row count, so it does not need to grow while it is filled.
      final List<Friends> _result = new ArrayList<Friends>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Friends _item = new Friends();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setNickName(_cursor.getString(_cursorIndexOfNickName));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setEmail(_cursor.getString(_cursorIndexOfEmail));
        _item.setToken(_cursor.getString(_cursorIndexOfToken));
        _item.setFrase(_cursor.getString(_cursorIndexOfFrase));
        _item.setStatus(_cursor.getString(_cursorIndexOfStatus));
        _item.setFoto(_cursor.getString(_cursorIndexOfFoto));
        // Any nonzero stored value reads as true.
        _item.setBlocked(_cursor.getInt(_cursorIndexOfBlocked) != 0);
        _item.setFavorite(_cursor.getInt(_cursorIndexOfIsFavorite) != 0);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
