/*
 * Hosts a three-page view for one forum user: the profile, the topics the user started, and the
 * user's replies. A PagerSlidingTabStrip shows the pages and takes its colours from the app's
 * action bar setting. onViewCreated reads the module id, user name and user id from the arguments,
 * then builds ProfilePagerAdapter. The adapter copies those values into each page's own arguments:
 * page 0 gets a ForumProfileFragment, and pages 1 and 2 get a ForumTopicListFragment with a
 * display mode for started or replied topics.
 */
package com.wellaren.forum.account;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellaren.context.AppConstants;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.BaseFragment;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.astuetz.PagerSlidingTabStrip;
import com.okinawa.news212411.R;

public final class ForumProfileTabFragment extends BaseFragment
{
    protected ApplicationContext context;

    private ViewPager pager;
    private PagerSlidingTabStrip tabStrip;
    private ProfilePagerAdapter pagerAdapter;
    /**
     * These three values are copied unchanged into every page's arguments, including nulls when
     * the keys are absent.
     */
    private long moduleId;
    private String userName;
    private String userId;
    private ForumModule module;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.forum_profile_tab, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // A missing bundle or lookup failure is only logged; setup continues with moduleId 0 and
        // null user values.
        try
        {
            // Read the arguments.
            Bundle args = getArguments();
            moduleId = args.getLong("ARG_MODULE_ID");
            userName = args.getString("ARG_USER_NAME");
            userId = args.getString("ARG_USER_ID");

            // Cache objects
            module = context.forumDataManager.getForumModule(moduleId);
        }
        catch (Exception ex)
        {
            ErrorLogger.log(ex);
        }

        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        // This parse is outside the try block, so an unparsable colour string throws here.
        tabStrip.setBackgroundColor(Color.parseColor(context.configManager.config.ActionBarBgColor));
        tabStrip.setIndicatorColor(0xFF96AA39);
        tabStrip.setIndicatorHeight(8);
        // The tab text colour contrasts with the same action bar colour used for the background.
        tabStrip.setTextColor(ColorUtils.getContrastColor(Color.parseColor(context.configManager.config.ActionBarBgColor)));
        // Zero colour and zero sizes hide the strip's underline and dividers.
        tabStrip.setUnderlineColor(0);
        tabStrip.setUnderlineHeight(0);
        tabStrip.setDividerColor(0);
        tabStrip.setDividerPadding(0);
        tabStrip.setAllCaps(true);

        pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setOffscreenPageLimit(0);
        // The child fragment manager ties the pages to this fragment, not to the activity.
        pagerAdapter = new ProfilePagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        // 4 dp converted to pixels; for example, at density 2.0 this gives 8.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        // The strip reads its titles from the pager's adapter, so the adapter must be set before
        // this call.
        tabStrip.setViewPager(pager);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    public final class ProfilePagerAdapter extends FragmentPagerAdapter
    {
        /**
         * Filled in an instance initializer that calls the outer getString, so the adapter may
         * only be built while the fragment is attached, as in onViewCreated.
         */
        private final String[] titles;
        {
            titles = new String[] { getString(R.string.profile), getString(R.string.started_by), getString(R.string.replies) };
        }

        public ProfilePagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // Valid positions are 0 to 2, matching the three titles.
            return titles[position];
        }

        @Override
        public int getCount()
        {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position)
        {
            BaseFragment f;
            // Position 1 lists topics started by the user and position 2 lists the user's replies.
            // Every other position, in practice 0, is the profile page. All pages get the same
            // module and user values.
            if (position == 1)
            {
                // Started By
                f = new ForumTopicListFragment();

                // Supply module and user as arguments.
                Bundle args = new Bundle();
                args.putLong("ARG_MODULE_ID", moduleId);
                args.putString("ARG_USER_NAME", userName);
                args.putString("ARG_USER_ID", userId);
                args.putSerializable("ARG_DISPLAY_MODE", AppConstants.DisplayMode.StartedBy);

                f.setArguments(args);
                f.setRetainInstance(true);

            }
            else if (position == 2)
            {
                // Replies
                f = new ForumTopicListFragment();

                // Supply module and user as arguments.
                Bundle args = new Bundle();
                args.putLong("ARG_MODULE_ID", moduleId);
                args.putString("ARG_USER_NAME", userName);
                args.putString("ARG_USER_ID", userId);
                args.putSerializable("ARG_DISPLAY_MODE", AppConstants.DisplayMode.RepliedBy);

                f.setArguments(args);
                f.setRetainInstance(true);
            }
            else
            {
                // Profile
                f = new ForumProfileFragment();

                // Supply module and user as arguments.
                Bundle args = new Bundle();
                args.putLong("ARG_MODULE_ID", moduleId);
                args.putString("ARG_USER_NAME", userName);
                args.putString("ARG_USER_ID", userId);

                f.setArguments(args);
                f.setRetainInstance(true);
            }

            return f;
        }

    }
}
