/*
 * Stores and reads chat message rows in the `Mensagens` table through a Room database, on behalf
 * of the `MensagensDao` interface. Three reusable statement holders are built once in the
 * constructor, then shared by every call: an insert adapter, an update adapter and a delete-all
 * statement. Each write method wraps its single statement in a transaction on `__db`. The two read
 * methods bind their arguments, map every cursor row column by column into a new `Mensagens`, and
 * close the cursor and release the query in `finally` blocks.
 */
package com.talretia.msnmessenger.Database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.talretia.msnmessenger.Entidades.Mensagens;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance is tied to the one `RoomDatabase` passed to its constructor; all statements it
 * prepares run against that database.
 */
public class MensagensDao_Impl implements MensagensDao {
  private final RoomDatabase __db;

  /**
   * Turns a `Mensagens` into one insert row; reused by both `addMessage` and `adicionarTodas`.
   */
  private final EntityInsertionAdapter __insertionAdapterOfMensagens;

  /**
   * Writes every column of an existing row, matched by its id; used by `updateMensagem`.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfMensagens;

  /**
   * Holds the delete-all statement so repeated `deleteAll` calls can borrow the same compiled
   * statement instead of building a new one.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public MensagensDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMensagens = new EntityInsertionAdapter<Mensagens>(__db) {
      @Override
      public String createQuery() {
        // `nullif(?, 0)` sends an id of 0 as NULL, so the table's own key rule picks the id, while
        // a nonzero id is stored as given. `OR IGNORE` skips a row that breaks a constraint
        // without throwing: inserting a message whose id 5 already exists leaves the old row and
        // reports nothing.
        return "INSERT OR IGNORE INTO `Mensagens`(`id`,`de`,`para`,`tipo`,`font`,`color`,`alinhamento`,`riscado`,`sublinhado`,`italico`,`negrito`,`visualizada`,`message`,`time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Mensagens value) {
        // Parameter positions 1 to 14 follow the column list of the query above, so adding or
        // reordering a column means changing both the query and these binds together.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getDe());
        stmt.bindLong(3, value.getPara());
        stmt.bindLong(4, value.getTipo());
        stmt.bindLong(5, value.getFont());
        stmt.bindLong(6, value.getColor());
        stmt.bindLong(7, value.getAlinhamento());
        final int _tmp;
        // Booleans are stored as 1 or 0, matching the `!= 0` test used when rows are read back.
        _tmp = value.isRiscado() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isSublinhado() ? 1 : 0;
        stmt.bindLong(9, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isItalico() ? 1 : 0;
        stmt.bindLong(10, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isNegrito() ? 1 : 0;
        stmt.bindLong(11, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isVisualizada() ? 1 : 0;
        stmt.bindLong(12, _tmp_4);
        // A null message text is stored as SQL NULL rather than an empty string, and reads back as
        // null.
        if (value.getMessage() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getMessage());
        }
        stmt.bindLong(14, value.getTime());
      }
    };
    this.__updateAdapterOfMensagens = new EntityDeletionOrUpdateAdapter<Mensagens>(__db) {
      @Override
      public String createQuery() {
        // `OR ABORT` makes a constraint violation stop this statement and throw, unlike the
        // insert, which ignores it. A message whose id matches no row changes nothing.
        return "UPDATE OR ABORT `Mensagens` SET `id` = ?,`de` = ?,`para` = ?,`tipo` = ?,`font` = ?,`color` = ?,`alinhamento` = ?,`riscado` = ?,`sublinhado` = ?,`italico` = ?,`negrito` = ?,`visualizada` = ?,`message` = ?,`time` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Mensagens value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getDe());
        stmt.bindLong(3, value.getPara());
        stmt.bindLong(4, value.getTipo());
        stmt.bindLong(5, value.getFont());
        stmt.bindLong(6, value.getColor());
        stmt.bindLong(7, value.getAlinhamento());
        final int _tmp;
        _tmp = value.isRiscado() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isSublinhado() ? 1 : 0;
        stmt.bindLong(9, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isItalico() ? 1 : 0;
        stmt.bindLong(10, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isNegrito() ? 1 : 0;
        stmt.bindLong(11, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isVisualizada() ? 1 : 0;
        stmt.bindLong(12, _tmp_4);
        if (value.getMessage() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getMessage());
        }
        stmt.bindLong(14, value.getTime());
        // The 15th parameter feeds `WHERE id = ?`; it is the same id written into the SET list, so
        // the row keeps its key.
        stmt.bindLong(15, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Mensagens";
        return _query;
      }
    };
  }

  @Override
  public void addMessage(final Mensagens sms) {
    // If anything throws before `setTransactionSuccessful`, `endTransaction` rolls the insert
    // back; the `finally` block ensures the transaction is always closed.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMensagens.insert(sms);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void adicionarTodas(final Mensagens[] mensagens) {
    __db.beginTransaction();
    try {
      // The whole array is inserted inside one transaction, so an exception partway through undoes
      // the rows already written. Rows skipped by `OR IGNORE` do not count as failures.
      __insertionAdapterOfMensagens.insert(mensagens);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateMensagem(final Mensagens sms) {
    __db.beginTransaction();
    try {
      // `handle` binds the message and runs the UPDATE once inside the transaction.
      __updateAdapterOfMensagens.handle(sms);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The shared statement is borrowed before the transaction and returned in `finally`, after
    // `endTransaction`, so it is given back even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<Mensagens> getMensagensFrom(final int id) {
    // Returns the conversation involving `id` in either direction, oldest id first. For example,
    // with id 3, rows with de=3,para=7 and de=7,para=3 both come back.
    final String _sql = "SELECT * from Mensagens where de=? or para=? ORDER BY id";
    // The second argument, 2, is the number of `?` placeholders, and both are bound to the same
    // `id`.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, id);
    // The cursor is opened before the `try`, so the `finally` block only runs once a cursor exists
    // to close.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name, so the loop does not depend on the column
      // order of `SELECT *`; a missing column throws here before any row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfDe = _cursor.getColumnIndexOrThrow("de");
      final int _cursorIndexOfPara = _cursor.getColumnIndexOrThrow("para");
      final int _cursorIndexOfTipo = _cursor.getColumnIndexOrThrow("tipo");
      final int _cursorIndexOfFont = _cursor.getColumnIndexOrThrow("font");
      final int _cursorIndexOfColor = _cursor.getColumnIndexOrThrow("color");
      final int _cursorIndexOfAlinhamento = _cursor.getColumnIndexOrThrow("alinhamento");
      final int _cursorIndexOfRiscado = _cursor.getColumnIndexOrThrow("riscado");
      final int _cursorIndexOfSublinhado = _cursor.getColumnIndexOrThrow("sublinhado");
      final int _cursorIndexOfItalico = _cursor.getColumnIndexOrThrow("italico");
      final int _cursorIndexOfNegrito = _cursor.getColumnIndexOrThrow("negrito");
      final int _cursorIndexOfVisualizada = _cursor.getColumnIndexOrThrow("visualizada");
      final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      // The list is presized to the cursor's row count; an empty result returns an empty list, not
      // null.
      final List<Mensagens> _result = new ArrayList<Mensagens>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Mensagens _item;
        _item = new Mensagens();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpDe;
        _tmpDe = _cursor.getInt(_cursorIndexOfDe);
        _item.setDe(_tmpDe);
        final int _tmpPara;
        _tmpPara = _cursor.getInt(_cursorIndexOfPara);
        _item.setPara(_tmpPara);
        final int _tmpTipo;
        _tmpTipo = _cursor.getInt(_cursorIndexOfTipo);
        _item.setTipo(_tmpTipo);
        final int _tmpFont;
        _tmpFont = _cursor.getInt(_cursorIndexOfFont);
        _item.setFont(_tmpFont);
        final int _tmpColor;
        _tmpColor = _cursor.getInt(_cursorIndexOfColor);
        _item.setColor(_tmpColor);
        final int _tmpAlinhamento;
        _tmpAlinhamento = _cursor.getInt(_cursorIndexOfAlinhamento);
        _item.setAlinhamento(_tmpAlinhamento);
        final boolean _tmpRiscado;
        final int _tmp;
        // Any nonzero stored value maps to true, so a stored 2 also reads as true.
        _tmp = _cursor.getInt(_cursorIndexOfRiscado);
        _tmpRiscado = _tmp != 0;
        _item.setRiscado(_tmpRiscado);
        final boolean _tmpSublinhado;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSublinhado);
        _tmpSublinhado = _tmp_1 != 0;
        _item.setSublinhado(_tmpSublinhado);
        final boolean _tmpItalico;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfItalico);
        _tmpItalico = _tmp_2 != 0;
        _item.setItalico(_tmpItalico);
        final boolean _tmpNegrito;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfNegrito);
        _tmpNegrito = _tmp_3 != 0;
        _item.setNegrito(_tmpNegrito);
        final boolean _tmpVisualizada;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfVisualizada);
        _tmpVisualizada = _tmp_4 != 0;
        _item.setVisualizada(_tmpVisualizada);
        final String _tmpMessage;
        // Returns null when the column holds SQL NULL, matching how the insert stores a null
        // message.
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        _item.setMessage(_tmpMessage);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The query object is released back to Room's pool only after the cursor is closed.
      _statement.release();
    }
  }

  @Override
  public List<Mensagens> getMensagensFromWithId(final int deId, final int mensagemId) {
    // Fetches only messages sent by `deId` whose id is above `mensagemId`, in id order. For
    // example, `deId` 3 with `mensagemId` 10 returns 3's messages numbered 11 and up. Rows where
    // `deId` is only the recipient (`para`) are excluded.
    final String _sql = "SELECT * from Mensagens where de=? and id>? ORDER BY id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, deId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, mensagemId);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Each row is mapped the same way as in `getMensagensFrom`, so a column change must be
      // applied to both loops.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfDe = _cursor.getColumnIndexOrThrow("de");
      final int _cursorIndexOfPara = _cursor.getColumnIndexOrThrow("para");
      final int _cursorIndexOfTipo = _cursor.getColumnIndexOrThrow("tipo");
      final int _cursorIndexOfFont = _cursor.getColumnIndexOrThrow("font");
      final int _cursorIndexOfColor = _cursor.getColumnIndexOrThrow("color");
      final int _cursorIndexOfAlinhamento = _cursor.getColumnIndexOrThrow("alinhamento");
      final int _cursorIndexOfRiscado = _cursor.getColumnIndexOrThrow("riscado");
      final int _cursorIndexOfSublinhado = _cursor.getColumnIndexOrThrow("sublinhado");
      final int _cursorIndexOfItalico = _cursor.getColumnIndexOrThrow("italico");
      final int _cursorIndexOfNegrito = _cursor.getColumnIndexOrThrow("negrito");
      final int _cursorIndexOfVisualizada = _cursor.getColumnIndexOrThrow("visualizada");
      final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final List<Mensagens> _result = new ArrayList<Mensagens>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Mensagens _item;
        _item = new Mensagens();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpDe;
        _tmpDe = _cursor.getInt(_cursorIndexOfDe);
        _item.setDe(_tmpDe);
        final int _tmpPara;
        _tmpPara = _cursor.getInt(_cursorIndexOfPara);
        _item.setPara(_tmpPara);
        final int _tmpTipo;
        _tmpTipo = _cursor.getInt(_cursorIndexOfTipo);
        _item.setTipo(_tmpTipo);
        final int _tmpFont;
        _tmpFont = _cursor.getInt(_cursorIndexOfFont);
        _item.setFont(_tmpFont);
        final int _tmpColor;
        _tmpColor = _cursor.getInt(_cursorIndexOfColor);
        _item.setColor(_tmpColor);
        final int _tmpAlinhamento;
        _tmpAlinhamento = _cursor.getInt(_cursorIndexOfAlinhamento);
        _item.setAlinhamento(_tmpAlinhamento);
        final boolean _tmpRiscado;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRiscado);
        // As above, a stored nonzero value reads as true.
        _tmpRiscado = _tmp != 0;
        _item.setRiscado(_tmpRiscado);
        final boolean _tmpSublinhado;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSublinhado);
        _tmpSublinhado = _tmp_1 != 0;
        _item.setSublinhado(_tmpSublinhado);
        final boolean _tmpItalico;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfItalico);
        _tmpItalico = _tmp_2 != 0;
        _item.setItalico(_tmpItalico);
        final boolean _tmpNegrito;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfNegrito);
        _tmpNegrito = _tmp_3 != 0;
        _item.setNegrito(_tmpNegrito);
        final boolean _tmpVisualizada;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfVisualizada);
        _tmpVisualizada = _tmp_4 != 0;
        _item.setVisualizada(_tmpVisualizada);
        final String _tmpMessage;
        // Can be null, when the message was inserted with a null text.
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        _item.setMessage(_tmpMessage);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed and the query released in `finally`, whether the mapping finishes or
      // throws.
      _statement.release();
    }
  }
}
