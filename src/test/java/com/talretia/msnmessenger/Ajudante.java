package com.talretia.msnmessenger;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;
import com.talretia.msnmessenger.Entidades.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import servidor.Servidor;

/**
 * What every test shares: the replacement server on 127.0.0.1 with TelaPrincipal.serverUrl at it,
 * the host's part that Robolectric leaves out (PicassoProvider), a new Picasso for each test, a
 * bounded wait on the main looper, and accounts made on the server as another device would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Ajudante {

    private static Servidor servidor;
    private static int contas;

    @Before
    public void prepararServidor() throws Exception {
        if (servidor == null) servidor = Servidor.iniciar(0);
        TelaPrincipal.serverUrl = servidor.url();
        Robolectric.setupContentProvider(PicassoProvider.class, "com.talretia.msnmessenger.com.squareup.picasso");
        // Robolectric empties every looper between tests, so Picasso's dispatcher can keep a request
        // whose answer was dropped; each test gets a new singleton instead (the old one is left idle,
        // as its shutdown would unregister a receiver from this test's context).
        Field unico = Picasso.class.getDeclaredField("singleton");
        unico.setAccessible(true);
        unico.set(null, null);
        TelaConversa.friendIdConversationRunning = -1;
    }

    /** Runs the main looper until cond holds; fails after 10 s. */
    public static void esperar(BooleanSupplier cond) throws InterruptedException {
        long fim = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > fim) fail("nada aconteceu em 10 s");
            Thread.sleep(20);
        }
    }

    /** Posts a form to the replacement server and answers its text. */
    public static String post(String pagina, String... pares) {
        try {
            StringBuilder corpo = new StringBuilder();
            for (int i = 0; i < pares.length; i += 2) {
                corpo.append(URLEncoder.encode(pares[i], "UTF-8")).append('=').append(URLEncoder.encode(pares[i + 1], "UTF-8")).append('&');
            }
            HttpURLConnection con = (HttpURLConnection) new URL(servidor.url() + pagina).openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            try (OutputStream out = con.getOutputStream()) {
                out.write(corpo.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** An account on the replacement server. */
    public static class Conta {
        public int id;
        public String nome, email, token;
    }

    /** A new account on the server, signed in elsewhere with token (password "senha123"). */
    public static Conta criarConta(String nome, String token) throws Exception {
        Conta conta = new Conta();
        conta.nome = nome;
        conta.token = token;
        conta.email = nome.toLowerCase() + (++contas) + "@gmail.com";
        post("cadastrarUsuario.php", "nome", nome, "email", conta.email, "senha", "senha123", "foto", "3");
        conta.id = new JSONObject(post("login.php", "email", conta.email, "senha", "senha123")).getInt("id");
        post("atualizarToken.php", "userId", String.valueOf(conta.id), "token", token);
        return conta;
    }

    /** A new account signed in on this device, with this install's push token. */
    public static Conta entrarComo(String nome) throws Exception {
        Conta conta = criarConta(nome, FirebaseInstanceId.getInstance().getToken());
        new User(RuntimeEnvironment.getApplication()).setNewUser(conta.id, conta.email, nome, "Disponivel", "3", "");
        return conta;
    }

    /** Makes two accounts friends through an accepted invitation. */
    public static void fazerAmizade(Conta de, Conta para) throws Exception {
        post("adicionarContato.php", "nome", de.nome, "userId", String.valueOf(de.id), "friend", para.email);
        JSONArray convites = new JSONArray(post("getConvites.php", "userId", String.valueOf(para.id)));
        post("responderConvite.php", "userId", String.valueOf(para.id), "convite_id",
                String.valueOf(convites.getJSONObject(0).getInt("convite_id")), "resposta", "aceitar");
    }

    /** The pushes queued for token, as the push service would hand them over. */
    public static List<Map<String, String>> pushes(String token) throws Exception {
        JSONArray lista = new JSONArray(post("push.php", "token", token));
        List<Map<String, String>> mapas = new ArrayList<>();
        for (int i = 0; i < lista.length(); i++) {
            JSONObject o = lista.getJSONObject(i);
            Map<String, String> mapa = new HashMap<>();
            for (String chave : (Iterable<String>) o::keys) mapa.put(chave, o.getString(chave));
            mapas.add(mapa);
        }
        return mapas;
    }

    /** What getAmigos.php answers for conta. */
    public static String amigosDe(Conta conta) {
        return post("getAmigos.php", "userId", String.valueOf(conta.id));
    }

    /** The first view under root showing texto, or null. */
    public static TextView acharTexto(View root, String texto) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(texto)) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView achado = acharTexto(((ViewGroup) root).getChildAt(i), texto);
                if (achado != null) return achado;
            }
        }
        return null;
    }

    /** Taps the view showing texto, as a user would. */
    public static void clicar(Activity act, String texto) {
        acharTexto(act.getWindow().getDecorView(), texto).performClick();
    }

    public static void clicar(Dialog dialog, String texto) {
        acharTexto(dialog.getWindow().getDecorView(), texto).performClick();
    }

    /** Lays out a list as a screen would, so that its rows exist. */
    public static android.support.v7.widget.RecyclerView dispor(android.support.v7.widget.RecyclerView rc) {
        rc.measure(0, 0);
        rc.layout(0, 0, 480, 800);
        return rc;
    }

    /** The conversation with amigo, opened as the contact list opens it. */
    public static TelaConversa abrirConversa(Conta amigo, String status, String frase) {
        return Robolectric.buildActivity(TelaConversa.class, conversaCom(amigo, status, frase)).setup().get();
    }

    public static Intent conversaCom(Conta amigo, String status, String frase) {
        return new Intent(RuntimeEnvironment.getApplication(), TelaConversa.class).putExtra("friendId", amigo.id)
                .putExtra("NOME", amigo.nome).putExtra("APELIDO", amigo.nome).putExtra("FRASE", frase)
                .putExtra("FOTO", "3").putExtra("STATUS", status);
    }

    /** The class of the next activity act started. */
    public static String proximaTela(Activity act) {
        Intent it = shadowOf(act).getNextStartedActivity();
        return it == null ? null : it.getComponent().getShortClassName();
    }
}
