/*
 * Sustituto de la capa Java de SDL, que ningún registro sirve: solo los miembros que la app
 * llama. La actividad de arranque se registra aquí y los diálogos la leen desde el hilo de SDL.
 */
package org.libsdl.app;

import android.app.Activity;

public final class SDL {
    private static volatile Activity contexto;

    private SDL() {}

    /**
     * Stored and returned as an Activity here, whereas SDL's own setContext takes, and getContext
     * returns, a Context.
     */
    public static void setContext(final Activity actividad) {
        contexto = actividad;
    }

    public static Activity getContext() {
        return contexto;
    }
}
