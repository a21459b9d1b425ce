/*
 * Robolectric tests for the text and drawing requests of Dialogos3ds and for its Lienzo view. Each
 * request runs through Pruebas.enHilo because it returns only once its dialog is answered.
 * Meanwhile the test pumps the main looper, finds the dialog, edits or touches it, presses a
 * button and reads the future within 5 seconds. Lienzo is a 320 by 120 grid of one-byte cells
 * indexed y * 320 + x.
 */
package com.lanrivia.mamutt;

import static com.lanrivia.mamutt.Pruebas.buscar;
import static com.lanrivia.mamutt.Pruebas.enHilo;
import static com.lanrivia.mamutt.Pruebas.esperarDialogo;
import static com.lanrivia.mamutt.Pruebas.procesar;
import static com.lanrivia.mamutt.Pruebas.pulsar;
import static com.lanrivia.mamutt.Pruebas.textos;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.Arrays;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.SDL;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Dialogos3dsTest {
    private ActividadPrincipal actividad;

    @Before
    public void arrancar() throws Exception {
        actividad = Pruebas.arrancar();
        // Closed first, since esperarDialogo takes the latest showing dialog and would return this
        // one instead of the dialog under test.
        pulsar(esperarDialogo(), "Aceptar"); // las novedades del arranque
    }

    private static EditText campo(final AlertDialog d) {
        return buscar(d.getWindow().getDecorView(), EditText.class).get(0);
    }

    private static Dialogos3ds.Lienzo lienzo(final AlertDialog d) {
        return buscar(d.getWindow().getDecorView(), Dialogos3ds.Lienzo.class).get(0);
    }

    /** Un toque en el centro de la celda (x, y) del lienzo. */
    private static void tocar(final Dialogos3ds.Lienzo lienzo, final int accion, final int x, final int y) {
        // Aims at the cell's centre: in a 960-pixel-wide view, cell x = 10 maps to (10 + 0.5) *
        // 960 / 320 = 31.5.
        final MotionEvent ev = MotionEvent.obtain(0, SystemClock.uptimeMillis(), accion,
                (x + 0.5f) * lienzo.getWidth() / Dialogos3ds.kAncho,
                (y + 0.5f) * lienzo.getHeight() / Dialogos3ds.kAlto, 0);
        lienzo.dispatchTouchEvent(ev);
        ev.recycle();
    }

    private static void trazo(final Dialogos3ds.Lienzo lienzo, final int x0, final int y0, final int x1, final int y1) {
        tocar(lienzo, MotionEvent.ACTION_DOWN, x0, y0);
        tocar(lienzo, MotionEvent.ACTION_MOVE, x1, y1);
        tocar(lienzo, MotionEvent.ACTION_UP, x1, y1);
    }

    /**
     * Drawn cells hold 1 and empty ones 0, so the sum counts inked cells.
     */
    private static int tinta(final byte[] pixeles) {
        int n = 0;
        for (byte b : pixeles) n += b;
        return n;
    }

    @Test
    public void textoAceptarDevuelveLoEscrito() throws Exception {
        // A maximum length of 0 leaves the typed text uncut.
        final FutureTask<String> r = enHilo(() -> Dialogos3ds.pedirTexto("Tu nombre", "hola", 0));
        final AlertDialog d = (AlertDialog) esperarDialogo();
        assertTrue(textos(d).contains("Tu nombre"));
        assertEquals("hola", campo(d).getText().toString());
        campo(d).setText("adiós, mamut");
        pulsar(d, "Aceptar");
        assertEquals("adiós, mamut", r.get(5, SECONDS));
    }

    @Test
    public void textoSinPistaUsaElTituloPorDefectoYRecortaAlMaximo() throws Exception {
        // An empty hint falls back to the default title, and the maximum of 3 cuts both the
        // initial abcdef and the typed xyzw to three characters.
        final FutureTask<String> r = enHilo(() -> Dialogos3ds.pedirTexto("", "abcdef", 3));
        final AlertDialog d = (AlertDialog) esperarDialogo();
        assertTrue(textos(d).contains("Escribe el texto"));
        assertEquals("abc", campo(d).getText().toString());
        campo(d).setText("xyzw");
        pulsar(d, "Aceptar");
        assertEquals("xyz", r.get(5, SECONDS));
    }

    @Test
    public void textoCanceladoOConAtrasDevuelveNull() throws Exception {
        FutureTask<String> r = enHilo(() -> Dialogos3ds.pedirTexto(null, "hola", 0));
        pulsar(esperarDialogo(), "Cancelar");
        assertNull(r.get(5, SECONDS));

        r = enHilo(() -> Dialogos3ds.pedirTexto(null, "hola", 0));
        // Back cancels instead of pressing a button; the looper is processed so the cancel takes
        // effect before the result is read.
        esperarDialogo().onBackPressed();
        procesar();
        assertNull(r.get(5, SECONDS));
    }

    @Test
    public void sinActividadRegistradaDevuelvenNull() throws Exception {
        // With no registered activity both requests return null at once, without showing a dialog.
        SDL.setContext(null);
        assertNull(enHilo(() -> Dialogos3ds.pedirTexto("x", "y", 0)).get(5, SECONDS));
        assertNull(enHilo(() -> Dialogos3ds.pedirDibujo(new byte[1])).get(5, SECONDS));
    }

    @Test
    public void dibujoDevuelveLosTrazosSobreElDibujoInicial() throws Exception {
        final byte[] inicial = new byte[Dialogos3ds.kAncho * Dialogos3ds.kAlto];
        inicial[100 * 320 + 300] = 1;
        final FutureTask<byte[]> r = enHilo(() -> Dialogos3ds.pedirDibujo(inicial));
        final AlertDialog d = (AlertDialog) esperarDialogo();
        trazo(lienzo(d), 10, 10, 20, 10);
        pulsar(d, "Aceptar");

        final byte[] dibujo = r.get(5, SECONDS);
        assertEquals(38400, dibujo.length);
        assertEquals(1, dibujo[100 * 320 + 300]);
        // El pincel de 3x3 a lo largo de x = 10..20 en la fila 10.
        for (int y = 9; y <= 11; y++) {
            for (int x = 9; x <= 21; x++) assertEquals(1, dibujo[y * 320 + x]);
        }
        // The initial cell at (300, 100) plus the 13 by 3 brush cells make 40 in all, so the
        // stroke inks nothing outside the brush.
        assertEquals(1 + 13 * 3, tinta(dibujo));
    }

    @Test
    public void gomaYBorrarTodo() throws Exception {
        final FutureTask<byte[]> r = enHilo(() -> Dialogos3ds.pedirDibujo(null));
        final AlertDialog d = (AlertDialog) esperarDialogo();
        final Dialogos3ds.Lienzo lienzo = lienzo(d);
        // Two dots of 9 cells each. After the checkbox switches to the eraser, erasing at (10, 10)
        // clears the first dot and leaves the 9 of the second.
        trazo(lienzo, 10, 10, 10, 10);
        trazo(lienzo, 100, 50, 100, 50);
        buscar(d.getWindow().getDecorView(), CheckBox.class).get(0).performClick();
        trazo(lienzo, 10, 10, 10, 10);
        assertEquals(0, lienzo.pixeles[10 * 320 + 10]);
        assertEquals(9, tinta(lienzo.pixeles));

        // Clears every cell but keeps the dialog open; accepting then returns an all-zero array,
        // not null, because the canvas was touched.
        pulsar(d, "Borrar todo");
        assertTrue(d.isShowing());
        assertEquals(0, tinta(lienzo.pixeles));
        pulsar(d, "Aceptar");
        assertArrayEquals(new byte[38400], r.get(5, SECONDS));
    }

    @Test
    public void dibujoSinTocarOCanceladoDevuelveNull() throws Exception {
        final byte[] inicial = new byte[38400];
        inicial[5] = 1;
        FutureTask<byte[]> r = enHilo(() -> Dialogos3ds.pedirDibujo(inicial));
        AlertDialog d = (AlertDialog) esperarDialogo();
        // The canvas starts with the initial drawing's cells; accepting without a touch returns
        // null, and so does cancelling after drawing.
        assertArrayEquals(inicial, lienzo(d).pixeles);
        pulsar(d, "Aceptar");
        assertNull(r.get(5, SECONDS));

        r = enHilo(() -> Dialogos3ds.pedirDibujo(null));
        d = (AlertDialog) esperarDialogo();
        trazo(lienzo(d), 50, 50, 60, 60);
        pulsar(d, "Cancelar");
        assertNull(r.get(5, SECONDS));
    }

    @Test
    public void lienzoMideConProporcion320a120YTopeDeAlto() {
        final Dialogos3ds.Lienzo lienzo = new Dialogos3ds.Lienzo(actividad, null);
        final int ancho = MeasureSpec.makeMeasureSpec(960, MeasureSpec.EXACTLY);
        lienzo.measure(ancho, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // An exact width of 960 with no height limit gives 960 * 120 / 320 = 360 high.
        assertEquals(360, lienzo.getMeasuredHeight());
        lienzo.measure(ancho, MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST));
        // Capping the height at 300 shrinks the width to keep the ratio: 300 * 320 / 120 = 800.
        assertEquals(800, lienzo.getMeasuredWidth());
        assertEquals(300, lienzo.getMeasuredHeight());
    }

    @Test
    public void puntoRecortaEnLosBordesYLaGomaTieneRadioCuatro() {
        final Dialogos3ds.Lienzo pincel = new Dialogos3ds.Lienzo(actividad, null);
        pincel.punto(0, 0);
        // The 3x3 brush at the corner is clipped to 2x2, giving 4 cells. Index 319, the end of row
        // 0, stays empty, so the left edge does not spill into the previous row.
        assertEquals(4, tinta(pincel.pixeles));
        assertEquals(1, pincel.pixeles[320 + 1]);
        assertEquals(0, pincel.pixeles[319]);
        pincel.punto(319, 119);
        assertEquals(8, tinta(pincel.pixeles));

        final byte[] lleno = new byte[38400];
        Arrays.fill(lleno, (byte) 1);
        final Dialogos3ds.Lienzo goma = new Dialogos3ds.Lienzo(actividad, lleno);
        goma.goma = true;
        goma.punto(100, 60);
        // The eraser reaches (104, 61), four across and one down, but not (105, 60), nor (103, 63)
        // three each way, so its reach is rounded, not square.
        assertEquals(0, goma.pixeles[61 * 320 + 104]);
        assertEquals(1, goma.pixeles[63 * 320 + 103]);
        assertEquals(1, goma.pixeles[60 * 320 + 105]);
    }

    @Test
    public void lineaSellaCadaPasoEnAmbosSentidos() {
        // A line from (0, 0) to (3, 1) stamps the brush at (0, 0), (1, 0), (2, 1) and (3, 1);
        // drawn backwards it must stamp the same cells.
        final Dialogos3ds.Lienzo esperado = new Dialogos3ds.Lienzo(actividad, null);
        esperado.punto(0, 0);
        esperado.punto(1, 0);
        esperado.punto(2, 1);
        esperado.punto(3, 1);
        final Dialogos3ds.Lienzo ida = new Dialogos3ds.Lienzo(actividad, null);
        ida.linea(0, 0, 3, 1);
        assertArrayEquals(esperado.pixeles, ida.pixeles);
        final Dialogos3ds.Lienzo vuelta = new Dialogos3ds.Lienzo(actividad, null);
        vuelta.linea(3, 1, 0, 0);
        assertArrayEquals(esperado.pixeles, vuelta.pixeles);
    }

    @Test
    public void moverSinPulsarNoDibuja() {
        final Dialogos3ds.Lienzo lienzo = new Dialogos3ds.Lienzo(actividad, null);
        // Laid out by hand since the view has no parent, so that touches map to cells; a move with
        // no press first neither draws nor sets tocado.
        lienzo.layout(0, 0, 960, 360);
        tocar(lienzo, MotionEvent.ACTION_MOVE, 30, 30);
        assertFalse(lienzo.tocado);
        assertEquals(0, tinta(lienzo.pixeles));
    }
}
