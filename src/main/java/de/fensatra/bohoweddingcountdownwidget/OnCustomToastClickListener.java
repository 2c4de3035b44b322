/*
 * Callback invoked when the user taps a clickable custom toast.
 */
package de.fensatra.bohoweddingcountdownwidget;

public interface OnCustomToastClickListener {
    void onToastClick();
}
