/*
 * Declares the Room database over the Friends and Mensagens entities at schema version 1, with one
 * DAO accessor for each of the two tables.
 */
package com.talretia.msnmessenger.Database;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

import com.talretia.msnmessenger.Entidades.Friends;
import com.talretia.msnmessenger.Entidades.Mensagens;

@Database(entities = {Friends.class, Mensagens.class}, version = 1, exportSchema = false)
public abstract class Banco extends RoomDatabase {
     public abstract MensagensDao mensagensDao();
     public abstract  FriendsDao friendsDao();
}
