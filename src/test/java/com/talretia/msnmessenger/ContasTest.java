/*
 * Drives the account screens end to end under Robolectric against the replacement server that
 * Ajudante starts. Each test builds a real activity, types into its fields with digitar and taps
 * views by their visible text. It then uses esperar to pump the main looper until the asynchronous
 * Volley reply shows as a dialog, a toast, a field error or a started activity. Server state is
 * checked by posting to the same PHP pages directly, for example logging in by HTTP to read the
 * stored foto. Fresh addresses come from System.nanoTime or criarConta's counter because all tests
 * in the run share one server.
 */
package com.talretia.msnmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.talretia.msnmessenger.Entidades.User;
import com.talretia.msnmessenger.Utils.StringUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Register, log in, sign out and change picture. */
public class ContasTest extends Ajudante {

    /**
     * Sets the text in one step with no key events, so only text listeners react.
     */
    private static void digitar(Activity act, int id, String texto) {
        ((EditText) act.findViewById(id)).setText(texto);
    }

    /**
     * Does not wait for the reply, so each caller waits for the outcome it checks. The password
     * matches the one criarConta registers.
     */
    private static TelaLogin entrarPeloLogin(Conta conta) {
        TelaLogin login = Robolectric.buildActivity(TelaLogin.class).setup().get();
        digitar(login, R.id.edtEmail, conta.email);
        digitar(login, R.id.edtSenha, "senha123");
        clicar(login, "Entrar");
        return login;
    }

    /**
     * Fills a form that passes every local check (a nine-character password with digits, both
     * copies equal, terms accepted), so only the server can refuse it.
     */
    private static TelaCadastro preencherCadastro(String nome, String email) {
        TelaCadastro tela = Robolectric.buildActivity(TelaCadastro.class).setup().get();
        digitar(tela, R.id.edtNome, nome);
        digitar(tela, R.id.edtEmail, email);
        digitar(tela, R.id.edtSenha, "segredo12");
        digitar(tela, R.id.edtRepitaSenha, "segredo12");
        ((CheckBox) tela.findViewById(R.id.chTermos)).setChecked(true);
        return tela;
    }

    @Test
    public void cadastroComAvatarDaBoasVindasEUmEmailRepetidoEhRecusado() throws Exception {
        // A new address on each run, since the server keeps accounts across tests.
        String email = "ana" + System.nanoTime() + "@gmail.com";
        TelaCadastro tela = preencherCadastro("Ana Maria", email);
        // The greeting follows the first word of the typed name: "Ana Maria" gives "Olá, Ana".
        assertEquals("Olá, Ana", ((TextView) tela.findViewById(R.id.txtOla)).getText().toString());
        clicar(tela, "Escolher foto");
        Dialog escolha = ShadowDialog.getLatestDialog();
        // The avatar is picked by its view tag, and the login at the end checks that the server
        // stored the same "5".
        escolha.getWindow().getDecorView().findViewWithTag("5").performClick();
        clicar(escolha, "Voltar");
        clicar(tela, "Cadastrar");
        // The avatar picker stays the latest dialog until the welcome alert appears, hence the
        // type check.
        esperar(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        android.support.v7.app.AlertDialog bemVindo = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(acharTexto(bemVindo.getWindow().getDecorView(), "Bem vindo, Ana Maria"));
        bemVindo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> shadowOf(tela).peekNextStartedActivity() != null);
        assertEquals(".TelaLogin", proximaTela(tela));
        assertEquals("5", new JSONObject(post("login.php", "email", email, "senha", "segredo12")).getString("foto"));

        // The same address again must come back as an error on the email field, not as a new
        // account.
        TelaCadastro outra = preencherCadastro("Ana", email);
        clicar(outra, "Cadastrar");
        EditText edtEmail = outra.findViewById(R.id.edtEmail);
        esperar(() -> edtEmail.getError() != null);
        assertEquals("Esse email já está sendo utilizado  por outra pessoa", edtEmail.getError().toString());

        // No server answers at this address, so the request takes Volley's error path.
        TelaPrincipal.serverUrl = "http://127.0.0.1:9/";
        clicar(preencherCadastro("Ana", "ana" + System.nanoTime() + "@gmail.com"), "Cadastrar");
        Dialog criando = ShadowDialog.getLatestDialog();
        // The dialog shown during the request also closes on failure, and only then is the toast
        // read.
        esperar(() -> !criando.isShowing());
        assertEquals("Não foi possivel cadastrar", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Native graphics make the bitmap really encode to JPEG bytes that the app can read back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fotoDaGaleriaEhEnviadaEServidaComoAFotoDoUsuario() throws Exception {
        String email = "bia" + System.nanoTime() + "@gmail.com";
        TelaCadastro tela = preencherCadastro("Bia", email);
        // An 800x600 JPEG in the cache dir is what the gallery pick hands back.
        File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "foto.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            android.graphics.Bitmap.createBitmap(800, 600, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        clicar(tela, "Escolher foto");
        clicar(ShadowDialog.getLatestDialog(), "Galeria");
        Intent pedido = shadowOf(tela).getNextStartedActivityForResult().intent;
        // Delivers the pick to the activity's result handler as RESULT_OK with the file's URI, as
        // a gallery app would.
        shadowOf(tela).receiveResult(pedido, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        clicar(tela, "Cadastrar");
        esperar(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);

        String foto = new JSONObject(post("login.php", "email", email, "senha", "segredo12")).getString("foto");
        // An uploaded picture is stored as a path under fotos/ and served relative to serverUrl,
        // which the next lines fetch.
        assertTrue(foto, foto.startsWith("fotos/mypic"));
        HttpURLConnection con = (HttpURLConnection) new URL(TelaPrincipal.serverUrl + foto).openConnection();
        assertEquals(200, con.getResponseCode());
        assertTrue(con.getInputStream().readAllBytes().length > 0);
    }

    @Test
    public void formularioApontaOPrimeiroCampoErradoENaoEnviaNada() {
        // Every field starts wrong: an empty name, an email with no domain ending, a differing
        // repeat and unchecked terms. Each tap must flag only the first problem, in the order
        // name, email, password, terms, repeat.
        TelaCadastro tela = preencherCadastro("", "ana@gmail");
        digitar(tela, R.id.edtRepitaSenha, "outra123");
        ((CheckBox) tela.findViewById(R.id.chTermos)).setChecked(false);
        EditText nome = tela.findViewById(R.id.edtNome), email = tela.findViewById(R.id.edtEmail), senha = tela.findViewById(R.id.edtSenha);

        clicar(tela, "Cadastrar");
        assertNotNull(nome.getError());
        // The email stays unflagged, so checking stops at the first error.
        assertNull(email.getError());
        digitar(tela, R.id.edtNome, "Ana");
        clicar(tela, "Cadastrar");
        assertNotNull(email.getError());
        digitar(tela, R.id.edtEmail, "ana@gmail.com");
        // An empty password is flagged before the terms and the repeat.
        digitar(tela, R.id.edtSenha, "");
        clicar(tela, "Cadastrar");
        assertNotNull(senha.getError());
        digitar(tela, R.id.edtSenha, "segredo12");
        clicar(tela, "Cadastrar");
        assertEquals("Você precisa concordar com os termos de uso para criar uma conta.", ShadowToast.getTextOfLatestToast());
        ((CheckBox) tela.findViewById(R.id.chTermos)).setChecked(true);
        clicar(tela, "Cadastrar");
        assertEquals("As senhas não são iguais", senha.getError().toString());
        // No dialog at all means no request was started.
        assertNull(ShadowDialog.getLatestDialog());

        // A long press on the terms box opens a dialog.
        tela.findViewById(R.id.chTermos).performLongClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void regrasDeEmailESenha() {
        // These cases pin the email rule: gmail.com and empresa.org pass, while a missing @,
        // site.net and a '!' fail.
        assertTrue(StringUtils.emailValido("ana@gmail.com"));
        assertTrue(StringUtils.emailValido("ana@empresa.org"));
        assertFalse(StringUtils.emailValido(""));
        assertFalse(StringUtils.emailValido("ana.gmail.com"));
        assertFalse(StringUtils.emailValido("ana@site.net"));
        assertFalse(StringUtils.emailValido("ana!@gmail.com"));

        EditText campo = new EditText(RuntimeEnvironment.getApplication());
        // senhaIsValid writes its message into the given field. The cases show the order of checks
        // as length, then a digit, then equality, since abc1 fails on length alone.
        assertTrue(StringUtils.senhaIsValid("segredo12", "segredo12", campo));
        assertNull(campo.getError());
        assertFalse(StringUtils.senhaIsValid("abc1", "abc1", campo));
        assertEquals("A senha deve ter no minimo 8 caracteres", campo.getError().toString());
        assertFalse(StringUtils.senhaIsValid("segredos", "segredos", campo));
        assertEquals("A senha deve ter no minimo um número", campo.getError().toString());
        assertFalse(StringUtils.senhaIsValid("segredo12", "segredo13", campo));
        assertEquals("As senhas não são iguais", campo.getError().toString());
    }

    @Test
    public void loginGuardaOUsuarioEnviaOTokenEAbreAPrincipal() throws Exception {
        // Carla's server token belongs to another device, so the wait at the end can only pass
        // once this login sends this install's token.
        Conta carla = criarConta("Carla", "outro-aparelho");
        Conta davi = criarConta("Davi", "aparelho-do-davi");
        // Davi invites and Carla accepts, so Davi's friend list carries Carla's token and her sync
        // finds one friend.
        fazerAmizade(davi, carla);

        TelaLogin login = entrarPeloLogin(carla);
        esperar(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(".TelaPrincipal", proximaTela(login));
        // The user is stored before TelaPrincipal is started.
        assertEquals(carla.id, new User(login).getId());
        esperar(() -> amigosDe(davi).contains(FirebaseInstanceId.getInstance().getToken()));

        // A fresh TelaPrincipal reads only the stored user: the name, the status the server
        // reported and foto "3", which shows as av2.
        TelaPrincipal principal = Robolectric.buildActivity(TelaPrincipal.class).setup().get();
        assertEquals("Carla", ((TextView) principal.findViewById(R.id.txtNome)).getText().toString());
        assertEquals("Disponivel", ((Spinner) principal.findViewById(R.id.spnStatus)).getSelectedItem());
        ImageView img = principal.findViewById(R.id.img);
        esperar(() -> shadowOf(img.getDrawable()).getCreatedFromResId() == R.drawable.av2);
    }

    @Test
    public void loginRecusadoAvisaENaoGuardaNada() throws Exception {
        Conta edu = criarConta("Edu", "x");
        TelaLogin login = Robolectric.buildActivity(TelaLogin.class).setup().get();
        digitar(login, R.id.edtEmail, edu.email);
        // With a wrong password the reply is not a profile, so the toast shows, nothing is stored
        // and no screen opens.
        digitar(login, R.id.edtSenha, "errada99");
        clicar(login, "Entrar");
        esperar(() -> "Email ou senha incorretos".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new User(login).hasUser());
        assertNull(proximaTela(login));
        clicar(login, "Criar uma conta");
        assertEquals(".TelaCadastro", proximaTela(login));
    }

    @Test
    public void configuracoesDesconectaEVoltaParaAPrincipal() throws Exception {
        // entrarComo stores the user directly, skipping the login screen.
        entrarComo("Fabi");
        TelaPrincipal principal = Robolectric.buildActivity(TelaPrincipal.class).setup().get();
        clicar(principal, "Layout");
        assertEquals("Aguarde atualizações para trocar layout", ShadowToast.getTextOfLatestToast());
        clicar(principal, "Config.");
        assertEquals(".Configuracoes", proximaTela(principal));

        Configuracoes conf = Robolectric.buildActivity(Configuracoes.class).setup().get();
        // Back from Configuracoes starts TelaPrincipal rather than only closing.
        conf.onBackPressed();
        assertEquals(".TelaPrincipal", proximaTela(conf));
        conf = Robolectric.buildActivity(Configuracoes.class).setup().get();
        // Desconectar clears the stored user and opens TelaLogin.
        clicar(conf, "Desconectar");
        assertFalse(new User(conf).hasUser());
        assertEquals(".TelaLogin", proximaTela(conf));
    }

    @Test
    public void outraContaDepoisDeDesconectarNaoHerdaOsContatos() throws Exception {
        Conta ana = criarConta("Ana", "a");
        fazerAmizade(criarConta("Caio", "c"), ana);
        // Ana logs in through the screen, and her list must show Caio before she disconnects.
        TelaLogin primeiro = entrarPeloLogin(ana);
        esperar(() -> new User(primeiro).getId() == ana.id);
        RecyclerView amigos = Robolectric.buildActivity(TelaPrincipal.class).setup().get().findViewById(R.id.rcAmigos);
        esperar(() -> amigos.getAdapter() != null && amigos.getAdapter().getItemCount() == 1);
        clicar(Robolectric.buildActivity(Configuracoes.class).setup().get(), "Desconectar");

        Conta beto = criarConta("Beto", "b");
        TelaLogin login = entrarPeloLogin(beto);
        esperar(() -> new User(login).getId() == beto.id);
        TelaPrincipal principal = Robolectric.buildActivity(TelaPrincipal.class).setup().get();
        // Beto has no friends, so the empty-list view can only show if disconnecting dropped what
        // Ana's list held.
        esperar(() -> principal.findViewById(R.id.semAmigos).isShown());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fotoDaCameraViraAFotoDoPerfilEAPrincipalAMostra() throws Exception {
        Conta gabi = entrarComo("Gabi");
        // Robolectric does not create content providers on its own. This builds the app's file
        // provider from its resolved entry so the camera path can get a URI for its file.
        Robolectric.buildContentProvider(MyFileProvider.class).create(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveContentProvider("com.talretia.msnmessenger", android.content.pm.PackageManager.GET_META_DATA));
        TelaPrincipal principal = Robolectric.buildActivity(TelaPrincipal.class).setup().get();
        // Tapping the picture opens the profile editor, and its intent is reused for both editor
        // instances below.
        principal.findViewById(R.id.img).performClick();
        Intent it = shadowOf(principal).getNextStartedActivity();
        TelaEditarPerfil voltar = Robolectric.buildActivity(TelaEditarPerfil.class, it).setup().get();
        voltar.onBackPressed();
        assertEquals(".TelaPrincipal", proximaTela(voltar));
        // Leaving with back keeps the stored foto unchanged.
        assertEquals("3", new User(voltar).getFoto());
        TelaEditarPerfil editar = Robolectric.buildActivity(TelaEditarPerfil.class, it).setup().get();
        clicar(editar, "Escolher foto");
        clicar(ShadowDialog.getLatestDialog(), "Câmera");
        Intent camera = shadowOf(editar).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Before starting the capture, the app created a file under its external Pictures dir.
        // Writing a 64x64 JPEG into it plays the camera's part.
        File[] fotos = editar.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES).listFiles();
        try (FileOutputStream out = new FileOutputStream(fotos[0])) {
            android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A capture written to a file returns no data intent, so the app reads the file it
        // prepared.
        shadowOf(editar).receiveResult(camera, Activity.RESULT_OK, null);
        clicar(editar, "Salvar");
        esperar(() -> shadowOf(editar).peekNextStartedActivity() != null);
        assertEquals(".TelaPrincipal", proximaTela(editar));
        String foto = new User(editar).getFoto();
        assertTrue(foto, foto.startsWith("fotos/mypic"));
        // Salvar uploads the picture and keeps the same fotos/ path both locally and on the
        // server.
        assertEquals(foto, new JSONObject(post("login.php", "email", gabi.email, "senha", "senha123")).getString("foto"));

        ImageView img = Robolectric.buildActivity(TelaPrincipal.class).setup().get().findViewById(R.id.img);
        // A fresh TelaPrincipal loads that path over HTTP, so a BitmapDrawable replaces the avatar
        // resource once the image arrives.
        esperar(() -> img.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
    }
}
