/*
 * Declares the Room queries on the Friends table: loading every row or one row by id, inserting,
 * deleting all rows, and updating a row. Single and bulk inserts handle an existing id
 * differently.
 */
package com.talretia.msnmessenger.Database;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.talretia.msnmessenger.Entidades.Friends;

import java.util.List;

@Dao
public interface FriendsDao {

    @Query("SELECT * FROM friends")
    List<Friends> load();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addContato(Friends contato);

    /**
     * IGNORE skips any contact whose id already exists, while addContato's REPLACE replaces that
     * row.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void addAll(Friends... contatos);

    @Query("DELETE FROM friends")
    void deleteAll();

    @Query("SELECT * FROM friends where id=:id")
    Friends getFriendById(int id);

    @Update
    void updateFriend(Friends friend);

    /**
     * Changes only the four listed columns. The blocked, isFavorite, nickName, email and foto
     * columns keep their stored values.
     */
    @Query("UPDATE friends set frase=:frase,name=:nome, token=:token,status=:status where id=:id")
    public void updateContato(int id, String nome, String frase, String token, String status);
}
