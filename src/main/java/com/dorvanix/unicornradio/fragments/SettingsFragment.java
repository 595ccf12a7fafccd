/*
 * The settings screen. onItemClick maps SettingsAdapter rows to actions: it clears the cache
 * directory through the recursive deleteFiles, or it switches the language with setLanguage.
 * setLanguage stores the index and code through Language and applies the locale to the application
 * resources. It then restarts the app from SplashActivity in a fresh task. The remaining rows,
 * such as row 20, do nothing when tapped.
 */
package com.dorvanix.unicornradio.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.SplashActivity;
import com.dorvanix.unicornradio.adapters.SettingsAdapter;
import com.dorvanix.unicornradio.dataclass.Language;

import java.io.File;
import java.util.Locale;

/**
 * Settings (SettingsAdapter): row 1 clears the cache, rows 3 to 18 choose the language, row 20
 * shows the version.
 */
public class SettingsFragment extends Fragment implements AdapterView.OnItemClickListener {

    // Same order as SplashActivity.setBaseLanguage and R.array.language_array.
    static final String[] LANGUAGE_CODES = {"en", "es", "pt", "fr", "de", "el", "it", "ru", "nl", "ar", "iw", "tr", "zh", "fa", "mi", "ko"};

    ListView settingsListView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.settings_layout, null);
        settingsListView = (ListView) rootView.findViewById(R.id.settingsListView);
        settingsListView.setAdapter(new SettingsAdapter());
        settingsListView.setOnItemClickListener(this);
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        CommonCode.getInstance().handleOptionMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Deletes the cache directory's contents; the directory itself remains.
        if (position == 1) {
            deleteFiles(getActivity().getCacheDir());
            Toast.makeText(getActivity(), R.string.screens_cache_cleared, Toast.LENGTH_SHORT).show();
        } else if (position >= 3 && position <= 18 && position - 3 != Language.getLanguageIndex()) {
            setLanguage(position - 3);
        }
    }

    /**
     * Saves the language and starts the app again from the splash, which applies it.
     */
    public void setLanguage(int languageIndex) {
        // Saved before the restart, so the splash started below finds the new choice.
        Language.setLanguageIndex(languageIndex);
        Language.setLanguageCode(LANGUAGE_CODES[languageIndex]);

        Locale locale = new Locale(LANGUAGE_CODES[languageIndex]);
        // Changes the default locale for the whole process, while the configuration update makes
        // resource lookups on the application context use the new locale right away.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getActivity().getApplicationContext().getResources().updateConfiguration(config,
                getActivity().getApplicationContext().getResources().getDisplayMetrics());

        Intent intent = new Intent(getActivity(), SplashActivity.class);
        // NEW_TASK with CLEAR_TASK drops every activity of the current task, so no screen left on
        // the back stack keeps the old language's strings.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        getActivity().finish();
    }

    private void deleteFiles(File directory) {
        // listFiles returns null for a path that is not a directory or on an I/O error; nothing is
        // deleted then.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                // A subdirectory is emptied first because File.delete cannot remove a directory
                // that still has files; failed deletions are ignored.
                if (file.isDirectory())
                    deleteFiles(file);
                file.delete();
            }
        }
    }
}
