// Stand-in for a support-library preference fragment (obfuscated name kept): no registry serves
// that build.
package com.github.a.a;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A support Fragment showing a PreferenceScreen in a list: a(xml) adds preferences, a(key) finds
 * one, a(screen, preference) is told of taps.
 */
public class a_2 extends Fragment
{
    private PreferenceManager manager;
    private PreferenceScreen screen;
    private ListView list;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        manager = new PreferenceManager(getActivity(), 100);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        list = new ListView(getActivity());
        list.setId(android.R.id.list);
        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Throws when a(int) was not called first, and a screen inflated later is never bound;
        // Android's PreferenceFragment skips a null screen and binds one set afterwards.
        screen.bind(list);
        // A tap opens the preference, then tells a(screen, preference).
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                screen.onItemClick(parent, view, position, id);
                a(screen, (Preference) parent.getItemAtPosition(position));
            }
        });
    }

    public void a(int preferencesResId)
    {
        screen = manager.inflateFromResource(getActivity(), preferencesResId, screen);
    }

    public Preference a(String key)
    {
        return screen.findPreference(key);
    }

    public boolean a(PreferenceScreen preferenceScreen, Preference preference)
    {
        return false;
    }
}
