/*
 * Shared helpers for driving the app under Robolectric. The app is started the way the launcher
 * would start it, and blocking calls run on a separate thread. The main looper is pumped until a
 * dialog shows, so its views can be searched, read and clicked by their text. Dialogs are taken as
 * the latest one Robolectric has shown, so an earlier dialog still open hides a later one.
 */
package com.lanrivia.mamutt;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Ayudas de las pruebas: arrancar la app como el lanzador y hacer las llamadas de SDL desde otro hilo. */
final class Pruebas {
    private Pruebas() {}

    /** Arranca la actividad que el manifiesto nombra como lanzador. */
    static ActividadPrincipal arrancar() throws Exception {
        final Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lanrivia.mamutt");
        // setup() takes the activity through create, start and resume; asSubclass fails unless the
        // launcher activity is ActividadPrincipal or a subclass.
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(ActividadPrincipal.class), intent).setup().get();
    }

    /** Hace la llamada en un hilo aparte, como el hilo de SDL. */
    static <T> FutureTask<T> enHilo(final Callable<T> llamada) {
        final FutureTask<T> tarea = new FutureTask<>(llamada);
        new Thread(tarea).start();
        return tarea;
    }

    static void procesar() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Procesa el hilo principal hasta que se muestra un diálogo. */
    static Dialog esperarDialogo() throws InterruptedException {
        // Up to 500 rounds with a 10 ms sleep, about 5 seconds; the sleep gives the other thread
        // time to post its dialog to the main looper.
        for (int i = 0; i < 500; i++) {
            procesar();
            final Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing()) return d;
            Thread.sleep(10);
        }
        fail("no se mostró el diálogo");
        return null;
    }

    /**
     * Depth first, with each view before its children, so the lists follow the order of the view
     * tree.
     */
    static <V extends View> List<V> buscar(final View raiz, final Class<V> clase) {
        final List<V> hallados = new ArrayList<>();
        if (clase.isInstance(raiz)) hallados.add(clase.cast(raiz));
        if (raiz instanceof ViewGroup) {
            final ViewGroup grupo = (ViewGroup) raiz;
            for (int i = 0; i < grupo.getChildCount(); i++) hallados.addAll(buscar(grupo.getChildAt(i), clase));
        }
        return hallados;
    }

    static List<String> textos(final Dialog dialogo) {
        final List<String> textos = new ArrayList<>();
        for (TextView t : buscar(dialogo.getWindow().getDecorView(), TextView.class)) {
            textos.add(t.getText().toString());
        }
        return textos;
    }

    static void pulsar(final Dialog dialogo, final String texto) {
        // Clicks the first text view whose text matches exactly, buttons included, then runs the
        // main looper so that the click's handlers and the dismissal take effect.
        for (TextView t : buscar(dialogo.getWindow().getDecorView(), TextView.class)) {
            if (t.getText().toString().equals(texto)) {
                t.performClick();
                procesar();
                return;
            }
        }
        fail("no hay botón " + texto);
    }
}
