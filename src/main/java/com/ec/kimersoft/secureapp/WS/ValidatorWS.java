/*
 * Static helpers for reading the web service's JSON responses. isJSONValid accepts text that
 * parses as either a JSON object or a JSON array. parserJsonError joins the values of an "errors"
 * object into newline-separated text. parserJsonArray returns a named field as text, or "" when it
 * is absent or null.
 */
package com.ec.kimersoft.secureapp.WS;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ValidatorWS {

    public static boolean isJSONValid(String test) {
        try {
            // An object is tried first, then an array. "[1,2]" fails as an object but passes as an
            // array, so the result is true, while "abc" fails both and gives false.
            new JSONObject(test);
        } catch (JSONException ex) {
            // e.g. in case JSONArray is valid as well...
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    public static String parserJsonError(JSONObject json){

        //[Usuario=>llene este campo, Password=>llene este campo, ]
        try {
            JSONObject message = json.getJSONObject("errors");

            if (message != null) {
                Iterator<String> keys = message.keys();
                String cadena = "";

                while (keys.hasNext()) {
                    String currentKey = keys.next();
                    // get() is used rather than getString(), so a non-string value such as an
                    // array of messages is appended as its JSON text, for example ["required"].
                    cadena += message.get(currentKey)+"\n";
                }
                return cadena;
            }
            return "invalid";

        }catch (Exception e){
            return "ErrorActivity Sintaxis: " + e.getMessage();
        }
    }

    public static String parserJsonArray(JSONObject json, String arrayName){

        try{
            if (json.has(arrayName) && !json.isNull(arrayName)){

                // getString gives the field as text, so an array comes back as its JSON text for
                // the caller to parse again.
                return json.getString(arrayName);
            }else {
                return  "";
            }
        }catch (Exception e){
            return "";
        }
    }
}
