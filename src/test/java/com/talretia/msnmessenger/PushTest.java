/*
 * Tests the app's reaction to pushes, built as RemoteMessage maps and passed to a fresh
 * NotificaoPrimeiroPlano service, plus the upload of a refreshed token. Each test sets up accounts
 * and friendships through the server, makes the server queue pushes and reads them back through
 * the pushes helper. The test then hands each one to the service. What the tests check depends on
 * whether a TelaConversa with the sender is open, stopped or absent. The expected results are list
 * reloads, notifications with their tap intents, started activities, toasts, the typing notice and
 * the friend list's order and online count.
 */
package com.talretia.msnmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.talretia.msnmessenger.Entidades.Friends;
import com.talretia.msnmessenger.Entidades.User;
import com.talretia.msnmessenger.Receiver.MyFirebaseTokenClass;
import com.talretia.msnmessenger.Servicos.NotificaoPrimeiroPlano;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Push messages handed to the app's service as the push service would, and the token. */
public class PushTest extends Ajudante {

    /**
     * Robolectric's application, used for receivers, started activities and the notification
     * manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private Conta eu, amigo;

    /** Signs in, makes a friend and syncs the friends as the app does at its start. */
    private void comUmAmigo(String status) throws Exception {
        // The signed-in user, whose device token receives the pushes below.
        eu = entrarComo("Vera");
        amigo = criarConta("Wagner", "w");
        fazerAmizade(amigo, eu);
        post("atualizarStatus.php", "userId", String.valueOf(amigo.id), "status", status);
        // Reads the pushes caused by the setup and discards them, so entregarPushes later hands
        // over only what the test itself triggers.
        pushes(eu.token);
        // Friends are synced before any screen opens, as the app does at its start.
        sincronizar();
    }

    private void sincronizar() throws InterruptedException {
        // A one-element array lets the anonymous receiver change a value the waiting lambda can
        // read.
        boolean[] feito = {false};
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                feito[0] = true;
            }
        }, new IntentFilter("com.talretia.msnmessenger.Receiver.MyReceiver"));
        Friends.getFriendsOnServer(app);
        esperar(() -> feito[0]);
    }

    /** Hands every push queued for this device to the app's service. */
    private void entregarPushes() throws Exception {
        // Each queued push goes to the service in the order pushes returns it.
        for (Map<String, String> dados : pushes(eu.token)) entregar(dados);
    }

    private void entregar(Map<String, String> dados) {
        // Each push gets a newly set-up service instance, so no state carries between deliveries
        // in the service object.
        Robolectric.setupService(NotificaoPrimeiroPlano.class).onMessageReceived(new RemoteMessage(dados));
    }

    private List<Notification> notificacoes() {
        // Holds every notification posted so far, read back through the shadow.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private void amigoEnvia(String pagina, String tipo, String texto) {
        // Every push the friend sends here is bold with zeroed alignment, color and font; only
        // page, type and text vary.
        post(pagina, "userId", String.valueOf(amigo.id), "tipo", tipo, "texto", texto, "alinhamento", "0", "cor", "0",
                "fonte", "0", "italico", "false", "riscado", "false", "sublinhado", "false", "negrito", "true",
                "to", String.valueOf(eu.id));
    }

    @Test
    public void smsEhGuardadoRecarregaAConversaESoNotificaComElaFechada() throws Exception {
        comUmAmigo("Disponivel");
        // The conversation with the friend is open and resumed while the first message arrives.
        ActivityController<TelaConversa> aberta = Robolectric.buildActivity(TelaConversa.class, conversaCom(amigo, "Disponivel", "")).setup();
        RecyclerView rc = aberta.get().findViewById(R.id.rcConversa);
        amigoEnvia("enviarMensagem.php", "508", "Chegou?");
        entregarPushes();
        // With the conversation open the message is added to its list, taken off the server and
        // raises no notification.
        esperar(() -> rc.getAdapter() != null && rc.getAdapter().getItemCount() == 1);
        esperar(() -> post("getConversas.php", "userId", String.valueOf(eu.id)).equals("[]"));
        assertTrue(notificacoes().isEmpty());

        // Once the screen is stopped, the next message must raise a notification instead.
        aberta.pause().stop();
        amigoEnvia("enviarMensagem.php", "508", "E agora?");
        entregarPushes();
        esperar(() -> notificacoes().size() == 1);
        // Tapping the notification would open the conversation with this friend id and nickname.
        Intent toque = shadowOf(notificacoes().get(0).contentIntent).getSavedIntent();
        assertEquals(amigo.id, toque.getIntExtra("friendId", 0));
        assertEquals("Wagner", toque.getStringExtra("APELIDO"));

        // Back on screen, the list reloads to all three messages, including the one received while
        // stopped.
        aberta.restart().resume();
        amigoEnvia("enviarMensagem.php", "508", "De volta");
        entregarPushes();
        esperar(() -> rc.getAdapter().getItemCount() == 3);
    }

    @Test
    public void winkTocaNaConversaAbertaOuAbreAConversa() throws Exception {
        comUmAmigo("Disponivel");
        ActivityController<TelaConversa> aberta = Robolectric.buildActivity(TelaConversa.class, conversaCom(amigo, "Disponivel", "")).setup();
        amigoEnvia("enviarWink.php", "256", String.valueOf(R.id.sapo));
        entregarPushes();
        // An open conversation plays the wink at once.
        esperar(() -> aberta.get().findViewById(R.id.videoView).isShown());
        assertTrue(shadowOf((android.widget.VideoView) aberta.get().findViewById(R.id.videoView)).getVideoURIString().endsWith("/" + R.raw.sapo));

        aberta.pause().stop();
        amigoEnvia("enviarWink.php", "256", String.valueOf(R.id.nave));
        entregarPushes();
        // With the conversation stopped, the wink starts a new TelaConversa for the sender
        // instead.
        esperar(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent aberto = shadowOf(app).getNextStartedActivity();
        assertEquals(".TelaConversa", aberto.getComponent().getShortClassName());
        assertEquals(amigo.id, aberto.getIntExtra("friendId", 0));
        RecyclerView rc = Robolectric.buildActivity(TelaConversa.class, aberto).setup().get().findViewById(R.id.rcConversa);
        // That screen shows both winks stored so far.
        esperar(() -> rc.getAdapter() != null && rc.getAdapter().getItemCount() == 2);
    }

    @Test
    public void chamadaDeAtencaoEConviteTocamNaConversaAbertaOuAbremNela() throws Exception {
        comUmAmigo("Disponivel");
        ActivityController<TelaConversa> aberta = Robolectric.buildActivity(TelaConversa.class, conversaCom(amigo, "Disponivel", "")).setup();
        amigoEnvia("chamarAtencao.php", "703", "");
        entregarPushes();
        // An open conversation reacts to the attention push with the ATENÇÃO toast.
        esperar(() -> "ATENÇÃO".equals(ShadowToast.getTextOfLatestToast()));

        aberta.pause().stop();
        // With the conversation stopped, this convite_amizade push from the friend starts
        // TelaConversa with the nudge flag set.
        entregar(Map.of("tipo", "convite_amizade", "id", "999999", "de", String.valueOf(amigo.id)));
        esperar(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent aberto = shadowOf(app).getNextStartedActivity();
        assertEquals(amigo.id, aberto.getIntExtra("friendId", 0));
        assertTrue(aberto.getBooleanExtra("nudge", false));
        // Clears earlier toasts so the assertion below sees only the one from the newly opened
        // screen.
        ShadowToast.reset();
        RecyclerView rc = Robolectric.buildActivity(TelaConversa.class, aberto).setup().get().findViewById(R.id.rcConversa);
        assertEquals("ATENÇÃO", ShadowToast.getTextOfLatestToast());
        // Its list shows both entries stored so far.
        esperar(() -> rc.getAdapter() != null && rc.getAdapter().getItemCount() == 2);
    }

    @Test
    public void digitandoSoApareceNaConversaComQuemDigitaEPushSemTipoNaoFazNada() throws Exception {
        comUmAmigo("Disponivel");
        TelaConversa aberta = abrirConversa(amigo, "Disponivel", "");
        // A typing push from someone other than the open conversation's friend, and a push with no
        // tipo, change nothing.
        entregar(Map.of("tipo", "digitando", "de", String.valueOf(amigo.id + 1000)));
        entregar(Map.of("de", String.valueOf(amigo.id), "mensagem", "sem tipo"));
        // Running the main looper lets any work they posted finish before the checks below.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(aberta.findViewById(R.id.digitando).isShown());
        assertTrue(notificacoes().isEmpty());
        assertNull(shadowOf(app).peekNextStartedActivity());

        post("notificarDigitando.php", "userId", String.valueOf(amigo.id), "to", String.valueOf(eu.id));
        entregarPushes();
        // A typing push from the right friend shows the notice.
        esperar(() -> aberta.findViewById(R.id.digitando).isShown());
    }

    @Test
    public void mudancaDeStatusReordenaAListaEAvisaQuemEntrou() throws Exception {
        // Wagner starts invisible and Xuxa away, and with that Xuxa is listed first.
        comUmAmigo("Invisivel");
        Conta outro = criarConta("Xuxa", "x");
        fazerAmizade(outro, eu);
        post("atualizarStatus.php", "userId", String.valueOf(outro.id), "status", "Ausente");
        pushes(eu.token);
        sincronizar();
        TelaPrincipal principal = Robolectric.buildActivity(TelaPrincipal.class).setup().get();
        RecyclerView amigos = principal.findViewById(R.id.rcAmigos);
        esperar(() -> amigos.getAdapter() != null && amigos.getAdapter().getItemCount() == 2);
        assertEquals("Xuxa", ((TextView) dispor(amigos).getChildAt(0).findViewById(R.id.txtNome)).getText().toString());

        post("atualizarStatus.php", "userId", String.valueOf(amigo.id), "status", "Disponivel");
        entregarPushes();
        // Wagner coming online raises the count to two of two and moves him above Xuxa.
        esperar(() -> "(2/2)".equals(((TextView) principal.findViewById(R.id.txtAmigos)).getText().toString()));
        assertEquals("Wagner", ((TextView) dispor(amigos).getChildAt(0).findViewById(R.id.txtNome)).getText().toString());
        esperar(() -> notificacoes().size() == 1);
        // It also posts a notification naming him.
        assertEquals("Wagner acabou de entrar", notificacoes().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void contatoAceitoSincronizaOsAmigosENotifica() throws Exception {
        eu = entrarComo("Yara");
        Conta zeca = criarConta("Zeca", "z");
        // Yara invites Zeca by email, and Zeca accepts the first invite in his list.
        post("adicionarContato.php", "nome", "Yara", "userId", String.valueOf(eu.id), "friend", zeca.email);
        String convite = new org.json.JSONArray(post("getConvites.php", "userId", String.valueOf(zeca.id))).getJSONObject(0).getString("convite_id");
        post("responderConvite.php", "userId", String.valueOf(zeca.id), "convite_id", convite, "resposta", "aceitar");
        TelaPrincipal principal = Robolectric.buildActivity(TelaPrincipal.class).setup().get();
        // The acceptance push syncs the friend list into the open main screen and posts a
        // notification.
        entregarPushes();
        RecyclerView amigos = principal.findViewById(R.id.rcAmigos);
        esperar(() -> amigos.getAdapter() != null && amigos.getAdapter().getItemCount() == 1);
        esperar(() -> notificacoes().size() == 1);
        assertEquals("Novo contato", notificacoes().get(0).extras.getString(Notification.EXTRA_TITLE));

        // The service's abrirTelaPrincipal starts the main screen.
        Robolectric.setupService(NotificaoPrimeiroPlano.class).abrirTelaPrincipal();
        assertEquals(".TelaPrincipal", shadowOf(app).getNextStartedActivity().getComponent().getShortClassName());
    }

    @Test
    public void tokenNovoVaiAoServidorSoComUsuario() throws Exception {
        // The service is created before any user is stored.
        MyFirebaseTokenClass servico = Robolectric.setupService(MyFirebaseTokenClass.class);

        Conta eu = criarConta("Ana", "token-velho");
        // Stores Ana as the signed-in user so the token refresh has a user to send it for.
        new User(app).setNewUser(eu.id, eu.email, eu.nome, "Disponivel", "3", "");
        Conta amigo = criarConta("Bruno", "b");
        fazerAmizade(amigo, eu);
        servico.onTokenRefresh();
        // The friend's listing must show the device's new token.
        esperar(() -> amigosDe(amigo).contains(FirebaseInstanceId.getInstance().getToken()));
        post("notificarDigitando.php", "userId", String.valueOf(amigo.id), "to", String.valueOf(eu.id));
        // The next push for Ana is then queued under that new token.
        assertEquals("digitando", pushes(FirebaseInstanceId.getInstance().getToken()).get(0).get("tipo"));
    }
}
