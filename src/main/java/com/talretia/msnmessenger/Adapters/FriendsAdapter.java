/*
 * Shows the friends in the given list, one item_amigo row for each entry, and wires each row to
 * two actions. onBindViewHolder fills the row from the Friends object at that position. It then
 * attaches listeners that capture that same object. A tap starts TelaConversa with the friend's
 * fields as extras. A long press flips the favourite flag in memory, writes the whole row to the
 * "amigos" Room database on a new thread, and then sends the MyReceiver broadcast. The adapter
 * keeps the list it was given, so changes made to it elsewhere appear only after the owner
 * notifies the adapter.
 */
package com.talretia.msnmessenger.Adapters;

import android.app.Activity;
import android.arch.persistence.room.Room;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talretia.msnmessenger.Database.Banco;
import com.talretia.msnmessenger.Entidades.Friends;
import com.talretia.msnmessenger.R;
import com.talretia.msnmessenger.TelaConversa;
import com.talretia.msnmessenger.Utils.ChangeDisponibilade;
import com.talretia.msnmessenger.Utils.ImageUtils;
import com.talretia.msnmessenger.Utils.TextViewEmoji;

import java.util.List;

/**
 * One row a friend: photo, small status icon, nickname and phrase. A tap opens the conversation,
 * a long press toggles the favourite.
 */
public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.ViewHolder> {

    /**
     * Serves as the inflation context and as the sender of activities and broadcasts, so it must
     * be a live Activity while rows are bound.
     */
    private Activity act;
    private List<Friends> friends;

    public FriendsAdapter(Activity act, List<Friends> friends) {
        this.act = act;
        this.friends = friends;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(act).inflate(R.layout.item_amigo, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The listeners below close over this object, and every bind sets new listeners, so a
        // recycled holder never acts on an earlier friend.
        Friends friend = friends.get(position);
        ImageUtils.loadProfileImage(act, holder.img, friend.getFoto());
        // ChangeDisponibilade maps the status string to a small icon resource.
        holder.imgStatus.setImageResource(ChangeDisponibilade.getStatusSmallImageByStatus(friend.getStatus()));
        holder.txtNome.setText(TextViewEmoji.getTextEmoji(friend.getNickName(), act));
        holder.txtFrase.setText(TextViewEmoji.getTextEmoji(friend.getFrase(), act));
        // The extras carry the fields the conversation screen reads; friendId is the int from
        // getId and matches the primary key of the local table.
        holder.itemView.setOnClickListener(v -> act.startActivity(new Intent(act, TelaConversa.class)
                .putExtra("friendId", friend.getId())
                .putExtra("NOME", friend.getName())
                .putExtra("APELIDO", friend.getNickName())
                .putExtra("FRASE", friend.getFrase())
                .putExtra("FOTO", friend.getFoto())
                .putExtra("STATUS", friend.getStatus())));
        holder.itemView.setOnLongClickListener(v -> {
            // The flag is flipped on the shared Friends object first, so the adapter's list
            // already holds the new value before the database write finishes.
            friend.setFavorite(!friend.isFavorite());
            new Thread(() -> {
                // Room refuses database access on the main thread by default, hence the new
                // Thread; each press opens its own instance and closes it after the write.
                Banco db = Room.databaseBuilder(act, Banco.class, "amigos").build();
                // updateFriend rewrites every column of the row with this id, so all of the
                // in-memory fields are written back along with the flag.
                db.friendsDao().updateFriend(friend);
                db.close();
                // TelaPrincipal reloads its lists on this broadcast.
                act.sendBroadcast(new Intent("com.talretia.msnmessenger.Receiver.MyReceiver"));
            }).start();
            // Returning true consumes the long press, so the tap listener does not also fire.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    /**
     * Looks up the four child views once per inflated row, so binding does no view lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img, imgStatus;
        TextView txtNome, txtFrase;

        ViewHolder(View v) {
            super(v);
            img = v.findViewById(R.id.img);
            imgStatus = v.findViewById(R.id.imgStatus);
            txtNome = v.findViewById(R.id.txtNome);
            txtFrase = v.findViewById(R.id.txtFrase);
        }
    }
}
