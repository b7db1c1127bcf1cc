/*
 * Exercises the contact list on TelaPrincipal: adding contacts, answering invitations, the friend
 * sync, favourites, the phrase, the status and messages left on the server. Accounts and
 * friendships are made on the replacement server with Ajudante's helpers, and a fresh
 * TelaPrincipal reads the signed-in user. The lists refresh through Friends.getFriendsOnServer or
 * the screen's own start, and esperar pumps the main looper until the RecyclerView adapters or
 * dialogs reflect the reply. Pushes are read back per token through push.php, so a test can check
 * what each friend's device would receive.
 */
package com.talretia.msnmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talretia.msnmessenger.Entidades.Friends;
import com.talretia.msnmessenger.Entidades.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** The contact list: adding, invitations, friends, favourites, phrase, status, waiting messages. */
public class ContatosTest extends Ajudante {

    /**
     * A new instance on each call, reading whatever user is stored at that moment.
     */
    private static TelaPrincipal abrirPrincipal() {
        return Robolectric.buildActivity(TelaPrincipal.class).setup().get();
    }

    /** btnAdd's menu, "Adicionar um contato", the address typed and Adicionar tapped; answers the dialog. */
    private static Dialog adicionar(TelaPrincipal principal, String email, boolean enviarEmail) {
        principal.findViewById(R.id.btnAdd).performClick();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick needs a row view, so row 0 is built from the adapter.
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtEmail)).setText(email);
        ((CheckBox) dialog.findViewById(R.id.checkBox)).setChecked(enviarEmail);
        dialog.findViewById(R.id.btnAdicionar).performClick();
        return dialog;
    }

    /**
     * Reads the framework AlertDialog's message through its shadow.
     */
    private static String mensagemDoUltimoAlerta() {
        AlertDialog alerta = (AlertDialog) ShadowDialog.getLatestDialog();
        return shadowOf(alerta).getMessage().toString();
    }

    @Test
    public void adicionarContatoMostraCadaRespostaERecusaEnderecosErrados() throws Exception {
        Conta ana = entrarComo("Ana");
        Conta bia = criarConta("Bia", "b");
        TelaPrincipal principal = abrirPrincipal();

        // An empty address simply closes the dialog without an error.
        assertFalse(adicionar(principal, "", false).isShowing());
        // Upper-casing one's own address is still refused, so the comparison ignores case.
        Dialog dialog = adicionar(principal, ana.email.toUpperCase(), false);
        assertEquals("Você não pode se adicionar", ((EditText) dialog.findViewById(R.id.edtEmail)).getError().toString());
        dialog = adicionar(principal, "bia.gmail.com", false);
        assertEquals("Insira um email valido", ((EditText) dialog.findViewById(R.id.edtEmail)).getError().toString());

        adicionar(principal, bia.email, false);
        esperar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(mensagemDoUltimoAlerta().startsWith(bia.email + " adicionado com sucesso"));
        // The server now reports one pending invitation for Bia.
        assertEquals("1", post("verificarConvites.php", "userId", String.valueOf(bia.id)));

        // An unknown address gets the alert, and with the email box ticked it gets the sent-email
        // toast instead.
        adicionar(principal, "ninguem@gmail.com", false);
        esperar(() -> mensagemDoUltimoAlerta().startsWith("Infelizmente o seu amigo ninguem@gmail.com"));
        adicionar(principal, "ninguem@gmail.com", true);
        esperar(() -> "Um email foi enviado para ninguem@gmail.com".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The invitations dialog is kept in a static field of TelaPrincipal.
     */
    private static RecyclerView convitesDoDialogo() {
        return TelaPrincipal.dialog.findViewById(R.id.rcContatos);
    }

    private static void tocarNoConvite(int linha, int botao) {
        // dispor lays the list out so child rows exist, and linha counts the laid-out rows.
        dispor(convitesDoDialogo()).getChildAt(linha).findViewById(botao).performClick();
    }

    @Test
    public void convitesSaoListadosAceitosERecusados() throws Exception {
        Conta eu = entrarComo("Caio");
        Conta dora = criarConta("Dora", "d"), edu = criarConta("Edu", "e");
        post("adicionarContato.php", "nome", "Dora", "userId", String.valueOf(dora.id), "friend", eu.email);
        post("adicionarContato.php", "nome", "Edu", "userId", String.valueOf(edu.id), "friend", eu.email);
        TelaPrincipal principal = abrirPrincipal();
        TextView banner = principal.findViewById(R.id.txtNumberConvites);
        // The banner shows once the pending count arrives, two invitations here.
        esperar(() -> banner.isShown());
        assertEquals("Você tem 2 convite de amizade", banner.getText().toString());

        principal.findViewById(R.id.convites).performClick();
        esperar(() -> convitesDoDialogo().getAdapter() != null);
        // Each row shows the inviter's name and address.
        assertNotNull(acharTexto(TelaPrincipal.dialog.getWindow().getDecorView(), "Dora"));
        assertNotNull(acharTexto(TelaPrincipal.dialog.getWindow().getDecorView(), dora.email));

        // Row 1 is Edu's. Declining it lowers the count and leaves him with no friends.
        tocarNoConvite(1, R.id.btnRecusar);
        esperar(() -> banner.getText().toString().equals("Você tem 1 convite de amizade"));
        assertEquals("[]", amigosDe(edu));

        // Accepting Dora's, the last one, closes the dialog, hides the banner, fills the friend
        // list and queues an adicionar_contato push to Dora's token.
        tocarNoConvite(0, R.id.btnAceitar);
        esperar(() -> !TelaPrincipal.dialog.isShowing() && !banner.isShown());
        RecyclerView amigos = principal.findViewById(R.id.rcAmigos);
        esperar(() -> amigos.getAdapter() != null && amigos.getAdapter().getItemCount() == 1);
        assertTrue(amigosDe(dora).contains(eu.email));
        assertEquals("adicionar_contato", pushes("d").get(0).get("tipo"));
    }

    @Test
    public void respostaQueNaoEhNumeroEscondeOBanner() throws Exception {
        // A stored user that the server does not know: verificarConvites.php answers "error".
        new User(RuntimeEnvironment.getApplication()).setNewUser(999999, "x@gmail.com", "X", "Disponivel", "3", "");
        // The banner is forced visible so that hiding it is the only effect left to check.
        TelaPrincipal principal = abrirPrincipal();
        android.view.View banner = principal.findViewById(R.id.convites);
        banner.setVisibility(android.view.View.VISIBLE);
        principal.verificarConvites();
        esperar(() -> banner.getVisibility() == android.view.View.GONE);
    }

    @Test
    public void listaSegueAtualizandoDepoisQueATelaParaEVolta() throws Exception {
        Conta eu = entrarComo("Rui"), amigo = criarConta("Sol", "s");
        org.robolectric.android.controller.ActivityController<TelaPrincipal> tela = Robolectric.buildActivity(TelaPrincipal.class).setup();
        esperar(() -> tela.get().findViewById(R.id.semAmigos).isShown());
        // A full stop and restart comes before the sync, and the list must still refresh
        // afterwards.
        tela.pause().stop().restart().resume();
        fazerAmizade(amigo, eu);
        Friends.getFriendsOnServer(tela.get());
        RecyclerView amigos = tela.get().findViewById(R.id.rcAmigos);
        esperar(() -> amigos.getAdapter() != null && amigos.getAdapter().getItemCount() == 1);
    }

    @Test
    public void listaOrdenadaPorStatusComContagensFavoritoEToque() throws Exception {
        Conta eu = entrarComo("Fabio");
        TelaPrincipal principal = abrirPrincipal();
        RecyclerView amigos = principal.findViewById(R.id.rcAmigos), favoritos = principal.findViewById(R.id.rcFavoritos);
        esperar(() -> principal.findViewById(R.id.semAmigos).isShown());

        // Each friend is named after its status so the order can be read from the names.
        String[] status = {"Invisivel", "Ausente", "Disponivel", "Ocupado"};
        Conta[] contas = new Conta[4];
        for (int i = 0; i < 4; i++) {
            contas[i] = criarConta(status[i], status[i]);
            fazerAmizade(contas[i], eu);
            post("atualizarStatus.php", "userId", String.valueOf(contas[i].id), "status", status[i]);
        }
        // One sync runs after all four friends are made and their statuses set.
        Friends.getFriendsOnServer(principal);
        esperar(() -> amigos.getAdapter() != null && amigos.getAdapter().getItemCount() == 4);
        // The populated view replaces the empty view once friends exist.
        assertTrue(principal.findViewById(R.id.comContatos).isShown());
        // Every friend except the invisible one counts in the first number, and there are no
        // favourites yet.
        assertEquals("(3/4)", ((TextView) principal.findViewById(R.id.txtAmigos)).getText().toString());
        assertEquals("(0/0)", ((TextView) principal.findViewById(R.id.txtFavoritos)).getText().toString());
        dispor(amigos);
        String[] nomes = new String[4];
        for (int i = 0; i < 4; i++) {
            nomes[i] = ((TextView) amigos.getChildAt(i).findViewById(R.id.txtNome)).getText().toString();
        }
        // Rows are sorted Disponivel, Ocupado, Ausente, Invisivel, whatever the order in which the
        // friendships were made.
        assertEquals("[Disponivel, Ocupado, Ausente, Invisivel]", java.util.Arrays.toString(nomes));
        ImageView icone = amigos.getChildAt(1).findViewById(R.id.imgStatus);
        // The status icon of row 1 is the busy one.
        assertEquals(R.drawable.ocupado, shadowOf(icone.getDrawable()).getCreatedFromResId());

        // A long press makes a friend a favourite.
        amigos.getChildAt(0).performLongClick();
        esperar(() -> favoritos.getAdapter() != null && favoritos.getAdapter().getItemCount() == 1);
        assertEquals("(1/1)", ((TextView) principal.findViewById(R.id.txtFavoritos)).getText().toString());

        // A new sync refreshes the phrase and status but keeps the favourite.
        post("atualizarFrase.php", "userId", String.valueOf(contas[2].id), "frase", "em reunião");
        Friends.getFriendsOnServer(principal);
        // Waits for both the kept favourite and the new phrase in the main list.
        esperar(() -> favoritos.getAdapter().getItemCount() == 1 && acharTexto(amigos, "em reunião") != null);

        amigos.getChildAt(0).performClick();
        Intent conversa = shadowOf(principal).getNextStartedActivity();
        assertEquals(".TelaConversa", conversa.getComponent().getShortClassName());
        // The tapped row passes the friend's name as APELIDO and the status as STATUS.
        assertEquals("Disponivel", conversa.getStringExtra("APELIDO"));
        assertEquals("Disponivel", conversa.getStringExtra("STATUS"));
    }

    @Test
    public void fraseComEnterFicaGuardadaEVaiAoServidor() throws Exception {
        Conta eu = entrarComo("Gil"), amigo = criarConta("Hugo", "h");
        fazerAmizade(amigo, eu);
        EditText frase = abrirPrincipal().findViewById(R.id.edtFrase);
        frase.setText("Feliz (h)");
        // The Enter key commits the phrase: it is stored locally at once and reaches the server
        // later.
        frase.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("Feliz (h)", new User(RuntimeEnvironment.getApplication()).getFrase());
        esperar(() -> amigosDe(amigo).contains("Feliz (h)"));
        CharSequence mostrada = ((EditText) abrirPrincipal().findViewById(R.id.edtFrase)).getText();
        assertEquals("Feliz (h)", mostrada.toString());
        // Reopened, the phrase keeps its text, but "(h)" is drawn by one ImageSpan.
        assertEquals(1, ((android.text.Spanned) mostrada).getSpans(0, mostrada.length(), android.text.style.ImageSpan.class).length);
    }

    @Test
    public void statusTrocaAMolduraFicaGuardadoEAvisaOsAmigos() throws Exception {
        Conta eu = entrarComo("Ivo"), amigo = criarConta("Jade", "j");
        fazerAmizade(amigo, eu);
        TelaPrincipal principal = abrirPrincipal();
        // Opening sends the stored status once; that push is taken before the change.
        esperar(() -> post("push.php", "token", "j").contains("Disponivel"));
        ((Spinner) principal.findViewById(R.id.spnStatus)).setSelection(1);
        // Choosing item 1 stores Ocupado for the user.
        esperar(() -> "Ocupado".equals(new User(principal).getStatus()));
        // Runs main-looper work posted up to 3 s ahead, so delayed updates land before the frame
        // is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ImageView moldura = principal.findViewById(R.id.imgMoldura);
        assertEquals(R.drawable.av_ocupado, shadowOf(moldura.getDrawable()).getCreatedFromResId());
        esperar(() -> amigosDe(amigo).contains("Ocupado"));
        List<Map<String, String>> recebidos = pushes("j");
        // The last push to the friend announces the change with the new status and this user's id.
        Map<String, String> ultimo = recebidos.get(recebidos.size() - 1);
        assertEquals("status_mudanca", ultimo.get("tipo"));
        assertEquals("Ocupado", ultimo.get("newStatus"));
        assertEquals(String.valueOf(eu.id), ultimo.get("id"));
    }

    @Test
    public void mensagensQueEsperavamSaoGuardadasEApagadasDoServidor() throws Exception {
        Conta eu = entrarComo("Lia"), amigo = criarConta("Mel", "m");
        fazerAmizade(amigo, eu);
        // A message and an attention call are left on the server for Lia while she is away.
        post("enviarMensagem.php", "userId", String.valueOf(amigo.id), "tipo", "508", "texto", "Oi Lia",
                "alinhamento", "0", "cor", "-16776961", "fonte", "0", "italico", "true", "riscado", "false",
                "sublinhado", "false", "negrito", "false", "to", String.valueOf(eu.id));
        post("chamarAtencao.php", "userId", String.valueOf(amigo.id), "tipo", "703", "to", String.valueOf(eu.id));
        abrirPrincipal();
        // Opening TelaPrincipal fetches the waiting messages, after which the server holds none.
        esperar(() -> post("getConversas.php", "userId", String.valueOf(eu.id)).equals("[]"));

        TelaConversa conversa = abrirConversa(amigo, "Disponivel", "");
        RecyclerView rc = conversa.findViewById(R.id.rcConversa);
        // The conversation shows both from local storage, as the server queue is already empty.
        esperar(() -> rc.getAdapter() != null && rc.getAdapter().getItemCount() == 2);
        assertNotNull(acharTexto(dispor(rc), "Oi Lia"));
        assertNotNull(acharTexto(rc, "Mel chamou a atenção"));
    }
}
