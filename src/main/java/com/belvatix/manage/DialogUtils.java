/*
 * Shows a holo-light dialog prefilled with a word's spelling and meaning. On OK the edited text is
 * written into the same Word object, saved through the active word container of
 * WordContainerManager, and the optional listener runs afterwards so the caller can refresh;
 * cancel just dismisses the dialog.
 */
package com.belvatix.manage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.belvatix.koreandictionary.R;
import com.belvatix.koreandictionary.Word;
import com.belvatix.koreandictionary.WordContainerManager;

/**
 * Dialogs of the maker's library.
 */
public class DialogUtils {
    public interface OnCompleteListener {
        void onComplete();
    }

    /**
     * Edits a word's spelling and meaning (edit_dialog). OK saves the word through the active
     * folder and then calls the listener.
     */
    public static void showEditDialog(Activity activity, final Word word, final OnCompleteListener listener) {
        // Inflated with a null parent, so the layout root's own layout parameters are not applied
        // and the dialog sizes the view.
        View view = LayoutInflater.from(activity).inflate(R.layout.edit_dialog, null);
        final EditText etWord = (EditText) view.findViewById(R.id.etWord);
        final EditText etMean = (EditText) view.findViewById(R.id.etMean);
        etWord.setText(word.spell);
        etMean.setText(word.mean);

        new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(R.string.modify)
                .setIcon(R.drawable.ic_edit_black_36)
                .setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The Word passed in is changed in place before the save, so every holder
                        // of this object sees the new text.
                        word.spell = etWord.getText().toString();
                        word.mean = etMean.getText().toString();
                        WordContainerManager.getInstance().getActiveWordContainer().updateWord(word);
                        // Runs only on OK and only after updateWord has been called; a null
                        // listener is allowed.
                        if (listener != null)
                            listener.onComplete();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
