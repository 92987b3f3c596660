/*
 * Stand-in for the Facebook SDK class com.facebook.GraphRequest.
 * Setting read: the local account in the JVM system property "facebook.cuenta" (see FacebookSdk).
 * Requests answer from that account, asynchronously on the main looper; without an access token
 * they fail (null object, null raw response). Answers:
 *   me: id, name, email (those named in "fields"; id and name when no "fields"; link is omitted);
 *   my friends: the account's "friends", each {id, name} plus picture.data.url when "fields" asks
 *   for picture;
 *   "/<id>/picture": {"data":{"url":...}} (the person's "picture", else the blank square);
 *   "/<id>/likes/<page>": {"data":[{"id":<page>}]} when the account's "likes" holds the page,
 *   else {"data":[]}.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * Builds Graph requests whose answers come from the local account JSON instead of an HTTP call to
 * the Graph API as in the real class, so the token's value is never checked, only whether it is
 * null.
 */
public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private final GraphJSONObjectCallback callbackObjeto;
    private final GraphJSONArrayCallback callbackArreglo;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback,
                         GraphJSONObjectCallback callbackObjeto, GraphJSONArrayCallback callbackArreglo) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
        this.callbackObjeto = callbackObjeto;
        this.callbackArreglo = callbackArreglo;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, callback, null);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", null, null, callback);
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback, null, null);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Unlike the real executeAsync, which sends the request off the main thread and returns a
     * GraphRequestAsyncTask, this returns nothing and only posts the local answer to the main
     * looper.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                entregar();
            }
        });
    }

    private void entregar() {
        JSONObject respuesta;
        try {
            respuesta = accessToken == null ? null : responder();
        } catch (JSONException e) {
            // A malformed account throws on the main looper here, while the real SDK reports
            // request failures through the response's error.
            throw new FacebookException("Cuenta local mal formada: " + e.getMessage());
        }
        GraphResponse response = new GraphResponse(respuesta);
        if (callbackObjeto != null) {
            callbackObjeto.onCompleted(respuesta, response);
        } else if (callbackArreglo != null) {
            callbackArreglo.onCompleted(respuesta == null ? null : respuesta.optJSONArray("data"), response);
        } else if (callback != null) {
            callback.onCompleted(response);
        }
    }

    private JSONObject responder() throws JSONException {
        JSONObject cuenta = FacebookSdk.getCuentaLocal();
        List<String> campos = campos();
        if (graphPath.equals("me")) {
            JSONObject yo = new JSONObject();
            for (String campo : new String[]{"id", "name", "email"}) {
                boolean pedido = campos == null ? !campo.equals("email") : campos.contains(campo);
                if (pedido && cuenta.has(campo)) {
                    yo.put(campo, cuenta.getString(campo));
                }
            }
            return yo;
        }
        if (graphPath.equals("me/friends")) {
            boolean conFoto = campos != null && campos.stream().anyMatch(c -> c.startsWith("picture"));
            JSONArray amigos = new JSONArray();
            JSONArray lista = cuenta.optJSONArray("friends");
            for (int i = 0; lista != null && i < lista.length(); i++) {
                JSONObject amigo = lista.getJSONObject(i);
                JSONObject item = new JSONObject().put("id", amigo.getString("id")).put("name", amigo.getString("name"));
                if (conFoto) {
                    item.put("picture", datos(new JSONObject().put("url", FacebookSdk.foto(amigo.optString("picture")))));
                }
                amigos.put(item);
            }
            return datos(amigos);
        }
        String[] partes = graphPath.replaceFirst("^/", "").split("/");
        if (partes.length == 2 && partes[1].equals("picture")) {
            JSONObject persona = buscarPersona(cuenta, partes[0]);
            String foto = FacebookSdk.foto(persona == null ? null : persona.optString("picture"));
            return datos(new JSONObject().put("url", foto));
        }
        if (partes.length == 3 && partes[1].equals("likes")) {
            JSONArray likes = new JSONArray();
            JSONArray paginas = cuenta.optJSONArray("likes");
            for (int i = 0; partes[0].equals(cuenta.getString("id")) && paginas != null && i < paginas.length(); i++) {
                if (paginas.getString(i).equals(partes[2])) {
                    likes.put(new JSONObject().put("id", partes[2]));
                }
            }
            return datos(likes);
        }
        return null;
    }

    private List<String> campos() {
        String fields = parameters == null ? null : parameters.getString("fields");
        return fields == null ? null : Arrays.asList(fields.replace(" ", "").split(","));
    }

    private static JSONObject buscarPersona(JSONObject cuenta, String id) throws JSONException {
        if (cuenta.getString("id").equals(id)) {
            return cuenta;
        }
        JSONArray amigos = cuenta.optJSONArray("friends");
        for (int i = 0; amigos != null && i < amigos.length(); i++) {
            if (amigos.getJSONObject(i).getString("id").equals(id)) {
                return amigos.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject datos(Object valor) throws JSONException {
        return new JSONObject().put("data", valor);
    }
}
