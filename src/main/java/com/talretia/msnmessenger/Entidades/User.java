/*
 * Wraps the "USER" SharedPreferences of the signed-in account and mirrors some changes to the
 * server. setNewUser writes all six fields at once. updateFrase and updateStatus change one
 * preference and then post it through enviar, which sends userId plus one named value by Volley
 * and only logs the outcome. updateToken posts without storing anything. removeUser clears the
 * preferences and empties both local tables on a new thread.
 */
package com.talretia.msnmessenger.Entidades;

import android.arch.persistence.room.Room;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talretia.msnmessenger.Database.Banco;
import com.talretia.msnmessenger.TelaPrincipal;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in user, kept in the "USER" SharedPreferences. Getters answer 0 or "" when nobody is
 * signed in; the update methods store the value and post it to the server.
 */
public class User {

    private Context context;
    private SharedPreferences sharedPreferences;

    public User(Context context) {
        this.context = context;
        // Every User instance reads the same preferences file, so a fresh new User(context) sees
        // the current state.
        sharedPreferences = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
    }

    public boolean hasUser() {
        // A user counts as signed in whenever the ID key exists, whatever its value.
        return sharedPreferences.contains("ID");
    }

    public void removeUser() {
        // apply writes to disk asynchronously, but reads from this SharedPreferences see the
        // cleared state at once.
        sharedPreferences.edit().clear().apply();
        // The next account starts with empty tables.
        new Thread(() -> {
            Banco db = Room.databaseBuilder(context, Banco.class, "amigos").build();
            db.friendsDao().deleteAll();
            db.mensagensDao().deleteAll();
            db.close();
        }).start();
    }

    public void setNewUser(int id, String email, String nome, String status, String foto, String frase) {
        // All six fields go in a single edit; TelaEditarPerfil uses this to change only the photo
        // by passing the other fields back unchanged.
        sharedPreferences.edit()
                .putInt("ID", id)
                .putString("EMAIL", email)
                .putString("NOME", nome)
                .putString("STATUS", status)
                .putString("FOTO", foto)
                .putString("FRASE", frase)
                .apply();
    }

    public int getId() {
        return sharedPreferences.getInt("ID", 0);
    }

    public String getEmail() {
        return sharedPreferences.getString("EMAIL", "");
    }

    public String getNome() {
        return sharedPreferences.getString("NOME", "");
    }

    public String getFoto() {
        return sharedPreferences.getString("FOTO", "");
    }

    public String getFrase() {
        return sharedPreferences.getString("FRASE", "");
    }

    public String getStatus() {
        // Unlike the other strings, status falls back to Disponivel rather than to an empty
        // string.
        return sharedPreferences.getString("STATUS", "Disponivel");
    }

    public void updateFrase(String frase) {
        sharedPreferences.edit().putString("FRASE", frase).apply();
        enviar("atualizarFrase.php", "frase", frase);
    }

    public void updateStatus(String status) {
        sharedPreferences.edit().putString("STATUS", status).apply();
        enviar("atualizarStatus.php", "status", status);
    }

    public void updateToken(String token) {
        // The token is only sent to the server, never kept in the preferences.
        enviar("atualizarToken.php", "token", token);
    }

    private void enviar(String pagina, String nome, String valor) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, TelaPrincipal.serverUrl + pagina,
                response -> Log.v("RES", response), error -> Log.v("RES", String.valueOf(error))) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                // getId is read when Volley builds the body, so the value reflects the preferences
                // at send time.
                params.put("userId", String.valueOf(getId()));
                params.put(nome, valor);
                return params;
            }
        };
        Volley.newRequestQueue(context).add(stringRequest);
    }
}
