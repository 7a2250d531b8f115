/*
 * Saves MainActivity's input after every change to the watched text by calling saveInput(false).
 * The before and during callbacks do nothing, so one save follows each edit.
 */
package listener;

import android.text.Editable;
import android.text.TextWatcher;

import com.dorrirel.actvityopenmanager.MainActivity;

// Saves what is typed in the background (menu Save commits it at once).
public final class InputWatcher implements TextWatcher {
    private final MainActivity activity;

    public InputWatcher(int action, MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Edits made while activity.prefs is still null are not saved.
        if (activity.prefs != null) {
            activity.saveInput(false);
        }
    }
}
