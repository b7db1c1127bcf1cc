/*
 * Maps availability status text to drawables and positions, and animates the change of a profile
 * frame. The three lookup methods test the status case-insensitively in the same order, and each
 * falls back to the online result for unrecognized text. In that order, "offline" and "invisivel"
 * share one outcome. getPositionByStatus returns the same 0–3 numbering that mudouDisponibilidade
 * switches on, so its result can be passed straight in.
 */
package com.talretia.msnmessenger.Utils;

import android.animation.Animator;
import android.widget.ImageView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.talretia.msnmessenger.R;

//Define qual imagem mostrar na MolduraPerfi
public abstract class ChangeDisponibilade {
    /**
     * Fades the frame out, swaps the drawable chosen by position, then fades it back in. The swap
     * sits in onAnimationEnd so that the new image only appears once the frame is fully faded.
     */
    public static void mudouDisponibilidade(final ImageView imgMoldura, final int position){
        YoYo.with(Techniques.FadeOut).withListener(new Animator.AnimatorListener(){
            @Override
            public void onAnimationCancel(Animator animation) {}
            @Override
            public void onAnimationRepeat(Animator animation) {}
            @Override
            public void onAnimationStart(Animator animation) {}
            @Override
            public void onAnimationEnd(Animator animation) {
//Troca a moldura conforme a disponibilidade escolhida
                switch (position) {
                    // Positions run 0 online, 1 ocupado, 2 ausente, 3 offline. Any other value
                    // matches no case, so the old image is kept but the fade-in below still runs.
                    case 0:
                        imgMoldura.setImageResource(R.drawable.av_online);
                        break;
                    case 1:
                        imgMoldura.setImageResource(R.drawable.av_ocupado);
                        break;
                    case 2:
                        imgMoldura.setImageResource(R.drawable.av_ausente);
                        break;
                    case 3:
                        imgMoldura.setImageResource(R.drawable.av_offline);
                        break;
                }
                YoYo.with(Techniques.FadeIn).playOn(imgMoldura);
            }
        }).playOn(imgMoldura);

    }

    //Funcao Retorna uma moldura a partir de uma status
    public static int getMolduraFromStatus(String status){
        // status must be non-null, since equalsIgnoreCase is called on it. Matching is exact apart
        // from case, so "Ocupado " with a trailing space falls to online.
        if (status.equalsIgnoreCase("ocupado")){
            return R.drawable.av_ocupado;
        } else if (status.equalsIgnoreCase("offline") || status.equalsIgnoreCase("invisivel")){
            return R.drawable.av_offline;
        } else if (status.equalsIgnoreCase("ausente")){
            return R.drawable.av_ausente;
        } else {
            return R.drawable.av_online;
        }
    }

    /**
     * Gives the index used by mudouDisponibilidade: for example, "INVISIVEL" gives 3, and "" or
     * any unknown text gives 0.
     */
    public static int getPositionByStatus(String status){
        if (status.equalsIgnoreCase("ocupado")){
            return 1;
        } else if (status.equalsIgnoreCase("offline") || status.equalsIgnoreCase("invisivel")){
            return 3;
        } else if (status.equalsIgnoreCase("ausente")){
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * Uses the same checks as the frame lookup but returns the small icon; offline and invisivel
     * both get the invisivel drawable.
     */
    public static int getStatusSmallImageByStatus(String status){
        if (status.equalsIgnoreCase("ocupado")){
            return R.drawable.ocupado;
        } else if (status.equalsIgnoreCase("offline") || status.equalsIgnoreCase("invisivel")){
            return R.drawable.invisivel;
        } else if (status.equalsIgnoreCase("ausente")){
            return R.drawable.ausente;
        } else {
            return R.drawable.online;
        }
    }
}
