/*
 * Robolectric tests for Novedades.mostrar: how it lays out the title, subtitle, notes and buttons,
 * which action each button and Back runs, and that nothing shows for a finishing activity. Each
 * test starts the app and dismisses its startup dialog so that the dialog it opens is the latest
 * one showing.
 */
package com.lanrivia.mamutt;

import static com.lanrivia.mamutt.Pruebas.esperarDialogo;
import static com.lanrivia.mamutt.Pruebas.procesar;
import static com.lanrivia.mamutt.Pruebas.pulsar;
import static com.lanrivia.mamutt.Pruebas.textos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NovedadesTest {
    private ActividadPrincipal actividad;
    /**
     * Counters for the primary and secondary actions, passed as method references. JUnit builds a
     * new test instance per test, so both start at zero.
     */
    private final AtomicInteger principal = new AtomicInteger();
    private final AtomicInteger secundaria = new AtomicInteger();

    @Before
    public void arrancar() throws Exception {
        actividad = Pruebas.arrancar();
        pulsar(esperarDialogo(), "Aceptar"); // las novedades del arranque
    }

    private Dialog mostrar(final String notas, final String secundario) throws Exception {
        Novedades.mostrar(actividad, "Versión 2", "Marzo", notas, "Vale", secundario,
                principal::incrementAndGet, secundaria::incrementAndGet);
        return esperarDialogo();
    }

    @Test
    public void muestraLasNotasYElBotonPrincipalCierraYSoloEjecutaSuAccion() throws Exception {
        // Notes are split into lines, trimmed and stripped of a leading dash, with blank lines
        // dropped, and each line becomes a bullet. The texts come in view order: title, subtitle,
        // header, bullets, secondary button, then primary.
        final Dialog d = mostrar("  - Mapas nuevos \n\n   \nMenos fallos", "Luego");
        assertEquals(Arrays.asList("Versión 2", "Marzo", "Novedades", "\u2022  Mapas nuevos",
                "\u2022  Menos fallos", "Luego", "Vale"), textos(d));
        pulsar(d, "Vale");
        assertFalse(d.isShowing());
        assertEquals(1, principal.get());
        assertEquals(0, secundaria.get());
    }

    @Test
    public void sinNotasMuestraLaVinetaPorDefecto() throws Exception {
        assertTrue(textos(mostrar(null, null)).contains("\u2022  Arreglos y mejoras."));
        // Notes that hold only blanks and newlines give the same default bullet as null notes;
        // with no secondary label there is no secondary button.
        assertEquals(Arrays.asList("Versión 2", "Marzo", "Novedades", "\u2022  Arreglos y mejoras.", "Vale"),
                textos(mostrar(" \n\n", null)));
    }

    @Test
    public void elBotonSecundarioSoloEjecutaSuAccionUnaVez() throws Exception {
        final Dialog d = mostrar("x", "Luego");
        pulsar(d, "Luego");
        assertFalse(d.isShowing());
        assertEquals(0, principal.get());
        assertEquals(1, secundaria.get());
    }

    @Test
    public void atrasEjecutaLaSecundariaSoloSiSeOfrecioSuBoton() throws Exception {
        // Back runs the secondary action only when a secondary label was given, and never the
        // primary one.
        mostrar("x", null).onBackPressed();
        procesar();
        assertEquals(0, secundaria.get());

        mostrar("x", "Luego").onBackPressed();
        procesar();
        assertEquals(1, secundaria.get());
        assertEquals(0, principal.get());
    }

    @Test
    public void unaActividadQueTerminaNoMuestraNada() {
        final int mostrados = ShadowDialog.getShownDialogs().size();
        actividad.finish();
        Novedades.mostrar(actividad, "t", null, null, "Vale", "Luego", null, null);
        assertEquals(mostrados, ShadowDialog.getShownDialogs().size());
    }
}
