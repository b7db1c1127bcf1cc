/*
 * Reuses TelaCadastro's picture choice on a screen with its own layout and sends only the picture.
 * initViews binds img and seeds tag with the stored photo. onResume shows that photo as long as no
 * new image has been picked. salvarFoto posts the user id plus whatever colocarFoto adds, stores
 * the server's reply as the new photo and returns to TelaPrincipal.
 */
package com.talretia.msnmessenger;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talretia.msnmessenger.Entidades.User;
import com.talretia.msnmessenger.Utils.ImageUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Changes the user's picture with TelaCadastro's photo choice (preset, camera or gallery) and
 * stores it through alterarFoto.php.
 */
public class TelaEditarPerfil extends TelaCadastro {

    private User user;

    @Override
    public void initViews() {
        setContentView(R.layout.activity_tela_editar_perfil);
        img = findViewById(R.id.img);
        user = new User(this);
        // tag starts as the stored photo value, and onResume compares against it to tell that
        // nothing else has been chosen.
        tag = user.getFoto();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Until another picture is chosen, the current one is shown.
        if (imageUri == null && tag.equals(user.getFoto())) {
            ImageUtils.loadProfileImage(this, img, tag);
        }
    }

    public void salvarFoto(View v) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, TelaPrincipal.serverUrl + "alterarFoto.php", response -> {
            Log.v("RES", response);
            // The response body is stored as the new photo value, and the other five fields are
            // written back unchanged.
            user.setNewUser(user.getId(), user.getEmail(), user.getNome(), user.getStatus(), response, user.getFrase());
            startActivity(new Intent(TelaEditarPerfil.this, TelaPrincipal.class));
            finish();
        }, error -> Toast.makeText(this, "Não foi possivel alterar a foto", Toast.LENGTH_SHORT).show()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("userId", String.valueOf(user.getId()));
                // colocarFoto, inherited from TelaCadastro, adds the picture fields when Volley
                // builds the body.
                colocarFoto(params);
                return params;
            }
        };
        Volley.newRequestQueue(this).add(stringRequest);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Returns by starting TelaPrincipal anew and then finishing this screen.
        startActivity(new Intent(this, TelaPrincipal.class));
        finish();
    }
}
