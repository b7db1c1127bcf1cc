/*
 * Signs a user in against the server at TelaPrincipal.serverUrl. entrar sends the typed email and
 * password as a Volley form POST to login.php and parses the reply as a JSON object. When the
 * reply holds every profile key, the profile is stored through User, the push token is sent, the
 * friends are fetched and TelaPrincipal replaces this screen. A reply that is not such an object
 * counts as wrong credentials, and a transport error gets the connection toast.
 */
package com.talretia.msnmessenger;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;
import com.talretia.msnmessenger.Entidades.Friends;
import com.talretia.msnmessenger.Entidades.User;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Login screen: posts email and password to login.php and, on success, keeps the user, sends the
 * push token, syncs the friends and opens TelaPrincipal.
 */
public class TelaLogin extends AppCompatActivity {

    private EditText edtEmail, edtSenha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_login);
        edtEmail = findViewById(R.id.edtEmail);
        edtSenha = findViewById(R.id.edtSenha);
    }

    public void entrar(View v) {
        // The email is trimmed but the password is sent exactly as typed, spaces included.
        String email = edtEmail.getText().toString().trim();
        String senha = edtSenha.getText().toString();
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, TelaPrincipal.serverUrl + "login.php", response -> {
            Log.v("RES", response);
            try {
                // Any reply that is not a JSON object, or that lacks one of the six keys, throws
                // JSONException here and ends in the wrong-credentials toast with nothing stored.
                JSONObject jsonObject = new JSONObject(response);
                User user = new User(this);
                user.setNewUser(jsonObject.getInt("id"), jsonObject.getString("email"), jsonObject.getString("nome"),
                        jsonObject.getString("status"), jsonObject.getString("foto"), jsonObject.getString("frase"));
                // Comes after setNewUser, so the User already holds the new account when the token
                // is sent.
                user.updateToken(FirebaseInstanceId.getInstance().getToken());
                Friends.getFriendsOnServer(this);
                startActivity(new Intent(TelaLogin.this, TelaPrincipal.class));
                // Finishing removes the login screen, so going back from TelaPrincipal does not
                // return here.
                finish();
            } catch (JSONException e) {
                Toast.makeText(this, "Email ou senha incorretos", Toast.LENGTH_SHORT).show();
            }
        }, error -> Toast.makeText(this, "Algo deu errado, por favor verifique sua conexão com a Internet", Toast.LENGTH_LONG).show()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("senha", senha);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    public void abrirCadastro(View v) {
        startActivity(new Intent(this, TelaCadastro.class));
    }
}
