/*
 * Settings screen with two exits: desconectar deletes the saved user through User.removeUser,
 * opens TelaLogin and finishes with RESULT_OK, while back navigation finishes this screen and
 * opens TelaPrincipal in its place.
 */
package com.talretia.msnmessenger;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.talretia.msnmessenger.Entidades.User;

public class Configuracoes extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracoes);


    }

    public void desconectar(View v) {
        User user = new User(this);
        user.removeUser();
        startActivity(new Intent(this, TelaLogin.class));
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, TelaPrincipal.class));
        finish();
    }

}
