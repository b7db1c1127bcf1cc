/*
 * Runs a chat screen that keeps a local message history for one friend in a Room database and
 * posts outgoing events to a PHP backend through one Volley queue. Outgoing texts and winks join
 * the in-memory list behind the RecyclerView at once. They are stored only after the server
 * answers and removed again on error, while broadcasts about incoming traffic trigger a full
 * reload from the database. A formatting dialog writes colour, font, alignment and style flags to
 * the "FONTCOLOR" preferences, and each text send reads them back into the message and its
 * request. Winks flow from selecionarWink through the wink_selecionado field into enviarWink, and
 * mostrarWink later turns the stored id back into a video.
 */
package com.talretia.msnmessenger;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.arch.persistence.room.Room;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.rarepebble.colorpicker.ColorObserver;
import com.rarepebble.colorpicker.ColorPickerView;
import com.rarepebble.colorpicker.ObservableColor;
import com.talretia.msnmessenger.Adapters.MensagensAdapter;
import com.talretia.msnmessenger.Database.Banco;
import com.talretia.msnmessenger.Entidades.Friends;
import com.talretia.msnmessenger.Entidades.Mensagens;
import com.talretia.msnmessenger.Entidades.User;
import com.talretia.msnmessenger.Receiver.DigitandoReceiver;
import com.talretia.msnmessenger.Receiver.NudgeReceiver;
import com.talretia.msnmessenger.Receiver.SmsReceiver;
import com.talretia.msnmessenger.Receiver.WinkReceiver;
import com.talretia.msnmessenger.Utils.ChangeDisponibilade;
import com.talretia.msnmessenger.Utils.ImageUtils;
import com.talretia.msnmessenger.Utils.TextViewEmoji;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Conversation screen for one friend. The friend comes from the starting Intent's extras. The
 * screen shows the stored messages and sends text, winks, nudges and typing notifications through
 * Volley. Broadcast receivers for new messages, typing, winks and nudges are registered in
 * onCreate, unregistered in onStop and registered again in onRestart.
 */
public class TelaConversa extends AppCompatActivity
{
    /**
     * Static, so every instance of this activity in the process shares it. onCreate and onResume
     * set it to the friend's id and onStop sets it to -1, so the most recent of these lifecycle
     * calls decides its value.
     */
    public static int friendIdConversationRunning;
    /**
     * initViews gives it a vertical LinearLayoutManager. carregarMensagens replaces its adapter on
     * every load, so code that reads getAdapter() can see null before the first load completes.
     */
    private RecyclerView rcConversa;
    /**
     * Backing list for the current adapter. It starts as an empty ArrayList in initViews and is
     * replaced wholesale by the list the DAO returns in carregarMensagens. The send paths append
     * to it and remove from it on the UI thread.
     */
    public List<Mensagens> mensagens;
    /**
     * Built from the intent extras by getFriend in onCreate. Every request, the header and the
     * reload query read its id, and its status decides whether chamarAtencao may send.
     */
    public Friends friend;
    /**
     * Preview image inside the wink dialog. showWinks repoints it each time the dialog opens, and
     * selecionarWink updates it.
     */
    public ImageView imgWinkSelecionado;
    /**
     * Subclassed in onCreate to reload messages. The same object is unregistered in onStop and
     * registered again in onRestart.
     */
    private SmsReceiver receiver;

    /**
     * Single Volley queue created in onCreate and used for the typing, nudge, text and wink
     * requests.
     */
    private RequestQueue requestQueue;


    /**
     * Reacts to typing broadcasts by calling configurarDigitando.
     */
    private DigitandoReceiver digitandoReceiver;
    /**
     * Reacts to wink broadcasts with a full reload, which then plays any unseen wink.
     */
    private WinkReceiver winkReceiver;
    /**
     * Gate for typing notifications: true from the moment a request is queued until the delayed
     * reset five seconds later.
     */
    private boolean jaEnviouDigitando;
    /**
     * The "FONTCOLOR" file. It holds the keys COR, FONTE, ALINHAMENTO, RISCADO, SUBLINHADO,
     * ITALICO and NEGRITO, which the formatting dialog writes and enviarMessagem reads.
     */
    private SharedPreferences sharedPreferences;
    private EditText editText;
    private ImageButton btnEmoji,btnWink,btnAtencao;
    /**
     * Player for winks shown over the conversation itself. videoDialog, by contrast, belongs to
     * the wink picker.
     */
    private VideoView videoView;

    /**
     * Looks up the views and prepares the list. It must run after setContentView and before
     * anything touches editText or rcConversa, which is why onCreate calls it right after setting
     * the layout.
     */
    public void initViews()
    {
        btnEmoji=findViewById(R.id.btnEmoji);
        btnWink=findViewById(R.id.btnWink);
        editText=findViewById(R.id.editText);
        // Tapping the input scrolls the conversation to its end, so the latest messages stay in
        // view while the keyboard opens. The null checks cover taps made before the first load
        // attaches an adapter.
        editText.setOnClickListener(v -> {
            if (rcConversa != null && rcConversa.getAdapter() != null)
            {
                rcConversa.scrollToPosition(rcConversa.getAdapter().getItemCount());
            }
        });

        videoView=findViewById(R.id.videoView);
        btnAtencao=findViewById(R.id.btnAtencao);
        rcConversa=findViewById(R.id.rcConversa);
        // Tells RecyclerView that content changes never resize the list view itself, so it can
        // skip relayouts of the parent on each update.
        rcConversa.setHasFixedSize(true);
        LinearLayoutManager lm=new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        rcConversa.setLayoutManager(lm);
        // Starts empty so that a message sent before carregarMensagens finishes still has a list
        // to join. The load then replaces this list.
        mensagens=new ArrayList<>();
    }




    /**
     * Método que fica responsavel por carregar todas as mensagens de um determinado amigo
     * qual o id dele está sendo passado na variável "friend"
     */
    private void carregarMensagens() {
        //Realiza a chamada assincrona para acessar o banco de dados que é local e portanto fica no próprio aparelho
        //para que não trave a aplicação ainda mais o acesso a banco de dados
        //deve ser feito em outra thread, ou como em um serviço
        new Thread(() -> {
            //Cria uma instancia do banco de dados
            Banco db = Room.databaseBuilder(this, Banco.class, "amigos").build();
            //Carrega todas as mensagens desse amigo específico
            mensagens = db.mensagensDao().getMensagensFrom(friend.getId());

            /**
             * Roda na thread de interface do usuário
             */
            runOnUiThread(() -> {
                // Runs on the UI thread after the background query. By now mensagens refers to the
                // list the DAO returned, and each load builds a new adapter from it, so the view
                // shows the stored state.
                Log.v("MENSASIZE",String.valueOf(mensagens.size()));
                //Cria o adaptador de mensagens e informa em qual contexto ele está
                //informa a lista de mensagens e o nome do amigo atual
                rcConversa.setAdapter(new MensagensAdapter(this, mensagens, friend.getNickName()));
                //Rola para a última mensagem
                rcConversa.scrollToPosition(rcConversa.getAdapter().getItemCount() - 1);
                // Scans the whole history on each load. Only entries of type 256, the type
                // enviarWink assigns, that are not yet marked as seen are played, so a wink plays
                // once and later reloads skip it.
                for (Mensagens sms : mensagens)
                {
                    //Checa para tocar o wink, caso seja um wink e ele ainda não tiver sido visualizado ele é visualizado neste método
                    if(sms.getTipo()==256 && sms.isVisualizada()==false)
                    {
                        // The body holds the wink id as decimal text, and a non-numeric body makes
                        // parseInt throw here. When several unseen winks arrive in one pass, each
                        // call resets the video URI, so the last one is what ends up playing.
                        mostrarWink(Integer.parseInt(sms.getMessage()));
                        // Set on the same object the adapter holds, so the in-memory flag is
                        // already true before the background update persists it.
                        sms.setVisualizada(true);
                        // Room rejects database access on the main thread unless
                        // allowMainThreadQueries is set, which this builder does not do. The
                        // update therefore runs on its own thread, using the database built for
                        // this load.
                        new Thread(()->db.mensagensDao().updateMensagem(sms)).start();
                    }
                }
            });
        }).start();
    }

    /**
     * Runs both on first start and on return from the background. After onStop has set the marker
     * to -1, this puts the friend's id back.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        friendIdConversationRunning=friend.getId();
    }

    /**
     * Sets the screen up in a fixed order: layout and views, queue and preferences, the friend
     * from the extras, then the header, first load, four receivers, typing watcher and indicator
     * animation. The friend must be read before configureAmigo, carregarMensagens and the
     * receivers, since all of them use it.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_conversa);
        // Keeps the soft keyboard closed when the screen opens. The keyboard appears only once the
        // user focuses the input.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initViews();


        requestQueue = Volley.newRequestQueue(this);
        // The name must match the file the formatting dialog writes, since enviarMessagem reads
        // the same keys from it.
        sharedPreferences=getSharedPreferences("FONTCOLOR",MODE_PRIVATE);

        btnEmoji.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Plays a wave animation on the button while the emoticon dialog opens.
                YoYo.with(Techniques.Wave).playOn(btnEmoji);
                showEmoticons();
            }
        });

        // Any failure while reading the extras closes the screen, including the case where there
        // are no extras at all. The return stops onCreate before any receiver is registered or any
        // view reads the friend.
        try
        {
            friend = getFriend();
            friendIdConversationRunning=friend.getId();
            Log.v("NOME", friend.getName());
        }
        catch (Exception e)
        {
            finish();
            e.printStackTrace();
            return;
        }

        // The typing banner's text is built once here with the friend's nickname.
        // configurarDigitando only toggles the container's visibility.
        TextView txtDigitando=findViewById(R.id.textView31);
        txtDigitando.setText(TextViewEmoji.getTextEmoji(friend.getNickName()+" está digitando...",this));

        configureAmigo();
        carregarMensagens();


        // Each receiver is an anonymous subclass that runs the base class's onReceive first and
        // then updates this screen. The action strings must equal those in onRestart, or the
        // receivers would listen for different broadcasts after a restart.
        IntentFilter smsFilter = new IntentFilter();
        smsFilter.addAction("com.talretia.msnmessenger.Receiver.SmsReceiver");

        receiver = new SmsReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                super.onReceive(context, intent);
                Log.v("Carregando ", "Mebsae");
                // A new-message broadcast reloads the full history from the database rather than
                // appending from the intent, so what is shown matches what was stored.
                carregarMensagens();
            }
        };
        // With this registerReceiver overload, onReceive runs on the main thread, so the handlers
        // can touch views directly.
        registerReceiver(receiver, smsFilter);


        IntentFilter digitandoFilter = new IntentFilter();
        digitandoFilter.addAction("com.talretia.msnmessenger.Receiver.DigitandoReceiver");

        digitandoReceiver = new DigitandoReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                super.onReceive(context, intent);
                Log.v("CONF", "Configurando digitando...");
                // Shows the typing indicator and schedules its hide.
                configurarDigitando();
            }
        };
        registerReceiver(digitandoReceiver, digitandoFilter);


        IntentFilter winkFilter = new IntentFilter();
        winkFilter.addAction("com.talretia.msnmessenger.Receiver.WinkReceiver");

        winkReceiver = new WinkReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                super.onReceive(context, intent);
                // Reloading is how a received wink gets played: carregarMensagens finds the unseen
                // type-256 row and hands it to mostrarWink.
                carregarMensagens();
            }
        };
        registerReceiver(winkReceiver, winkFilter);


        IntentFilter nudgeFilter = new IntentFilter();
        nudgeFilter.addAction("com.talretia.msnmessenger.Receiver.NudgeReceiver");

        nudgeReceiver = new NudgeReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                super.onReceive(context, intent);
                // Plays the nudge effects directly, without touching the message list.
                mostrarAtencao();
            }
        };
        registerReceiver(nudgeReceiver, nudgeFilter);


        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            // Fires after every edit, including the programmatic setText calls made by the
            // emoticon picker and by enviarMessagem when it clears the field, so those count as
            // typing too.
            @Override
            public void afterTextChanged(Editable s)
            {
                // Only a change that sends posts the reset. With keystrokes at 0 s, 1 s and 2 s,
                // the request goes out at 0 s and the flag clears at 5 s. The next keystroke after
                // that sends again, so continuous typing yields about one notification every 5 s.

                StringRequest stringRequest=new StringRequest(Request.Method.POST, TelaPrincipal.serverUrl + "notificarDigitando.php", response -> Log.v("RES", response), new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }){
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        HashMap<String,String> params=new HashMap<>();
                        // getParams runs when Volley builds the request body, so the user id is
                        // read at that moment from a User built on this activity.
                        params.put("userId",String.valueOf(new User(TelaConversa.this).getId()));
                        params.put("to",String.valueOf(friend.getId()));
                        return params;
                    }
                };

               // A request object is built on every change but queued only while the gate is open.
               // The others are dropped unused.
               if(!jaEnviouDigitando)
               {
                   jaEnviouDigitando=true;
                   // The Handler is created on the UI thread, so the reset runs on the same thread
                   // that reads the flag.
                   new Handler().postDelayed(() -> jaEnviouDigitando=false,5000);
                   requestQueue.add(stringRequest);
               }
            }
        });

        // The typing indicator's frames cycle every half second from the moment the screen is
        // created, whether or not the indicator is visible.
        ViewFlipper flipperDigitando=findViewById(R.id.imageView7);
        flipperDigitando.setFlipInterval(500);
        flipperDigitando.startFlipping();

        // An intent carrying the "nudge" extra plays the nudge as soon as the screen is built.
        // Only the presence of the key is checked, not its value.
        if(getIntent().hasExtra("nudge"))
        {
            mostrarAtencao();
        }
    }

    /**
     * Sends a nudge only when the friend's status equals "Disponivel", ignoring case; any other
     * status gets a toast instead. The status is the one passed in the extras, so it reflects the
     * friend's state when this screen opened.
     */
    public void chamarAtencao(View view)
    {
         if(!friend.getStatus().equalsIgnoreCase("Disponivel"))
         {
             String status=friend.getStatus();
             // "Invisivel" is shown to the user as "Offline". For example, a status of "Ocupado"
             // yields "... está Ocupado no momento.", while "Invisivel" yields "... está Offline
             // no momento."
             if(status.equalsIgnoreCase("Invisivel"))
             {
                 status="Offline";
             }
             Toast.makeText(this,"Você não pode chamar a atenção de "+friend.getNickName()+", está "+status+" no momento.", Toast.LENGTH_LONG).show();
         }
         else
         {
             Log.v("RES", "FAZENDO REQUEST");
             // On success the sender sees the same effects as the receiver, because the response
             // handler calls mostrarAtencao locally. On error only a toast appears.
             StringRequest stringRequest=new StringRequest(Request.Method.POST, TelaPrincipal.serverUrl + "chamarAtencao.php", response -> {
                 mostrarAtencao();
                 Log.v("RES", response);
             }, error -> Toast.makeText(this,"Não foi possível chamar a atenção",Toast.LENGTH_SHORT).show()){
                 @Override
                 protected Map<String, String> getParams() throws AuthFailureError {
                     HashMap<String,String> params=new HashMap<>();
                     params.put("userId",String.valueOf(new User(TelaConversa.this).getId()));
                     // Carries tipo 703 with the sender and recipient ids. The text and wink
                     // requests send 508 and 256 in the same field.
                     params.put("tipo",String.valueOf(703));
                     params.put("to",String.valueOf(friend.getId()));
                     return params;
                 }
             };

             requestQueue.add(stringRequest);
         }
    }

    /**
     * Plays the nudge: a toast, the nudge sound, a 600 ms vibration, and wobble animations of
     * differing lengths on the input, the three buttons and the whole screen.
     */
    public void mostrarAtencao()
    {

      Toast.makeText(this,"ATENÇÃO",Toast.LENGTH_SHORT).show();
      // MediaPlayer.create returns null when the resource cannot be prepared, so both calls are
      // guarded. Each nudge creates its own player, and releasing it on completion frees that
      // player.
      MediaPlayer mp =MediaPlayer.create(this,R.raw.nudge);
        if(mp!=null)mp.setOnCompletionListener(MediaPlayer::release);
        if(mp!=null)mp.start();

        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // VibrationEffect needs API 26. Older devices fall back to the duration-only call with the
        // same 600 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Amplitude 10 on the 1 to 255 scale, a weak one-shot vibration.
            v.vibrate(VibrationEffect.createOneShot(600, 10));
        }
        else
        {
            v.vibrate(600);
        }

        // Durations differ per view, from 600 ms for the root to 3200 ms for the nudge button, so
        // the shakes end at different times.
        YoYo.with(Techniques.Wobble).duration(1400).playOn(editText);
        YoYo.with(Techniques.Wobble).duration(3200).playOn(btnAtencao);
        YoYo.with(Techniques.Wobble).duration(2300).playOn(btnEmoji);
        YoYo.with(Techniques.Wobble).duration(1300).playOn(btnWink);
        YoYo.with(Techniques.Wobble).duration(600).playOn(findViewById(R.id.tela_conversa));

    }

    /**
     * Subclassed in onCreate to call mostrarAtencao. It is unregistered in onStop and registered
     * again in onRestart.
     */
    private NudgeReceiver nudgeReceiver;
    /**
     * SystemClock.uptimeMillis of the latest typing broadcast, read by the delayed hide in
     * configurarDigitando.
     */
    private long ultimoDigitando;

    /**
     * Shows the typing banner and schedules its hide five seconds later. Example: broadcasts at 0
     * s and 3 s post hides for 5 s and 8 s. At 5 s only 2 s have passed since the last broadcast,
     * so the banner stays; at 8 s it hides.
     */
    private void configurarDigitando()
    {

        Log.v("CONF","COnfigurando digitando");
        findViewById(R.id.digitando).setVisibility(View.VISIBLE);
        ultimoDigitando = SystemClock.uptimeMillis();
        // Each broadcast posts its own hide 5 s later. A hide posted by an earlier broadcast does
        // nothing once a newer broadcast has shown the indicator again.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Both sides use uptimeMillis, the same clock that Handler delays count in, so the
                // difference reaches 5000 only when the newest broadcast's own delay has elapsed.
                if (SystemClock.uptimeMillis() - ultimoDigitando >= 5000)
                    findViewById(R.id.digitando).setVisibility(View.GONE);
            }
        },5000);
    }


    /**
     * Builds a Friends object from the extras under the keys friendId, FRASE, FOTO, NOME, STATUS
     * and APELIDO. With no extras at all, getExtras returns null and the first call throws, which
     * onCreate turns into finish(). A missing friendId reads as 0 and missing strings as null.
     */
    public Friends getFriend() throws Exception
    {
        Bundle data = getIntent().getExtras();
        Friends friend = new Friends();
        friend.setId(data.getInt("friendId"));
        friend.setFrase(data.getString("FRASE"));
        friend.setFoto(data.getString("FOTO"));
        friend.setName(data.getString("NOME"));
        Log.v("NoLog",data.getString("NOME"));
        friend.setStatus(data.getString("STATUS"));
        friend.setNickName(data.getString("APELIDO"));

        return friend;
    }


    /**
     * Opens a full-screen formatting dialog whose controls start from the saved preferences and
     * save every change immediately, with no confirm step. A preview TextView shows the result,
     * and enviarMessagem reads the same values on each later send.
     */
    public void configuraCorFonte(View v)
    {
       // Defaults when nothing is saved: grey #808080, font position 0, the rbInicio alignment and
       // all four style flags off. enviarMessagem uses the same defaults, so the preview and the
       // sent message agree.
       int color= sharedPreferences.getInt("COR",Color.parseColor("#808080"));
        int fonte= sharedPreferences.getInt("FONTE",0);
        int alinhamento= sharedPreferences.getInt("ALINHAMENTO",R.id.rbInicio);

        boolean riscado=sharedPreferences.getBoolean("RISCADO",false);
        boolean sublinhado=sharedPreferences.getBoolean("SUBLINHADO",false);
        boolean italico=sharedPreferences.getBoolean("ITALICO",false);
        boolean negrito=sharedPreferences.getBoolean("NEGRITO",false);

        // Full-screen light theme without a title bar.
        Dialog dialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        LayoutInflater inflater= (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view=inflater.inflate(R.layout.configura_cor,null);
        TextView example=view.findViewById(R.id.txtExample);
        Spinner spnFonte=view.findViewById(R.id.spnFonte);
        // The order of the entries defines the positions stored under FONTE: 0 is "Normal" and 6
        // is "Trebuchet MS".
        ArrayAdapter<String> arrayAdapter=new ArrayAdapter<>(this,android.R.layout.simple_spinner_item);
        arrayAdapter.add("Normal");
        arrayAdapter.add("Cambria");
        arrayAdapter.add("Castellar");
        arrayAdapter.add("Comic Sans MS");
        arrayAdapter.add("Constantia");
        arrayAdapter.add("SNAP");
        arrayAdapter.add("Trebuchet MS");
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        spnFonte.setAdapter(arrayAdapter);
        spnFonte.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // FONTE holds the spinner position. configuraFonte maps positions to asset files
                // in the same order as the entries added to arrayAdapter above. Adding or
                // reordering a font means changing both lists together.
                sharedPreferences.edit().putInt("FONTE",position).apply();

                configuraFonte(example,position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
        // Called after the listener is attached, so the restored position goes through
        // onItemSelected and the preview shows the saved font.
        spnFonte.setSelection(fonte);

        // Alignment is stored as the checked radio button's view id, not as a Gravity value, so
        // this switch maps it. An id matching none of the three leaves the preview's gravity
        // unchanged.
        switch (alinhamento)
        {
            case R.id.rbCenter:
                example.setGravity(Gravity.CENTER);


                break;
            case R.id.rbFinal:
                example.setGravity(Gravity.END);
                break;
            case R.id.rbInicio:
                example.setGravity(Gravity.START);
                break;
        }


        CheckBox chRiscado=view.findViewById(R.id.chRiscado);
        CheckBox chSublinhado=view.findViewById(R.id.chSublinhado);
        CheckBox chItalico=view.findViewById(R.id.chItalico);
        CheckBox chNegrito=view.findViewById(R.id.chNegrito);



        // The checkboxes are set before their listeners are attached below, so restoring state
        // does not write the preferences again.
        chRiscado.setChecked(riscado);
        chSublinhado.setChecked(sublinhado);
        chItalico.setChecked(italico);
        chNegrito.setChecked(negrito);

        // Applies the saved strike-through, underline, bold and italic to the preview before any
        // listener exists.
        configuraEfeitos(example);


        chRiscado.setOnCheckedChangeListener(new ConfiguraChecked(example));
        chItalico.setOnCheckedChangeListener(new ConfiguraChecked(example));
        chSublinhado.setOnCheckedChangeListener(new ConfiguraChecked(example));
        chNegrito.setOnCheckedChangeListener(new ConfiguraChecked(example));

        RadioGroup rgAlinhamento=view.findViewById(R.id.rgAlinhamento);


        // Restored before the listener is attached, so opening the dialog does not write
        // ALINHAMENTO again.
        rgAlinhamento.check(alinhamento);

        rgAlinhamento.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Saves the id first, then applies the same id-to-gravity mapping as the initial
                // switch above. The two switches must stay identical.
                sharedPreferences.edit().putInt("ALINHAMENTO",checkedId).apply();
                switch (checkedId)
                {
                    case R.id.rbCenter:
                        example.setGravity(Gravity.CENTER);
                        break;
                    case R.id.rbFinal:
                        example.setGravity(Gravity.END);
                        break;
                    case R.id.rbInicio:
                        example.setGravity(Gravity.START);
                        break;
                }
            }
        });

        ColorPickerView colorPickerView=view.findViewById(R.id.colorPicker);
        // The starting colour is the saved one, set before the observer is added.
        colorPickerView.setCurrentColor(color);
        colorPickerView.addColorObserver(new ColorObserver() {
            @Override
            public void updateColor(ObservableColor observableColor)
            {
                // Called on every colour update, so dragging through the picker writes COR
                // repeatedly and the last colour seen is the one kept.
                sharedPreferences.edit().putInt("COR",observableColor.getColor()).apply();
                example.setTextColor(observableColor.getColor());
            }
        });

        // Only the picker itself is shown: no preview swatch, hex field or alpha slider.
        colorPickerView.showPreview(false);
        colorPickerView.showHex(false);
        colorPickerView.showAlpha(false);


        dialog.setContentView(view);
        dialog.show();

    }



    /**
     * Maps a spinner position to a typeface from the assets folder. Position 0 clears the typeface
     * and returns at once, and 1 to 6 load the matching file; for example, 3 loads "fonts/Comic
     * Sans MS.ttf". Any other position leaves tf null and the view's typeface unchanged.
     */
    public  void configuraFonte(TextView textView, int position)
    {
        Typeface tf=null;
        switch (position)
        {
            case 0:
                textView.setTypeface(null);
                return;
            case 1:
                tf= Typeface.createFromAsset(getAssets(),"fonts/Cambria.ttf");
                break;
            case 2:
                tf= Typeface.createFromAsset(getAssets(),"fonts/Castellar.ttf");
                break;
            case 3:
                tf= Typeface.createFromAsset(getAssets(),"fonts/Comic Sans MS.ttf");
                break;
            case 4:
                tf= Typeface.createFromAsset(getAssets(),"fonts/Constantia.ttf");
                break;
            case 5:
                tf= Typeface.createFromAsset(getAssets(),"fonts/SNAP.TTF");
                break;
            case 6:
                tf= Typeface.createFromAsset(getAssets(),"fonts/Trebuchet MS.ttf");
                break;
        }
        // Covers positions outside 0 to 6. Each call loads the asset file again instead of reusing
        // an earlier Typeface.
        if(tf!=null)textView.setTypeface(tf);
    }


    /**
     * Re-reads all four style flags from preferences and applies them together, so it can be
     * called after any single change. Paint flags are set or cleared one bit at a time, leaving
     * the view's other paint flags alone.
     */
    public void configuraEfeitos(TextView textView)
    {

        boolean riscado=sharedPreferences.getBoolean("RISCADO",false);
        boolean sublinhado=sharedPreferences.getBoolean("SUBLINHADO",false);
        boolean italico=sharedPreferences.getBoolean("ITALICO",false);
        boolean negrito=sharedPreferences.getBoolean("NEGRITO",false);

        // OR sets the strike-through bit, and AND with its complement clears it. Example: flags
        // holding STRIKE_THRU and UNDERLINE, with riscado false, keep UNDERLINE and lose
        // STRIKE_THRU.
        if(riscado) textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        else textView.setPaintFlags(textView.getPaintFlags()&(~Paint.STRIKE_THRU_TEXT_FLAG));

        if(sublinhado) textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        else textView.setPaintFlags(textView.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));

        // Four cases: both on gives BOLD_ITALIC, only bold gives BOLD, only italic gives ITALIC,
        // and neither gives NORMAL. Passing null as the typeface takes the default family in that
        // style, so a font set earlier by configuraFonte is replaced.
        if(italico && negrito)
        {
            textView.setTypeface(null,Typeface.BOLD_ITALIC);
        }
        else if(!italico && negrito)
        {
            textView.setTypeface(null,Typeface.BOLD);
        }
        else if(italico)
        {
            textView.setTypeface(null,Typeface.ITALIC);
        }
        else
        {
            textView.setTypeface(null,Typeface.NORMAL);
        }

    }




    /**
     * One listener class serves all four style checkboxes. The clicked box's id picks the
     * preference key, and the preview is then refreshed from preferences.
     */
    private class ConfiguraChecked implements CheckBox.OnCheckedChangeListener
    {
        /**
         * Preview view refreshed after each change.
         */
        private TextView textView;

        public ConfiguraChecked(TextView textView)
        {
            this.textView = textView;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            // An id outside the four cases writes nothing but still refreshes the preview.
            switch (buttonView.getId())
            {
                case R.id.chRiscado:
                    sharedPreferences.edit().putBoolean("RISCADO",isChecked).apply();
                    break;
                case R.id.chItalico:
                    sharedPreferences.edit().putBoolean("ITALICO",isChecked).apply();
                    break;
                case R.id.chSublinhado:
                    sharedPreferences.edit().putBoolean("SUBLINHADO",isChecked).apply();
                    break;
                case R.id.chNegrito:
                    sharedPreferences.edit().putBoolean("NEGRITO",isChecked).apply();
                    break;
            }

            // Reads back through preferences. apply() updates the in-memory preferences at once,
            // so configuraEfeitos already sees the value just written.
            configuraEfeitos(textView);

        }
    }


    /**
     * Sends one text message. Whitespace-only input is ignored, but other text is sent exactly as
     * typed, surrounding spaces included. Formatting is read from preferences once and captured
     * for the request, so changing it while the request is pending does not alter what is sent.
     */
    public void enviarMessagem(View view)
    {
        if(editText.getText().toString().trim().isEmpty())
        {
            return;
        }
        String text = editText.getText().toString();
        // Clearing the field fires the text watcher, which may queue a typing notification for
        // this change.
        editText.setText("");

        int color= sharedPreferences.getInt("COR", Color.parseColor("#808080"));
        int fonte= sharedPreferences.getInt("FONTE",0);
        int alinhamento= sharedPreferences.getInt("ALINHAMENTO",R.id.rbInicio);

        boolean riscado=sharedPreferences.getBoolean("RISCADO",false);
        boolean sublinhado=sharedPreferences.getBoolean("SUBLINHADO",false);
        boolean italico=sharedPreferences.getBoolean("ITALICO",false);
        boolean negrito=sharedPreferences.getBoolean("NEGRITO",false);


        // Marked as seen, with -1 in de (the same sender value enviarWink uses) and the friend's
        // id in para. Type 508 is also sent as tipo in the request.
        Mensagens mensagem = new Mensagens();
        mensagem.setColor(color);
        mensagem.setFont(fonte);
        mensagem.setDe(-1);
        mensagem.setMessage(text);
        mensagem.setVisualizada(true);
        mensagem.setTipo(508);
        mensagem.setTime(System.currentTimeMillis());
        mensagem.setPara(friend.getId());
        mensagem.setRiscado(riscado);
        mensagem.setItalico(italico);
        mensagem.setNegrito(negrito);
        mensagem.setSublinhado(sublinhado);
        mensagem.setAlinhamento(alinhamento);

        // The message is shown before the server answers and stored once it accepts it.
        mensagens.add(mensagem);
        // The list has no adapter until the first load finishes.
        if (rcConversa.getAdapter() != null)
        {
            rcConversa.getAdapter().notifyDataSetChanged();
            rcConversa.scrollToPosition(rcConversa.getAdapter().getItemCount() - 1);
        }


        // On success the message is stored by a background thread with its own database instance,
        // closed when done. A reload that runs before that write finishes reads the database
        // without this message.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, TelaPrincipal.serverUrl + "enviarMensagem.php", response ->
        {
            Log.v("RES", response);
            new Thread(() ->
            {
                Banco db = Room.databaseBuilder(this, Banco.class, "amigos").build();
                db.mensagensDao().addMessage(mensagem);
                db.close();
            }).start();
        }, error ->

        {
            // A message that was not delivered was never stored, so only the in-memory list is
            // rolled back.
            mensagens.remove(mensagem);
            rcConversa.getAdapter().notifyDataSetChanged();
            Toast.makeText(this,"A sua mensagem não pode ser entregue",Toast.LENGTH_SHORT).show();
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                // Keys sent: userId, tipo, texto, alinhamento, cor, fonte, italico, riscado,
                // sublinhado, negrito and to. Booleans go as "true" or "false", the alignment as
                // the radio button's view id, and the colour as a signed decimal int; #808080
                // becomes "-8355712".
                HashMap<String, String> params = new HashMap<>();
                params.put("userId", String.valueOf(new User(TelaConversa.this).getId()));
                params.put("tipo", String.valueOf(508));
                params.put("texto", text);
                params.put("alinhamento", String.valueOf(alinhamento));
                params.put("cor", String.valueOf(color));
                params.put("fonte", String.valueOf(fonte));
                params.put("italico", String.valueOf(italico));
                params.put("riscado", String.valueOf(riscado));
                params.put("sublinhado", String.valueOf(sublinhado));
                params.put("negrito", String.valueOf(negrito));
                params.put("to", String.valueOf(friend.getId()));
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }


    /**
     * Shows a toast and sends nothing.
     */
    public void enviarMensagemDeVoz(View view)
    {
        Toast.makeText(this, "Aguarde novas atualizações", Toast.LENGTH_SHORT).show();
    }


    /**
     * VideoView inside the latest wink dialog, used by visualizarWink for previews. It stays null
     * until showWinks has run once.
     */
    private VideoView videoDialog;
    /**
     * Opens the wink picker. Each call inflates a new layout and repoints videoDialog and
     * imgWinkSelecionado at it, so preview and selection target the dialog on screen.
     * wink_selecionado is not reset here, so a choice made in an earlier dialog carries over.
     */
    public void showWinks(View v)
    {
        final Dialog dialog=new Dialog(this);
        dialog.setCancelable(true);
        LayoutInflater inflater  = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view= inflater.inflate(R.layout.winks,null);
       videoDialog=view.findViewById(R.id.videview_dialog);
        imgWinkSelecionado = view.findViewById(R.id.imgWinkSelecionado);
        // The send button closes the dialog before sending. enviarWink reads wink_selecionado, not
        // anything in this dialog.
        view.findViewById(R.id.button4).setOnClickListener(view1 ->
        {
            dialog.dismiss();
            enviarWink(view1);
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Opens an emoticon grid. Each child at positions 0 to 39 gets a listener that appends its
     * code, re-renders the whole input through TextViewEmoji, closes the dialog and moves the
     * cursor to the end. Children past position 39 get no listener.
     */
    public void showEmoticons()
    {
        final Dialog dialog=new Dialog(this);

        LayoutInflater inflater  = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View v=inflater.inflate(R.layout.emoticons,null);
        GridLayout grid=v.findViewById(R.id.grid);

        // The grid's child order decides which code each cell inserts, so reordering the cells
        // means reordering these cases.
        for(int i=0;i<grid.getChildCount();i++)
        {
            switch(i) {
                case 0:
                    grid.getChildAt(i).setOnClickListener(v1 -> {

                        editText.append(" :D ");
                        // Replacing the whole text keeps the input rendered as one piece. It also
                        // fires the text watcher, so picking an emoticon counts as typing.
                        editText.setText(TextViewEmoji.getTextEmoji(editText.getText().toString(), TelaConversa.this));
                        dialog.dismiss();
                        // setText moves the cursor, so it is placed back at the end for the user
                        // to keep typing.
                        editText.setSelection(editText.getText().length());

                    });
                    break;
                case 1:
                    grid.getChildAt(i).setOnClickListener(v1 -> {

                        editText.append(" :o ");
                        editText.setText(TextViewEmoji.getTextEmoji(editText.getText().toString(), TelaConversa.this));
                        dialog.dismiss();
                        editText.setSelection(editText.getText().length());

                    });
                    break;
                case 2:
                    grid.getChildAt(i).setOnClickListener(v1 -> {
                        editText.append(" ;) ");
                        editText.setText(TextViewEmoji.getTextEmoji(editText.getText().toString(), TelaConversa.this));
                        dialog.dismiss();
                        editText.setSelection(editText.getText().length());
                    });
                    break;
                case 3:
                    grid.getChildAt(i).setOnClickListener(v1 -> {
                        editText.append(" (h) ");
                        editText.setText(TextViewEmoji.getTextEmoji(editText.getText().toString(), TelaConversa.this));
                        dialog.dismiss();
                        editText.setSelection(editText.getText().length());
                    });
                    break;
                case 4:
                    grid.getChildAt(i).setOnClickListener(v1 -> {
                        editText.append(" :) ");
                        editText.setText(TextViewEmoji.getTextEmoji(editText.getText().toString(), TelaConversa.this));
                        dialog.dismiss();
                        editText.setSelection(editText.getText().length());
                    });
                    break;
                case 5:
                    grid.getChildAt(i).setOnClickListener(v1 -> {
                        editText.append(" :p ");
                        editText.setText(TextViewEmoji.getTextEmoji(editText.getText().toString(), TelaConversa.this));
                        dialog.dismiss();
                        editText.setSelection(editText.getText().length());
                    });
                    break;
                case 6:
                    grid.getChildAt(i).setOnClickListener(v1 -> {
                        editText.append(" :@ ");
                        editText.setText(TextViewEmoji.getTextEmoji(editText.getText().toString(), TelaConversa.this));
                        dialog.dismiss();
                        editText.setSelection(editText.getText().length());
                    });
                    break;
                case 7:
                    grid.getChildAt(i).setOnClickListener(v1 -> {
                        editText.append(" :s ");
                        editText.setText(TextViewEmoji.getTextEmoji(editText.getText().toString(), TelaConversa.this));
                        dialog.dismiss();
                        editText.setSelection(editText.getText().length());
                    });
                    break;
                case 8:
                    grid.getChildAt(i).setOnClickListener(v1 -> {

                        editText.append(" :$ ");
                        editText.setText(TextViewEmoji.getTextEmoji(editText.getText().toString(), TelaConversa.this));
                        dialog.dismiss();
                        editText.setSelection(editText.getText().length());
                    });
                    break;
                case 9:
                    grid.getChildAt(i).setOnClickListener(v1 -> {
                        editText.append(" :( ");
                        editText.setText(TextViewEmoji.getTextEmoji(editText.getText().toString(), TelaConversa.this));
                        dialog.dismiss();
                        editText.setSelection(editText.getText().length());
                    });
                    break;
                case 10:
                    grid.getChildAt(i).setOnClickListener(v1 -> {
                        editText.append(" :'( ");
                        editText.setText(TextViewEmoji.getTextEmoji(editText.getText().toString(), TelaConversa.this));
                        dialog.dismiss();
                        editText.setSelection(editText.getText().length());
                    });
                    break;
                case 11:
                    grid.getChildAt(i).setOnClickListener(v1 -> {
                        editText.append(" :| ");
                        editText.setText(TextViewEmoji.getTextEmoji(editText.getText().toString(), TelaConversa.this));
                        dialog.dismiss();
                        editText.setSelection(editText.getText().length());
                    });
                    break;
                case 12:
                    grid.getChildAt(i).setOnClickListener(v1 -> {
                        editText.append(" (a) ");
                        editText.setText(TextViewEmoji.getTextEmoji(editText.getText().toString(), TelaConversa.this));
                        dialog.dismiss();
                        editText.setSelection(editText.getText().length());
                    });
                    break;
                case 13:
                    grid.getChildAt(i).setOnClickListener(v1 -> {
                        editText.append(" 8°| ");
                        editText.setText(TextViewEmoji.getTextEmoji(editText.getText().toString(), TelaConversa.this));
                        dialog.dismiss();
                        editText.setSelection(editText.getText().length());
                    });
                    break;
                case 14:
                    grid.getChildAt(i).setOnClickListener(v1 -> {
                        editText.append(" 8-| ");
                        editText.setText(TextViewEmoji.getTextEmoji(editText.getText().toString(), TelaConversa.this));
                        dialog.dismiss();
                        editText.setSelection(editText.getText().length());
                    });
                    break;
                case 15:
                    grid.getChildAt(i).setOnClickListener(v1 -> {
                        editText.append(" +°( ");
                        editText.setText(TextViewEmoji.getTextEmoji(editText.getText().toString(), TelaConversa.this));
                        dialog.dismiss();
                        editText.setSelection(editText.getText().length());
                    });
                    break;
                case 16:
                    grid.getChildAt(i).setOnClickListener(v1 -> {
                        // This code gets a leading space but no trailing one, unlike the others.
                        editText.append(" <o)");
                        editText.setText(TextViewEmoji.getTextEmoji(editText.getText().toString(), TelaConversa.this));
                        dialog.dismiss();
                        editText.setSelection(editText.getText().length());
                    });
                    break;
                case 17:
                    grid.getChildAt(i).setOnClickListener(v1 -> {
                        editText.append(" |-) ");
                        editText.setText(TextViewEmoji.getTextEmoji(editText.getText().toString(), TelaConversa.this));
                        dialog.dismiss();
                        editText.setSelection(editText.getText().length());
                    });
                    break;
                case 18:
                    grid.getChildAt(i).setOnClickListener(v1 -> {
                        editText.append(" *-) ");
                        editText.setText(TextViewEmoji.getTextEmoji(editText.getText().toString(), TelaConversa.this));
                        dialog.dismiss();
                        editText.setSelection(editText.getText().length());
                    });
                    break;
                case 19:
                    grid.getChildAt(i).setOnClickListener(v1 -> {
                        editText.append(" :-# ");
                        editText.setText(TextViewEmoji.getTextEmoji(editText.getText().toString(), TelaConversa.this));
                        dialog.dismiss();
                        editText.setSelection(editText.getText().length());
                    });
                    break;
                case 20:
                    grid.getChildAt(i).setOnClickListener(v1 -> {
                        editText.append(" :-* ");
                        editText.setText(TextViewEmoji.getTextEmoji(editText.getText().toString(), TelaConversa.this));
                        dialog.dismiss();
                        editText.setSelection(editText.getText().length());
                    });
                    break;
                case 21:
                    grid.getChildAt(i).setOnClickListener(v1 -> {
                        editText.append(" ^°) ");
                        editText.setText(TextViewEmoji.getTextEmoji(editText.getText().toString(), TelaConversa.this));
                        dialog.dismiss();
                        editText.setSelection(editText.getText().length());
                    });
                    break;
                case 22:
                    grid.getChildAt(i).setOnClickListener(v1 -> {
                        editText.append(" 8-) ");
                        editText.setText(TextViewEmoji.getTextEmoji(editText.getText().toString(), TelaConversa.this));
                        dialog.dismiss();
                        editText.setSelection(editText.getText().length());
                    });
                    break;
                case 23:
                    grid.getChildAt(i).setOnClickListener(v1 -> {
                        editText.append(" (l) ");
                        editText.setText(TextViewEmoji.getTextEmoji(editText.getText().toString(), TelaConversa.this));
                        dialog.dismiss();
                        editText.setSelection(editText.getText().length());
                    });
                    break;
                case 24:
                    grid.getChildAt(i).setOnClickListener(v1 -> {
                        editText.append(" (u) ");
                        editText.setText(TextViewEmoji.getTextEmoji(editText.getText().toString(), TelaConversa.this));
                        dialog.dismiss();
                        editText.setSelection(editText.getText().length());
                    });
                    break;
                case 25:
                    grid.getChildAt(i).setOnClickListener(v1 -> {
                        editText.append(" (m) ");
                        editText.setText(TextViewEmoji.getTextEmoji(editText.getText().toString(), TelaConversa.this));
                        dialog.dismiss();
                        editText.setSelection(editText.getText().length());
                    });
                    break;
                case 26:
                    grid.getChildAt(i).setOnClickListener(v1 -> {
                        editText.append(" (@) ");
                        editText.setText(TextViewEmoji.getTextEmoji(editText.getText().toString(), TelaConversa.this));
                        dialog.dismiss();
                        editText.setSelection(editText.getText().length());
                    });
                    break;
                case 27:
                    grid.getChildAt(i).setOnClickListener(v1 -> {
                        editText.append(" (&) ");
                        editText.setText(TextViewEmoji.getTextEmoji(editText.getText().toString(), TelaConversa.this));
                        dialog.dismiss();
                        editText.setSelection(editText.getText().length());
                    });
                    break;
                case 28:
                    grid.getChildAt(i).setOnClickListener(v1 -> {
                        editText.append(" (s) ");
                        editText.setText(TextViewEmoji.getTextEmoji(editText.getText().toString(), TelaConversa.this));
                        dialog.dismiss();
                        editText.setSelection(editText.getText().length());
                    });
                    break;
                case 29:
                    grid.getChildAt(i).setOnClickListener(v1 -> {
                        editText.append(" (b) ");
                        editText.setText(TextViewEmoji.getTextEmoji(editText.getText().toString(), TelaConversa.this));
                        dialog.dismiss();
                        editText.setSelection(editText.getText().length());
                    });
                    break;
                case 30:
                    grid.getChildAt(i).setOnClickListener(v1 -> {
                        editText.append(" (S) ");
                        editText.setText(TextViewEmoji.getTextEmoji(editText.getText().toString(), TelaConversa.this));
                        dialog.dismiss();
                        editText.setSelection(editText.getText().length());
                    });
                    break;
                case 31:
                    grid.getChildAt(i).setOnClickListener(v1 -> {
                        editText.append(" (*) ");
                        editText.setText(TextViewEmoji.getTextEmoji(editText.getText().toString(), TelaConversa.this));
                        dialog.dismiss();
                        editText.setSelection(editText.getText().length());
                    });
                    break;
                case 32:
                    grid.getChildAt(i).setOnClickListener(v1 -> {
                        editText.append(" (#) ");
                        editText.setText(TextViewEmoji.getTextEmoji(editText.getText().toString(), TelaConversa.this));
                        dialog.dismiss();
                        editText.setSelection(editText.getText().length());
                    });
                    break;
                case 33:
                    grid.getChildAt(i).setOnClickListener(v1 -> {
                        editText.append(" (R) ");
                        editText.setText(TextViewEmoji.getTextEmoji(editText.getText().toString(), TelaConversa.this));
                        dialog.dismiss();
                        editText.setSelection(editText.getText().length());
                    });
                    break;
                case 34:
                    grid.getChildAt(i).setOnClickListener(v1 -> {
                        editText.append(" ({) ");
                        editText.setText(TextViewEmoji.getTextEmoji(editText.getText().toString(), TelaConversa.this));
                        dialog.dismiss();
                        editText.setSelection(editText.getText().length());
                    });
                    break;
                case 35:
                    grid.getChildAt(i).setOnClickListener(v1 -> {
                        editText.append(" (}) ");
                        editText.setText(TextViewEmoji.getTextEmoji(editText.getText().toString(), TelaConversa.this));
                        dialog.dismiss();
                        editText.setSelection(editText.getText().length());
                    });
                    break;
                case 36:
                    grid.getChildAt(i).setOnClickListener(v1 -> {
                        editText.append(" (K) ");
                        editText.setText(TextViewEmoji.getTextEmoji(editText.getText().toString(), TelaConversa.this));
                        dialog.dismiss();
                        editText.setSelection(editText.getText().length());
                    });
                    break;
                case 37:
                    grid.getChildAt(i).setOnClickListener(v1 -> {
                        editText.append(" (F) ");
                        editText.setText(TextViewEmoji.getTextEmoji(editText.getText().toString(), TelaConversa.this));
                        dialog.dismiss();
                        editText.setSelection(editText.getText().length());
                    });
                    break;
                case 38:
                    grid.getChildAt(i).setOnClickListener(v1 -> {
                        editText.append(" (W) ");
                        editText.setText(TextViewEmoji.getTextEmoji(editText.getText().toString(), TelaConversa.this));
                        dialog.dismiss();
                        editText.setSelection(editText.getText().length());
                    });
                    break;
                case 39:
                    grid.getChildAt(i).setOnClickListener(v1 -> {
                        editText.append(" (O) ");
                        editText.setText(TextViewEmoji.getTextEmoji(editText.getText().toString(), TelaConversa.this));
                        dialog.dismiss();
                        editText.setSelection(editText.getText().length());
                    });
                    break;
            }
        }
        dialog.setContentView(v);
        dialog.setCancelable(true);
        // Sizes the dialog to its content and anchors it to the bottom of the screen.
        WindowManager.LayoutParams params =dialog.getWindow().getAttributes();
        params.width=WindowManager.LayoutParams.WRAP_CONTENT;
        params.height=WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity=Gravity.BOTTOM;
        // Keeps the keyboard open while the grid is showing.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
    }


    /**
     * On API 21 and above, paints the status bar blue. The flag lets the window draw the system
     * bar background.
     */
    public void colorStatusBar()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLUE);
        }
    }

    /**
     * Approximates a bitmap's average colour by scaling it down to 1×1 with filtering and reading
     * that single pixel. The scaled copy is recycled before returning.
     */
    public static int getDominantColor(Bitmap bitmap) {
        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
        final int color = newBitmap.getPixel(0, 0);
        newBitmap.recycle();
        return color;
    }




    /**
     * Previews the selected wink inside the picker dialog. It relies on showWinks having set
     * videoDialog, picks the raw video and the dialog background colour from wink_selecionado,
     * then plays the clip with the same fade-in and cleanup as mostrarWink.
     */
    public void visualizarWink(View view)
    {
         // Fallback when the id matches no case, such as the 0 the field holds before any
         // selection: the balloon video plays and the background is left as it is.
         int winkToShow=R.raw.balao;
        VideoView videoView=videoDialog;
        switch (wink_selecionado)
        {
            case R.id.balao:
                winkToShow=R.raw.balao;
                videoView.getRootView().setBackgroundColor(Color.WHITE);


                break;
            case R.id.boca:
                videoView.getRootView().setBackgroundColor(Color.WHITE);
                winkToShow=R.raw.beijo;


                break;
            case R.id.coracao:
                videoView.getRootView().setBackgroundColor(Color.rgb(52,93,174));
                winkToShow=R.raw.coracao;


                break;
            case R.id.danca:
                videoView.getRootView().setBackgroundColor(Color.rgb(133,53,133));
                winkToShow=R.raw.danca;


                break;
            case R.id.lado:
                videoView.getRootView().setBackgroundColor(Color.rgb(52,174,51));
                winkToShow=R.raw.lado;

                break;
            case R.id.lampada:
                videoView.getRootView().setBackgroundColor(Color.WHITE);
                winkToShow=R.raw.lampada;

                break;
            case R.id.lingua:
                videoView.getRootView().setBackgroundColor(Color.rgb(51,51,175));

                winkToShow=R.raw.lingua;
                break;
            case R.id.mao:
                videoView.getRootView().setBackgroundColor(Color.rgb(176,173,255));

                winkToShow=R.raw.mao;

                break;
            case R.id.menino:
                videoView.getRootView().setBackgroundColor(Color.WHITE);

                winkToShow=R.raw.sorvete;

                break;
            case R.id.nave:
                winkToShow =R.raw.nave;
                videoView.getRootView().setBackgroundColor(Color.rgb(51,51,51));

                break;
            case R.id.porco:
                videoView.getRootView().setBackgroundColor(Color.WHITE);

                winkToShow=R.raw.porco;
                break;
            case R.id.quebrando:
                videoView.getRootView().setBackgroundColor(Color.WHITE);

                winkToShow=R.raw.quebrando;
                break;
            case R.id.reverencia:
                videoView.getRootView().setBackgroundColor(Color.WHITE);

                winkToShow=R.raw.reverencia;
                break;
            case R.id.rindo:
                videoView.getRootView().setBackgroundColor(Color.WHITE);

                winkToShow=R.raw.mulher_rindo;
                break;
            // -1 is the value enviarWink leaves in wink_selecionado after a send.
            case -1:
                videoView.getRootView().setBackgroundColor(Color.WHITE);

                winkToShow=R.raw.balao;

                break;
            case R.id.sapo:
                videoView.getRootView().setBackgroundColor(Color.WHITE);

                winkToShow=R.raw.sapo;
                break;
        }

        videoView.setVisibility(View.VISIBLE);

        // Builds an android.resource URI from the package name and the raw resource id, the form
        // VideoView accepts for bundled media.
        String path = "android.resource://" + getPackageName() + "/" + winkToShow;
        videoView.setVideoURI(Uri.parse(path));
        // Fully transparent until the player reports its first rendered frame; the info listener
        // below then makes it opaque.
        videoView.setAlpha(0);
        videoView.setVisibility(View.VISIBLE);

        // Playback starts only once the player is prepared, and the info listener is attached to
        // that prepared player.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                videoView.setVisibility(View.VISIBLE);
                videoView.start();
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener()
                {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra)
                    {
                        // Returns true only for the rendering-start event, which it handles. Other
                        // events report false.
                        boolean tratado=  false;
                        if(what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START)
                        {
                            videoView.setAlpha(1);
                            tratado=true;
                        }
                        return tratado;
                    }
                });
            }
        });
        // Rewinds so each preview begins at the first frame.
        videoView.seekTo(0);
        // After the clip ends the view is hidden and the background reset to white for the next
        // preview.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                videoView.setVisibility(View.GONE);
                videoView.getRootView().setBackgroundColor(Color.WHITE);
            }
        });

    }

    /**
     * Plays a wink over the conversation itself. The id is a wink view id or -1, as stored in a
     * type-256 message, and the switch picks the video and tints both imageView5 and the root
     * background. carregarMensagens calls it for unseen received winks, and enviarWink calls it
     * once the server accepts one.
     */
    public void mostrarWink(int wink_selecionado)
    {
        // An unknown id plays the balloon video and leaves the colours unchanged. This case list
        // must match those in visualizarWink and selecionarWink, since all three interpret the
        // same ids.
        int winkToShow=R.raw.balao;
        switch (wink_selecionado)
        {
            case R.id.balao:
                winkToShow=R.raw.balao;
                findViewById(R.id.imageView5).setBackgroundColor(Color.WHITE);
                videoView.getRootView().setBackgroundColor(Color.WHITE);


                break;
            case R.id.boca:
                findViewById(R.id.imageView5).setBackgroundColor(Color.WHITE);
                videoView.getRootView().setBackgroundColor(Color.WHITE);
                winkToShow=R.raw.beijo;


                break;
            case R.id.coracao:
                findViewById(R.id.imageView5).setBackgroundColor(Color.rgb(52,93,174));
                videoView.getRootView().setBackgroundColor(Color.rgb(52,93,174));
                winkToShow=R.raw.coracao;


                break;
            case R.id.danca:
                findViewById(R.id.imageView5).setBackgroundColor(Color.rgb(133,53,133));
                videoView.getRootView().setBackgroundColor(Color.rgb(133,53,133));
                winkToShow=R.raw.danca;


                break;
            case R.id.lado:
                findViewById(R.id.imageView5).setBackgroundColor(Color.rgb(52,174,51));
                videoView.getRootView().setBackgroundColor(Color.rgb(52,174,51));
                winkToShow=R.raw.lado;

                break;
            case R.id.lampada:
                findViewById(R.id.imageView5).setBackgroundColor(Color.WHITE);
                videoView.getRootView().setBackgroundColor(Color.WHITE);
                winkToShow=R.raw.lampada;

                break;
            case R.id.lingua:
                findViewById(R.id.imageView5).setBackgroundColor(Color.rgb(51,51,175));
                videoView.getRootView().setBackgroundColor(Color.rgb(51,51,175));

                winkToShow=R.raw.lingua;
                break;
            case R.id.mao:
                findViewById(R.id.imageView5).setBackgroundColor(Color.rgb(176,173,255));
                videoView.getRootView().setBackgroundColor(Color.rgb(176,173,255));

                winkToShow=R.raw.mao;

                break;
            case R.id.menino:
                findViewById(R.id.imageView5).setBackgroundColor(Color.WHITE);
                videoView.getRootView().setBackgroundColor(Color.WHITE);

                winkToShow=R.raw.sorvete;

                break;
            case R.id.nave:
                winkToShow =R.raw.nave;
                findViewById(R.id.imageView5).setBackgroundColor(Color.rgb(51,51,51));
                videoView.getRootView().setBackgroundColor(Color.rgb(51,51,51));

                break;
            case R.id.porco:
                findViewById(R.id.imageView5).setBackgroundColor(Color.WHITE);
                videoView.getRootView().setBackgroundColor(Color.WHITE);

                winkToShow=R.raw.porco;
                break;
            case R.id.quebrando:
                findViewById(R.id.imageView5).setBackgroundColor(Color.WHITE);
                videoView.getRootView().setBackgroundColor(Color.WHITE);

                winkToShow=R.raw.quebrando;
                break;
            case R.id.reverencia:
                findViewById(R.id.imageView5).setBackgroundColor(Color.WHITE);
                videoView.getRootView().setBackgroundColor(Color.WHITE);

                winkToShow=R.raw.reverencia;
                break;
            case R.id.rindo:
                findViewById(R.id.imageView5).setBackgroundColor(Color.WHITE);
                videoView.getRootView().setBackgroundColor(Color.WHITE);

                winkToShow=R.raw.mulher_rindo;
                break;
            case -1:
                findViewById(R.id.imageView5).setBackgroundColor(Color.WHITE);
                videoView.getRootView().setBackgroundColor(Color.WHITE);

                winkToShow=R.raw.balao;

                break;
            case R.id.sapo:
                findViewById(R.id.imageView5).setBackgroundColor(Color.WHITE);
                videoView.getRootView().setBackgroundColor(Color.WHITE);

                winkToShow=R.raw.sapo;
                break;
        }

        videoView.setVisibility(View.VISIBLE);

        String path = "android.resource://" + getPackageName() + "/" + winkToShow;
        videoView.setVideoURI(Uri.parse(path));
        // Starts at 0.9 opacity until the first frame renders, when the info listener makes it
        // fully opaque.
        videoView.setAlpha(0.9f);
        videoView.setVisibility(View.VISIBLE);

        ((ImageView) findViewById(R.id.imageView5)).setImageResource(android.R.color.transparent);
        // The header image is emptied and the message list dimmed to 0.1 while the wink plays. The
        // completion listener restores both.
        rcConversa.setAlpha(0.1f);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                videoView.setVisibility(View.VISIBLE);
                // imageView8 is hidden only once the video is ready to start, and shown again on
                // completion.
                findViewById(R.id.imageView8).setVisibility(View.INVISIBLE);
                videoView.start();
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener()
                {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra)
                    {
                        boolean tratado=  false;
                        if(what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START)
                        {
                            videoView.setAlpha(1);
                            tratado=true;
                        }

                        return tratado;
                    }
                });
            }
        });
        // Rewinds so a wink played earlier in this view starts from the beginning.
        videoView.seekTo(0);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                // Restores everything the wink changed: the video is hidden, the header drawable
                // and its visibility return, the background goes back to white, the list is
                // undimmed and imageView8 is shown.
                videoView.setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.imageView5)).setImageResource(R.drawable.top_background);
                findViewById(R.id.imageView5).setVisibility(View.VISIBLE);
                videoView.getRootView().setBackgroundColor(Color.WHITE);
                rcConversa.setAlpha(1f);
                findViewById(R.id.imageView8).setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Id of the wink view last passed to selecionarWink: 0 before any choice and -1 after each
     * send.
     */
    public int wink_selecionado;
    /**
     * Records a wink choice from the clicked view's id and shows its thumbnail in the picker. The
     * id is stored even when it matches no case, and then the preview image is left unchanged.
     */
    public void selecionarWink(View view)
    {
        switch (view.getId()) {
            case R.id.balao:
                imgWinkSelecionado.setImageResource(R.drawable.balao_wink);
                break;
            case R.id.boca:
                imgWinkSelecionado.setImageResource(R.drawable.wink_boca);
                break;
            case R.id.coracao:
                imgWinkSelecionado.setImageResource(R.drawable.wink_coracao);
                break;
            case R.id.danca:
                imgWinkSelecionado.setImageResource(R.drawable.wink_dance);
                break;
            case R.id.lado:
                imgWinkSelecionado.setImageResource(R.drawable.wink_lado);
                break;
            case R.id.lampada:
                imgWinkSelecionado.setImageResource(R.drawable.wink_lampada);
                break;
            case R.id.lingua:
                imgWinkSelecionado.setImageResource(R.drawable.wink_p);
                break;
            case R.id.mao:
                imgWinkSelecionado.setImageResource(R.drawable.wink_mao);
                break;
            case R.id.menino:
                imgWinkSelecionado.setImageResource(R.drawable.wink_menino);
                break;
            case R.id.nave:
                imgWinkSelecionado.setImageResource(R.drawable.wink_nave);
                break;
            case R.id.porco:
                imgWinkSelecionado.setImageResource(R.drawable.wink_porco);
                break;
            case R.id.quebrando:
                imgWinkSelecionado.setImageResource(R.drawable.wink_quebranddo_tudo);
                break;
            case R.id.reverencia:
                imgWinkSelecionado.setImageResource(R.drawable.wink_reverencia);
                break;
            case R.id.rindo:
                imgWinkSelecionado.setImageResource(R.drawable.wink_mulher_rindo);
                break;
            case R.id.sapo:
                imgWinkSelecionado.setImageResource(R.drawable.wink_sapo);
                break;
        }

        wink_selecionado=view.getId();
    }

    /**
     * Fills the header: the photo, a status frame chosen by ChangeDisponibilade from the status
     * string, and the nickname and phrase rendered through TextViewEmoji.
     */
    public void configureAmigo()
    {
        ImageView img=findViewById(R.id.img);
        ImageUtils.loadProfileImage(this,img,friend.getFoto());

        ImageView imgMoldura = findViewById(R.id.imgMoldura);
        imgMoldura.setImageResource(ChangeDisponibilade.getMolduraFromStatus(friend.getStatus()));

        TextView txtNome = findViewById(R.id.txtNome);
        txtNome.setText(TextViewEmoji.getTextEmoji(friend.getNickName(), this));

        TextView txtFrase=findViewById(R.id.txtFrase);
        txtFrase.setText(TextViewEmoji.getTextEmoji(friend.getFrase(),this));
    }

    /**
     * Shown at once and stored once the server accepts it, like a text message. The wink itself
     * plays here only after the server answers.
     */
    public void enviarWink(View view)
    {
        // Unlike a text message, a wink message gets no time, colour or formatting. Its body is
        // the selected id as decimal text.
        Mensagens mensagem = new Mensagens();
        mensagem.setDe(-1);
        mensagem.setPara(friend.getId());
        mensagem.setTipo(256);
        mensagem.setVisualizada(true);
        mensagem.setMessage(String.valueOf(wink_selecionado));
        // Reset after copying, so a second send without a new choice sends "-1", which mostrarWink
        // and visualizarWink map to the balloon video on white.
        wink_selecionado = -1;
        //Adiciona a mensagem à lista em memória usada pelo adaptador
        mensagens.add(mensagem);
        //Garante que estará scroolada (rolada) para o ultimo item, quando a lista já tem adaptador
        if (rcConversa.getAdapter() != null)
        {
            //Notifica o adaptador do recyclerView que uma mensagem foi adicionada
            rcConversa.getAdapter().notifyDataSetChanged();
            rcConversa.scrollToPosition(rcConversa.getAdapter().getItemCount() - 1);
        }

        // On success the wink is stored and plays locally. On error only the in-memory list is
        // rolled back, as in enviarMessagem.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, TelaPrincipal.serverUrl + "enviarWink.php", response ->
        {
            //Adiciona a mensagem de forma assincrona no banco de dados, o banco de dados é local e portanto fica no próprio aparelho para que não trave a aplicação ainda mais o acesso a banco de dados
            new Thread(() ->
            {
                //Cria uma intancia do banco de dados
                Banco db = Room.databaseBuilder(this, Banco.class, "amigos").build();
                //Adiciona a mensagem interna a banco de dados
                db.mensagensDao().addMessage(mensagem);
                //fecha o banco de dados
                db.close();
            }).start();
            // Parses the message's own body, since wink_selecionado has already been reset to -1
            // by the time the response arrives.
            mostrarWink(Integer.parseInt(mensagem.getMessage()));
            Log.v("RES", response);
        }, error ->
        {
            mensagens.remove(mensagem);
            rcConversa.getAdapter().notifyDataSetChanged();
            Toast.makeText(this,"A sua mensagem não pode ser entregue",Toast.LENGTH_SHORT).show();
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                HashMap<String, String> params = new HashMap<>();
                // Keys sent: userId, tipo 256, texto holding the wink id, and to.
                params.put("userId", String.valueOf(new User(TelaConversa.this).getId()));
                params.put("tipo", String.valueOf(256));
                params.put("texto", mensagem.getMessage());
                params.put("to", String.valueOf(friend.getId()));
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Registers again the receivers that onStop unregistered, and loads what arrived meanwhile.
     */
    @Override
    protected void onRestart()
    {
        // Each receiver is registered with a fresh filter carrying the same action string as in
        // onCreate.
        super.onRestart();
        registerReceiver(receiver, new IntentFilter("com.talretia.msnmessenger.Receiver.SmsReceiver"));
        registerReceiver(digitandoReceiver, new IntentFilter("com.talretia.msnmessenger.Receiver.DigitandoReceiver"));
        registerReceiver(winkReceiver, new IntentFilter("com.talretia.msnmessenger.Receiver.WinkReceiver"));
        registerReceiver(nudgeReceiver, new IntentFilter("com.talretia.msnmessenger.Receiver.NudgeReceiver"));
        // onStart and onResume follow onRestart, so this reload starts before the screen is back
        // in front. onResume then restores friendIdConversationRunning.
        carregarMensagens();
    }

    /**
     * Unregisters the four receivers so that no broadcast is handled while the screen is hidden.
     * The null checks skip receivers never assigned. unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, and that exception is caught
     * and logged.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        // -1 marks that no conversation screen is in the foreground. It is set before the
        // unregister calls, so a failing one cannot skip it.
        friendIdConversationRunning=-1;
        try
        {
            if (receiver != null)
            {
                unregisterReceiver(receiver);
            }
            if (digitandoReceiver != null)
            {
                unregisterReceiver(digitandoReceiver);
            }
            if (winkReceiver != null)
            {
                unregisterReceiver(winkReceiver);
            }
            if (nudgeReceiver != null)
            {
                unregisterReceiver(nudgeReceiver);
            }
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
    }
}
