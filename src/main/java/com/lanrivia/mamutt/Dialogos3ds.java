/*
 * Shows blocking Android dialogs that ask the user for a line of text or a 320x120 one-bit
 * drawing. Each public method posts the dialog build to the UI thread of the activity from
 * SDL.getContext, then parks the calling thread on a one-count latch that the dialog's dismiss
 * listener releases. The accept button writes the result into a one-slot array before the dialog
 * closes, so the waiting thread reads it once the latch opens; cancelling leaves the slot null.
 * The drawing dialog hosts a Lienzo view that keeps a byte per pixel and a matching bitmap in
 * step.
 */
package com.lanrivia.mamutt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.libsdl.app.SDL;

/**
 * Diálogos propios para pedir texto o un dibujo. Bloquean hasta que el usuario
 * acepta o cancela. {@code maximo <= 0} significa sin límite.
 */
final class Dialogos3ds {
    // Tamaño del lienzo del dibujo.
    static final int kAncho = 320;
    /**
     * kAncho*kAlto = 38400 fixes the pixel array length, and the 320:120 ratio drives the view's
     * measured aspect.
     */
    static final int kAlto = 120;

    private Dialogos3ds() {}

    /**
     * Blocks until the latch reaches zero; if the thread is interrupted first it restores the
     * interrupt flag and returns early, so the caller returns whatever its result slot holds,
     * which is null unless accept already ran.
     */
    private static void esperar(final CountDownLatch hecho) {
        try {
            hecho.await();
        } catch (final InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
    }

    /** Diálogo de entrada de texto. Devuelve el texto, cadena vacía si se borra, o null si se cancela. */
    static String pedirTexto(final String pista, final String inicial, final int maximo) {
        final Activity activity = SDL.getContext();
        // With no activity to host a dialog the call returns null at once, the same value a cancel
        // gives.
        if (activity == null) return null;

        // The latch and the one-element array let the UI-thread callbacks hand a result back to
        // this thread; a final local array is something the anonymous classes can write into.
        final CountDownLatch hecho = new CountDownLatch(1);
        final String[] salida = {null};

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final EditText campo = new EditText(activity);
                // Only a positive limit installs a filter; zero or negative leaves the field
                // unbounded. It goes before setText so that inicial is cut too.
                if (maximo > 0) {
                    campo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maximo)});
                }
                campo.setText(inicial);
                // Puts the cursor after the initial text, which the filter may already have cut,
                // so typing appends.
                campo.setSelection(campo.getText().length());

                final AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle(pista != null && !pista.isEmpty() ? pista : "Escribe el texto")
                        .setView(campo)
                        .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface d, final int w) {
                                // Accept copies the field text, which can be empty; the dialog
                                // then dismisses itself and the dismiss listener releases the
                                // waiting thread.
                                salida[0] = campo.getText().toString();
                            }
                        })
                        .setNegativeButton("Cancelar", null)
                        .create();
                // Dismiss fires for accept, cancel, back and outside taps alike, so every way of
                // closing releases the latch.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface d) {
                        hecho.countDown();
                    }
                });
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
                dialog.show();
                // Focus is requested after show so the field is the one the keyboard types into.
                campo.requestFocus();
            }
        });

        // Runs on the caller's thread; the result slot is read only after the latch opens.
        esperar(hecho);
        return salida[0];
    }

    /**
     * Editor de dibujo para Miiverse (320x120 monocromo). Devuelve 38400 bytes (1=negro/tinta,
     * 0=blanco), o null si se cancela o no se tocó el lienzo. {@code inicial} precarga un dibujo
     * previo (puede ser null).
     */
    static byte[] pedirDibujo(final byte[] inicial) {
        final Activity activity = SDL.getContext();
        if (activity == null) return null;

        final CountDownLatch hecho = new CountDownLatch(1);
        final byte[][] salida = {null};

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The canvas starts from inicial, or blank white when it is null.
                final Lienzo lienzo = new Lienzo(activity, inicial);

                final CheckBox goma = new CheckBox(activity);
                goma.setText("Goma de borrar");
                goma.setOnCheckedChangeListener((b, marcado) -> lienzo.goma = marcado);

                final LinearLayout colum = new LinearLayout(activity);
                colum.setOrientation(LinearLayout.VERTICAL);
                // 12 dp in pixels, e.g. 36 px at density 3.0; used for the side padding, with half
                // of it at the top.
                final int px = (int) (12 * activity.getResources().getDisplayMetrics().density);
                colum.setPadding(px, px / 2, px, 0);
                colum.addView(goma);
                colum.addView(lienzo, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                final AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle("Dibujo para Miiverse")
                        .setView(colum)
                        .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface d, final int w) {
                                if (lienzo.tocado) salida[0] = lienzo.pixeles;
                            }
                        })
                        .setNegativeButton("Cancelar", null)
                        .setNeutralButton("Borrar todo", null) // se re-engancha abajo, sin cerrar el diálogo
                        .create();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface d) {
                        hecho.countDown();
                    }
                });
                dialog.show();
                // The button exists only once the dialog is shown, and replacing its click
                // listener here bypasses the builder's handler that would dismiss the dialog, so
                // clearing keeps the editor open.
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
                        .setOnClickListener(v -> lienzo.borrarTodo());
            }
        });

        esperar(hecho);
        return salida[0];
    }

    // ---------------------------------------------------------------------
    /** Lienzo táctil 320x120 1bpp. Internamente pixeles[i] = 1 si el i-ésimo píxel es tinta (negro), 0 si blanco. */
    static final class Lienzo extends View {
        /**
         * Index y*320+x; e.g. pixel (5,2) is index 645.
         */
        final byte[] pixeles = new byte[kAncho * kAlto]; // fila-mayor, pixeles[y*320+x]
        /**
         * Bitmap copy of pixeles that onDraw scales; each write to pixeles is paired with a
         * setPixel here so the two agree.
         */
        final Bitmap imagen = Bitmap.createBitmap(kAncho, kAlto, Bitmap.Config.ARGB_8888);
        final Paint pintura = new Paint();
        final Paint marco = new Paint();
        final Rect destino = new Rect();
        boolean goma = false;
        /**
         * Set by any stroke or by a full clear; it decides whether accept returns a drawing.
         */
        boolean tocado = false;
        /**
         * Last canvas point of the current stroke, -1 while no stroke is active.
         */
        int ultX = -1, ultY = -1;

        Lienzo(final Context ctx, final byte[] inicial) {
            super(ctx);
            if (inicial != null) {
                // A shorter inicial leaves the remaining pixels white; a longer one is cut at
                // 38400 bytes.
                System.arraycopy(inicial, 0, pixeles, 0, Math.min(inicial.length, pixeles.length));
            }
            // No filtering when scaling, so each canvas pixel becomes a sharp block.
            pintura.setFilterBitmap(false);
            marco.setStyle(Paint.Style.STROKE);
            marco.setColor(Color.GRAY);
            // Any nonzero byte is painted black.
            for (int i = 0; i < pixeles.length; i++) {
                imagen.setPixel(i % kAncho, i / kAncho, pixeles[i] != 0 ? Color.BLACK : Color.WHITE);
            }
        }

        @Override
        protected void onMeasure(final int anchoSpec, final int altoSpec) {
            int w = MeasureSpec.getSize(anchoSpec);
            // Height follows width at 120/320, e.g. width 960 gives 360; if a bounded height of
            // 300 is smaller, height becomes 300 and width 300*320/120 = 800.
            int h = w * kAlto / kAncho;
            final int maxH = MeasureSpec.getSize(altoSpec);
            if (MeasureSpec.getMode(altoSpec) != MeasureSpec.UNSPECIFIED && h > maxH) {
                h = maxH;
                w = h * kAncho / kAlto;
            }
            setMeasuredDimension(w, h);
        }

        @Override
        protected void onDraw(final Canvas canvas) {
            destino.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(imagen, null, destino, pintura);
            // The frame is inset by one pixel so its right and bottom edges fall inside the view.
            canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, marco);
        }

        void punto(final int cx, final int cy) {
            // Pen radius 1, eraser radius 4.
            final int r = goma ? 4 : 1;
            for (int dy = -r; dy <= r; dy++) {
                for (int dx = -r; dx <= r; dx++) {
                    // Keeps offsets with dx²+dy² <= r²+1: for r=1 the limit 2 admits the full 3x3
                    // square; for r=4 the limit 17 keeps (4,1) but drops (4,2).
                    if (dx * dx + dy * dy > r * r + 1) continue;
                    final int x = cx + dx;
                    final int y = cy + dy;
                    // Offsets past the edge are clipped, so a brush half off the canvas still
                    // paints its inside part.
                    if (x < 0 || y < 0 || x >= kAncho || y >= kAlto) continue;
                    pixeles[y * kAncho + x] = (byte) (goma ? 0 : 1);
                    imagen.setPixel(x, y, goma ? Color.WHITE : Color.BLACK);
                }
            }
            tocado = true;
        }

        /**
         * Integer line walk from (x0,y0) to (x1,y1) that stamps the brush at every step, so fast
         * drags leave no gaps. For (0,0) to (3,1): dx=3, dy=-1, err=2, visiting (0,0), (1,0),
         * (2,1), (3,1).
         */
        void linea(int x0, int y0, final int x1, final int y1) {
            final int dx = Math.abs(x1 - x0);
            final int dy = -Math.abs(y1 - y0);
            final int sx = x0 < x1 ? 1 : -1;
            final int sy = y0 < y1 ? 1 : -1;
            int err = dx + dy;
            for (;;) {
                punto(x0, y0);
                if (x0 == x1 && y0 == y1) break;
                final int e2 = 2 * err;
                // Both tests use the same e2, so one step can move x and y together for a
                // diagonal.
                if (e2 >= dy) { err += dy; x0 += sx; }
                if (e2 <= dx) { err += dx; y0 += sy; }
            }
        }

        void borrarTodo() {
            Arrays.fill(pixeles, (byte) 0);
            imagen.eraseColor(Color.WHITE);
            // Counts as touched so accepting after a clear returns the blank drawing instead of
            // null.
            tocado = true;
            invalidate();
        }

        @Override
        public boolean onTouchEvent(final MotionEvent ev) {
            // Skips events before layout, when the scaling below would divide by zero.
            if (getWidth() == 0 || getHeight() == 0) return true;
            // View coordinates scale to canvas cells; e.g. x=480 on a 960-px-wide view maps to
            // 160.
            final int x = (int) (ev.getX() * kAncho / getWidth());
            final int y = (int) (ev.getY() * kAlto / getHeight());
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    getParent().requestDisallowInterceptTouchEvent(true); // que el padre no robe el trazo
                    punto(x, y);
                    ultX = x;
                    ultY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Joins from the previous point; ultX below zero means no ACTION_DOWN started
                    // this stroke.
                    if (ultX >= 0) linea(ultX, ultY, x, y);
                    ultX = x;
                    ultY = y;
                    break;
                default:
                    // Up, cancel and any other action end the stroke.
                    ultX = ultY = -1;
                    break;
            }
            invalidate();
            return true;
        }
    }
}
