/*
 * Shows one forum user's profile as a single card of label and value rows. ProfileLoadTask fetches
 * a ServiceResult<UserProfile> through forumDataManager. onPostExecute turns the profile into
 * ProfileField items and builds a ProfileStatsCard, which makes one ProfileHeaderCard for the name
 * and avatar and one ProfileRow per item. The module id and the optional user name or id come from
 * the fragment arguments, which onActivityCreated reads before starting the first load; with
 * neither user key, the signed-in user's profile is loaded. The refresh menu item and an activity
 * result with request code 111 start new loads, and a submitted search query opens
 * ForumSearchActivity for the same module.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.core.result.ServiceResult;
import com.wellaren.forum.BaseFragment;
import com.wellaren.model.ProfileField;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.model.forum.UserProfile;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.DateUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.okinawa.news212411.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public final class ForumProfileFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener
{

    /**
     * Assigned in onCreate. The nested card classes read its theme setting and the load task uses
     * its forumDataManager and credentialStore, so none of them may run before onCreate.
     */
    protected ApplicationContext context;

    /**
     * Read from ARG_MODULE_ID. Used for every data-manager call and passed on to the search
     * screen.
     */
    protected long moduleId;
    /**
     * Looked up once per onActivityCreated; loadProfile reads forumInfo and currentUser from it
     * and may fill them in.
     */
    private ForumModule module;
    /**
     * The refresh item replaces this only when it is null or FINISHED, so repeated taps never
     * start a second load while one runs.
     */
    private ProfileLoadTask loadTask;
    /**
     * Together with userId: if either is non-null that user's profile is loaded; if both are null
     * the signed-in user's profile is loaded instead.
     */
    private String userName;
    private String userId;
    /**
     * Set only after a successful load. ProfileStatsCard reads it for the header, so it must be
     * assigned before that card is built, as onPostExecute does.
     */
    private UserProfile profile;
    /**
     * Shown instead of the card when a load fails or the loaded profile yields no rows.
     */
    private TextView emptyView;

    /**
     * Holds at most one card. The first successful load attaches it with setCard, and later loads
     * take the other branch in onPostExecute.
     */
    CardViewNative statsCard;
    
    /**
     * One row of the stats card. The handler given to the base constructor casts the card it
     * receives back to ProfileRow and shows the full value in a long Toast, which matters because
     * the row view cuts values longer than 20 characters.
     */
    public final class ProfileRow extends it.gmariotti.cardslib.library.prototypes.a_2.a_3
    {

        public String label;
        public String value;
        public int iconRes;

        public ProfileRow(it.gmariotti.cardslib.library.a.b_2 parentCard)
        {
            super(parentCard);
            a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2()
            {
                @Override
                public void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 card)
                {
                    ProfileRow rowCard = (ProfileRow) card;
                    Toast.makeText(context, rowCard.value, Toast.LENGTH_LONG).show();
                }
            });
        }

    }

    /**
     * Header of the stats card, inflated from the header layout. ProfileStatsCard fills avatarUrl
     * and the title text before the header is used.
     */
    public final class ProfileHeaderCard extends it.gmariotti.cardslib.library.a.i
    {
        public String avatarUrl;

        public ProfileHeaderCard(Context context)
        {
            super(context, R.layout.forum_profile_cardwithlist_header_info);
        }

        @Override
        public void a(View view)
        {
            // A null view, or a layout without the avatar or title child, leaves that part unset
            // rather than failing.
            if (view != null)
            {
                // Avatar
                SimpleDraweeView ico = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                if (ico != null)
                {
                    // Errors while building the image request are only logged, so the title below
                    // is still set.
                    try
                    {
                        // A null or empty URL falls back to a bundled default avatar. Only the
                        // exact string "DARK" picks the dark one; every other theme value gets the
                        // light one.
                        if (TextUtils.isEmpty(avatarUrl))
                        {
                            if (context.configManager.config.PrimaryBgColor.equals("DARK"))
                            {
                                // No avatar
                                ico.setController(com.facebook.drawee.a.a.a_2.a.b().a(com.facebook.imagepipeline.l.b_2
                                        .a(R.drawable.default_avatar_dark).a()).a(false).a(ico.getController()).c());
                            }
                            else
                            {
                                // No avatar
                                ico.setController(com.facebook.drawee.a.a.a_2.a.b().a(com.facebook.imagepipeline.l.b_2
                                        .a(R.drawable.default_avatar_light).a()).a(false).a(ico.getController()).c());
                            }
                        }
                        else
                        {
                            // Remote avatar
                            ico.setController(com.facebook.drawee.a.a.a_2.a.b().a(Uri.parse(avatarUrl)).a(false).a(ico.getController()).c());
                        }
                    }
                    catch (Exception ex)
                    {
                        ErrorLogger.log(ex);
                    }
                }

                // Get Title
                TextView title = (TextView) view.findViewById(R.id.card_header_title);

                if (title != null)
                {
                    title.setText(A);
                    // The title colour follows the same exact "DARK" test, so it matches the
                    // avatar and the row layouts.
                    if (context.configManager.config.PrimaryBgColor.equals("DARK"))
                    {
                        title.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                    }
                    else
                    {
                        title.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }
    }

    /**
     * Card listing the profile rows under a ProfileHeaderCard. items must be assigned before the
     * rows are built; onPostExecute sets it right after construction and before any other call.
     */
    public final class ProfileStatsCard extends it.gmariotti.cardslib.library.prototypes.a_2
    {

        List<ProfileField> items;
        private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> rows;

        public ProfileStatsCard(Context context)
        {
            super(context);

        }

        @Override
        protected it.gmariotti.cardslib.library.a.i a()
        {
            // The header title is the profile's display name, or the "info" string when no profile
            // is loaded or the name is empty.
            ProfileHeaderCard headerCard = new ProfileHeaderCard(v);

            if (profile != null && !TextUtils.isEmpty(profile.displayName))
                headerCard.A = profile.displayName;
            else
                headerCard.A = getString(R.string.info);

            if (profile != null && !TextUtils.isEmpty(profile.avatarUrl))
                headerCard.avatarUrl = profile.avatarUrl;
            else
                headerCard.avatarUrl = null;

            return headerCard;
        }

        @Override
        protected void b()
        {
            a(false);
        }

        @Override
        protected List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c()
        {
            // A fresh list is built on each call, one ProfileRow per item in items order, all with
            // the same list icon.
            rows = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();
            for (ProfileField f : items)
            {
                ProfileRow row = new ProfileRow(this);
                row.label = f.label;
                row.value = f.value;
                row.iconRes = R.drawable.ic_view_list_grey600_18dp;
                rows.add(row);
            }

            return rows;
        }

        /**
         * Fills a row layout from a ProfileRow; the layout must contain row_label, row_value and
         * icon.
         */
        @Override
        public View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 card, View view)
        {
            TextView txtLabel = (TextView) view.findViewById(R.id.row_label);
            TextView txtValue = (TextView) view.findViewById(R.id.row_value);
            ImageView img = (ImageView) view.findViewById(R.id.icon);

            ProfileRow row = (ProfileRow) card;

            txtLabel.setText(row.label);
            // Long values are cut for display. For example, a 25-character value shows its first
            // 19 characters followed by "...", 22 characters in all. The full text is only in the
            // row's Toast.
            if (row.value.length() > 20)
            {
                txtValue.setText(row.value.substring(0, 19) + "...");
            }
            else
                txtValue.setText(row.value);
            img.setImageResource(row.iconRes);
            // Every icon gets the same tint of alpha 200 and RGB 60, 178, 239, whatever the theme.
            img.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        /**
         * Picks the row layout using the same "DARK" test as the header.
         */
        @Override
        public int d()
        {
            if (context.configManager.config.PrimaryBgColor.equals("DARK"))
            {
                return R.layout.forum_profile_cardwithlist_item_dark;
            }
            else
            {
                return R.layout.forum_profile_cardwithlist_item_light;
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu would not be called and the refresh item would not
        // appear.
        this.setHasOptionsMenu(true);
        context = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout variant follows the theme; both must contain the progress bar that the load
        // task looks up.
        if (context.configManager.config.PrimaryBgColor.equals("DARK"))
        {
            return inflater.inflate(R.layout.forum_profile_dark, null);
        }
        else
        {
            return inflater.inflate(R.layout.forum_profile_light, null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Read the arguments.
        Bundle args = getArguments();
        // The arguments bundle must be present. A missing ARG_MODULE_ID reads as 0, and the two
        // user keys are optional; ForumProfileTabFragment always puts them, possibly with null
        // values.
        moduleId = args.getLong("ARG_MODULE_ID");
        if (args.containsKey("ARG_USER_NAME"))
        {
            userName = args.getString("ARG_USER_NAME");
        }
        if (args.containsKey("ARG_USER_ID"))
        {
            userId = args.getString("ARG_USER_ID");
        }

        // Cache objects
        module = context.forumDataManager.getForumModule(moduleId);

        // Initialize ui
        statsCard = (CardViewNative) getActivity().findViewById(R.id.card_profile_stats);
        // The card and the empty view are looked up through the activity and both stay hidden
        // until the first load finishes.
        statsCard.setVisibility(View.GONE);
        emptyView = (TextView) getActivity().findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);

        // Load data
        loadTask = new ProfileLoadTask();
        // The first load starts only after arguments, module and views are in place, because the
        // task reads all of them.
        loadTask.execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_profile_option_menu, menu);

        try
        {
            MenuItem refreshMenu = menu.findItem(R.id.menu_refresh);

            // The refresh icon contrasts with the action bar colour: white when the contrast
            // colour is white, otherwise black. An unparsable colour string throws, is logged, and
            // leaves the icon from the menu resource.
            if (ColorUtils.getContrastColor(Color.parseColor(context.configManager.config.ActionBarBgColor)) == Color.WHITE)
            {
                refreshMenu.setIcon(R.drawable.ic_refresh_white_24dp);
            }
            else
            {
                refreshMenu.setIcon(R.drawable.ic_refresh_black_24dp);
            }
        }
        catch (Exception ex)
        {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        case R.id.menu_refresh:
            if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED)
            {
                // Task is null or finished
                loadTask = new ProfileLoadTask();
                loadTask.execute();
            }
            break;

        default:
            break;
        }
        // The super result is returned, so selecting refresh is not reported as consumed here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 111 reloads whatever the result code. Unlike the refresh item, this path
        // does not check whether a load is already running.
        if (requestCode == 111)
        {
            loadTask = new ProfileLoadTask();
            loadTask.execute();
        }
    }

    /**
     * loadProfile's return value is what doInBackground returns; onPostExecute receives it as an
     * Object and casts it back. onPreExecute shows the progress bar and onPostExecute fades it
     * out.
     */
    private class ProfileLoadTask extends BackgroundTask
    {

        @Override
        protected Object doInBackground()
        {
            return loadProfile();
        }

        /**
         * Returns null when any step throws (the exception is logged) or when no user is given and
         * no one is signed in. onPostExecute treats null as a failure without a message.
         */
        private ServiceResult<UserProfile> loadProfile()
        {
            ServiceResult<UserProfile> result = null;

            try
            {
                // The module's forum info is loaded only when it is still missing, so later loads
                // skip this call.
                if (module.forumInfo == null)
                {
                    // Load module config
                    context.forumDataManager.loadForumInfo(moduleId);
                }

                // Either key alone is enough; both are passed as they are, so one of them may be
                // null.
                if (userName != null || userId != null)
                {
                    // Load profile with username and userid
                    result = context.forumDataManager.getUserProfile(moduleId, userName, userId);
                }
                else
                {
                    // Load logged in profile
                    if (module.currentUser == null)
                    {
                        // Not logged in, log in first when there is no session
                        if (!context.forumDataManager.hasSavedCredentials())
                        {
                            // The stored user name and password log in only when no session exists
                            // yet. The current user is loaded either way.
                            String username = context.credentialStore.getUserName(module);
                            String password = context.credentialStore.getPassword(module);
                            context.forumDataManager.saveCredentials(username, password);
                        }

                        // Load current user
                        context.forumDataManager.loadForumAccount(moduleId);
                    }
                    // Signing in may fail; then result stays null and the empty view is shown.
                    if (module.isSignedIn())
                    {
                        // Logged in
                        result = context.forumDataManager.getUserProfile(moduleId, module.currentUser.name, module.currentUser.userId);
                    }
                }
            }
            catch (Exception ex)
            {
                ErrorLogger.log(ex);
            }

            return result;
        }

        @Override
        protected void onPostExecute(Object result)
        {
            ServiceResult<UserProfile> loadResult = (ServiceResult<UserProfile>) result;
            // The cast comes first, but nothing else runs once the fragment is detached, because
            // getString and the view lookups need an attached fragment.
            if (!ForumProfileFragment.this.isAdded())
                return;

            // Success needs a non-null result, its success flag and non-null data. Anything else
            // goes to the error branch.
            if (loadResult != null && loadResult.success && loadResult.data != null)
            {
                // Build the profile rows
                profile = loadResult.data;

                // Rows follow a fixed order: online, last activity, registration date, posts,
                // following, followers, then custom fields. Each built-in row appears only when
                // its boxed value is non-null.
                List<ProfileField> items = new ArrayList<ProfileField>();

                if (profile.online != null)
                {
                    // Online
                    ProfileField item = new ProfileField();
                    item.label = getString(R.string.online);
                    // For example, online true becomes the "yes" string and false becomes "no";
                    // null skips the row entirely.
                    item.value = profile.online ? getString(R.string.yes) : getString(R.string.no);
                    items.add(item);
                }

                if (profile.lastActivity != null)
                {
                    // Last Active
                    ProfileField item = new ProfileField();
                    item.label = getString(R.string.last_activity);
                    // Dates are formatted in the device's default time zone, not the forum's.
                    item.value = DateUtils.formatDate(context, profile.lastActivity, TimeZone.getDefault());
                    items.add(item);
                }

                if (profile.registeredOn != null)
                {
                    // Joined
                    ProfileField item = new ProfileField();
                    item.label = getString(R.string.register_on);
                    item.value = DateUtils.formatDate(context, profile.registeredOn, TimeZone.getDefault());
                    items.add(item);
                }

                if (profile.postCount != null)
                {
                    // Posts
                    ProfileField item = new ProfileField();
                    item.label = getString(R.string.post_count);
                    item.value = profile.postCount.toString();
                    items.add(item);
                }

                if (profile.followingCount != null)
                {
                    // Followings
                    ProfileField item = new ProfileField();
                    item.label = getString(R.string.following_count);
                    item.value = profile.followingCount.toString();
                    items.add(item);
                }

                if (profile.followerCount != null)
                {
                    // Followers
                    ProfileField item = new ProfileField();
                    item.label = getString(R.string.follower_count);
                    item.value = profile.followerCount.toString();
                    items.add(item);
                }

                if (profile.customFields != null)
                {
                    for (ProfileField f : profile.customFields)
                    {
                        // Custom fields with an empty or null label or value are dropped. The
                        // others are copied into new ProfileField objects, so the profile's own
                        // list is not shared with the card.
                        if (!TextUtils.isEmpty(f.label) && !TextUtils.isEmpty(f.value))
                        {
                            ProfileField item = new ProfileField();
                            item.label = f.label;
                            item.value = f.value;
                            items.add(item);
                        }
                    }
                }

                // A successful load can still show the empty view. For example, a profile whose
                // only non-null value is postCount 42 gives one row reading "42", but a profile
                // with no values and no usable custom fields gives none.
                if (items.size() > 0)
                {
                    // A new card is built on every load rather than updating the old one.
                    ProfileStatsCard statsCard = new ProfileStatsCard(context);
                    statsCard.items = items;
                    statsCard.w();

                    // setCard is used only while the view has no card yet; reloads take the other
                    // branch with the new card.
                    if (ForumProfileFragment.this.statsCard.getCard() == null)
                    {
                        ForumProfileFragment.this.statsCard.setCard(statsCard);
                    }
                    else
                    {
                        ForumProfileFragment.this.statsCard.a(statsCard);
                    }
                    ForumProfileFragment.this.statsCard.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
                else
                {
                    // Empty result
                    ForumProfileFragment.this.statsCard.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                // A failed reload hides a card that an earlier load showed. A Toast appears only
                // when the result carries a non-empty message.
                ForumProfileFragment.this.statsCard.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                // Show error message
                if (loadResult != null && loadResult.message != null && loadResult.message.length() > 0)
                {
                    Toast.makeText(getActivity(), loadResult.message, Toast.LENGTH_LONG).show();
                }
            }

            // Fade out loading bar
            try
            {
                // The bar fades after both outcomes; this is skipped when the fragment no longer
                // has a view.
                if (getView() != null)
                {
                    final ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                    Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                    // The animation alone does not change the bar's visibility, so FadeOutListener
                    // sets it to GONE when the fade ends.
                    fadeOut.setAnimationListener(new FadeOutListener(progressBar));
                    progressBar.startAnimation(fadeOut);
                }
            }
            catch (Exception ex)
            {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected void onPreExecute()
        {
            try
            {
                // getView can be null here, for example when a refresh starts after the view is
                // gone; the resulting exception is only logged.
                final ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            }
            catch (Exception ex)
            {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected void onCancelled()
        {

        }

    }

    /**
     * Hides the given progress bar when the fade-out animation ends; the other two callbacks do
     * nothing.
     */
    final class FadeOutListener implements Animation.AnimationListener
    {
        private ProgressBar bar;

        public FadeOutListener(ProgressBar bar)
        {
            this.bar = bar;
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            bar.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }

        @Override
        public void onAnimationStart(Animation animation)
        {
        }

    }

    /**
     * Returning false keeps the SearchView's default close behaviour of clearing and collapsing.
     */
    @Override
    public boolean onClose()
    {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query)
    {
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context rather than from an activity.
        Intent intent = new Intent(context, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
        // Returning false leaves text changes to the SearchView's default handling.
        return false;
    }

}
