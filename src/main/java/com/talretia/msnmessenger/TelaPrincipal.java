/*
 * Runs the main screen after login: it shows the signed-in user's name, photo, status frame and
 * short phrase, lists friends from the local Room database as all friends and favorites, and uses
 * Volley POST requests for invitations, adding contacts and fetching pending messages. onCreate
 * sets up the views first, then creates the User and the request queue, and only then runs the
 * methods that read them: profile load, invitation count, list sort and message fetch. A
 * registered broadcast receiver re-sorts the lists whenever its action arrives. Fetched messages
 * are written into the same local database that the lists read from.
 */
package com.talretia.msnmessenger;

import android.app.AlertDialog;
import android.app.Dialog;
import android.arch.persistence.room.Room;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.talretia.msnmessenger.Adapters.FriendsAdapter;
import com.talretia.msnmessenger.Adapters.FriendsRequestAdapter;
import com.talretia.msnmessenger.Database.Banco;
import com.talretia.msnmessenger.Entidades.Friends;
import com.talretia.msnmessenger.Entidades.FriendsRequest;
import com.talretia.msnmessenger.Entidades.Mensagens;
import com.talretia.msnmessenger.Entidades.User;
import com.talretia.msnmessenger.Receiver.MyReceiver;
import com.talretia.msnmessenger.Utils.ChangeDisponibilade;
import com.talretia.msnmessenger.Utils.ImageUtils;
import com.talretia.msnmessenger.Utils.StringUtils;
import com.talretia.msnmessenger.Utils.TextViewEmoji;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TelaPrincipal extends AppCompatActivity {

    /**
     * Holds the invitations dialog most recently built by verConvites; being static, it is one
     * slot shared by every instance of this activity.
     */
    public static Dialog dialog;
    private RecyclerView rcAmigos, rcFavoritos, rcGrupos;
    private TextView txtNome, txtGrupos, txtAmigos;
    private EditText edtProcurar, edtFrase;
    private ImageButton btnPesquisar, btnExibicoes, btnConfiguracoes;
    private User user;
    private Spinner spnStatus;
    private RequestQueue requestQueue;
    public ImageView img, imgCover, imgMoldura;
    /**
     * Base address for every request; each call appends a script name to it, such as
     * "getConversas.php".
     */
    public static String serverUrl = "https://www.chatapp.example/app/";

    /**
     * Must run after setContentView, or findViewById has no layout to search. Listeners set here
     * read user, which onCreate assigns later, but they only fire on user input after onCreate has
     * finished.
     */
    public void initViews() {
        // Inicializando
        imgCover = findViewById(R.id.imgCover);
        imgMoldura = findViewById(R.id.imgMoldura);
        img = findViewById(R.id.img);
        txtNome = findViewById(R.id.txtNome);
        spnStatus = findViewById(R.id.spnStatus);
        txtGrupos = findViewById(R.id.txtGrupos);
        txtAmigos = findViewById(R.id.txtAmigos);
        edtProcurar = findViewById(R.id.edtProcurar);
        edtFrase = findViewById(R.id.edtFrase);
        rcAmigos = findViewById(R.id.rcAmigos);
        rcFavoritos = findViewById(R.id.rcFavoritos);
        rcAmigos.setHasFixedSize(true);
        rcFavoritos.setHasFixedSize(true);
        // Each RecyclerView gets its own LinearLayoutManager because one manager cannot be
        // attached to two lists at once.
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        rcFavoritos.setLayoutManager(lm);
        LinearLayoutManager lmAmigos = new LinearLayoutManager(this);
        lmAmigos.setOrientation(LinearLayoutManager.VERTICAL);
        rcAmigos.setLayoutManager(lmAmigos);
        ImageButton btnLapis = findViewById(R.id.imgButton3);
        // The pencil button puts focus in the phrase field, moves the cursor to the end of the
        // text and asks for the soft keyboard.
        btnLapis.setOnClickListener(v -> {
            edtFrase.requestFocus();
            edtFrase.setSelection(edtFrase.getText().length());
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(edtFrase, InputMethodManager.SHOW_IMPLICIT);
        });
        // Only key-down events are acted on, so the matching key-up is not handled and cannot save
        // a second time.
        edtFrase.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            // Saves, then drops focus and hides the keyboard. Returning true
                            // consumes the key, so the field does not receive it.
                            salvarFrase();
                            edtFrase.clearFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(edtFrase.getWindowToken(), 0);

                            handled = true;
                            break;
                        default:
                            break;
                    }
                }
                return handled;
            }
        });
        findViewById(R.id.showSpn).setOnClickListener(view -> spnStatus.performClick());
    }

    /**
     * Saves the typed phrase even when it is empty; an empty phrase only restores the hint. The
     * selected spinner status is stored with the phrase, so the spinner must already have its
     * adapter from loadUserInformation.
     */
    private void salvarFrase() {
        String frase = edtFrase.getText().toString();
        if (frase.isEmpty()) {
            edtFrase.setHint("Compartilhe uma mensagem rapida");
        }
        user.setNewUser(user.getId(), user.getEmail(), user.getNome(), spnStatus.getSelectedItem().toString(), user.getFoto(), frase);
        // Replaces the plain text with the emoji-rendered version of the same phrase.
        edtFrase.setText(TextViewEmoji.getTextEmoji(frase, this));
        user.updateFrase(frase);
    }

    /**
     * The add button opens its context menu on a normal tap. The menu is rebuilt each time it
     * opens, and a wave animation plays on the button at every build.
     */
    public void configurarBotaoAdicionar() {
        final ImageButton btnAdd = findViewById(R.id.btnAdd);
        registerForContextMenu(btnAdd);
        btnAdd.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v,
                                            ContextMenu.ContextMenuInfo menuInfo) {
                MenuItem addcontact = menu.add("Adicionar um contato");
                addcontact.setOnMenuItemClickListener(menuItem -> {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    final Dialog dialog = new Dialog(TelaPrincipal.this);
                    View view = inflater.inflate(R.layout.adicionar_contato, null);
                    CheckBox enviarEmail = view.findViewById(R.id.checkBox);
                    EditText edtEmail = view.findViewById(R.id.edtEmail);
                    Button btnAdicionar = view.findViewById(R.id.btnAdicionar);
                    btnAdicionar.setOnClickListener(v1 -> {
                        if (edtEmail.getText().toString().isEmpty()) {
                            dialog.dismiss();
                        } else {
                            if (edtEmail.getText().toString().equalsIgnoreCase(user.getEmail())) {
                                edtEmail.setError("Você não pode se adicionar");
                            } else {
                                if (!StringUtils.emailValido(edtEmail.getText().toString())) {
                                    edtEmail.setError("Insira um email valido");
                                } else {
                                    dialog.dismiss();
                                    adicionarContato(edtEmail.getText().toString(), enviarEmail.isChecked());
                                }
                            }
                        }
                    });
                    dialog.setContentView(view);
                    dialog.setCancelable(true);
                    dialog.show();
                    // Returning false leaves the click unconsumed, so the activity's normal
                    // context-item handling still runs.
                    return false;
                });
                menu.add("Criar um grupo");
                YoYo.with(Techniques.Wave)
                        .playOn(v);
            }
        });
        btnAdd.setOnClickListener(v -> btnAdd.showContextMenu());
    }

    /**
     * Sends the invite and shows one of three results by comparing the response text ignoring
     * case: "emailenviado" gives a toast, "sucesso" gives a confirmation dialog, and any other
     * text gives a dialog saying the friend is not registered yet. A network failure gives a
     * connection toast.
     */
    private void adicionarContato(String emailAmigo, boolean enviarEmail) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, serverUrl + "adicionarContato.php", response -> {
            Log.v("RES", response);
            if (response.equalsIgnoreCase("emailenviado")) {
                Toast.makeText(TelaPrincipal.this, "Um email foi enviado para " + emailAmigo, Toast.LENGTH_LONG).show();
            } else {
                if (response.equalsIgnoreCase("sucesso")) {
                    AlertDialog.Builder al = new AlertDialog.Builder(TelaPrincipal.this);
                    al.setCancelable(false);
                    al.setTitle("Contato adicionado");
                    al.setIcon(R.drawable.ic_adc);
                    al.setMessage(emailAmigo + " adicionado com sucesso, assim que o o contato aceitar seu convite você o verá na lista de contatos.");
                    al.setPositiveButton("Ok", null);
                    al.show();
                } else {
                    AlertDialog.Builder al = new AlertDialog.Builder(TelaPrincipal.this);
                    al.setCancelable(false);
                    al.setTitle("Contato não adicionado");
                    al.setIcon(R.drawable.ic_adc);
                    al.setMessage("Infelizmente o seu amigo " + emailAmigo + " ainda não está no MSN Messenger, convide ele agora mesmo pra fazer parte dessa novidade :)");
                    al.setPositiveButton("Ok", null);
                    al.show();
                }
            }
        }, error -> Toast.makeText(TelaPrincipal.this, "Algo deu errado, por favor verifique sua conexão com a Internet", Toast.LENGTH_LONG).show()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("nome", user.getNome());
                params.put("userId", String.valueOf(user.getId()));
                if (enviarEmail) {
                    params.put("email", "yes");
                }
                params.put("friend", emailAmigo);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Order matters here: views are found before the add button is wired, and user and
     * requestQueue are created before the four calls that use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_principal);
        // On KitKat and later the window may draw under the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        // Keeps the keyboard closed at start even if the phrase field takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initViews();
        configurarBotaoAdicionar();
        user = new User(this); // get user information
        requestQueue = Volley.newRequestQueue(this);
        loadUserInformation();
        verificarConvites();
        ordenarListas();
        verificarMensagensOnServer();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.talretia.msnmessenger.Receiver.MyReceiver");
        // Calls the base receiver first, then rebuilds both lists from the database, so any
        // broadcast with this action refreshes the screen.
        receiver = new MyReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                ordenarListas();
            }
        };
        registerReceiver(receiver, intentFilter);
    }

    /**
     * Stays null until onCreate registers it; onDestroy checks for null before unregistering.
     */
    MyReceiver receiver;

    /**
     * Reads the friends on a background thread, because Room refuses queries on the main thread by
     * default, then hands the results to the UI thread. Each call opens and closes its own
     * database instance.
     */
    private void ordenarListas() {

        new Thread(() -> {
            Banco db = Room.databaseBuilder(TelaPrincipal.this, Banco.class, "amigos").build();
            final List<Friends> favoritos = new ArrayList<>();
            final List<Friends> list = new ArrayList<>();
            list.addAll(db.friendsDao().load());
            db.close();
            // Ranks statuses ignoring case: Disponivel as "a", Ocupado as "b", Ausente as "c",
            // anything else as "d". For example, Ausente against Invisivel compares "c" with "d"
            // and puts Ausente first. Collections.sort is stable, so friends with the same rank
            // keep the order the DAO returned.
            Collections.sort(list, new Comparator<Friends>() {
                @Override
                public int compare(Friends o1, Friends o2) {
                    String um = o1.getStatus(), dois = o2.getStatus();
                    if (um.equalsIgnoreCase("Disponivel")) {
                        um = "a";
                    } else {
                        if (um.equalsIgnoreCase("Ocupado")) {
                            um = "b";
                        } else if (um.equalsIgnoreCase("Ausente")) {
                            um = "c";
                        } else um = "d";
                    }
                    if (dois.equalsIgnoreCase("Disponivel")) {
                        dois = "a";
                    } else {
                        if (dois.equalsIgnoreCase("Ocupado")) {
                            dois = "b";
                        } else if (dois.equalsIgnoreCase("Ausente")) {
                            dois = "c";
                        } else dois = "d";
                    }
                    return um.compareTo(dois);
                }
            });
            // Counts every friend whose status is not Invisivel, so busy and away friends count as
            // available too. For example, friends Disponivel (favorite), Ausente and Invisivel
            // (favorite) give "(2/3)" for all friends and "(1/2)" for favorites.
            int disponiveisTotal = 0, disponiveisFav = 0;
            for (Friends friend : list) {
                Log.v("FRIEND", friend.getName() + "is favorite:" + friend.isFavorite());
                if (friend.isFavorite()) {
                    favoritos.add(friend);
                }
                if (!friend.getStatus().equalsIgnoreCase("Invisivel"))
                    disponiveisTotal++;
                if (friend.isFavorite() && !friend.getStatus().equalsIgnoreCase("Invisivel"))
                    disponiveisFav++;
            }
            // Copies the counters into final locals so the UI lambda can capture them.
            final int total = disponiveisTotal, fav = disponiveisFav;
            runOnUiThread(() -> {
                Log.v("LIST", "List size is " + list.size());
                // An empty list shows the no-friends panel in place of the lists and leaves the
                // old adapters and counters untouched.
                if (list.isEmpty()) {
                    findViewById(R.id.semAmigos).setVisibility(View.VISIBLE);
                    findViewById(R.id.comContatos).setVisibility(View.INVISIBLE);
                } else {
                    findViewById(R.id.semAmigos).setVisibility(View.INVISIBLE);
                    findViewById(R.id.comContatos).setVisibility(View.VISIBLE);
                    TextView txtAmigos = findViewById(R.id.txtAmigos);
                    TextView txtFavoritos = findViewById(R.id.txtFavoritos);
                    txtAmigos.setText("(" + total + "/" + list.size() + ")");
                    txtFavoritos.setText("(" + fav + "/" + favoritos.size() + ")");
                    // A fresh adapter is set on each refresh instead of updating the existing one.
                    rcAmigos.setAdapter(new FriendsAdapter(this, list));
                    Log.v("FAV", String.valueOf(favoritos.size()));
                    rcFavoritos.setAdapter(new FriendsAdapter(TelaPrincipal.this, favoritos));
                }
            });
        }).start();

    }

    /**
     * Plays the online sound if it can be created; MediaPlayer.create returns null on failure, and
     * the player releases itself when playback completes. Then fills the header from the stored
     * user and builds the status spinner.
     */
    private void loadUserInformation() {
        MediaPlayer mp = null;
        try {
            mp = MediaPlayer.create(TelaPrincipal.this, R.raw.contact_online);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mp != null) {
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
        }
        txtNome.setText(TextViewEmoji.getTextEmoji(user.getNome(), this));
        // A stored empty phrase shows the hint instead of empty text.
        if (!user.getFrase().isEmpty()) {
            edtFrase.setText(TextViewEmoji.getTextEmoji(user.getFrase(), this));
        } else {
            edtFrase.setHint("Compartilhe uma mensagem rápida");
        }
        Log.v("STATUS", user.getStatus());
        imgMoldura.setImageResource(ChangeDisponibilade.getMolduraFromStatus(user.getStatus()));
        ImageUtils.loadProfileImage(this, img, user.getFoto());
        SpinnerAdapter adapter = new ArrayAdapter<String>(TelaPrincipal.this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.status));
        spnStatus.setAdapter(adapter);
        // The listener is attached before setSelection, so the initial selection also passes
        // through onItemSelected and sends the stored status back through updateStatus.
        spnStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ChangeDisponibilade.mudouDisponibilidade(imgMoldura, position);
                user.updateStatus(spnStatus.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spnStatus.setSelection(ChangeDisponibilade.getPositionByStatus(user.getStatus()));
    }

    /**
     * Asks the server for the pending invitation count. Only an all-digit response counts as a
     * number: "0" and any non-numeric text hide the banner, and "3" shows "Você tem 3 convite de
     * amizade". With no error listener, a failed request leaves the banner as it was.
     */
    public void verificarConvites() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, serverUrl + "verificarConvites.php", response -> {
            Log.v("CONVITES", response);
            if (response != null && response.matches("\\d+")) {
                int quantidade = Integer.parseInt(response);
                if (quantidade == 0) {
                    // Esconder convite de amizade
                    findViewById(R.id.convites).setVisibility(View.GONE);
                } else {
                    TextView txtNumber = findViewById(R.id.txtNumberConvites);
                    txtNumber.setText("Você tem " + quantidade + " convite de amizade");

                    findViewById(R.id.convites).setVisibility(View.VISIBLE);
                }
            } else {
                findViewById(R.id.convites).setVisibility(View.GONE);
            }
        }, null) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("userId", String.valueOf(user.getId()));
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Shows the invitations dialog right away with an empty list, then fills it when the response
     * arrives. Dismissing the dialog re-runs verificarConvites, so the banner follows any
     * invitations handled inside it.
     */
    public void verConvites(View view) {
        dialog = new Dialog(TelaPrincipal.this);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                verificarConvites();
            }
        });
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.ver_contatos_convidando, null);
        RecyclerView rcContatos = v.findViewById(R.id.rcContatos);
        rcContatos.setHasFixedSize(true);
        LinearLayoutManager lm = new LinearLayoutManager(TelaPrincipal.this);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        rcContatos.setLayoutManager(lm);
        dialog.setContentView(v);
        ArrayList<FriendsRequest> friendsList = new ArrayList<>();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, serverUrl + "getConvites.php", response -> {
            Log.v("RES", response);
            // A null or empty response sets no adapter, and the dialog stays empty.
            if (!(response == null || response.isEmpty())) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        FriendsRequest friend = new FriendsRequest();
                        friend.setId_request(jsonObject.getInt("convite_id"));
                        friend.setBlocked(false);
                        friend.setEmail(jsonObject.getString("email"));
                        friend.setId(jsonObject.getInt("userOne"));
                        friend.setFoto(jsonObject.getString("foto"));
                        friend.setStatus(jsonObject.getString("status"));
                        friend.setFrase(jsonObject.getString("frase"));
                        // The server's "nome" is used as both the nickname and the name.
                        friend.setNickName(jsonObject.getString("nome"));
                        friend.setName(jsonObject.getString("nome"));
                        friendsList.add(friend);
                    }
                    // The adapter is set only after the whole array parses, so a JSON error
                    // partway through shows none of the rows already read.
                    rcContatos.setAdapter(new FriendsRequestAdapter(TelaPrincipal.this, friendsList));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(TelaPrincipal.this, "Algo deu errado, por favor verifique sua conexão com a Internet", Toast.LENGTH_LONG).show();
                }
            }
        }, error -> Toast.makeText(TelaPrincipal.this, "Algo deu errado, por favor verifique sua conexão com a Internet", Toast.LENGTH_LONG).show()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("userId", String.valueOf(user.getId()));
                return params;
            }
        };
        requestQueue.add(stringRequest);
        dialog.show();
    }

    /**
     * Downloads pending messages addressed to this user and stores each one locally as unread. It
     * tracks the highest id seen, so ids 5, 9 and 7 give 9, and when that id is above zero it
     * passes it to Mensagens.apagarMensagensRecebidas. With no error listener, a failed request is
     * ignored.
     */
    public void verificarMensagensOnServer() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, serverUrl + "getConversas.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                int id = 0;
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        final Mensagens sms = new Mensagens();
                        sms.setId(jsonObject.getInt("id"));
                        // If parsing stops partway, id keeps the highest value read so far, and
                        // the messages already read have already been queued for insertion.
                        if (jsonObject.getInt("id") > id) {
                            id = jsonObject.getInt("id");
                        }
                        sms.setDe(jsonObject.getInt("de"));
                        sms.setPara(user.getId());
                        sms.setVisualizada(false);
                        sms.setMessage(jsonObject.getString("mensagem"));
                        sms.setTipo(jsonObject.getInt("tipo"));
                        // Formatting fields are optional and are set only when present. Flags
                        // count as true only when their value is exactly 1.
                        if (jsonObject.has("alinhamento")) {
                            sms.setAlinhamento(jsonObject.getInt("alinhamento"));
                        }
                        if (jsonObject.has("cor")) {
                            sms.setColor(jsonObject.getInt("cor"));
                        }
                        if (jsonObject.has("fonte")) {
                            sms.setFont(jsonObject.getInt("fonte"));
                        }
                        if (jsonObject.has("negrito")) {
                            sms.setNegrito(1 == jsonObject.getInt("negrito"));
                        }
                        if (jsonObject.has("italico")) {
                            sms.setItalico(1 == jsonObject.getInt("italico"));
                        }
                        if (jsonObject.has("riscado")) {
                            sms.setRiscado(1 == jsonObject.getInt("riscado"));
                        }
                        if (jsonObject.has("sublinhado")) {
                            sms.setSublinhado(1 == jsonObject.getInt("sublinhado"));
                        }
                        // Each message is inserted on its own thread with its own database
                        // instance, so the insertions can finish in any order.
                        new Thread(() -> {
                            Banco db = Room.databaseBuilder(TelaPrincipal.this, Banco.class, "amigos").build();
                            db.mensagensDao().addMessage(sms);
                            db.close();
                        }).start();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (id > 0) {
                    Mensagens.apagarMensagensRecebidas(TelaPrincipal.this, id);
                }
            }
        }, null) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("userId", String.valueOf(user.getId()));
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Finishes this screen after opening settings, so returning does not resume this instance, and
     * onDestroy stops its request queue.
     */
    public void abrirConfiguracoes(View view) {
        startActivity(new Intent(TelaPrincipal.this, Configuracoes.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue means responses still pending are not delivered to this destroyed
        // screen.
        requestQueue.stop();
        try {
            // unregisterReceiver throws when the receiver is not registered, so the call sits in a
            // try block as well as behind the null check.
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only tells the user that layout switching is not available yet.
     */
    public void trocarLayout(View view) {
        Toast.makeText(this, "Aguarde atualizações para trocar layout", Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the profile editor and finishes this screen, like abrirConfiguracoes.
     */
    public void alterarImagem(View view) {

        Intent it = new Intent(TelaPrincipal.this, TelaEditarPerfil.class);
        startActivity(it);
        finish();
    }
}
