/*
 * Shows a forum module's statistics in a themed card. When the fragment's activity is created, it
 * reads the module id from its arguments, hides the card and the empty view, and starts a
 * StatisticsLoadTask; the refresh menu item and an activity result can start further loads. The
 * task shows the progress bar, fetches statistics through the application's forum data manager,
 * loading them first if the module has none cached, and passes the result to
 * onFetchStatisticsComplete. That method turns each present count into a label and value pair,
 * then either builds a StatisticsCard from them or shows the empty view, and finally fades the
 * progress bar out.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import com.wellaren.model.ProfileField;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.context.ApplicationContext;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.wellaren.core.result.ServiceResult;
import com.wellaren.task.BackgroundTask;
import com.facebook.drawee.view.SimpleDraweeView;
import com.okinawa.news212411.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
	private CardViewNative statsCard;
	private TextView emptyView;
	/**
	 * Holds the latest load started; refresh checks its status so a second load does not begin
	 * while one is still running.
	 */
	private StatisticsLoadTask loadTask;
	protected ApplicationContext appContext;
	protected long moduleId;
	/**
	 * Looked up each time the activity is created; fetchStatistics reads its statistics field to
	 * decide whether to load before reading.
	 */
	private ForumModule module;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);

		// The cast gives access to the config and forum data managers used throughout, so onCreate
		// must run before onCreateView reads appContext.
		this.appContext = (ApplicationContext) this.getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Any PrimaryBgColor other than exactly "DARK" gets the light layout.
		if (this.appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
			return inflater.inflate(R.layout.forum_statistics_dark, null);
		} else {
			return inflater.inflate(R.layout.forum_statistics_light, null);
		}
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Bundle.getLong yields 0 when the key is absent, so a fragment created without this
		// argument looks up module 0.
		this.moduleId = this.getArguments().getLong("ARG_MODULE_ID");
		this.module = this.appContext.forumDataManager.getForumModule(this.moduleId);

		// Both views are found through the activity and stay hidden until the first result decides
		// which one shows.
		statsCard = (CardViewNative) this.getActivity().findViewById(R.id.card_statistics_stats);
		statsCard.setVisibility(View.GONE);
		emptyView = (TextView) this.getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);

		// Execute task
		loadTask = new StatisticsLoadTask();
		loadTask.execute();
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.forum_statistics_option_menu, menu);
		try {
			// Change icons color
			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);

			// parseColor throws on a malformed colour string. The catch keeps the menu, with the
			// icon as inflated from XML.
			// The icon takes whichever of white or black contrasts with the action bar colour.
			if (ColorUtils.getContrastColor(Color.parseColor(this.appContext.configManager.config.ActionBarBgColor)) == Color.WHITE) {
				refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
			} else {
				refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// A refresh starts only when no task exists or the last one has FINISHED, so taps during a
		// running load are ignored; the item still goes on to the superclass.
		case R.id.menu_refresh:
			// refresh
			if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED) {
				// Execute task
				loadTask = new StatisticsLoadTask();
				loadTask.execute();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result with this request code reloads without the status check that refresh uses, so
		// it can start a load while another is running.
		if (requestCode == 111) {
			// Execute task
			loadTask = new StatisticsLoadTask();
			loadTask.execute();
		}
	}

	/**
	 * The result object is the ServiceResult from fetchStatistics, which onPostExecute casts back.
	 */
	private final class StatisticsLoadTask extends BackgroundTask {
		@Override
		protected final void onPreExecute() {
			try {
				// If the view is gone, the resulting exception is logged and the load continues
				// without a visible spinner.
				ProgressBar progressBar = (ProgressBar) ForumStatisticsFragment.this.getView().findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected final Object doInBackground() {
			return this.fetchStatistics();
		}

		@Override
		protected final void onPostExecute(Object result) {
			// The unchecked cast holds because doInBackground only returns fetchStatistics's
			// ServiceResult or null.
			ForumStatisticsFragment.this.onFetchStatisticsComplete((ServiceResult<ForumStatistics>) result);
		}

		@Override
		protected final void onCancelled() {
		}

		/**
		 * Returns null when anything throws, including when the module is null;
		 * onFetchStatisticsComplete treats that like a failed result with no message.
		 */
		private ServiceResult<ForumStatistics> fetchStatistics() {
			ServiceResult<ForumStatistics> serviceResult = null;
			try {
				// Only a module without cached statistics triggers loadStatistics; either way, the
				// result is read back through getStatistics.
				if(module.statistics == null) {
					ForumStatisticsFragment.this.appContext.forumDataManager.loadStatistics(moduleId);
				}
				serviceResult = ForumStatisticsFragment.this.appContext.forumDataManager.getStatistics(moduleId);

			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}

			return serviceResult;
		}
	}

	/**
	 * Can run after the fragment is detached; getString and getActivity need an attached fragment,
	 * so nothing happens unless isAdded is true.
	 */
	private void onFetchStatisticsComplete(ServiceResult<ForumStatistics> serviceResult) {
		// Check if fragment is still added to avoid null exception
		if (this.isAdded()) {

			// Success needs a non-null result, a true success flag and non-null data; anything
			// else hides the card, shows the empty view and toasts a non-empty message.
			if (serviceResult != null && serviceResult.success && serviceResult.data != null) {
				// format number
				DecimalFormat numberFormat = new DecimalFormat();
				
				// The default DecimalFormat uses the locale's grouping, so 1234567 becomes
				// "1,234,567" in an English locale. Each count below is added only when non-null,
				// in this fixed order, so a forum reporting only posts and members gets two rows.
				List<ProfileField> stats = new ArrayList<ProfileField>();

				// Total Threads
				if (serviceResult.data.totalThreads != null) {
					ProfileField stat = new ProfileField();
					stat.label = getString(R.string.total_threads);
					stat.value = numberFormat.format(serviceResult.data.totalThreads);
					stats.add(stat);
				}

				// Total Posts
				if (serviceResult.data.totalPosts != null) {
					ProfileField stat = new ProfileField();
					stat.label = getString(R.string.total_posts);
					stat.value = numberFormat.format(serviceResult.data.totalPosts);
					stats.add(stat);
				}

				// Total Members
				if (serviceResult.data.totalMembers != null) {
					ProfileField stat = new ProfileField();
					stat.label = getString(R.string.total_members);
					stat.value = numberFormat.format(serviceResult.data.totalMembers);
					stats.add(stat);
				}

				// Active Members
				if (serviceResult.data.activeMembers != null) {
					ProfileField stat = new ProfileField();
					stat.label = getString(R.string.active_members);
					stat.value = numberFormat.format(serviceResult.data.activeMembers);
					stats.add(stat);
				}

				// Total Online
				if (serviceResult.data.totalOnline != null) {
					ProfileField stat = new ProfileField();
					stat.label = getString(R.string.total_online);
					stat.value = numberFormat.format(serviceResult.data.totalOnline);
					stats.add(stat);
				}

				// Total Guest Online
				if (serviceResult.data.guestOnline != null) {
					ProfileField stat = new ProfileField();
					stat.label = getString(R.string.guest_online);
					stat.value = numberFormat.format(serviceResult.data.guestOnline);
					stats.add(stat);
				}

				// populate card
				if (stats.size() > 0) {
					// A new card is built on every load; the first one is attached with setCard,
					// and later ones go through statsCard.a.
					StatisticsCard card = new StatisticsCard(ForumStatisticsFragment.this.appContext);
					card.items = stats;
					card.w();

					if (statsCard.getCard() == null) {
						statsCard.setCard(card);
					} else {
						statsCard.a(card);
					}
					statsCard.setVisibility(View.VISIBLE);

					emptyView.setVisibility(View.GONE);
				} else {
					// Data arrived but every count was null, so the empty view shows instead of an
					// empty card.
					statsCard.setVisibility(View.GONE);

					emptyView.setVisibility(View.VISIBLE);
				}

			} else {
				statsCard.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);

				// A null result or an empty message gets no toast; the empty view alone signals
				// the failure.
				if (serviceResult != null && serviceResult.message != null && serviceResult.message.length() > 0) {
					Toast.makeText(ForumStatisticsFragment.this.getActivity(), serviceResult.message, Toast.LENGTH_LONG).show();
				}
			}

			// hide progress bar
			try {
				// The view can be gone by now, so the fade runs only when it exists, and its
				// listener hides the bar once the fade ends.
				if (this.getView() != null) {
					ProgressBar progressBar = (ProgressBar) this.getView().findViewById(R.id.progress);
					Animation fadeOut = AnimationUtils.loadAnimation(this.getActivity(), R.anim.fade_out_fast);
					fadeOut.setAnimationListener(new ProgressHideListener(progressBar));
					progressBar.startAnimation(fadeOut);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}

		}
	}

	/**
	 * Sets the progress bar to GONE when the fade ends, because the animation itself leaves the
	 * bar's visibility unchanged.
	 */
	final class ProgressHideListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public ProgressHideListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public final void onAnimationStart(Animation animation) {
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
		}

		@Override
		public final void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Card listing the forum statistics
	 */
	public final class StatisticsCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
		/**
		 * Must be set before c() runs, since c() iterates it without a null check.
		 */
		List<ProfileField> items;
		private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> rows;

		public StatisticsCard(Context context) {
			super(context);
		}

		@Override
		protected final it.gmariotti.cardslib.library.a.i a() {
			// The header title is the statistics string; no url is set here, so the header icon
			// stays hidden.
			StatisticsHeaderCard header = new StatisticsHeaderCard(v);
			header.A = getString(R.string.statistics);
			return header;
		}

		@Override
		protected final void b() {
			a(false);
		}

		@Override
		protected final List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
			// The row list is rebuilt from items on each call, and each row copies one
			// ProfileField's label and value with the same list icon.
			this.rows = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();
			for (ProfileField field : items) {
				StatisticsRow row = new StatisticsRow(this);
				row.label = field.label;
				row.value = field.value;
				row.iconRes = R.drawable.ic_view_list_grey600_18dp;

				this.rows.add(row);
			}

			return this.rows;
		}

		@Override
		public final View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 object, View convertView) {
			TextView title = (TextView) convertView.findViewById(R.id.row_label);
			TextView subTitle = (TextView) convertView.findViewById(R.id.row_value);
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

			StatisticsRow row = (StatisticsRow) object;
			title.setText(row.label);
			// A value longer than 20 characters shows its first 19 characters plus "...", so a
			// 25-character value displays as 22 characters, while one of exactly 20 shows whole.
			if (row.value.length() > 20) {
				subTitle.setText(row.value.substring(0, 19) + "...");
			} else {
				subTitle.setText(row.value);
			}
			icon.setImageResource(row.iconRes);
			// Every row icon gets the same tint, at alpha 200 of 255.
			icon.setColorFilter(Color.argb(200, 60, 178, 239));

			return convertView;
		}

		@Override
		public final int d() {
			// Uses the same theme test as onCreateView, so the row layouts match the fragment
			// layout.
			if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_statistics_cardwithlist_item_dark;
			} else {
				return R.layout.forum_statistics_cardwithlist_item_light;
			}
		}

		public final class StatisticsHeaderCard extends it.gmariotti.cardslib.library.a.i {
			public String url;

			public StatisticsHeaderCard(Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}

			@Override
			public final void a(View view) {
				// Views missing from the header layout are skipped instead of causing a failure.
				if (view != null) {
					SimpleDraweeView iconView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (iconView != null) {
						// A null or empty url hides the icon; otherwise a controller for the
						// parsed URI is set, and any failure is logged with the icon left as it
						// was.
						if (TextUtils.isEmpty(url)) {
							iconView.setVisibility(View.GONE);
						} else {
							try {
								iconView.setController(com.facebook.drawee.a.a.a_2.a.b()
										.a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(url)).a())
										.a(false).a(iconView.getController()).c());

							} catch (Exception ex) {
								ErrorLogger.log(ex);
							}
						}
					}

					TextView title = (TextView) view.findViewById(R.id.card_header_title);
					if (title != null) {
						title.setText(this.A);
						// Title colour follows the same DARK or light theme test used for the
						// layouts.
						if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
							title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}

		public final class StatisticsRow extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
			public String label;
			public String value;
			public int iconRes;

			/**
			 * Registers a callback that shows the row's full value in a long toast, which matters
			 * because the row itself may cut the value to 19 characters.
			 */
			public StatisticsRow(it.gmariotti.cardslib.library.a.b_2 card) {
				super(card);
				a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {

					@Override
					public final void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 row) {
						StatisticsRow textRow = (StatisticsRow) row;
						Toast.makeText(appContext, textRow.value, Toast.LENGTH_LONG).show();
					}
				});
			}
		}

	}
}
