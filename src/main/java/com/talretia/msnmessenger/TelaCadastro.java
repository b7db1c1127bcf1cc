/*
 * Registration screen: it checks name, email, password and terms acceptance, then POSTs them with
 * a profile picture to the server's cadastrarUsuario.php and moves to TelaLogin on success. The
 * picture comes from the camera, the gallery or a built-in avatar, chosen in the full-screen
 * dialog that trocarFoto opens. onActivityResult and clickOnImagemPadrao record the choice in the
 * shared fields imageUri, base64, mImageBitmap, drawable and tag; onResume mirrors it into img,
 * and colocarFoto turns it into request parameters. Those handlers write to imgDialog, which only
 * trocarFoto sets, so the dialog must have been opened first.
 */
package com.talretia.msnmessenger;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talretia.msnmessenger.Core.App;
import com.talretia.msnmessenger.Utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class TelaCadastro extends AppCompatActivity {
    /**
     * Request codes that tell onActivityResult whether a result came from the gallery chooser
     * (PICTURE) or the camera (CAMERA_REQUEST).
     */
    private static final int PICTURE = 427;
    private EditText edtEmail, edtNome, edtSenha, edtRepitaSenha;
    private CheckBox chTermos;
    private TextView txtOla;
    ImageView img;
    private ImageView imgDialog;
    /**
     * JPEG of the camera or gallery picture, Base64-encoded by getImageEncoded; it is sent as foto
     * only while imageUri is non-null.
     */
    private String base64;
    /**
     * Camera output file or gallery content URI; non-null means a photo is chosen, and it then
     * wins over tag in colocarFoto and over the stock avatar in onResume.
     */
    Uri imageUri;
    private static final int CAMERA_REQUEST = 1337;
    private Bitmap mImageBitmap;
    /**
     * Drawable of a tapped built-in avatar; trocarFoto and onResume show it first, and it is
     * cleared when a photo arrives or the stock avatar is picked.
     */
    private Drawable drawable;
    /**
     * Code sent as foto for a built-in avatar: the tapped view's tag, or "1" for the stock boneco
     * image.
     */
    String tag;


    public void initViews() {
        img = findViewById(R.id.img);
        txtOla = findViewById(R.id.txtOla);
        edtNome = findViewById(R.id.edtNome);
        // The greeting follows the first word of the name as it is typed.
        edtNome.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                try {
                    // For example "Ana Maria" splits to ["Ana", "Maria"] and shows "Olá, Ana"; a
                    // text of only spaces splits to an empty array, index 0 throws, and the catch
                    // leaves the previous greeting in place.
                    if (s.toString().contains(" ")) {
                        txtOla.setText("Olá, " + s.toString().split(" ")[0]);

                    } else {
                        txtOla.setText("Olá, " + s.toString());


                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edtEmail = findViewById(R.id.edtEmail);
        edtSenha = findViewById(R.id.edtSenha);
        edtRepitaSenha = findViewById(R.id.edtRepitaSenha);
        chTermos = findViewById(R.id.chTermos);


        // A long press on the terms checkbox opens the terms text through App.showTermos;
        // returning false leaves the event unconsumed.
        chTermos.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                App.showTermos(TelaCadastro.this);
                return false;
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_cadastro);
        initViews();


    }

    public void trocarFoto(View v) {

        final Dialog dialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.choose_pic, null);

        // The preview is kept in a field so the picture handlers can update it while this dialog
        // is open.
        imgDialog = view.findViewById(R.id.imageView43);

        // The preview prefers the tapped avatar, then the decoded photo, then the stock image.
        if (drawable != null) imgDialog.setImageDrawable(drawable);
        else if (mImageBitmap != null) imgDialog.setImageBitmap(mImageBitmap);
        else imgDialog.setImageResource(R.drawable.boneco);
        Button btnVoltar = view.findViewById(R.id.btnVoltar);
        btnVoltar.setOnClickListener(view1 -> {
            dialog.dismiss();
            // A dialog does not pause the activity, so onResume is called by hand to copy the
            // choice into img.
            onResume();
        });
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
    }

    public void cadastrar(View v) {
        // Nothing is sent unless isFormCorrect passes; name, email and password are read once into
        // locals that the callbacks and getParams capture.
        if (isFormCorrect()) {
            String nome = edtNome.getText().toString();
            String email = edtEmail.getText().toString();
            String senha = edtSenha.getText().toString();

            // Blocking dialog that greets the first word of the name; every response branch and
            // the error listener dismiss it.
            final Dialog dialogCriandoConta = new Dialog(this);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.criando_conta, null);
            TextView txtNome = view.findViewById(R.id.txtNome);
            String[] nomes = nome.split(" ");
            txtNome.setText("Olá, " + nomes[0]);
            dialogCriandoConta.setCancelable(false);
            dialogCriandoConta.setContentView(view);
            dialogCriandoConta.show();

            RequestQueue requestQueue = Volley.newRequestQueue(this);
            // Replies are plain text compared case-insensitively: error_email flags the email
            // field, sucesso shows the welcome dialog, and anything else or a network error shows
            // a toast.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, TelaPrincipal.serverUrl + "cadastrarUsuario.php", response -> {
                Log.v("RES", response);
                if (response.equalsIgnoreCase("error_email")) {
                    dialogCriandoConta.dismiss();
                    edtEmail.setError("Esse email já está sendo utilizado  por outra pessoa");
                    edtEmail.requestFocus();
                } else if (response.equalsIgnoreCase("sucesso")) {
                    dialogCriandoConta.dismiss();
                    AlertDialog.Builder al = new AlertDialog.Builder(this);
                    al.setTitle("Bem vindo, " + nome);
                    al.setMessage("Note que o MSN Messenger  - Relembre ainda está em fase de desenvolvimento. Esperamos que você se sinta em 2009 :)");
                    al.setPositiveButton("Começar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Only the welcome dialog's button leaves the screen, opening
                            // TelaLogin and finishing this activity.
                            startActivity(new Intent(TelaCadastro.this, TelaLogin.class));
                            finish();
                        }
                    });
                    al.setCancelable(false);
                    al.show();
                } else {
                    dialogCriandoConta.dismiss();
                    Toast.makeText(this, "Não foi possivel cadastrar", Toast.LENGTH_SHORT).show();
                }
            }, error -> {
                dialogCriandoConta.dismiss();
                Toast.makeText(this, "Não foi possivel cadastrar", Toast.LENGTH_SHORT).show();
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("nome", nome);
                    params.put("email", email);
                    params.put("senha", senha);
                    // Volley calls getParams when it sends the request, so the picture state at
                    // that moment is what gets added.
                    colocarFoto(params);

                    return params;
                }
            };
            // The one attempt waits 30000 ms (30 s) before timing out; retry rethrows, so a
            // registration that timed out is not sent again.
            stringRequest.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    return 30000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 3;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    throw error;
                }
            });
            requestQueue.add(stringRequest);
        }

    }


    /**
     * A chosen photo sends its Base64 data plus a timestamped image_name; otherwise a built-in
     * avatar sends its tag as foto, and with neither foto is empty.
     */
    void colocarFoto(Map<String, String> params) {
        if (imageUri != null) {
            params.put("image_name", "mypic" + System.currentTimeMillis());
            params.put("foto", base64);
        } else if (tag != null) {
            params.put("foto", tag);
        } else {
            params.put("foto", "");
        }
    }

    /**
     * Fields are checked in order and checking stops at the first failure, so one tap shows only
     * one error; the password pair is judged last by StringUtils.senhaIsValid, which also receives
     * edtSenha.
     */
    public boolean isFormCorrect() {
        boolean correct = false;
        if (edtNome.getText().toString().isEmpty()) {
            edtNome.setError("Qual seu nome ?");
        } else if (edtEmail.getText().toString().isEmpty() || !StringUtils.emailValido(edtEmail.getText().toString())) {
            edtEmail.setError("Esse email está correto?");

        } else if (edtSenha.getText().toString().isEmpty()) {
            edtSenha.setError("Sua senha está correta?");
        } else if (!chTermos.isChecked()) {
            Toast.makeText(this, "Você precisa concordar com os termos de uso para criar uma conta.", Toast.LENGTH_SHORT).show();
            chTermos.setError("Você precisa concordar com os termos de uso para criar uma conta.");
        } else {
            correct = StringUtils.senhaIsValid(edtSenha.getText().toString(), edtRepitaSenha.getText().toString(), edtSenha);
        }
        return correct;
    }


    public void abrirCamera(View v) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photo = null;
        try {
            photo = createImageFile();
        } catch (IOException e) {
            e.printStackTrace();
            // Without a file there is nowhere for the photo to go, so the camera is not opened.
            return;
        }


        // The camera writes the full-size photo to this URI through EXTRA_OUTPUT; the authority
        // passed is the package name, so the provider must be declared under that authority.
        imageUri = FileProvider.getUriForFile(this, getPackageName(), photo);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(cameraIntent, CAMERA_REQUEST);

    }


    /**
     * Creates an empty temp file, named from the current milliseconds with a .jpg suffix, in the
     * app-specific external Pictures directory.
     */
    private File createImageFile() throws IOException {
        String imageFileName = String.valueOf(System.currentTimeMillis());
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    public void getImageFromGallery(View v) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.setType("image/*");
        // setAction replaces the capture action, so the chooser lists apps that answer
        // ACTION_GET_CONTENT for any image type.
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results change nothing.
        if (resultCode == RESULT_OK) {
            // A new photo clears the tapped avatar drawable so the photo takes precedence in the
            // preview and in onResume.
            drawable = null;
            if (requestCode == CAMERA_REQUEST) {
                // The camera wrote to the imageUri set in abrirCamera, so the result intent is not
                // read and that file is decoded instead.
                Toast.makeText(this, "Camera request" + imageUri.getPath(), Toast.LENGTH_SHORT).show();
                imgDialog.setImageURI(imageUri);
                base64 = getImageEncoded(imageUri);
            } else if (requestCode == PICTURE) {
                // The gallery returns its own content URI, which replaces any earlier camera file.
                imageUri = data.getData();
                base64 = getImageEncoded(imageUri);
                mImageBitmap = null;
                imgDialog.setImageURI(imageUri);
            }
        }
    }

    /**
     * Choosing a built-in avatar clears imageUri, base64 and mImageBitmap, so colocarFoto sends
     * tag instead of a photo.
     */
    public void clickOnImagemPadrao(View v) {
        mImageBitmap = null;
        imageUri = null;
        base64 = "";
        ImageView imagem = (ImageView) v;
        // For the stock boneco view no drawable is kept; its code is fixed at "1" and the preview
        // uses the resource.
        if (v.getId() == R.id.imageBoneco) {
            drawable = null;
            tag = "1";
            imgDialog.setImageResource(R.drawable.boneco);
        } else {
            tag = (String) v.getTag();
            drawable = imagem.getDrawable();
            imgDialog.setImageDrawable(drawable);
        }
    }

    /**
     * Decodes the image at the URI, shrinks it with getResizedBitmap, compresses it to JPEG at
     * quality 70 and Base64-encodes the bytes, also keeping the resized bitmap in mImageBitmap; on
     * an IOException the initial placeholder text is returned.
     */
    public String getImageEncoded(Uri imageUri) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String base64 = "Vazio";
        try (InputStream in = getContentResolver().openInputStream(imageUri)) {
            mImageBitmap = BitmapFactory.decodeStream(in);
            mImageBitmap = getResizedBitmap(mImageBitmap);
            mImageBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            base64 = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
        } catch (IOException e) {


        }
        return base64;
    }

    public Bitmap getResizedBitmap(Bitmap bitmap) {
        Bitmap resizedBitmap = bitmap;
        // Both sides are halved by integer division, without filtering, until neither exceeds 600
        // px: 2400x1800 becomes 1200x900, then 600x450, and stops because 600 is not greater than
        // 600; an image already within 600x600 comes back unchanged.
        while (resizedBitmap.getWidth() > 600 || resizedBitmap.getHeight() > 600) {
            resizedBitmap = Bitmap.createScaledBitmap(resizedBitmap,
                    resizedBitmap.getWidth() / 2, resizedBitmap.getHeight() / 2, false);

        }
        return resizedBitmap;
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen and from trocarFoto's back button; it shows the
        // tapped avatar first, then the photo URI, then the stock image.
        super.onResume();
        if (drawable != null) {
            img.setImageDrawable(drawable);
        } else if (imageUri != null) {
            img.setImageURI(imageUri);
        } else {
            img.setImageResource(R.drawable.boneco);
        }
    }
}
