/*
 * Receives Firebase data messages and chooses a branch from the "tipo" key: contact added, friend
 * status change, text message, typing signal, wink, nudge or friendship invite. For the four
 * message-like types, a Mensagens record is built from the payload on the calling thread. A new
 * thread then opens the Room database "amigos", stores the record, broadcasts an update action and
 * calls Mensagens.apagarMensagensRecebidas with the message id. Depending on the type and on
 * TelaConversa.friendIdConversationRunning, it then shows a notification or launches TelaConversa.
 * showNotification builds the shared notification, and abrirTelaPrincipal implements
 * NotificationInterface.
 */
package com.talretia.msnmessenger.Servicos;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.arch.persistence.room.Room;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.talretia.msnmessenger.Database.Banco;
import com.talretia.msnmessenger.Entidades.Friends;
import com.talretia.msnmessenger.Entidades.Mensagens;
import com.talretia.msnmessenger.Entidades.User;
import com.talretia.msnmessenger.Interface.NotificationInterface;
import com.talretia.msnmessenger.R;
import com.talretia.msnmessenger.TelaConversa;
import com.talretia.msnmessenger.TelaPrincipal;

import java.util.GregorianCalendar;
import java.util.Map;

public class NotificaoPrimeiroPlano extends FirebaseMessagingService implements NotificationInterface {


    /**
     * Every branch reads fixed keys from getData(). A missing key gives null, and Integer.parseInt
     * throws NumberFormatException on null or non-numeric text, so a payload lacking a key that
     * its branch parses stops in that branch.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);



        // Payloads without a "tipo" key are ignored entirely. All comparisons below are
        // case-insensitive, so "SMS" and "sms" take the same branch.
        if(remoteMessage.getData().containsKey("tipo")) {

            Log.v("RECEIVER", remoteMessage.getData().get("tipo"));
            if (remoteMessage.getData().get("tipo").equalsIgnoreCase("adicionar_contato")) {

                final String titulo = remoteMessage.getData().get("titulo");
                final String mensagem = remoteMessage.getData().get("messagem");
                Log.v("titulo", remoteMessage.getData().toString());
                // The friend list is requested from the server before notifying. The notification
                // plays the raw sound "type" and opens TelaPrincipal when tapped.
                Friends.getFriendsOnServer(getApplicationContext());

                showNotification(titulo, mensagem, "type", new Intent(getApplicationContext(), TelaPrincipal.class));

            } else if (remoteMessage.getData().get("tipo").equalsIgnoreCase("status_mudanca")) {

                // Room rejects database access on the main thread by default, so the lookup and
                // update run on a fresh thread. A new database instance is built for this message
                // and closed at the end.
                new Thread(() -> {

                    Banco db = Room.databaseBuilder(getApplicationContext(),
                            Banco.class, "amigos").build();
                    // The friend id is parsed inside the thread. getFriendById returns null for a
                    // friend missing from the local table, and then everything except close is
                    // skipped.
                    Friends friend = db.friendsDao().getFriendById(Integer.parseInt(remoteMessage.getData().get("id")));
                    if (friend != null) {
                        if (friend.getStatus() != null) {

                            // A notification fires only on a change from Offline or Invisivel to
                            // any other status. For example, a stored Invisivel with newStatus
                            // Online notifies, while a stored Online with newStatus Offline does
                            // not. newStatus must be present, because it is dereferenced here.
                            if (
                                    friend.getStatus().equalsIgnoreCase("Offline")
                                            || friend.getStatus().equalsIgnoreCase("Invisivel")
                            ) {

                                if (
                                        !remoteMessage.getData().get("newStatus").equalsIgnoreCase("Offline")
                                                && !remoteMessage.getData().get("newStatus").equalsIgnoreCase("Invisivel")
                                ) {

                                    // The extras carry the friend's stored profile so TelaConversa
                                    // can open without another lookup. STATUS still holds the old
                                    // status, because setStatus runs only after this call.
                                    showNotification(friend.getNickName() + " acabou de entrar", friend.getFrase(), "contact_online", new Intent(getApplicationContext(), TelaConversa.class)
                                            .putExtra("friendId", friend.getId())
                                            .putExtra("NOME", friend.getName())
                                            .putExtra("APELIDO", friend.getNickName())
                                            .putExtra("FRASE", friend.getFrase())
                                            .putExtra("FOTO", friend.getFoto())
                                            .putExtra("STATUS", friend.getStatus()));
                                }

                            }
                            // The status is stored only when the friend exists and already has a
                            // non-null status. A null status is never replaced.
                            friend.setStatus(remoteMessage.getData().get("newStatus"));

                            // The friend row is saved with its new status. The broadcast then uses
                            // MyReceiver's name as its action and the extra updateListFriends so
                            // that listeners reload the friend list.
                            db.friendsDao().updateFriend(friend);
                            Intent it = new Intent();
                            it.putExtra("updateListFriends", "now");
                            it.setAction("com.talretia.msnmessenger.Receiver.MyReceiver");
                            this.sendBroadcast(it);

                        }
                    }
                    // Runs whether or not the friend was found, so the per-message database
                    // instance is released.
                    db.close();


                }).start();


            } else if (remoteMessage.getData().get("tipo").equalsIgnoreCase("sms")) {
                // Fields are parsed on the service thread before the worker starts.
                // Boolean.parseBoolean returns false for anything other than "true" in any case,
                // including null, while the integer fields fonte, cor, de and alinhamento throw on
                // null.
                Log.v("REMOTE", "remote");
                Mensagens sms = new Mensagens();

                Map<String, String> data = remoteMessage.getData();

                sms.setId(Integer.parseInt(data.get("id")));

                // Incoming text is stored with type code 508 and marked unread.
                sms.setTipo(508);
                sms.setVisualizada(false);
                sms.setSublinhado(Boolean.parseBoolean(data.get("sublinhado")));
                sms.setRiscado(Boolean.parseBoolean(data.get("riscado")));
                sms.setNegrito(Boolean.parseBoolean(data.get("negrito")));
                sms.setFont(Integer.parseInt(data.get("fonte")));
                sms.setItalico(Boolean.parseBoolean(data.get("italico")));
                sms.setColor(Integer.parseInt(data.get("cor")));
                sms.setMessage(data.get("mensagem"));

                Log.v("SMSRECE", sms.getMessage());
                sms.setDe(Integer.parseInt(data.get("de")));
                // The recipient is the locally stored user. The time is this device's receive
                // time, not a value from the payload.
                sms.setPara(new User(this.getApplicationContext()).getId());
                sms.setTime(new GregorianCalendar().getTimeInMillis());
                sms.setAlinhamento(Integer.parseInt(data.get("alinhamento")));

                new Thread(() -> {
                    Banco db = Room.databaseBuilder(getApplicationContext(),
                            Banco.class, "amigos").build();
                    // The message is stored before the friend check. A message from a sender
                    // missing from the local friend table, or whose status is null, is saved but
                    // gets no broadcast, no apagarMensagensRecebidas call and no notification.
                    db.mensagensDao().addMessage(sms);
                    Friends friend = db.friendsDao().getFriendById(sms.getDe());
                    if (friend != null) {
                        if (friend.getStatus() != null) {

                            // Listeners for the SmsReceiver action reload the conversation. After
                            // that, apagarMensagensRecebidas is called with the server message id.
                            Intent it = new Intent();
                            it.putExtra("updateConversation", "now");
                            it.setAction("com.talretia.msnmessenger.Receiver.SmsReceiver");
                            this.sendBroadcast(it);
                            Mensagens.apagarMensagensRecebidas(this.getApplicationContext(), sms.getId());
                            // The notification is skipped only when the sender equals
                            // TelaConversa.friendIdConversationRunning. For example, with that
                            // value at 7, a message from 7 shows nothing and a message from 9
                            // notifies.
                            if(TelaConversa.friendIdConversationRunning != sms.getDe()){
                                // The title comes from the payload key "titulo", and the sound is
                                // the raw resource "type". Tapping opens TelaConversa with the
                                // sender's profile.
                                showNotification(data.get("titulo"), sms.getMessage(), "type", new Intent(getApplicationContext(), TelaConversa.class)
                                        .putExtra("friendId", friend.getId())
                                        .putExtra("NOME", friend.getName())
                                        .putExtra("APELIDO", friend.getNickName())
                                        .putExtra("FRASE", friend.getFrase())
                                        .putExtra("FOTO", friend.getFoto())
                                        .putExtra("STATUS", friend.getStatus()));

                            }


                            Log.v("NOTF", friend.getName());
                        }
                    }
                    db.close();

                }).start();


            } else if (remoteMessage.getData().get("tipo").equalsIgnoreCase("digitando")) {
                // Typing signals are never stored. The broadcast goes out only when "de" equals
                // TelaConversa.friendIdConversationRunning; otherwise the signal is just logged
                // and dropped.
                Intent it = new Intent();
                it.putExtra("updateConversation", "now");
                it.setAction("com.talretia.msnmessenger.Receiver.DigitandoReceiver");

                if(Integer.parseInt(remoteMessage.getData().get("de")) == TelaConversa.friendIdConversationRunning){

                    this.sendBroadcast(it);
                }else{
                    Log.v("res", "de and id diferrent");
                }


            }else if (remoteMessage.getData().get("tipo").equalsIgnoreCase("wink")) {
                Log.v("REMOTE", remoteMessage.getData().get("mensagem"));
                Mensagens sms = new Mensagens();

                Map<String, String> data = remoteMessage.getData();
                sms.setId(Integer.parseInt(data.get("id")));
                // Winks are stored with type code 256 and marked unread. They keep the message
                // text but no formatting fields.
                sms.setTipo(256);
                sms.setVisualizada(false);
                sms.setMessage(remoteMessage.getData().get("mensagem"));
                sms.setDe(Integer.parseInt(remoteMessage.getData().get("de")));

                sms.setPara(new User(this.getApplicationContext()).getId());
                sms.setTime(new GregorianCalendar().getTimeInMillis());
                new Thread(() -> {
                    Banco db = Room.databaseBuilder(getApplicationContext(),
                            Banco.class, "amigos").build();
                    // Unlike sms, the wink is saved, broadcast and passed to
                    // apagarMensagensRecebidas without checking the friend table first.
                    db.mensagensDao().addMessage(sms);

                    Intent it = new Intent();
                    it.putExtra("updateConversation", "now");
                    it.setAction("com.talretia.msnmessenger.Receiver.WinkReceiver");
                    this.sendBroadcast(it);
                    Mensagens.apagarMensagensRecebidas(this.getApplicationContext(), sms.getId());
                    // When the sender's conversation is not the value in
                    // friendIdConversationRunning, TelaConversa is launched directly instead of a
                    // notification being shown.
                    if(TelaConversa.friendIdConversationRunning != sms.getDe()){

                        // The friend is looked up only when a launch is needed.
                        // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called from
                        // the application context, outside any activity.
                        Friends friend = db.friendsDao().getFriendById(sms.getDe());
                        if (friend != null)
                            this.getApplicationContext()
                                    .startActivity(new Intent(getApplicationContext(), TelaConversa.class)
                                            .putExtra("friendId", friend.getId())
                                            .putExtra("NOME", friend.getName())
                                            .putExtra("APELIDO", friend.getNickName())
                                            .putExtra("FRASE", friend.getFrase())
                                            .putExtra("FOTO", friend.getFoto())
                                            .putExtra("STATUS", friend.getStatus())
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                    }
                    db.close();
                }).start();


            }else if (remoteMessage.getData().get("tipo").equalsIgnoreCase("nudge")) {
                Log.v("REMOTE", "remote");
                Mensagens sms = new Mensagens();

                Map<String, String> data = remoteMessage.getData();

                sms.setId(Integer.parseInt(data.get("id")));
                // Nudges are stored with type code 703, already marked as viewed, and with no
                // message text.
                sms.setTipo(703);
                sms.setVisualizada(true);
                sms.setDe(Integer.parseInt(remoteMessage.getData().get("de")));
                sms.setPara(new User(this.getApplicationContext()).getId());
                sms.setTime(new GregorianCalendar().getTimeInMillis());
                new Thread(() -> {
                    Banco db = Room.databaseBuilder(getApplicationContext(),
                            Banco.class, "amigos").build();
                    db.mensagensDao().addMessage(sms);

                    Intent it = new Intent();
                    it.putExtra("updateConversation", "now");
                    it.setAction("com.talretia.msnmessenger.Receiver.NudgeReceiver");
                    // Listeners for the NudgeReceiver action reload the conversation before the
                    // conditional launch below.
                    this.sendBroadcast(it);
                    Mensagens.apagarMensagensRecebidas(this.getApplicationContext(), sms.getId());
                    if(TelaConversa.friendIdConversationRunning != sms.getDe()){

                        Friends friend = db.friendsDao().getFriendById(sms.getDe());
                        // The launch matches the wink path but adds the extra nudge=true, and
                        // skips the launch if the sender is missing locally.
                        if (friend != null)
                            this.getApplicationContext()
                                    .startActivity(new Intent(getApplicationContext(), TelaConversa.class)
                                            .putExtra("friendId", friend.getId())
                                            .putExtra("NOME", friend.getName())
                                            .putExtra("APELIDO", friend.getNickName())
                                            .putExtra("FRASE", friend.getFrase())
                                            .putExtra("FOTO", friend.getFoto())
                                            .putExtra("STATUS", friend.getStatus())
                                            .putExtra("nudge", true)
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                    }
                    db.close();
                }).start();


            }else if (remoteMessage.getData().get("tipo").equalsIgnoreCase("convite_amizade")) {
                Log.v("REMOTE", "remote");
                Mensagens sms = new Mensagens();

                Map<String, String> data = remoteMessage.getData();

                sms.setId(Integer.parseInt(data.get("id")));
                // An invite follows exactly the nudge steps: type code 703, marked viewed, the
                // NudgeReceiver action, and a TelaConversa launch with nudge=true.
                sms.setTipo(703);
                sms.setVisualizada(true);
                sms.setDe(Integer.parseInt(remoteMessage.getData().get("de")));
                sms.setPara(new User(this.getApplicationContext()).getId());
                sms.setTime(new GregorianCalendar().getTimeInMillis());
                new Thread(() -> {
                    Banco db = Room.databaseBuilder(getApplicationContext(),
                            Banco.class, "amigos").build();
                    db.mensagensDao().addMessage(sms);

                    Intent it = new Intent();
                    it.putExtra("updateConversation", "now");
                    it.setAction("com.talretia.msnmessenger.Receiver.NudgeReceiver");
                    this.sendBroadcast(it);
                    Mensagens.apagarMensagensRecebidas(this.getApplicationContext(), sms.getId());
                    if(TelaConversa.friendIdConversationRunning != sms.getDe()){

                        Friends friend = db.friendsDao().getFriendById(sms.getDe());
                        if (friend != null)
                            this.getApplicationContext()
                                    .startActivity(new Intent(getApplicationContext(), TelaConversa.class)
                                            .putExtra("friendId", friend.getId())
                                            .putExtra("NOME", friend.getName())
                                            .putExtra("APELIDO", friend.getNickName())
                                            .putExtra("FRASE", friend.getFrase())
                                            .putExtra("FOTO", friend.getFoto())
                                            .putExtra("STATUS", friend.getStatus())
                                            .putExtra("nudge", true)
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                    }
                    db.close();
                }).start();


            }
        }

    }


    /**
     * Posts a notification with the given title and text, sets the raw resource named by songName
     * as its sound, vibrates the device once and opens intent when tapped. Every call uses
     * notification id 1, so each new notification replaces the one already shown.
     */
    public void showNotification(String title, String description, String songName, Intent intent){
        NotificationManager nf = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // On API 26+ the channel "4655" is passed to createNotificationChannel on every call. Once
        // the channel exists, that call leaves its importance, lights and vibration unchanged.
        String NOTIFICATION_CHANNEL_ID = "4655";
        Notification.Builder notif;


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notif =  new Notification.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                        .setContentTitle(title)
                        .setContentText(description)

                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_adc));


                CharSequence channelName = "NONAME";
                //Reconfigure the importance level to get your sound
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.YELLOW);
                notificationChannel.enableVibration(true);
                // The values alternate wait and vibrate durations in milliseconds, starting with a
                // 100 ms wait.
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                nf.createNotificationChannel(notificationChannel);
            } else{
                notif =  new Notification.Builder(getApplicationContext())
                        .setContentTitle(title)
                        .setContentText(description)

                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_adc));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes.Builder attrs = new AudioAttributes.Builder();
                attrs.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
                attrs.setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_INSTANT);
                notif.setSound(
                        Uri.parse("android.resource://" + getPackageName() + "/raw/" + songName + "/"),
                        attrs.build());
            } else{
                notif.setSound(Uri.parse("android.resource://" + getPackageName() + "/raw/" + songName + "/"), AudioManager.STREAM_ALARM);
            }
            // The device vibrates for 500 ms right away, separately from the notification. On API
            // 26+ the amplitude is 1, the lowest value in the 1 to 255 range.
            Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE) ;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(500, 1));
            }else{
                vibrator.vibrate(500);

            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notif.setPriority(Notification.PRIORITY_HIGH);
            }
            // The layout remote_view shows the title in textView35 and the description in
            // txtMessage. It is applied only from API 24, so older versions show the builder's
            // default title and text.
            RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.remote_view);
            contentView.setCharSequence(R.id.txtMessage, "setText", description);
            contentView.setCharSequence(R.id.textView35, "setText", title);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Android 7.0 or higher, assume O will have this as well...
                notif.setCustomHeadsUpContentView(contentView);
                notif.setCustomContentView(contentView);
                notif.setCustomBigContentView(contentView);
            }



            // Request code 520 is fixed. PendingIntents for the same activity therefore match, and
            // FLAG_UPDATE_CURRENT replaces their extras with those of the newest intent.
            PendingIntent contentIntent = PendingIntent.getActivity(this.getApplicationContext()
                    , 520, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notif.setAutoCancel(true);
            notif.setContentIntent(contentIntent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                nf.notify(1, notif.build());
            }else{
                // Before API 16, getNotification is the builder's way to produce the Notification
                // object.
                nf.notify(1, notif.getNotification());
            }

    }

    @Override
    public void abrirTelaPrincipal() {
          // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application
          // context rather than an activity.
          getApplicationContext().startActivity(new Intent(getApplicationContext(), TelaPrincipal.class)
                  .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
