/*
 * Callbacks that rows fire for delete clicks and agree or refuse answers.
 */
package com.solrifen.urgencycall.adapter;

import com.solrifen.model.Model;

public interface OnItemActionListener {
    void onDelete(int i,Model model);
    void onAnswer(int i,Model model,boolean agreed);
}
