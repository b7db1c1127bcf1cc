/*
 * Defines the Room entity for one chat message and one server call. A message holds sender and
 * recipient ids, a type code, formatting flags and codes, the text and a long time value.
 * apagarMensagensRecebidas posts the user id and a message id to apagarMensagens.php and only logs
 * the reply or the error. MensagensAdapter and TextViewEmoji read the formatting fields when a row
 * is drawn. Room assigns the id when the message is inserted.
 */
package com.talretia.msnmessenger.Entidades;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talretia.msnmessenger.TelaPrincipal;

import java.util.HashMap;
import java.util.Map;

/**
 * A message of a conversation: text (tipo 508), wink (256) or nudge (703). de is -1 for the ones
 * this user sent.
 */
@Entity
public class Mensagens {

    /**
     * With autoGenerate, Room assigns the id when it is 0 on insert, so the DAO's ORDER BY id
     * follows insertion order.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    /**
     * The DAO queries compare de and para with a friend's id; font, color and alinhamento hold
     * codes that are read when the row is drawn.
     */
    private int de, para, tipo, font, color, alinhamento;
    /**
     * negrito and italico become the Typeface style in MensagensAdapter.
     */
    private boolean riscado, sublinhado, italico, negrito, visualizada;
    private String message;
    private long time;

    /**
     * Drops on the server this user's waiting messages up to id, once they are stored here.
     */
    public static void apagarMensagensRecebidas(Context context, int id) {
        // The response and any error are only logged, so callers get no sign of success or
        // failure.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, TelaPrincipal.serverUrl + "apagarMensagens.php",
                response -> Log.v("APAGAR", response), error -> Log.v("APAGAR", String.valueOf(error))) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("userId", String.valueOf(new User(context).getId()));
                // The id is sent as decimal text, like every Volley form field.
                params.put("id", String.valueOf(id));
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

    public int getDe() {
        return de;
    }

    public void setDe(int de) {
        this.de = de;
    }

    public int getPara() {
        return para;
    }

    public void setPara(int para) {
        this.para = para;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public int getFont() {
        return font;
    }

    public void setFont(int font) {
        this.font = font;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getAlinhamento() {
        return alinhamento;
    }

    public void setAlinhamento(int alinhamento) {
        this.alinhamento = alinhamento;
    }

    public boolean isRiscado() {
        return riscado;
    }

    public void setRiscado(boolean riscado) {
        this.riscado = riscado;
    }

    public boolean isSublinhado() {
        return sublinhado;
    }

    public void setSublinhado(boolean sublinhado) {
        this.sublinhado = sublinhado;
    }

    public boolean isItalico() {
        return italico;
    }

    public void setItalico(boolean italico) {
        this.italico = italico;
    }

    public boolean isNegrito() {
        return negrito;
    }

    public void setNegrito(boolean negrito) {
        this.negrito = negrito;
    }

    public boolean isVisualizada() {
        return visualizada;
    }

    public void setVisualizada(boolean visualizada) {
        this.visualizada = visualizada;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
