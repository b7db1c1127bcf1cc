/*
 * Builds the splash screen under Robolectric and checks where its buttons lead: to login with no
 * stored user, to the main screen once a user is stored, and, after "Não mostrar novamente", a
 * later splash finishes itself and opens login.
 */
package com.talretia.msnmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talretia.msnmessenger.Entidades.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TelaSplachTest extends Ajudante {

    @Test
    public void comecarAbreLoginSemUsuarioEPrincipalComUm() {
        TelaSplach splach = Robolectric.buildActivity(TelaSplach.class).setup().get();
        clicar(splach, "Começar");
        assertEquals(".TelaLogin", proximaTela(splach));

        // The second splash is built only after this user is stored, so the same button must now
        // lead to the main screen.
        new User(RuntimeEnvironment.getApplication()).setNewUser(1, "ana@gmail.com", "Ana", "Disponivel", "", "");
        splach = Robolectric.buildActivity(TelaSplach.class).setup().get();
        clicar(splach, "Começar");
        assertEquals(".TelaPrincipal", proximaTela(splach));
    }

    @Test
    public void naoMostrarNovamentePulaOSplash() {
        TelaSplach splach = Robolectric.buildActivity(TelaSplach.class).setup().get();
        clicar(splach, "Não mostrar novamente");
        // A fresh activity shows that the choice outlives the splash it was made on.
        splach = Robolectric.buildActivity(TelaSplach.class).setup().get();
        assertTrue(splach.isFinishing());
        assertEquals(".TelaLogin", proximaTela(splach));
    }
}
