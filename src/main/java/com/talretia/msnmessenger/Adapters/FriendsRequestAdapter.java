/*
 * Lists the pending friend invitations that TelaPrincipal passes in and sends the user's answer
 * for each one to the server. Each row's two buttons call responder with the invitation and the
 * word aceitar or recusar, and responder posts userId, convite_id and resposta with Volley. On
 * success the row is removed from the shared list and the adapter is refreshed. An acceptance also
 * reloads the friend list. The static dialog closes once no invitation is left; otherwise
 * verificarConvites runs. On failure only a Toast is shown and the list stays unchanged.
 */
package com.talretia.msnmessenger.Adapters;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talretia.msnmessenger.Entidades.Friends;
import com.talretia.msnmessenger.Entidades.FriendsRequest;
import com.talretia.msnmessenger.Entidades.User;
import com.talretia.msnmessenger.R;
import com.talretia.msnmessenger.TelaPrincipal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The invitations in TelaPrincipal's dialog; each row accepts or declines through
 * responderConvite.php.
 */
public class FriendsRequestAdapter extends RecyclerView.Adapter<FriendsRequestAdapter.ViewHolder> {

    /**
     * Typed as TelaPrincipal rather than a plain Activity because responder calls
     * verificarConvites on it.
     */
    private TelaPrincipal act;
    /**
     * This is the same List object the caller holds; responder removes answered invitations from
     * it directly.
     */
    private List<FriendsRequest> convites;

    public FriendsRequestAdapter(TelaPrincipal act, List<FriendsRequest> convites) {
        this.act = act;
        this.convites = convites;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(act).inflate(R.layout.item_convite, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FriendsRequest convite = convites.get(position);
        holder.txtNome.setText(convite.getName());
        holder.txtEmail.setText(convite.getEmail());
        holder.btnAceitar.setOnClickListener(v -> responder(convite, "aceitar"));
        holder.btnRecusar.setOnClickListener(v -> responder(convite, "recusar"));
    }

    /**
     * resposta is sent exactly as given, and only the string aceitar also triggers the friend
     * reload.
     */
    private void responder(FriendsRequest convite, String resposta) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, TelaPrincipal.serverUrl + "responderConvite.php", response -> {
            Log.v("RES", response);
            // remove matches the captured object, so positions shifted by earlier removals do not
            // matter.
            convites.remove(convite);
            notifyDataSetChanged();
            if (resposta.equals("aceitar")) {
                // After an acceptance the friend list is fetched again, and getFriendsOnServer
                // sends its broadcast when the local table is updated.
                Friends.getFriendsOnServer(act);
            }
            // This check runs after the removal. For example, with one invitation left the list is
            // now empty and the dialog is dismissed.
            if (convites.isEmpty()) {
                TelaPrincipal.dialog.dismiss();
            } else {
                act.verificarConvites();
            }
        }, error -> Toast.makeText(act, "Algo deu errado, por favor verifique sua conexão com a Internet", Toast.LENGTH_LONG).show()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("userId", String.valueOf(new User(act).getId()));
                params.put("convite_id", String.valueOf(convite.getId_request()));
                params.put("resposta", resposta);
                return params;
            }
        };
        // Each answer creates a new request queue.
        Volley.newRequestQueue(act).add(stringRequest);
    }

    @Override
    public int getItemCount() {
        return convites.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtNome, txtEmail;
        View btnAceitar, btnRecusar;

        ViewHolder(View v) {
            super(v);
            txtNome = v.findViewById(R.id.txtNome);
            txtEmail = v.findViewById(R.id.txtEmail);
            btnAceitar = v.findViewById(R.id.btnAceitar);
            btnRecusar = v.findViewById(R.id.btnRecusar);
        }
    }
}
