/*
 * Validates form input. emailValido runs substring heuristics on an address and returns a boolean.
 * senhaIsValid checks a password against its confirmation, its length and a digit, and reports
 * failures through the EditText's error as well as its return value.
 */
package com.talretia.msnmessenger.Utils;

import android.widget.EditText;

import java.util.ArrayList;
import java.util.regex.Pattern;

public abstract class StringUtils {
    //Funcao que valida email
    public static boolean emailValido(String email){
       // Set by the first check, it can only stay or be cleared by the next two, so an address
       // must pass all three to return true.
       boolean emailvalido = false;
       ArrayList<String> dominioValido = new ArrayList<>();
       dominioValido.add("hotmail");
       dominioValido.add("gmail");
       dominioValido.add("yahoo");
       dominioValido.add("bol");
       dominioValido.add("live");
       dominioValido.add(".br");
       dominioValido.add(".com");
       dominioValido.add(".us");
       dominioValido.add(".ca");
       dominioValido.add(".it" );
       dominioValido.add(".org");
       // A single occurrence of any of these characters anywhere in the address rejects it.
       ArrayList<String> caracteresinvalido = new ArrayList<>();
       caracteresinvalido.add("^");
       caracteresinvalido.add("#");
       caracteresinvalido.add("$");
       caracteresinvalido.add("%");
       caracteresinvalido.add("¨");
       caracteresinvalido.add("&");
       caracteresinvalido.add("*");
       caracteresinvalido.add("(");
       caracteresinvalido.add(")");
       caracteresinvalido.add("+");
       caracteresinvalido.add("/");
       caracteresinvalido.add("}");
       caracteresinvalido.add("{");
       caracteresinvalido.add("[");
       caracteresinvalido.add("]");
       caracteresinvalido.add("´");
       caracteresinvalido.add("`");
       caracteresinvalido.add("~");
       caracteresinvalido.add(">");
       caracteresinvalido.add("<");
       caracteresinvalido.add("|");
       caracteresinvalido.add("?");
       caracteresinvalido.add("!");
       caracteresinvalido.add("'");
       caracteresinvalido.add("\"");
        // An empty address returns false. A null one throws, since isEmpty is called on it.
        if (!email.isEmpty()){
           if (email.contains("@") && email.contains(".")){
               emailvalido = true;
           }

           if (emailvalido){
               boolean passou = false;
               // passou records whether at least one entry matched. Without it, emailvalido would
               // stay true from the first check even when nothing matched.
               for (int i = 0; i < dominioValido.size(); i++) {
                   if (email.contains(dominioValido.get(i))) {
                       emailvalido = true;
                       passou = true;
                   }
               }
               if (!passou){
                   emailvalido = false;
               }
           }

           if (emailvalido){
               for (int i = 0; i < caracteresinvalido.size(); i++) {
                   if (email.contains(caracteresinvalido.get(i))){
                       emailvalido = false;
                   }
               }
           }
       }
        return emailvalido;
    }

    /**
     * Every rule is checked without stopping, and each failure overwrites the field's error. For
     * example, with "abc" and confirmation "abd", all three rules fail and only the digit message
     * remains shown. The result is still false.
     */
    public static boolean senhaIsValid(String senha, String confirmacao, EditText editText){
        // find succeeds if at least one digit appears anywhere in the password.
        final Pattern digitPattern = Pattern.compile("[0-9]");
        boolean valida=true;

        if (!senha.equals(confirmacao)) {
            editText.setError("As senhas não são iguais");
            valida=false;
        }

        if (senha.length() < 8) {
            editText.setError("A senha deve ter no minimo 8 caracteres");
            valida=false;
        }

        if (!digitPattern.matcher(senha).find()) {
            editText.setError("A senha deve ter no minimo um número");
            valida=false;
        }
        return valida;
    }
}
