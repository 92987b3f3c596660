/*
 * Robolectric tests of the library section, run against the servidor inherited from PruebaApp.
 * They enter the menu, open an area, then an item, then its content, and check the shown texts,
 * the PDF viewer page and its download, a video embed and an external link. The helpers walk
 * LinearLayouts that are filled at run time by child index, and they rely on rows and separators
 * alternating, so a row sits at twice its index. The server state is changed before the menu opens
 * so that the default library tile appears.
 */
package com.aldator.odontosmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class BibliotecaTest extends PruebaApp {

    // Menu tile → areas → an area's items → an item's content.
    @Test
    public void bibliotecaAreasItemsContenido() {
        BibliotecaHome biblioteca = abrirBiblioteca();
        LinearLayout areas = biblioteca.findViewById(R.id.LinearLayoutAreasBiblioteca);
        // Each area row nests its texts. Child 0 of the row is a column with the area name at 0
        // and the item count at 1.
        assertEquals("Endodoncia", texto(areas.getChildAt(0), 0, 0));
        assertEquals("2 items", texto(areas.getChildAt(0), 0, 1));

        BibliotecaItemsContenido items = abrirArea(biblioteca, 0);
        // fila(items, 1) is the second item row, whose type label is at column 0, index 1.
        assertEquals("Técnica de irrigación", texto(fila(items, 1), 0, 0));
        assertEquals("Video", texto(fila(items, 1), 0, 1));

        BibliotecaContenido contenido = abrirItem(items, 0);
        assertEquals("Guía de endodoncia", ((TextView) contenido.findViewById(R.id.textTituloContenidoMain)).getText().toString());
        assertEquals("Protocolo de tratamiento de conductos.",
                ((TextView) contenido.findViewById(R.id.textDescripcionContenidoBiblioteca)).getText().toString());
    }

    // A PDF shown through the stand-in's renderPDF page and downloaded, a link opened and
    // a video iframe loaded.
    @Test
    public void contenidoPdfEnlaceVideo() throws Exception {
        BibliotecaHome biblioteca = abrirBiblioteca();
        BibliotecaItemsContenido items = abrirArea(biblioteca, 0);
        BibliotecaContenido pdf = abrirItem(items, 0);

        // The button is looked up by its label among the content layout's children, because the
        // buttons are added at run time.
        boton(pdf, "Visualizar PDF").performClick();
        VisualizarPDF visor = abierta(VisualizarPDF.class);
        String pagina = shadowOf((WebView) visor.findViewById(R.id.wvPdf)).getLastLoadedUrl();
        // The viewer loads the server's renderPDF route, with the item's two file names in the
        // path, rather than the PDF file itself.
        assertEquals(new HelperApp().getHost() + "renderPDF/pdf_guia_endodoncia.pdf/guia_endodoncia.pdf", pagina);
        // The page is fetched over real HTTP to confirm that the test server answers this route
        // with status 200 and a body that names the file.
        HttpURLConnection conexion = (HttpURLConnection) new URL(pagina).openConnection();
        try (InputStream entrada = conexion.getInputStream()) {
            assertEquals(200, conexion.getResponseCode());
            assertTrue(new String(entrada.readAllBytes(), StandardCharsets.UTF_8).contains("guia_endodoncia.pdf"));
        }
        // A failed subresource of the loaded page leaves the PDF on screen, with no error dialog.
        WebView pdfWeb = visor.findViewById(R.id.wvPdf);
        // The page load is completed first, so the error below reaches a client that has already
        // finished loading the page.
        shadowOf(pdfWeb).performSuccessfulPageLoadClientCallbacks();
        AlertDialog antes = ShadowAlertDialog.getLatestAlertDialog();
        // A dynamic proxy implements WebResourceRequest. Every boolean query, isForMainFrame()
        // included, answers false, so the failure reads as a subresource and not the main page.
        WebResourceRequest recurso = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, metodo, args) -> false);
        shadowOf(pdfWeb).getWebViewClient().onReceivedError(pdfWeb, recurso, null);
        assertEquals(View.VISIBLE, pdfWeb.getVisibility());
        // The identity comparison with the dialog seen before the error proves that no new dialog
        // was shown.
        assertSame(antes, ShadowAlertDialog.getLatestAlertDialog());

        boton(pdf, "Descargar PDF").performClick();
        assertEquals("descargando Guía de endodoncia", ShadowToast.getTextOfLatestToast());
        DownloadManager descargas = (DownloadManager) pdf.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one DownloadManager request is enqueued. Its URI is the item's direct PDF
        // address, not the renderPDF page.
        assertEquals(1, shadowOf(descargas).getRequestCount());
        assertEquals("https://biblioteca.example/pdf/guia_endodoncia.pdf",
                shadowOf(shadowOf(descargas).getRequest(0)).getUri().toString());

        BibliotecaContenido video = abrirItem(items, 1);
        // The video WebView is the last child of the content layout, so it is taken from the end.
        WebView webView = (WebView) contenido(video).getChildAt(contenido(video).getChildCount() - 1);
        // getLastLoadData returns the HTML passed to loadData, and the check only needs the iframe
        // src inside it.
        assertTrue(shadowOf(webView).getLastLoadData().data.contains("src='https://video.example/embed/irrigacion'"));

        // The link case is the first item of area 1.
        BibliotecaContenido enlace = abrirItem(abrirArea(biblioteca, 1), 0);
        boton(enlace, "Ir al enlace").performClick();
        // getNextStartedActivity consumes the recorded intent, which here is the ACTION_VIEW
        // launch for the link.
        Intent navegador = shadowOf(enlace).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navegador.getAction());
        assertEquals("https://periodoncia.example/clasificacion", navegador.getDataString());
    }

    // An item without "url_sola" shows the viewer's error dialog instead of crashing it.
    @Test
    public void pdfSinDatos() {
        // The viewer is started directly with JSON that lacks url_sola, skipping the menu path.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VisualizarPDF.class)
                .putExtra("app.data", "{\"nombre_pdf\":\"guia_endodoncia.pdf\"}");
        VisualizarPDF visor = Robolectric.buildActivity(VisualizarPDF.class, intent).setup().get();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error comprueba tu conexión a internet.", shadowOf(error).getMessage().toString());
        // The main looper is idled after the positive button is tapped so its click handler runs
        // and finishes the viewer.
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visor.isFinishing());
    }

    private BibliotecaHome abrirBiblioteca() {
        // Without server icons the menu shows the default library tile.
        servidor.getEstado().datos.add("iconos", new JsonArray());
        entrarAlMenu().findViewById(R.id.FrameBiblioteca).performClick();
        return abierta(BibliotecaHome.class);
    }

    /** Rows and separators alternate in the lists, so a row's view is at twice its index. */
    private static BibliotecaItemsContenido abrirArea(BibliotecaHome biblioteca, int indice) {
        ((LinearLayout) biblioteca.findViewById(R.id.LinearLayoutAreasBiblioteca)).getChildAt(2 * indice).performClick();
        return abierta(BibliotecaItemsContenido.class);
    }

    private static BibliotecaContenido abrirItem(BibliotecaItemsContenido items, int indice) {
        // The index counts item rows, not children, and fila doubles it to skip the separators.
        fila(items, indice).performClick();
        return abierta(BibliotecaContenido.class);
    }

    private static View fila(BibliotecaItemsContenido items, int indice) {
        return ((LinearLayout) items.findViewById(R.id.LinearLayoutBibliotecaContenidoItems)).getChildAt(2 * indice);
    }

    private static LinearLayout contenido(BibliotecaContenido contenido) {
        return contenido.findViewById(R.id.LayoutContenidoBiblioteca);
    }

    /**
     * Linear search by exact label. The AssertionError names the missing button instead of failing
     * later with a null.
     */
    private static Button boton(BibliotecaContenido contenido, String texto) {
        LinearLayout lista = contenido(contenido);
        for (int i = 0; i < lista.getChildCount(); i++) {
            if (lista.getChildAt(i) instanceof Button && ((Button) lista.getChildAt(i)).getText().toString().equals(texto)) {
                return (Button) lista.getChildAt(i);
            }
        }
        throw new AssertionError("no hay botón " + texto);
    }

    /**
     * Each index in ruta descends one LinearLayout level. For example, texto(row, 0, 1) is child 1
     * of child 0, and the view reached last must be a TextView.
     */
    private static String texto(View grupo, int... ruta) {
        for (int i : ruta) {
            grupo = ((LinearLayout) grupo).getChildAt(i);
        }
        return ((TextView) grupo).getText().toString();
    }
}
