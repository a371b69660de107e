/*
 * Shows a forum module's account screen as two cards: an account card whose rows depend on sign-in
 * state, and a forum card with people and statistics rows. onActivityCreated reads the module id,
 * looks up the shared module object, hides both cards and starts a background load. When the load
 * finishes and the fragment is still attached, fresh cards are built from the module object's
 * current state, both views are shown and the progress bar fades out. Tapping a row launches the
 * matching activity with the module id. The options menu offers refresh and search, and layouts
 * and colors follow the config's primary background setting.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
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

import com.wellaren.model.forum.ForumModule;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.forum.BaseFragment;
import com.wellaren.context.ApplicationContext;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.wellaren.task.BackgroundTask;
import com.facebook.drawee.view.SimpleDraweeView;
import com.okinawa.news212411.R;

import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener 
{
	
	
    /**
     * Set in onCreate and used by every inner card, item and task for config, the forum data
     * manager and the credential store.
     */
    protected ApplicationContext appContext;
    /**
     * Stays null until the options menu is built; onQueryTextSubmit collapses it after launching a
     * search.
     */
    protected MenuItem searchItem = null;
    private SearchView searchView;
    /**
     * Both card views are found in onActivityCreated and kept GONE until the first load completes.
     */
    private CardViewNative accountCard;
    private CardViewNative forumCard;

	/**
	 * Read from the arguments under "ARG_MODULE_ID" and passed under the same key to every
	 * activity this screen launches.
	 */
	protected long moduleId;
	/**
	 * Shared module object from the data manager; the cards read its sign-in state, current user
	 * and forum info each time they are built.
	 */
	private ForumModule forumAccount;
	/**
	 * Latest load task; the refresh item checks its status so a tap does not start a second load
	 * while this one is still going.
	 */
	private LoadAccountTask loadTask;
    
    @Override
	public void onCreate(final Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);

        // The cast requires the app's application object to be an ApplicationContext; setting it
        // here makes it ready before onCreateView reads the config.
        appContext = (ApplicationContext) this.getActivity().getApplicationContext();
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
		 View view;
		 // Only the exact value "DARK" selects the dark layout, anything else gives the light one;
		 // equals is called on the config value, so that value must not be null.
		 if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
			 view = inflater.inflate(R.layout.forum_account_dark, null);
		 else
			 view = inflater.inflate(R.layout.forum_account_light, null);
		 
		 return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getArguments must not be null; a bundle without the key gives 0 rather than failing.
		moduleId = this.getArguments().getLong("ARG_MODULE_ID");
		forumAccount = appContext.forumDataManager.getForumModule(moduleId);

		// Looked up through the activity rather than the fragment's own view, so these ids must
		// already be in the activity's hierarchy when this runs.
		accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
        accountCard.setVisibility(View.GONE);
        
		forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);
        
		// Initial load; the cards become visible only in its onPostExecute.
		loadTask = new LoadAccountTask();
		loadTask.execute();
	}

    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
    {
       super.onCreateOptionsMenu(menu, inflater);
	   // Adds refresh and search items; the rest of the method decides search visibility and
	   // themes the icons.
	   inflater.inflate(R.menu.forum_browse_option_menu, menu);
	   
	    try 
	    {
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
        	searchItem = menu.findItem(R.id.menu_search);
        	
        	// Search is hidden when the module both cannot search and is not signed in, or when
        	// the host is not a MainActivity; a signed-in user in MainActivity sees it even if
        	// canSearch is false. When hidden, neither icon is themed.
        	if (!forumAccount.canSearch() && !forumAccount.isSignedIn() || !(getActivity() instanceof MainActivity))
        		searchItem.setVisible(false);
        	else
        	{
        		searchItem.setVisible(true);
        		
        	    searchView = (SearchView)searchItem.getActionView();
            	
        	    // A failure while wiring the search view is logged here so icon theming below
        	    // still runs.
        	    try 
        	    {
                    searchView.setIconifiedByDefault(true);
    	            searchView.setQueryHint(getString(R.string.search_hint));
                	
    	            SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
                    if (null != searchManager) 
                    {
                        // The searchable configuration is taken from the host activity's
                        // component, so the search view follows that activity's declared search
                        // setup.
                        SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
                        searchView.setSearchableInfo(searchableInfo);
                    }
        	    	
                    // Submits go to onQueryTextSubmit; the close and text-change callbacks both
                    // return false.
                    searchView.setOnQueryTextListener(this);
            	    searchView.setOnCloseListener(this);
            	}
			    catch (Exception e) 
			    {
			    	ErrorLogger.log(e);
			    }
                
        	    
    			// Icons follow the contrast color of the action bar background: white contrast
    			// gives white icons, anything else black. A malformed color string makes
    			// parseColor throw, and the outer catch then leaves the icons unthemed.
    			int contrastColor = ColorUtils.getContrastColor(Color.parseColor(appContext.configManager.config.ActionBarBgColor));
                if (contrastColor == Color.WHITE)
            	{
                    refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchItem.setIcon(R.drawable.ic_search_white_24dp);
            	}
            	else
            	{
                    refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchItem.setIcon(R.drawable.ic_search_black_24dp);
            	}	
    		}
		}
	    catch (Exception e) 
	    {
	    	ErrorLogger.log(e);
		}
    }	
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case R.id.menu_refresh:
	        
	    	// A new load starts only when there is no task or the last one has FINISHED; a tap
	    	// while the task has any other status is ignored.
	    	if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED) {
	        	loadTask = new LoadAccountTask();
	        	loadTask.execute();
			}
	    	
	        break;
	    default:
	        break;
	    }

	    // Refresh is not reported as handled here; the superclass result is returned for every
	    // item.
	    return super.onOptionsItemSelected(item);
	}
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 111 triggers a reload; it starts a new task without checking whether
        // one is still running.
        if (requestCode == 111)
        {
        	loadTask = new LoadAccountTask();
        	loadTask.execute();
        }
	}

	/**
	 * Sets the progress bar GONE when its fade-out ends, so it stops taking space and stays hidden
	 * after the fade.
	 */
	final class ProgressFadeListener implements Animation.AnimationListener 
	{
	
	    private ProgressBar progressBar;
	
	    public ProgressFadeListener(ProgressBar progressBar) 
	    {
	        this.progressBar = progressBar;
	    }
	
	    @Override
	    public void onAnimationStart(Animation animation) 
	    {
	
	    }
	
	    @Override
	    public void onAnimationRepeat(Animation animation) 
	    {
	
	    }
	
	    @Override
	    public void onAnimationEnd(Animation animation) 
	    {
	        progressBar.setVisibility(View.GONE);
	    }
	}

	/**
	 * Built anew after each load, so its rows reflect the module's sign-in state at that moment
	 * rather than when the screen opened.
	 */
	public final class AccountCard extends a_2 {

		/**
		 * Replaced with a new list on every call to c(), so rows never accumulate across rebuilds.
		 */
		private List<a_2.c_2> items;

		public AccountCard(Context context) {
			super(context);
		}

		@Override
		protected it.gmariotti.cardslib.library.a.i a() {
			// A signed-in user with a non-empty name gets that name and their avatar URL;
			// otherwise the title is the "account" string and no avatar URL is set, so the header
			// shows the theme's default avatar.
			AccountHeader header = new AccountHeader(v);
        	if (forumAccount.isSignedIn() && !TextUtils.isEmpty(forumAccount.currentUser.name))
        	{
	            header.A = forumAccount.currentUser.name;
	            header.avatarUrl = forumAccount.currentUser.avatarUrl;
        	}
        	else
	            header.A = getString(R.string.account);
        	
			return header;
		}

		@Override
		protected void b() {
			this.a(false);
		}

		@Override
		protected List<a_2.c_2> c() {
			// Row order by state: signed out with signUpEnabled "1" gives sign in, sign up; signed
			// in with messages and conversations gives messages, conversations, profile, sign out;
			// signed in with neither gives profile, sign out.
			items = new ArrayList<a_2.c_2>();
			
            if (!forumAccount.isSignedIn())
            {
            	AccountItem signInItem = new AccountItem(this);
                signInItem.label = getString(R.string.sign_in);
                signInItem.type = "SIGNIN";
                signInItem.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(signInItem);
            }
            
            // Sign-up needs loaded forum info and a flag exactly equal to "1"; null info, a null
            // flag or any other value leaves it out.
            if (!forumAccount.isSignedIn() && forumAccount.forumInfo != null
            		&& forumAccount.forumInfo.signUpEnabled != null && forumAccount.forumInfo.signUpEnabled.equals("1"))
            {
            	AccountItem signUpItem = new AccountItem(this);
                signUpItem.label = getString(R.string.sign_up);
                signUpItem.type = "SIGNUP";
                signUpItem.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(signUpItem);
            }            
            
            if (forumAccount.isSignedIn())
            {
            	if (forumAccount.hasMessages())
            	{
	                AccountItem messagesItem = new AccountItem(this);
	                messagesItem.label = getString(R.string.messages);
	                messagesItem.type = "MESSAGE";
	                messagesItem.iconRes = R.drawable.ic_message_grey600_18dp;
	                items.add(messagesItem);
            	}
            	
            	if (forumAccount.hasConversations())
            	{
	                AccountItem conversationsItem = new AccountItem(this);
	                conversationsItem.label = getString(R.string.conversations);
	                conversationsItem.type = "CONVERSATION";
	                conversationsItem.iconRes = R.drawable.ic_message_grey600_18dp;
	                items.add(conversationsItem);
            	}
            	
            	{
            		// Profile is added for every signed-in user, independent of the messages and
            		// conversations checks above.
            		AccountItem profileItem = new AccountItem(this);
                    profileItem.label = getString(R.string.profile);
                    profileItem.type = "PROFILE";
                    profileItem.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                    items.add(profileItem);
				}	
                
            	AccountItem signOutItem = new AccountItem(this);
                signOutItem.label = getString(R.string.sign_out);
                signOutItem.type = "SIGNOUT";
                signOutItem.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(signOutItem);
            }
            
			return items;
		}

		/**
		 * Fills one row view from an item; the icon is tinted a blue at alpha 200 of 255. Items
		 * here never set value, so the value view gets null text, which a TextView shows as empty.
		 */
		@Override
		public View a(a_2.c_2 listObject, View view) {
			TextView labelView = (TextView) view.findViewById(R.id.row_label);
			TextView valueView = (TextView) view.findViewById(R.id.row_value);
			ImageView iconView = (ImageView) view.findViewById(R.id.icon);

			AccountItem item = (AccountItem) listObject;
			labelView.setText(item.label);
			valueView.setText(item.value);
			iconView.setImageResource(item.iconRes);
			iconView.setColorFilter(Color.argb(200, 60, 178, 239));
			return view;
		}
		
		@Override
		public int d() {
	        if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
			    return R.layout.forum_account_cardwithlist_item_dark;
	        else
			    return R.layout.forum_account_cardwithlist_item_light;
		}

        
		/**
		 * avatarUrl is set only by AccountCard's header builder, and only for a signed-in user
		 * with a non-empty name.
		 */
		public final class AccountHeader extends it.gmariotti.cardslib.library.a.i {
			public String avatarUrl;

			public AccountHeader(Context context) {
	            super(context, R.layout.forum_account_cardwithlist_header_main);
	        }

			@Override
	        public void a(View view) {
	            // Each lookup is null-checked, so a header layout without one of these ids just
	            // skips that part instead of failing.
	            if (view != null) {
	                final SimpleDraweeView iv = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);

	                if (iv != null) {
                    	try 
                    	{
		                    // A null or empty URL selects the theme's default avatar drawable;
		                    // otherwise the URL is parsed and loaded, in both cases passing the
		                    // view's current controller to the builder.
		                    if (TextUtils.isEmpty(avatarUrl)) {
		                    	// no avatar: show the theme's default one
		                    	if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
		                    		iv.setController(com.facebook.drawee.a.a.a_2.a.b()
		                    				.a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_dark).a())
		                    				.a(false).a(iv.getController()).c());
		                    	else
		                    		iv.setController(com.facebook.drawee.a.a.a_2.a.b()
		                    				.a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_light).a())
		                    				.a(false).a(iv.getController()).c());
		                    } 
		                    else 
		                    {
		                    	iv.setController(com.facebook.drawee.a.a.a_2.a.b()
		                    			.a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(avatarUrl)).a())
		                    			.a(false).a(iv.getController()).c());
		                    }
						} 
                    	catch (Exception e) 
				    	{
							// Image setup errors are logged and swallowed so the title below is
							// still set and colored.
							ErrorLogger.log(e);
				    	}
	                }
	                
	                TextView textView = (TextView) view.findViewById(R.id.card_header_title);
	                if (textView!=null){
	                	textView.setText(A);

	        	        if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
		                	textView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
		                else
		                	textView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
	                }
	                
	            }


	        }
		}
	    /**
	     * label, value and iconRes drive the row's look; type is the string key the click listener
	     * branches on, so each item built must set it.
	     */
	    public final class AccountItem extends a_2.a_3 {
	    	public String label;
	    	public String value;
	    	public int iconRes;
	    	public String type;
	        
	    	public AccountItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
				super(parentCard);
				
				// Each item registers its own click listener in the constructor, and the listener
				// branches on the clicked item's type string.
				this.a(new a_2.d_2() {
					
					@Override
					public void a(a_2.c_2 listObject) {
						Intent intent;
						
	                	AccountItem item = (AccountItem)listObject;
	                	if (item.type.equals("MESSAGE"))
	                	{
							intent = new Intent(appContext, ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
				            // FLAG_ACTIVITY_NEW_TASK is required because these activities are
				            // started from the application context, not from an activity.
				            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				            appContext.startActivity(intent);
	                	}
	                	else if (item.type.equals("CONVERSATION"))
	                	{
							intent = new Intent(appContext, ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
				            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				            appContext.startActivity(intent);
	                	}
	                	else if (item.type.equals("SETTINGS"))
	                	{
							intent = new Intent(appContext, ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
				            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				            appContext.startActivity(intent);
	                	}
	                	else if (item.type.equals("PEOPLE"))
	                	{
							intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
				            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				            appContext.startActivity(intent);
	                	}
	                	else if (item.type.equals("PROFILE"))
	                	{
	                		// Sign-in state is checked again at click time, since it can change
	                		// after the card was built; the current user's name and id go into the
	                		// extras.
	                		if (forumAccount.isSignedIn())
							{
				                intent = new Intent(appContext, ForumProfileActivity.class);
				                intent.putExtra("ARG_MODULE_ID", moduleId);
				                intent.putExtra("ARG_USER_NAME", forumAccount.currentUser.name);
				                intent.putExtra("ARG_USER_ID", forumAccount.currentUser.userId);
				                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				                appContext.startActivity(intent);
							}
	                	}
	                	else if (item.type.equals("SIGNIN"))
	                	{
	                        intent = new Intent(appContext, ForumSignInActivity.class);
		                	intent.putExtra("ARG_MODULE_ID", moduleId);
		                	// Started for a result through the host activity with request code 3
		                	// (sign-up uses 7); no NEW_TASK flag is needed because an activity
		                	// context is used.
		                	getActivity().startActivityForResult(intent, 3);	                		
	                	}
	                	else if (item.type.equals("SIGNUP"))
	                	{
	                        intent = new Intent(appContext, ForumSignUpActivity.class);
		                	intent.putExtra("ARG_MODULE_ID", moduleId);
		                	getActivity().startActivityForResult(intent, 7);	                		
	                	}
	                	else if (item.type.equals("SIGNOUT"))
	                	{
	                        
	                        // Sign-out asks for confirmation first; "no" only dismisses the
	                        // dialog.
	                        new AlertDialog.Builder(getActivity())
		                        .setIcon(android.R.drawable.ic_dialog_alert)
		                        .setMessage(getString(R.string.sign_out_prompt))
		                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
		                            @Override
		                            public void onClick(DialogInterface dialog, int which) {
		                            	// On "yes" the local user and stored username and password
		                            	// are cleared, then the background sign-out starts, then
		                            	// the host refreshes its navigation; the cast requires the
		                            	// host to be a MainActivity.
		                            	forumAccount.currentUser = null;
	                            		appContext.credentialStore.setUserName(forumAccount, null);
	                                	appContext.credentialStore.setPassword(forumAccount, null);
	                                	
	    		            	        SignOutTask signOutTask = new SignOutTask();
	    		                		signOutTask.execute();
		                            	
		                                ((MainActivity)getActivity()).updateNavigation();
		                                
		                            }

	                        })
	                        .setNegativeButton(getString(R.string.no), null)
	                        .show();
	                	}

	                 }
				});
			}

	    }		
	}

	/**
	 * Its header title is always the "forum" string; no icon URL is assigned here, so the header
	 * hides its icon.
	 */
	public final class ForumInfoCard extends a_2 {

		private List<a_2.c_2> items;

		public ForumInfoCard(Context context) {
			super(context);
		}

		@Override
		protected it.gmariotti.cardslib.library.a.i a() {
			ForumInfoHeader header = new ForumInfoHeader(v);
        	header.A = getString(R.string.forum);
        	
			return header;
		}

		@Override
		protected void b() {
			this.a(false);
		}

		@Override
		protected List<a_2.c_2> c() {
			// Example: forum info loaded, people not hidden, guestPeopleEnabled "1" and signed out
			// gives people, statistics; forum info still null gives statistics only. The
			// statistics row is added in every case.
			items = new ArrayList<a_2.c_2>();
			
			// people are listed when the forum info is loaded and not hidden, and either guests may see them or the user is signed in
			if (forumAccount.forumInfo != null && !forumAccount.isPeopleHidden()
					&& ((forumAccount.forumInfo.guestPeopleEnabled != null && forumAccount.forumInfo.guestPeopleEnabled.equals("1"))
							|| forumAccount.isSignedIn()))
			{
				ForumInfoItem peopleItem = new ForumInfoItem(this);
                peopleItem.label = getString(R.string.people);
                peopleItem.type = "PEOPLE";
                peopleItem.iconRes = R.drawable.ic_group_grey600_48dp;
                items.add(peopleItem);
			}
			
			ForumInfoItem item = new ForumInfoItem(this);
            item.label = getString(R.string.statistics);
            item.type = "STATISTICS";
            item.iconRes = R.drawable.ic_view_list_grey600_18dp;
            items.add(item);
            
			return items;
		}

		@Override
		public View a(a_2.c_2 listObject, View view) {
			TextView labelView = (TextView) view.findViewById(R.id.row_label);
			TextView valueView = (TextView) view.findViewById(R.id.row_value);
			ImageView iconView = (ImageView) view.findViewById(R.id.icon);

			ForumInfoItem item = (ForumInfoItem) listObject;
			labelView.setText(item.label);
			valueView.setText(item.value);
			iconView.setImageResource(item.iconRes);
			iconView.setColorFilter(Color.argb(200, 60, 178, 239));
			return view;
		}
		
		@Override
		public int d() {
	        // Same theme check as the account card's row layout.
	        if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
			    return R.layout.forum_account_cardwithlist_item_dark;
	        else
			    return R.layout.forum_account_cardwithlist_item_light;
		}

        
		/**
		 * Uses the same header layout as the account card; only its icon handling differs.
		 */
		public final class ForumInfoHeader extends it.gmariotti.cardslib.library.a.i {
			public String iconUrl;

			public ForumInfoHeader(Context context) {
	            super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
	        public void a(View view) {
	            if (view != null) {
	                SimpleDraweeView iv = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
	                if (iv != null) {
	                	// Unlike the account header, a missing URL hides the icon instead of
	                	// showing a default image.
	                	if (TextUtils.isEmpty(iconUrl)) {
	                		iv.setVisibility(View.GONE);
	                	}
	                	else
	                	{
	                		try
	                		{
	                			iv.setController(com.facebook.drawee.a.a.a_2.a.b()
	                					.a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(iconUrl)).a())
	                					.a(false).a(iv.getController()).c());
	                		}
	                		catch (Exception e)
	                		{
	                			ErrorLogger.log(e);
	                		}
	                	}
	                }
	                
	                TextView textView = (TextView) view.findViewById(R.id.card_header_title);
	                if (textView!=null){
	                	textView.setText(A);

	        	        if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
		                	textView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
		                else
		                	textView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
	                }
	                
	            }


	        }
		}
	    /**
	     * Same fields as the account item; only "STATISTICS" and "PEOPLE" are acted on when
	     * clicked.
	     */
	    public final class ForumInfoItem extends a_2.a_3 {
	    	public String label;
	    	public String value;
	    	public int iconRes;
	    	public String type;
	        
	    	public ForumInfoItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
				super(parentCard);
				
				this.a(new a_2.d_2() {
					
					@Override
					public void a(a_2.c_2 listObject) {
	                	ForumInfoItem item = (ForumInfoItem)listObject;
	                	// Types other than "STATISTICS" and "PEOPLE" fall through and do nothing.
	                	if (item.type.equals("STATISTICS"))
	                	{
							Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
				            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				            appContext.startActivity(intent);
	                	}
	                	else if (item.type.equals("PEOPLE"))
	                	{
							Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
				            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				            appContext.startActivity(intent);
	                	}
	                	
					}
				});
			}

	    }		
	}
	
	
	/**
	 * doInBackground runs loadAccountInfo; onPostExecute rebuilds the cards whether or not loading
	 * succeeded, so they show whatever state the module object has.
	 */
	private final class LoadAccountTask extends BackgroundTask {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground() {        	
        	return loadAccountInfo();
        }

        @Override
        protected void onPostExecute(Object result) {
        	// The task can finish after the fragment is detached; card building calls getString,
        	// which throws when the fragment is not attached, so everything is skipped then.
        	if (ForumAccountFragment.this.isAdded()){
	        	// update cards
	            AccountCard card = new AccountCard(appContext);
	            card.w();
	            // The first load hands the card to setCard; later loads pass the new card to the
	            // existing card view through a different call.
	            if (accountCard.getCard() == null)
	            	accountCard.setCard(card);
	            else
	            	accountCard.a(card);
	    		accountCard.setVisibility(View.VISIBLE);

	            ForumInfoCard infoCard = new ForumInfoCard(appContext);
	            infoCard.w();
	            if (forumCard.getCard() == null)
	            	forumCard.setCard(infoCard);
	            else
	            	forumCard.a(infoCard);
	            forumCard.setVisibility(View.VISIBLE);
	            
	            
	            try
	            {
	            	// getView is null once the fragment's view is destroyed, in which case the
	            	// fade is skipped.
	            	if (getView() != null)
	            	{
			            ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
			            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
			            fadeOut.setAnimationListener(new ProgressFadeListener(progressBar));
			            progressBar.startAnimation(fadeOut);
	            	}
	            }
	            catch (Exception e) {
	            	ErrorLogger.log(e);
				}
        	}
        }

        @Override
        protected void onCancelled() {
        	try
        	{
        		// Cancellation shows the progress bar again; if the view is already gone, the
        		// resulting exception is logged.
        		ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
        		progressBar.setVisibility(View.VISIBLE);
        	}
        	catch (Exception e) {
        		ErrorLogger.log(e);
			}
        }
        
        /**
         * Forum info is loaded only if missing, and the account only if there is no current user.
         * Before loading the account, stored credentials are copied into the data manager when it
         * has none. Returns true only if no step threw; any exception is logged and gives false.
         */
        private Boolean loadAccountInfo()
        {
        	boolean result = false;
			try 
			{
				if (forumAccount.forumInfo == null)
				   appContext.forumDataManager.loadForumInfo(moduleId);

				if (forumAccount.currentUser == null)
				{				
					if (!appContext.forumDataManager.hasSavedCredentials())
					{
	                    String username = appContext.credentialStore.getUserName(forumAccount);
	                    String password = appContext.credentialStore.getPassword(forumAccount);
						appContext.forumDataManager.saveCredentials(username, password);
					}
					
					appContext.forumDataManager.loadForumAccount(moduleId);
				}
				
				result = true;
			} 
			catch (Exception e) 
			{
				ErrorLogger.log(e);
			}
	
			return result;
        }
	}

	/**
	 * Signs out on the background thread, then clears the cached session and cookie whatever
	 * signOut returned; if signOut throws, the caches are not cleared.
	 */
	private final class SignOutTask extends BackgroundTask {

		private boolean result;
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground() {        	
        	result = appContext.forumDataManager.signOut(moduleId);                  
			appContext.forumDataManager.cachedSession = null;
			appContext.forumDataManager.cachedCookie = null;
        	
			return null;
        }

        @Override
        protected void onPostExecute(Object processedValue) {
        	try
        	{
                // Only checks that the fragment is still attached; no UI is updated after
                // sign-out.
                if (!ForumAccountFragment.this.isAdded())
	                return;
                
        	}
        	catch (Exception e)
        	{
        		ErrorLogger.log(e);
        	}
        }
        
        @Override
        protected void onCancelled() {
        }
	}

	/**
	 * Returning false leaves the search view's default close behavior in place.
	 */
	@Override
	public boolean onClose() {
        return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Opens the search activity with the module id and the query, then collapses the search
		// item. Returning true marks the submit as handled, so the search view does not also
		// launch its own searchable intent.
		Intent intent = new Intent(appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
	    intent.putExtra("ARG_SEARCH_QUERY", query);
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    appContext.startActivity(intent);
	    searchItem.collapseActionView();
	    return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
        // Returning false leaves text changes to the search view's default handling; there is no
        // live filtering.
        return false;
    }

}
