/*
 * Declares a non-null observable of String, a String getter and a refresh call that returns
 * nothing.
 */
package app.ui.contract;

import androidx.annotation.NonNull;

import m3.k_2;

public interface TextProvider {

    @NonNull
    k_2<String> observeTitle();

    String getTitle();

    void refresh();
}
