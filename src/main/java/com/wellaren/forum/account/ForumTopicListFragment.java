/*
 * Shows the topic titles for one user. onCreateView makes a bare ListView; once the activity
 * exists, a BackgroundTask calls getUserTopics off the main thread and, back on the main thread,
 * fills the list or toasts the server's message. Its arguments need ARG_MODULE_ID, ARG_USER_NAME
 * and/or ARG_USER_ID, and ARG_DISPLAY_MODE.
 */
package com.wellaren.forum.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.wellaren.context.AppConstants;
import com.wellaren.context.ApplicationContext;
import com.wellaren.core.result.ServiceResult;
import com.wellaren.forum.BaseFragment;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ErrorLogger;

import java.util.List;

/**
 * The titles of the topics one user started or replied to, by ARG_DISPLAY_MODE; the server's
 * message as a toast when they can't be loaded.
 */
public final class ForumTopicListFragment extends BaseFragment
{
    /**
     * Set in onCreateView and read in onPostExecute; a recreated view replaces it.
     */
    private ListView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        list = new ListView(getActivity());
        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Captured as finals for the anonymous task and read here on the main thread, so
        // doInBackground never calls getActivity.
        final ApplicationContext context = (ApplicationContext) getActivity().getApplicationContext();
        final Bundle args = getArguments();

        new BackgroundTask()
        {
            @Override
            protected void onPreExecute()
            {
            }

            @Override
            protected Object doInBackground()
            {
                try
                {
                    // A missing ARG_MODULE_ID reads as 0, and a missing mode as null, which
                    // getUserTopics sends as replied. A user name or id left null is dropped from
                    // the query.
                    return context.forumDataManager.getUserTopics(args.getLong("ARG_MODULE_ID"), args.getString("ARG_USER_NAME"),
                            args.getString("ARG_USER_ID"), (AppConstants.DisplayMode) args.getSerializable("ARG_DISPLAY_MODE"));
                }
                catch (Exception ex)
                {
                    // Any network or JSON failure becomes null, so onPostExecute shows nothing,
                    // not even a toast.
                    ErrorLogger.log(ex);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object result)
            {
                // doInBackground returns only a ServiceResult<List<String>> or null, so this
                // unchecked cast holds.
                ServiceResult<List<String>> topics = (ServiceResult<List<String>>) result;
                // isAdded is false once the fragment has left its activity during the request;
                // getActivity would then be null.
                if (!isAdded() || topics == null)
                    return;
                if (topics.success)
                    list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, topics.data));
                else
                    Toast.makeText(getActivity(), topics.message, Toast.LENGTH_LONG).show();
            }

            @Override
            protected void onCancelled()
            {
            }
        }.execute();
    }
}
