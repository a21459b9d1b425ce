/*
 * Robolectric test of a launch through the launcher intent. It checks the theme the manifest gives
 * the activity and two of its colours, the activity label, and that the activity is registered
 * with SDL. It also checks that the startup dialog appears and closes on its accept button.
 */
package com.lanrivia.mamutt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.res.TypedArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.SDL;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArranqueTest {
    @Test
    public void arrancaConTemaEtiquetaYNovedades() throws Exception {
        final ActividadPrincipal actividad = Pruebas.arrancar();

        assertEquals("AppTheme", actividad.getResources().getResourceEntryName(
                actividad.getPackageManager().getActivityInfo(actividad.getComponentName(), 0).getThemeResource()));
        final TypedArray colores = actividad.getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.colorPrimary, android.R.attr.colorAccent});
        assertEquals(0xFF223A5E, colores.getColor(0, 0));
        assertEquals(0xFF6FC8FF, colores.getColor(1, 0));
        assertEquals("mamutt", actividad.getTitle().toString());
        assertSame(actividad, SDL.getContext());

        // The dialog is shown from onCreate with the label as title and no notes, so its first
        // text is that label and it holds the default bullet.
        final Dialog novedades = Pruebas.esperarDialogo();
        assertEquals("mamutt", Pruebas.textos(novedades).get(0));
        assertTrue(Pruebas.textos(novedades).contains("\u2022  Arreglos y mejoras."));
        Pruebas.pulsar(novedades, "Aceptar");
        assertFalse(novedades.isShowing());
    }
}
