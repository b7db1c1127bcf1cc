/*
 * Tests the conversation screen against a server reached through Ajudante's post helper: history
 * loaded on opening, styled text sending, the emoticon, style and wink pickers, the attention
 * call, the typing notice, and the emoticon rendering in TextViewEmoji. Most tests first create
 * Mel and a signed-in account, often as friends, and open a TelaConversa with a chosen status and
 * phrase for Mel. Server state is then read back through getConversas.php and push.php. On-screen
 * state is read from the activity's views, its mensagens list and the Robolectric shadows. Waits
 * on the main looper and on esperar conditions let the asynchronous sends and loads settle before
 * each assertion.
 */
package com.talretia.msnmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.rarepebble.colorpicker.ColorPickerView;
import com.talretia.msnmessenger.Entidades.Mensagens;
import com.talretia.msnmessenger.Utils.TextViewEmoji;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The conversation screen. */
public class ConversaTest extends Ajudante {

    /**
     * Set by amizadeComMel; tests that do not call it declare a local mel instead.
     */
    private Conta eu, mel;

    /** A signed-in user and Mel, friends, Mel's pushes under token. */
    private void amizadeComMel(String nome, String token) throws Exception {
        eu = entrarComo(nome);
        mel = criarConta("Mel", token);
        fazerAmizade(mel, eu);
    }

    /**
     * Fetches the account's pending conversation entries from the server. Each entry holds the
     * fields the assertions read, such as mensagem, tipo and the style flags.
     */
    private static JSONArray esperando(Conta conta) {
        try {
            // The checked JSONException is rethrown unchecked so this can be called directly
            // inside esperar conditions.
            return new JSONArray(post("getConversas.php", "userId", String.valueOf(conta.id)));
        } catch (org.json.JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Waits until the list's adapter reports exactly linhas items, then returns it via dispor;
     * callers read the rows by child index afterwards.
     */
    private static RecyclerView historico(TelaConversa conversa, int linhas) throws InterruptedException {
        RecyclerView rc = conversa.findViewById(R.id.rcConversa);
        esperar(() -> rc.getAdapter() != null && rc.getAdapter().getItemCount() == linhas);
        return dispor(rc);
    }

    /** The bold/italic style a text shows, real or drawn by the paint. */
    private static int estilo(TextView tv) {
        // A null typeface counts as style 0 (normal).
        int estilo = tv.getTypeface() == null ? 0 : tv.getTypeface().getStyle();
        // Fake bold and text skew are how the paint draws bold or italic when the font itself
        // lacks them, so both are folded in. Example: fake bold on and skew 0 give 0 | BOLD, which
        // equals Typeface.BOLD.
        if (tv.getPaint().isFakeBoldText()) estilo |= Typeface.BOLD;
        if (tv.getPaint().getTextSkewX() != 0) estilo |= Typeface.ITALIC;
        return estilo;
    }

    private static TextView linha(RecyclerView rc, int i) {
        return rc.getChildAt(i).findViewById(R.id.txtMensagem);
    }

    @Test
    public void historicoMostraAsDuasPontasComEstiloEOWinkNovoTocaUmaVez() throws Exception {
        // Without the intent extras the conversation activity finishes during create.
        assertTrue(org.robolectric.Robolectric.buildActivity(TelaConversa.class).create().get().isFinishing());
        amizadeComMel("Nina", "mel-1");
        // Mel sends a text whose style fields (end alignment, red, underline, bold) are checked
        // later on Nina's history row.
        post("enviarMensagem.php", "userId", String.valueOf(mel.id), "tipo", "508", "texto", "Oi :)", "alinhamento",
                String.valueOf(R.id.rbFinal), "cor", String.valueOf(Color.RED), "fonte", "1", "italico", "false",
                "riscado", "false", "sublinhado", "true", "negrito", "true", "to", String.valueOf(eu.id));
        post("enviarWink.php", "userId", String.valueOf(mel.id), "tipo", "256", "texto", String.valueOf(R.id.coracao), "to", String.valueOf(eu.id));
        post("chamarAtencao.php", "userId", String.valueOf(mel.id), "tipo", "703", "to", String.valueOf(eu.id));
        TelaPrincipal principal = org.robolectric.Robolectric.buildActivity(TelaPrincipal.class).setup().get();
        // Waits until the main screen has taken Nina's three pending entries off the server, so
        // the conversation opened next must find them locally.
        esperar(() -> esperando(eu).length() == 0);

        // Mel is opened as busy with a phrase holding one emoticon code, which the next lines
        // expect as one ImageSpan and the busy avatar frame.
        TelaConversa conversa = abrirConversa(mel, "Ocupado", "Feliz (h)");
        assertEquals("Mel", ((TextView) conversa.findViewById(R.id.txtNome)).getText().toString());
        Spanned frase = (Spanned) ((TextView) conversa.findViewById(R.id.txtFrase)).getText();
        assertEquals(1, frase.getSpans(0, frase.length(), ImageSpan.class).length);
        ImageView moldura = conversa.findViewById(R.id.imgMoldura);
        assertEquals(R.drawable.av_ocupado, shadowOf(moldura.getDrawable()).getCreatedFromResId());

        RecyclerView rc = historico(conversa, 3);
        assertEquals("Mel diz:", ((TextView) rc.getChildAt(0).findViewById(R.id.txtDe)).getText().toString());
        TextView texto = linha(rc, 0);
        assertEquals("Oi :)", texto.getText().toString());
        assertEquals(Color.RED, texto.getCurrentTextColor());
        // The mask keeps only the horizontal part of the gravity, so rbFinal is expected to map to
        // END.
        assertEquals(Gravity.END, texto.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        assertTrue((texto.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
        // Bold is set and italic is not, so only BOLD is expected.
        assertEquals(Typeface.BOLD, estilo(texto));
        assertEquals("Mel enviou um wink", linha(rc, 1).getText().toString());
        assertEquals("Mel chamou a atenção", linha(rc, 2).getText().toString());

        // The wink received while the conversation was closed plays when it is first opened.
        VideoView video = conversa.findViewById(R.id.videoView);
        assertTrue(video.isShown());
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/" + R.raw.coracao));
        conversa.finish();
        // Reopening the same history must not play the wink again.
        TelaConversa denovo = abrirConversa(mel, "Ocupado", "");
        historico(denovo, 3);
        assertFalse(denovo.findViewById(R.id.videoView).isShown());
    }

    @Test
    public void enviarTextoGuardaMostraEMandaComTodosOsEstilos() throws Exception {
        amizadeComMel("Otto", "mel-2");
        TelaConversa conversa = abrirConversa(mel, "Disponivel", "");
        // Waits for an empty history so the send below starts from zero messages.
        historico(conversa, 0);
        // Writes the style preferences the screen reads when sending; bold is left unset, so the
        // server record must show negrito 0.
        conversa.getSharedPreferences("FONTCOLOR", Context.MODE_PRIVATE).edit().putBoolean("ITALICO", true).putBoolean("RISCADO", true)
                .putInt("FONTE", 2).putInt("COR", Color.BLUE).putInt("ALINHAMENTO", R.id.rbCenter).apply();
        EditText campo = conversa.findViewById(R.id.editText);
        campo.setText("Tudo bem?");
        clicar(conversa, "Enviar");
        assertEquals(1, conversa.mensagens.size());
        esperar(() -> esperando(mel).length() == 1);
        JSONObject noServidor = esperando(mel).getJSONObject(0);
        assertEquals("Tudo bem?", noServidor.getString("mensagem"));
        assertEquals(1, noServidor.getInt("italico"));
        assertEquals(1, noServidor.getInt("riscado"));
        assertEquals(0, noServidor.getInt("negrito"));
        assertEquals(2, noServidor.getInt("fonte"));
        assertEquals(Color.BLUE, noServidor.getInt("cor"));
        assertEquals(R.id.rbCenter, noServidor.getInt("alinhamento"));

        // Whitespace-only text is not sent, so the count stays at one.
        campo.setText("   ");
        clicar(conversa, "Enviar");
        assertEquals(1, conversa.mensagens.size());

        // Points the app at a local port where nothing answers, so the next send fails.
        TelaPrincipal.serverUrl = "http://127.0.0.1:9/";
        campo.setText("Perdida");
        clicar(conversa, "Enviar");
        // The message is shown at once, before delivery is known.
        assertEquals(2, conversa.mensagens.size());
        // It is then taken off the list when delivery fails, together with the toast below.
        esperar(() -> conversa.mensagens.size() == 1);
        assertEquals("A sua mensagem não pode ser entregue", ShadowToast.getTextOfLatestToast());

        // A fresh screen shows one stored row, the delivered message, with the styles saved above.
        TextView guardada = linha(historico(abrirConversa(mel, "Disponivel", ""), 1), 0);
        assertEquals("Você diz:", ((TextView) ((View) guardada.getParent()).findViewById(R.id.txtDe)).getText().toString());
        assertEquals(Typeface.ITALIC, estilo(guardada));
        assertTrue((guardada.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(Gravity.CENTER_HORIZONTAL, guardada.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
    }

    @Test
    public void emoticonEscolhidoEntraNoCampoComoCarinha() throws Exception {
        // No friendship is made here; the emoticon picker only edits the local field.
        Conta mel = criarConta("Mel", "mel-3");
        entrarComo("Paulo");
        TelaConversa conversa = abrirConversa(mel, "Disponivel", "");
        EditText campo = conversa.findViewById(R.id.editText);
        campo.setText("oi");
        conversa.findViewById(R.id.btnEmoji).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((android.view.ViewGroup) picker.findViewById(R.id.grid)).getChildAt(3).performClick();
        assertFalse(picker.isShowing());
        // The code goes after the existing text with a trailing space and is drawn as one
        // ImageSpan. The cursor is left at the end.
        assertEquals("oi (h) ", campo.getText().toString());
        assertEquals(1, campo.getText().getSpans(0, campo.length(), ImageSpan.class).length);
        assertEquals(campo.length(), campo.getSelectionEnd());
    }

    @Test
    public void estiloEscolhidoEhGuardadoNaHoraEVoltaAoReabrir() throws Exception {
        Conta mel = criarConta("Mel", "mel-4");
        entrarComo("Quito");
        TelaConversa conversa = abrirConversa(mel, "Disponivel", "");
        clicar(conversa, "Fonte");
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView exemplo = dialog.findViewById(R.id.txtExample);
        Typeface normal = exemplo.getTypeface();
        ((Spinner) dialog.findViewById(R.id.spnFonte)).setSelection(3);
        // The spinner's selection reaches the example only after the main looper runs, unlike the
        // checkboxes and radio group below, which are checked at once.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(exemplo.getTypeface() != normal);
        ((CheckBox) dialog.findViewById(R.id.chNegrito)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.chSublinhado)).setChecked(true);
        assertEquals(Typeface.BOLD, estilo(exemplo));
        assertTrue((exemplo.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
        ((RadioGroup) dialog.findViewById(R.id.rgAlinhamento)).check(R.id.rbFinal);
        assertEquals(Gravity.END, exemplo.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        ColorPickerView picker = dialog.findViewById(R.id.colorPicker);
        // The picker gets a size before the touch so the touch point falls inside it.
        picker.layout(0, 0, 360, 160);
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 10, 0));
        // The picked color is read from the preferences right after the touch, with no dismiss or
        // confirm step, showing the choice is saved immediately.
        int vermelho = conversa.getSharedPreferences("FONTCOLOR", Context.MODE_PRIVATE).getInt("COR", 0);
        // The check accepts any strongly red color rather than an exact value.
        assertTrue(Color.red(vermelho) > 100 && Color.green(vermelho) < 20 && Color.blue(vermelho) < 20);
        assertEquals(vermelho, exemplo.getCurrentTextColor());
        dialog.dismiss();

        clicar(conversa, "Fonte");
        Dialog reaberto = ShadowDialog.getLatestDialog();
        // The reopened dialog restores the saved font position, bold and end alignment; italic was
        // never chosen, so it stays unchecked.
        assertEquals(3, ((Spinner) reaberto.findViewById(R.id.spnFonte)).getSelectedItemPosition());
        assertTrue(((CheckBox) reaberto.findViewById(R.id.chNegrito)).isChecked());
        assertFalse(((CheckBox) reaberto.findViewById(R.id.chItalico)).isChecked());
        assertEquals(R.id.rbFinal, ((RadioGroup) reaberto.findViewById(R.id.rgAlinhamento)).getCheckedRadioButtonId());
    }

    @Test
    public void winkEscolhidoAparecePodeSerVistoEEnviadoETocado() throws Exception {
        amizadeComMel("Rui", "mel-5");
        TelaConversa conversa = abrirConversa(mel, "Disponivel", "");
        historico(conversa, 0);
        conversa.findViewById(R.id.btnWink).performClick();
        Dialog winks = ShadowDialog.getLatestDialog();
        // Picking a wink shows its image before anything is sent.
        winks.findViewById(R.id.lado).performClick();
        ImageView escolhido = winks.findViewById(R.id.imgWinkSelecionado);
        assertEquals(R.drawable.wink_lado, shadowOf(escolhido.getDrawable()).getCreatedFromResId());
        // The preview plays the chosen wink's video inside the dialog.
        clicar(winks, "Visualizar");
        VideoView previa = winks.findViewById(R.id.videview_dialog);
        assertTrue(previa.isShown());
        assertTrue(shadowOf(previa).getVideoURIString().endsWith("/" + R.raw.lado));

        // Sending closes the dialog, adds one message and plays the wink in the conversation.
        winks.findViewById(R.id.button4).performClick();
        assertFalse(winks.isShowing());
        assertEquals(1, conversa.mensagens.size());
        VideoView video = conversa.findViewById(R.id.videoView);
        esperar(() -> video.isShown());
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/" + R.raw.lado));
        JSONObject noServidor = esperando(mel).getJSONObject(0);
        // The server keeps the wink as type 256 with the chosen wink's view id, as text, in its
        // mensagem field.
        assertEquals(256, noServidor.getInt("tipo"));
        assertEquals(String.valueOf(R.id.lado), noServidor.getString("mensagem"));
        // Mel's push queue gets a wink push that carries the stored entry's id.
        assertTrue(post("push.php", "token", "mel-5").contains("\"wink\",\"id\":\"" + noServidor.getInt("id")));
    }

    @Test
    public void chamarAtencaoSoComOAmigoDisponivel() throws Exception {
        amizadeComMel("Sara", "mel-6");
        // For an unavailable friend only a toast is shown; Invisivel is reported to the user as
        // Offline.
        for (String status : new String[]{"Invisivel", "Ausente"}) {
            abrirConversa(mel, status, "").findViewById(R.id.btnAtencao).performClick();
            assertEquals("Você não pode chamar a atenção de Mel, está " + (status.equals("Invisivel") ? "Offline" : status)
                    + " no momento.", ShadowToast.getTextOfLatestToast());
        }
        // A second passes so any late send could reach the server; none must have been stored for
        // Mel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, esperando(mel).length());

        abrirConversa(mel, "Disponivel", "").findViewById(R.id.btnAtencao).performClick();
        // With Mel available the attention call shakes locally with an ATENÇÃO toast, is stored as
        // type 703 and is pushed as a nudge.
        esperar(() -> "ATENÇÃO".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(703, esperando(mel).getJSONObject(0).getInt("tipo"));
        assertTrue(post("push.php", "token", "mel-6").contains("\"nudge\""));
    }

    @Test
    public void digitandoVaiNoMaximoUmaVezEm5sEAvisoDuraOMesmo() throws Exception {
        amizadeComMel("Teo", "mel-7");
        TelaConversa conversa = abrirConversa(mel, "Disponivel", "");
        EditText campo = conversa.findViewById(R.id.editText);
        // Three quick edits must produce a single typing push.
        campo.setText("o");
        campo.setText("oi");
        campo.setText("oi!");
        esperar(() -> post("push.php", "token", "mel-7").contains("digitando"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // An empty queue one second later shows that no second push followed.
        assertEquals("[]", post("push.php", "token", "mel-7"));
        // Waiting past the five-second window lets the next edit send a typing push again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        campo.setText("oi!!");
        esperar(() -> post("push.php", "token", "mel-7").contains("digitando"));

        View aviso = conversa.findViewById(R.id.digitando);
        // Simulates Mel's typing signal; the notice names Mel and hides again after five seconds.
        conversa.sendBroadcast(new Intent("com.talretia.msnmessenger.Receiver.DigitandoReceiver"));
        esperar(() -> aviso.isShown());
        assertEquals("Mel está digitando...", ((TextView) conversa.findViewById(R.id.textView31)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(aviso.isShown());

        // The voice button only shows a notice.
        clicar(conversa, "Voz");
        assertEquals("Aguarde novas atualizações", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codigosDeEmoticonViramImagensSobreOProprioTexto() {
        // Emoticon codes are kept in the text, with an ImageSpan laid over each one; the string
        // itself is unchanged.
        Spanned texto = TextViewEmoji.getTextEmoji("a(M)b :) 8-| (S)", RuntimeEnvironment.getApplication());
        assertEquals("a(M)b :) 8-| (S)", texto.toString());
        ImageSpan[] spans = texto.getSpans(0, texto.length(), ImageSpan.class);
        assertEquals(4, spans.length);
        // Example: in "a(M)b :) 8-| (S)" the first image covers indexes 1 to 4, which is "(M)",
        // and the second starts at 6, which is ":)".
        assertEquals(1, texto.getSpanStart(spans[0]));
        assertEquals(4, texto.getSpanEnd(spans[0]));
        assertEquals(6, texto.getSpanStart(spans[1]));
        // A string made only of one code still gets its image.
        assertEquals(1, TextViewEmoji.getTextEmoji(":)", RuntimeEnvironment.getApplication()).getSpans(0, 2, ImageSpan.class).length);

        // setTextColorEmoji applies the message's text with its images and its color, alignment
        // and strike-through to a TextView.
        Mensagens sms = new Mensagens();
        sms.setMessage(":D oi (h)");
        sms.setColor(Color.GREEN);
        sms.setAlinhamento(R.id.rbCenter);
        sms.setRiscado(true);
        TextView tv = new TextView(RuntimeEnvironment.getApplication());
        TextViewEmoji.setTextColorEmoji(tv, RuntimeEnvironment.getApplication(), sms);
        Spanned mostrado = (Spanned) tv.getText();
        // ":D oi (h)" is 9 characters long and gets two images, the first at index 0.
        assertEquals(2, mostrado.getSpans(0, 9, ImageSpan.class).length);
        assertEquals(0, mostrado.getSpanStart(mostrado.getSpans(0, 9, ImageSpan.class)[0]));
        assertEquals(Color.GREEN, tv.getCurrentTextColor());
        // Here the whole gravity is compared, so rbCenter gives CENTER rather than only the
        // horizontal part.
        assertEquals(Gravity.CENTER, tv.getGravity());
        assertTrue((tv.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // Rendering again on the same TextView with riscado off must clear the strike flag left by
        // the previous call.
        sms.setRiscado(false);
        TextViewEmoji.setTextColorEmoji(tv, RuntimeEnvironment.getApplication(), sms);
        assertEquals(0, tv.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
    }
}
