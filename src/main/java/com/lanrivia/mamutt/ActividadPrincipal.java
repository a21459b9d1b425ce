/*
 * Right after the framework's onCreate, registers the activity as SDL's context, then shows the
 * startup dialog with only a title and an accept button: no subtitle, notes, secondary button or
 * actions.
 */
package com.lanrivia.mamutt;

import android.app.Activity;
import android.os.Bundle;

import org.libsdl.app.SDL;

/** Actividad de arranque: se registra con SDL, como la actividad de SDL, y muestra las novedades. */
public final class ActividadPrincipal extends Activity {
    @Override
    protected void onCreate(final Bundle estado) {
        super.onCreate(estado);
        SDL.setContext(this);
        // El título es la etiqueta de la app; sin notas, el diálogo pone su viñeta por defecto.
        Novedades.mostrar(this, getTitle().toString(), null, null, "Aceptar", null, null, null);
    }
}
