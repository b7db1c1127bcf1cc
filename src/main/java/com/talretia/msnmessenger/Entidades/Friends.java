/*
 * Defines the Room entity for a contact and the routine that fills the local friends table from
 * the server. getFriendsOnServer posts the user id to getAmigos.php, then parses the JSON array on
 * a new thread. For each entry it either builds a new Friends or refreshes the stored row through
 * FriendsDao.updateContato. The new friends are inserted together at the end with INSERT OR
 * IGNORE. The broadcast is sent whether or not parsing succeeded. The rest of the class is plain
 * field access used by Room, the DAO and the adapters.
 */
package com.talretia.msnmessenger.Entidades;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.arch.persistence.room.Room;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talretia.msnmessenger.Database.Banco;
import com.talretia.msnmessenger.TelaPrincipal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A contact of the user, kept in the local "Friends" table. The id is the friend's id on the
 * server.
 */
@Entity
public class Friends {

    /**
     * The id is not generated, so it must be set from the server id before the row is stored.
     */
    @PrimaryKey
    private int id;
    private String nickName, name, email, token, frase, status, foto;
    private boolean blocked, isFavorite;

    /**
     * Brings the friend list from the server: new friends are added, known ones get their name,
     * phrase, token and status refreshed (nickname and favourite stay). MyReceiver is told after.
     */
    public static void getFriendsOnServer(Context context) {
        // Volley delivers the response on the main thread, so the database work below moves to a
        // new thread.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, TelaPrincipal.serverUrl + "getAmigos.php", response -> {
            Log.v("AMIGOS", response);
            new Thread(() -> {
                // A database instance is opened for this run and closed after the loop, even when
                // parsing fails.
                Banco db = Room.databaseBuilder(context, Banco.class, "amigos").build();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    List<Friends> novos = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        int id = jsonObject.getInt("id");
                        // One lookup per entry decides between insert and update. For example, for
                        // ids 3 and 9 where only 3 is stored, 3 is updated and 9 is inserted.
                        if (db.friendsDao().getFriendById(id) == null) {
                            Friends friend = new Friends();
                            friend.setId(id);
                            friend.setName(jsonObject.getString("nome"));
                            // The nickname starts out as the server name, and later runs never
                            // overwrite it.
                            friend.setNickName(jsonObject.getString("nome"));
                            friend.setEmail(jsonObject.getString("email"));
                            friend.setToken(jsonObject.getString("token"));
                            friend.setFrase(jsonObject.getString("frase"));
                            friend.setStatus(jsonObject.getString("status"));
                            friend.setFoto(jsonObject.getString("foto"));
                            novos.add(friend);
                        } else {
                            // The arguments go in the order id, nome, frase, token, status,
                            // matching updateContato's parameters.
                            db.friendsDao().updateContato(id, jsonObject.getString("nome"), jsonObject.getString("frase"),
                                    jsonObject.getString("token"), jsonObject.getString("status"));
                        }
                    }
                    // If an entry fails to parse, the catch skips this line, so the friends
                    // collected before it are not inserted.
                    db.friendsDao().addAll(novos.toArray(new Friends[0]));
                } catch (JSONException e) {
                    // Not a list: no user signed in, or the server refused.
                    Log.v("AMIGOS", e.toString());
                }
                db.close();
                // Sent after close, so any receiver that reloads reads the rows already written.
                Intent it = new Intent();
                it.setAction("com.talretia.msnmessenger.Receiver.MyReceiver");
                context.sendBroadcast(it);
            }).start();
        }, error -> Log.v("AMIGOS", String.valueOf(error))) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("userId", String.valueOf(new User(context).getId()));
                return params;
            }
        };
        Volley.newRequestQueue(context).add(stringRequest);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getFrase() {
        return frase;
    }

    public void setFrase(String frase) {
        this.frase = frase;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }
}
