package com.dorrirel.actvityopenmanager;

import listener.InputWatcher;

import holder.MediaResult;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.media.DialogClickListener;
import app.media.RestoreListener;
import app.media.VersionDismissListener;

import compat.util.CompatUtil;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.util.FileLogger;
import app.util.UiHelper;

import stream.StreamUtils;

import text.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

public final class MainActivity extends AppCompatActivity {

    public static final int NO_FLAGS = 0;

    public SharedPreferences prefs;
    public MediaResult viewBinding;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UiHelper.prepareActivity(this);

        View view = getLayoutInflater().inflate(R.layout.main, null, false);
        int missingId = R.id.edit_text;
        EditText editText = (EditText) UiHelper.findChildViewById(view, R.id.edit_text);
        if (editText != null) {
            ScrollView root = (ScrollView) view;
            TextView textView = (TextView) UiHelper.findChildViewById(view, R.id.status_text);
            if (textView != null) {
                viewBinding = new MediaResult(root, editText, textView);
                setContentView(root);

                final Window window = getWindow();
                final boolean needsDarkContent = true;
                UiHelper.applyWindowStyle(window, needsDarkContent);

                try {
                    String key1 = CompatUtil.decode(new byte[]{}, new byte[]{});
                    prefs = getSharedPreferences(key1, MODE_WORLD_READABLE);

                    CompatUtil.prepare(this);
                    UiHelper.initActivity(this);

                    ((TextView) viewBinding.third).setText(CompatUtil.getStatusText(this));

                    String key2 = CompatUtil.decode(new byte[]{}, new byte[]{});
                    if (!prefs.contains(key2)) {
                        saveText(readAssetText(), false);
                    }

                    String savedText = prefs.getString(CompatUtil.decode(new byte[]{}, new byte[]{}), null);
                    showText(savedText);

                    final int defaultVersion = getResources().getInteger(R.integer.versionCode);
                    if (defaultVersion != prefs.getInt(CompatUtil.decode(new byte[]{}, new byte[]{}), 0)) {
                        showWarningDialog(defaultVersion);
                    }
                } catch (SecurityException e) {
                    ActionBar actionBar = getSupportActionBar();
                    if (actionBar != null) {
                        // Show the error as the action bar subtitle
                        actionBar.setSubtitle(R.string.xposed_module_not_enabled);
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.fatal_error);
                    builder.setMessage(R.string.manifest_error);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.sure, new DialogClickListener(this, 0));
                    builder.show();
                } catch (IOException e) {
                    FileLogger.log('E', "MainActivity", Log.getStackTraceString(e));

                    String extra = "";
                    Log.e("MainActivity", extra, e);
                }

                ((EditText) viewBinding.second).addTextChangedListener(new InputWatcher(2, this));
                return;
            }
            missingId = R.id.status_text;
        }
        // A required view is missing from the layout
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException(CompatUtil.decode(new byte[]{},
                new byte[]{}).concat(resourceName));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_save) {
            if (prefs != null) {
                if (saveInput(true)) {
                    Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, R.string.xposed_module_not_enabled, Toast.LENGTH_SHORT).show();
            }
            return true;
        } else if (itemId == R.id.action_restore) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.restore_content_menu_title);
            builder.setMessage(R.string.restore_content_warning);
            builder.setPositiveButton(R.string.restore, new RestoreListener(this));
            builder.setNegativeButton(R.string.cancel, null);
            builder.setNeutralButton(R.string.about, null);
            builder.show();
            return true;
        } else if (itemId == R.id.action_config) {
            UiHelper.openConfig(this);
            return true;
        }
        return false;
    }

    public final String readAssetText() throws IOException {
        String key = CompatUtil.decode(new byte[]{}, new byte[]{});
        try (InputStream inputStream = getAssets().open(key)) {
            Charset charset = StandardCharsets.UTF_8;
            return StreamUtils.readString(inputStream, charset);
        }
    }

    public final void reloadContent() throws IOException {
        String newContent = readAssetText();
        String currentContent = ((EditText) viewBinding.second).getText().toString();

        String marker = CompatUtil.decode(new byte[]{}, new byte[]{});

        // Keep the user's text that follows the marker line
        int startIndex = currentContent.indexOf(marker);
        if (startIndex >= 0) {
            char newlineChar = '\n';
            int endIndex = currentContent.indexOf(newlineChar, startIndex);
            if (endIndex >= 0) {
                String missingPart = currentContent.substring(endIndex);
                newContent += missingPart;
            }
        }
        showText(newContent);
    }

    public final void saveText(String text, boolean immediate) {
        Objects.requireNonNull(prefs);
        SharedPreferences.Editor editor = prefs.edit();

        String prefKey = CompatUtil.decode(new byte[]{}, new byte[]{});
        editor.putString(prefKey, text);

        if (immediate) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public final boolean saveInput(boolean immediate) {
        String rawText = ((EditText) viewBinding.second).getText().toString();
        String cleanedText = rawText.trim();
        
        if (cleanedText.isEmpty()) {
            Toast.makeText(this, R.string.content_nonblank, Toast.LENGTH_SHORT).show();
            return false;
        }
        saveText(cleanedText, immediate);
        return true;
    }

    public final void showText(String text) {
        ((EditText) viewBinding.second).setText(Objects.nonNull(text) ? StringUtils.normalize(text, "\n") : null);
    }

    public final void showWarningDialog(int versionCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(R.string.default_content_admonition);
        
        DialogClickListener okListener = new DialogClickListener(this, 1);
        builder.setPositiveButton(R.string.restore, okListener);
        
        builder.setNeutralButton(R.string.cancel, null);
        
        DialogInterface.OnDismissListener dismissListener = new VersionDismissListener(this, versionCode);
        builder.setOnDismissListener(dismissListener);
        
        builder.show();
    }
}
