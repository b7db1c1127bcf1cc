/*
 * Resolves profile pictures for ImageViews. loadProfileImage asks Picasso for serverUrl plus the
 * given name, showing a loading placeholder meanwhile. If the download fails, it treats the name
 * as a number and shows the bundled avatar that getResourceByTag picks for it. Text that isn't a
 * number gets the default figure. The transformation hands the bitmap on unchanged, and posts it
 * to the view on the UI thread as soon as it is decoded.
 */
package com.talretia.msnmessenger.Utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.talretia.msnmessenger.R;
import com.talretia.msnmessenger.TelaPrincipal;

public abstract class ImageUtils {
    /**
     * Tags are one ahead of the drawable numbers: tag 2 gives av1 and tag 23 gives av22. Any other
     * value, including 0, 1 or negatives, gives boneco.
     */
    public static int getResourceByTag(int tag){
        switch (tag) {
            case 2:
                return R.drawable.av1;
            case 3:
                return R.drawable.av2;
            case 4:
                return R.drawable.av3;
            case 5:
                return R.drawable.av4;
            case 6:
                return R.drawable.av5;
            case 7:
                return R.drawable.av6;
            case 8:
                return R.drawable.av7;
            case 9:
                return R.drawable.av8;
            case 10:
                return R.drawable.av9;
            case 11:
                return R.drawable.av10;
            case 12:
                return R.drawable.av11;
            case 13:
                return R.drawable.av12;
            case 14:
                return R.drawable.av13;
            case 15:
                return R.drawable.av14;
            case 16:
                return R.drawable.av15;
            case 17:
                return R.drawable.av16;
            case 18:
                return R.drawable.av17;
            case 19:
                return R.drawable.av18;
            case 20:
                return R.drawable.av19;
            case 21:
                return R.drawable.av20;
            case 22:
                return R.drawable.av21;
            case 23:
                return R.drawable.av22;
            default:
                return R.drawable.boneco;
        }
    }

    /**
     * foto is appended as-is to serverUrl, so it must be a path relative to that base. act is used
     * only to reach the UI thread from the transformation.
     */
    public static void loadProfileImage(final Activity act, final ImageView img, final String foto){
        Picasso.get()
                .load(TelaPrincipal.serverUrl + foto)
                .placeholder(R.drawable.boneco_carregando)
                .transform(new Transformation() {
                    @Override
                    public Bitmap transform(final Bitmap source) {
                        // Picasso runs transformations off the main thread, so the view update is
                        // posted to the UI thread. Returning source unchanged lets Picasso set the
                        // same bitmap again when it delivers the result.
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                img.setImageBitmap(source);
                            }
                        });
                        return source;
                    }

                    @Override
                    public String key() {
                        return "";
                    }
                })
                .into(img, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                        // Sem foto no servidor: usa o avatar local indicado pelo numero
                        try {
                            // For example, foto "5" shows av4. foto "eu.jpg" makes parseInt throw,
                            // which is caught to show boneco instead.
                            img.setImageResource(getResourceByTag(Integer.parseInt(foto)));
                        } catch (NumberFormatException e1) {
                            img.setImageResource(R.drawable.boneco);
                            e1.printStackTrace();
                        }
                    }
                });
        // Picasso loads asynchronously, so this logs the requested URL before the load has
        // finished.
        Log.v("loadin",TelaPrincipal.serverUrl + foto);
    }
}
