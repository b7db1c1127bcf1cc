/*
 * Splash screen that starts a friend sync from the server and then routes to the main screen if a
 * user is stored, or to login if not. A checkbox saves the "NAOVER" flag in the "CONF"
 * preferences; when it is set, routing happens at once in onCreate.
 */
package com.talretia.msnmessenger;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.talretia.msnmessenger.Entidades.Friends;
import com.talretia.msnmessenger.Entidades.User;

public class TelaSplach extends AppCompatActivity {

    private User user;
    private CheckBox chNaoVer;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_splach);
        user = new User(this);
        sharedPreferences = getSharedPreferences("CONF", MODE_PRIVATE);
        boolean naoVer = sharedPreferences.getBoolean("NAOVER", false);
        // The sync starts before any early redirect, so it runs on both paths.
        Friends.getFriendsOnServer(this);
        // runA ignores its View argument, so passing null is fine; onCreate still finishes its
        // remaining setup after the redirect.
        if (naoVer) runA(null);
        chNaoVer = findViewById(R.id.chNaoVer);
        chNaoVer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedPreferences.edit().putBoolean("NAOVER", isChecked).apply();
            }
        });
    }

    /**
     * Finishing removes the splash from the back stack.
     */
    public void runA(View view) {
        Intent it;
        if (user.hasUser()) {
            it = new Intent(TelaSplach.this, TelaPrincipal.class);
        } else {
            it = new Intent(TelaSplach.this, TelaLogin.class);
        }
        startActivity(it);
        finish();
    }
}
