/*
 * Declares the Room operations on the Mensagens table that store, update, clear and read messages
 * by participant id.
 */
package com.talretia.msnmessenger.Database;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.talretia.msnmessenger.Entidades.Mensagens;

import java.util.List;

@Dao
public interface MensagensDao {

    /**
     * IGNORE skips a message whose id already exists instead of failing the insert.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void addMessage(Mensagens sms);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void adicionarTodas(Mensagens[] mensagens);

    @Update
    void updateMensagem(Mensagens sms);

    @Query("DELETE FROM Mensagens")
    void deleteAll();

    /**
     * Returns both directions of a conversation, oldest id first; for example, id 7 matches rows
     * with de=7 or para=7.
     */
    @Query("SELECT * from Mensagens where de=:id or para=:id ORDER BY id")
    List<Mensagens> getMensagensFrom(int id);

    /**
     * Returns only the messages sent by deId with an id greater than mensagemId, in ascending id
     * order.
     */
    @Query("SELECT * from Mensagens where de=:deId and id>:mensagemId ORDER BY id")
    List<Mensagens> getMensagensFromWithId(int deId, int mensagemId);
}
