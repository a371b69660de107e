/*
 * Preference screen for one forum module's settings, loaded from the forum_settings XML resource.
 * onCreate reads ARG_MODULE_ID and finishes the hosting activity when the bundle lacks it. It then
 * gives the signature preference a key ending in the module id, so each module keeps its own
 * signature. ActivityHelper.apply runs on resume and on configuration changes.
 */
package com.wellaren.forum.account;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.wellaren.context.ApplicationContext;
import com.wellaren.core.ActivityHelper;
import com.wellaren.util.ErrorLogger;
import com.okinawa.news212411.R;

public final class ForumSettingsFragment extends com.github.a.a.a_2
{
    protected long moduleId;
    private ApplicationContext context;
    private EditTextPreference signaturePref;

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        ActivityHelper.apply(getActivity());
    }

    @Override
    public boolean a(PreferenceScreen preferenceScreen, Preference preference)
    {
        return super.a(preferenceScreen, preference);

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        context = (ApplicationContext) getActivity().getApplicationContext();
        try
        {
            // Get module ID argument
            Bundle args = getArguments();
            // A null bundle leaves moduleId at 0. finish() does not stop this method, so the
            // preferences are still loaded below.
            if (args != null)
            {
                if (args.containsKey("ARG_MODULE_ID"))
                {
                    moduleId = args.getLong("ARG_MODULE_ID");
                }
                else
                {
                    getActivity().finish();
                }
            }
        }
        catch (Exception ex)
        {
            ErrorLogger.log(ex);
        }

        // Load the preferences from an XML resource
        super.onCreate(savedInstanceState);
        a(R.xml.forum_settings);

        // Make the signature key specific to this module
        signaturePref = (EditTextPreference) a("FORUM_SETTINGS_SIGNATURE");
        // The key is changed after the XML is loaded; for example, module 7 stores its signature
        // under FORUM_SETTINGS_SIGNATURE_7.
        signaturePref.setKey("FORUM_SETTINGS_SIGNATURE_" + moduleId);
    }

    @Override
    public void onResume()
    {
        ActivityHelper.apply(getActivity());
        super.onResume();
    }
}
