/*
 * Renders each Mensagens of the conversation in an item_mensagem row and picks one of two looks by
 * tipo. Tipos 256 and 703 become a single grey line that names the sender and the event, with the
 * sender label blanked. Any other tipo shows a sender line ending in "diz:" and the message styled
 * by TextViewEmoji and TelaConversa.configuraFonte. The friend's nickname is fixed at construction
 * and used for every message the user did not send.
 */
package com.talretia.msnmessenger.Adapters;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talretia.msnmessenger.Entidades.Mensagens;
import com.talretia.msnmessenger.R;
import com.talretia.msnmessenger.TelaConversa;
import com.talretia.msnmessenger.Utils.TextViewEmoji;

import java.util.List;

/**
 * The conversation's rows: who said it, then the text in its own style; winks (256) and nudges
 * (703) read as such. de is -1 for the user's own messages.
 */
public class MensagensAdapter extends RecyclerView.Adapter<MensagensAdapter.ViewHolder> {

    private TelaConversa act;
    private List<Mensagens> mensagens;
    private String nickName;

    public MensagensAdapter(TelaConversa act, List<Mensagens> mensagens, String nickName) {
        this.act = act;
        this.mensagens = mensagens;
        this.nickName = nickName;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(act).inflate(R.layout.item_mensagem, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Mensagens sms = mensagens.get(position);
        // Any de other than -1 is shown with the friend's nickname, whatever its actual value.
        String quem = sms.getDe() == -1 ? "Você" : nickName;
        if (sms.getTipo() == 256 || sms.getTipo() == 703) {
            // Cleared explicitly because a recycled holder may still show an earlier sender line.
            holder.txtDe.setText("");
            holder.txtMensagem.setText(quem + (sms.getTipo() == 256 ? " enviou um wink" : " chamou a atenção"));
            holder.txtMensagem.setTextColor(Color.GRAY);
            holder.txtMensagem.setGravity(Gravity.START);
            TextViewEmoji.configuraEfeitos(holder.txtMensagem, false, false, false, true);
        } else {
            holder.txtDe.setText(TextViewEmoji.getTextEmoji(quem + " diz:", act));
            TextViewEmoji.setTextColorEmoji(holder.txtMensagem, act, sms);
            // configuraFonte sets the family alone, so the bold/italic style is put back after it.
            int estilo = (sms.isNegrito() ? Typeface.BOLD : 0) | (sms.isItalico() ? Typeface.ITALIC : 0);
            act.configuraFonte(holder.txtMensagem, sms.getFont());
            // Passing the current typeface keeps the family that configuraFonte just chose while
            // estilo sets bold and italic.
            holder.txtMensagem.setTypeface(holder.txtMensagem.getTypeface(), estilo);
        }
    }

    @Override
    public int getItemCount() {
        return mensagens.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtDe, txtMensagem;

        ViewHolder(View v) {
            super(v);
            txtDe = v.findViewById(R.id.txtDe);
            txtMensagem = v.findViewById(R.id.txtMensagem);
        }
    }
}
