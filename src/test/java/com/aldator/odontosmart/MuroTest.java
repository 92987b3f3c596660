/*
 * Walks the wall screens. Each test opens MuroHome from the menu's default wall tile, then follows
 * a category to its post list and a post, publishes posts through MuroFormPost, or opens the
 * terms. abierta chains the screens: it waits for the next started intent and builds that activity
 * with it. texto reads nested views by their child indexes. publicar fills the form, waits for the
 * "Guardado!" dialog and returns the refreshed MuroHome. Facts about the stored post are read from
 * the "app.data" extra that this MuroHome was started with.
 */
package com.aldator.odontosmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MuroTest extends PruebaApp {

    // Menu tile → categories → a category's posts → a post → call and e-mail.
    @Test
    public void muroPublicacionYContacto() {
        MuroHome muro = abrirMuro();
        // Each row of the categories container holds a text column at child 0 (name at 0, post
        // count at 1) and the arrow at child 1.
        LinearLayout fila = (LinearLayout) categorias(muro).getChildAt(0);
        assertEquals("Equipos", texto(fila.getChildAt(0), 0));
        assertEquals("1 Post", texto(fila.getChildAt(0), 1));
        // The arrow, not the text column, takes weight 5 and is centred.
        assertEquals(95f, ((LinearLayout.LayoutParams) fila.getChildAt(0).getLayoutParams()).weight, 0);
        assertEquals(5f, ((LinearLayout.LayoutParams) fila.getChildAt(1).getLayoutParams()).weight, 0);

        // Clicking the text column, not the row, opens that category's post list.
        fila.getChildAt(0).performClick();
        MuroListaPost lista = abierta(MuroListaPost.class);
        // In a post view, child 1 is a column with the author's name at index 1 and the city at
        // index 2.
        View post = ((LinearLayout) lista.findViewById(R.id.LinearContenedorListaPostMuro)).getChildAt(0);
        assertEquals("Luis Gómez", texto(((LinearLayout) post).getChildAt(1), 1));
        assertEquals("Bogotá", texto(((LinearLayout) post).getChildAt(1), 2));

        post.performClick();
        MuroPost detalle = abierta(MuroPost.class);
        assertEquals("Vendo autoclave", ((TextView) detalle.findViewById(R.id.textPostMuro)).getText().toString());
        detalle.findViewById(R.id.imgCallMuro).performClick();
        // The dial intent is started from the activity, so it is read from the activity's shadow
        // rather than the application's.
        Intent llamada = shadowOf(detalle).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, llamada.getAction());
        assertEquals("tel:3001234567", llamada.getDataString());

        // Registers an activity that answers ACTION_SENDTO with a mailto: URI, so a package
        // manager query for that intent finds a mail app.
        ResolveInfo correo = new ResolveInfo();
        correo.activityInfo = new ActivityInfo();
        correo.activityInfo.packageName = "correo.ejemplo";
        correo.activityInfo.name = "correo.ejemplo.Redactar";
        shadowOf(detalle.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), correo);
        detalle.findViewById(R.id.imgEmailMuro).performClick();
        Intent email = shadowOf(detalle).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // EXTRA_EMAIL holds an array of addresses; its first entry is the post's address.
        assertEquals("luis@local.test", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    // A missing field shows its message; a post with a photo from the gallery and one
    // without are saved and show in the refreshed wall.
    @Test
    public void publicarPost() throws Exception {
        MuroHome muro = abrirMuro();
        MuroFormPost form = abrirFormulario(muro);
        // Tapping publish on the empty form reports the missing name first.
        form.findViewById(R.id.LinearLayoutPublicarPost).performClick();
        assertEquals("El nombre es requerido", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // With the permission granted beforehand, the photo tap is expected to start ACTION_PICK
        // directly.
        shadowOf(form.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        form.findViewById(R.id.imgPostMuro).performClick();
        Intent galeria = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, galeria.getAction());
        // A picked file that is not an image (decoded as on a device) shows a message instead of
        // closing the form.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // registerInputStream supplies the bytes for the URI, and receiveResult delivers that URI
        // as if the gallery had returned it.
        Uri archivo = Uri.parse("content://media/external/images/media/8");
        shadowOf(form.getContentResolver()).registerInputStream(archivo, new ByteArrayInputStream("no es una imagen".getBytes()));
        shadowOf(form).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(archivo));
        assertEquals("Error mfp03, no se pudo leer la imagen seleccionada",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Uri foto = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 40x30 PNG, so this time decoding succeeds.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(form.getContentResolver()).registerInputStream(foto, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(form).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(foto));
        muro = publicar(form, "Vendo lámpara de fotocurado", 0);
        // The path 0, 0, 1 goes row, then text column, then count. The count is "2 Post": the one
        // post seen in muroPublicacionYContacto plus the new one.
        assertEquals("2 Post", texto(categorias(muro).getChildAt(0), 0, 1));
        // The new post is first in the publicaciones of category 0.
        JSONObject nuevo = new JSONObject(muro.getIntent().getStringExtra("app.data"))
                .getJSONArray("muro").getJSONObject(0).getJSONArray("publicaciones").getJSONObject(0);
        assertEquals("Vendo lámpara de fotocurado", nuevo.getString("titulo"));
        assertEquals("Usuario Local", nuevo.getString("nombre"));
        // A post with a photo gets a url under the server's fotosMuro path.
        assertEquals(servidor.getDireccion() + "fotosMuro/3", nuevo.getString("url"));

        // Publishing in category 2 adds a third row, "Empleos".
        muro = publicar(abrirFormulario(muro), "Busco auxiliar", 2);
        assertEquals(3, categorias(muro).getChildCount());
        assertEquals("Empleos", texto(categorias(muro).getChildAt(2), 0, 0));
        // A post without a photo is stored with an empty url.
        assertEquals("", new JSONObject(muro.getIntent().getStringExtra("app.data"))
                .getJSONArray("muro").getJSONObject(2).getJSONArray("publicaciones").getJSONObject(0).getString("url"));
    }

    // The wall terms.
    @Test
    public void terminosDelMuro() {
        MuroHome muro = abrirMuro();
        muro.findViewById(R.id.FrameBtnTerminosMuro).performClick();
        MuroTerminos terminos = abierta(MuroTerminos.class);
        // The terms screen shows exactly the "terminos_muro" text from the server state.
        assertEquals(servidor.getEstado().datos.get("terminos_muro").getAsString(),
                ((TextView) terminos.findViewById(R.id.textTerminosMuro)).getText().toString());
    }

    private MuroHome abrirMuro() {
        // Without server icons the menu shows the default wall tile.
        servidor.getEstado().datos.add("iconos", new JsonArray());
        // The "iconos" change is made before signing in, because the menu's screen data is fetched
        // at sign-in. JsonObject.add replaces any earlier "iconos".
        entrarAlMenu().findViewById(R.id.FrameMuro).performClick();
        return abierta(MuroHome.class);
    }

    private MuroFormPost abrirFormulario(MuroHome muro) {
        muro.findViewById(R.id.FrameBtnPostMuro).performClick();
        return abierta(MuroFormPost.class);
    }

    /**
     * Fills every field, picks city index 1, then saves. Returns the MuroHome started after the
     * confirmation.
     */
    private MuroHome publicar(MuroFormPost form, String titulo, int categoria) {
        ((EditText) form.findViewById(R.id.textNombrePost)).setText(titulo);
        ((EditText) form.findViewById(R.id.textDescripcionPost)).setText("En buen estado");
        ((Spinner) form.findViewById(R.id.spinnerCategoriaPost)).setSelection(categoria);
        ((Spinner) form.findViewById(R.id.spinnerCiudadPost)).setSelection(1);
        ((EditText) form.findViewById(R.id.textNumeroPost)).setText("3005551234");
        ((EditText) form.findViewById(R.id.textEmailPost)).setText("usuario@local.test");
        // Keeps the current dialog so the wait below can tell the new "Guardado!" dialog from
        // earlier ones, such as the mfp03 error.
        AlertDialog antes = ShadowAlertDialog.getLatestAlertDialog();
        // Lets the spinner selections reach their listener before the tap.
        // ShadowSpinnerComoDispositivo delivers them on the next layout, not at once.
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.LinearLayoutPublicarPost).performClick();
        // Saving goes over the network, so the dialog appears later. Both a new dialog and its
        // title are required.
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != antes
                && "Guardado!".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog guardado = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button opens the refreshed wall and finishes the form.
        guardado.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MuroHome muro = abierta(MuroHome.class);
        assertTrue(form.isFinishing());
        return muro;
    }

    private static LinearLayout categorias(MuroHome muro) {
        return muro.findViewById(R.id.LinearLayoutContenedorHomeMuro);
    }

    /**
     * Each index in ruta goes one LinearLayout deeper, and the view reached must be a TextView.
     * For example, texto(fila, 0, 1) reads fila.getChildAt(0).getChildAt(1). An empty ruta reads
     * grupo itself, and a non-LinearLayout on the way throws ClassCastException.
     */
    private static String texto(View grupo, int... ruta) {
        for (int i : ruta) {
            grupo = ((LinearLayout) grupo).getChildAt(i);
        }
        return ((TextView) grupo).getText().toString();
    }
}
