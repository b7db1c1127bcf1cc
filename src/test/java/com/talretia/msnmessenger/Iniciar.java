package com.talretia.msnmessenger;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (not part of the test run): starts the replacement server, opens the
 * launcher activity that the manifest names, prints what it shows, taps its button as a new user
 * would and prints the screen that opens.
 */
public class Iniciar extends Ajudante {

    @Test
    public void iniciar() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity tela = abrir(launcher);
        clicar(tela, "Começar");
        Intent proxima = org.robolectric.Shadows.shadowOf(tela).getNextStartedActivity();
        assertNotNull(proxima);
        abrir(proxima);
    }

    @SuppressWarnings("unchecked")
    private static Activity abrir(Intent it) throws Exception {
        Class<? extends Activity> classe = (Class<? extends Activity>) Class.forName(it.getComponent().getClassName());
        Activity tela = Robolectric.buildActivity(classe, it).setup().get();
        esperar(() -> true);
        System.out.println("== " + classe.getSimpleName() + " ==");
        imprimir(tela.getWindow().getDecorView());
        return tela;
    }

    private static void imprimir(View v) {
        if (!v.isShown()) return;
        if (v instanceof EditText) {
            System.out.println("[" + ((EditText) v).getHint() + ": " + ((EditText) v).getText() + "]");
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) imprimir(((ViewGroup) v).getChildAt(i));
        }
    }
}
