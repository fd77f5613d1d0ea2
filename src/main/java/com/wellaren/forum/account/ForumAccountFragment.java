/*
 * Shows a forum module's account screen as two list cards. The first card offers sign-in, sign-up,
 * messages, conversations, profile and sign-out rows depending on the account's state, and the
 * second offers people and statistics rows. onActivityCreated reads the account for the module id
 * from the fragment arguments, hides both card views and starts LoadCardsTask. That task loads the
 * forum config in the background and, when no user is loaded, signs in with stored credentials and
 * loads the user; its onPostExecute then builds fresh cards, shows them and fades out the progress
 * bar. The inner cards and their items read the fragment's context, moduleId and account fields
 * directly, which onCreate and onActivityCreated fill in. The options menu adds refresh and
 * search: refresh, or a result with request code 111, restarts the load, and a submitted query
 * opens the search screen for the module.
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
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.forum.BaseFragment;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ExceptionLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ml.education.in.hindi.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener 
{
    /**
     * Cast from the activity's application context in onCreate; it gives access to config,
     * forumManager and credentials.
     */
    protected ApplicationContext context;
    /**
     * Read from the ARG_MODULE_ID argument, passed to forumManager loads and put into every Intent
     * this fragment starts.
     */
    protected long moduleId;
    /**
     * Set in onCreateOptionsMenu; onQueryTextSubmit collapses it after a search is sent.
     */
    protected MenuItem searchItem = null;
	/**
	 * Holds the latest card-loading task; onOptionsItemSelected checks its status so a refresh
	 * does not start a second load while one is running.
	 */
	private LoadCardsTask loadTask;
	/**
	 * Account for moduleId; fetchAccountState checks its forumConfig and user, and the cards read
	 * it to decide which rows appear.
	 */
	private ForumAccount account;
	/**
	 * Created from the search item's action view, and only when the search item is made visible.
	 */
	private SearchView searchView;
	/**
	 * Both card views come from the activity layout via getActivity().findViewById rather than
	 * from this fragment's own view.
	 */
	private CardViewNative accountCard;
	private CardViewNative forumCard;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is not invoked for this fragment, so the refresh
        // and search items would not appear.
        setHasOptionsMenu(true);    
        // This cast needs the application object to be an ApplicationContext; any other
        // application class throws a ClassCastException here.
        context = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The theme check is case-sensitive: only exactly "DARK" picks the dark layout and any
		// other value picks the light one, while a null colour name would throw.
		if (context.config.theme.PrimaryBgColor.equals("DARK")) {
			return inflater.inflate(R.layout.forum_account_dark, null);
		} else {
			return inflater.inflate(R.layout.forum_account_light, null);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// If the key is missing, getLong returns 0 and that id is then used for every lookup; a
		// missing arguments bundle throws.
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		
		// Read Account
		account = context.forumManager.getAccount(moduleId);
		
		// Card
		accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
		// Both cards start hidden and are shown only in LoadCardsTask.onPostExecute once their
		// content is built, so the progress bar shows in their place until then.
		accountCard.setVisibility(View.GONE);
		forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
		forumCard.setVisibility(View.GONE);
		
		// Load cards
		loadTask = new LoadCardsTask();
		// The first load runs here, after the views exist, because onPreExecute and onPostExecute
		// look up the progress bar and card views.
		loadTask.execute();
	}

	/**
	 * Hides the progress bar once its fade-out ends; the visibility change is needed because a
	 * view animation only alters how the bar is drawn, not whether it is visible.
	 */
	final class ProgressHideListener implements Animation.AnimationListener {

	    private ProgressBar progressBar;

	    public ProgressHideListener(ProgressBar progressBar) {
	        this.progressBar = progressBar;
	    }

	    @Override
	    public void onAnimationStart(Animation animation) {

	    }

	    @Override
	    public void onAnimationRepeat(Animation animation) {

	    }

	    @Override
	    public void onAnimationEnd(Animation animation) {
	        // Runs on the main thread when the fade finishes, so the bar stays gone after the
	        // animation.
	        this.progressBar.setVisibility(View.GONE);
	    }

	}

	/**
	 * Refreshes account data off the main thread and then rebuilds both cards. The Boolean from
	 * fetchAccountState is not consulted, so the cards are rebuilt from whatever the account holds
	 * even when loading failed.
	 */
	private final class LoadCardsTask extends BackgroundTask 
	{
		@Override
		protected void onCancelled() {
			
		}

		@Override
		protected Object doInBackground() {
			return fetchAccountState();
		}

		@Override
		protected void onPostExecute(Object result) {
			// The fragment can be detached while the background work runs; in that case the
			// activity and resources are unavailable, so card building and the fade-out are
			// skipped.
			if (isAdded()) 
			{
				final AccountCard card1 = new AccountCard(context);
				card1.init();

				// A card view that already shows a card from an earlier load needs replaceCard,
				// and setCard is used only the first time.
				if (accountCard.getCard() == null) {
					accountCard.setCard(card1);
				} else {
					accountCard.replaceCard(card1);
				}
				// The new AccountCard reads the account while it is built in init(), so rows
				// reflect the state just loaded.
				accountCard.setVisibility(View.VISIBLE);
				
				final ForumInfoCard card2 = new ForumInfoCard(context);
				card2.init();

				if (forumCard.getCard() == null) {
					forumCard.setCard(card2);
				} else {
					forumCard.replaceCard(card2);
				}
				forumCard.setVisibility(View.VISIBLE);

				try {
	            	// getView is null once the fragment's view is destroyed. The try block also
	            	// logs failures such as a missing progress view, so they do not crash the
	            	// callback.
	            	if (getView() != null) {
		                ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
		                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
		                // Without this listener the bar would become visible again when the
		                // animation ends.
		                animation.setAnimationListener(new ProgressHideListener(progress));
		                progress.startAnimation(animation);
	            	}
                } catch (Exception ex) {
                	ExceptionLogger.log(ex);
                }
			}
		}

		@Override
		protected void onPreExecute() {
			try {
            	// Failures here, including a null view, are logged, and the background load still
            	// proceeds.
            	ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
            	progress.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
            	ExceptionLogger.log(ex);
            }
		}

		/**
		 * Loads the forum config if the account has none. If no user is loaded, it signs in with
		 * the stored credentials when the manager has no session, and then loads the user. It
		 * returns false after logging the first exception, which skips the later steps; for
		 * example, a failed sign-in means loadUser is not attempted.
		 */
		private Boolean fetchAccountState() {
	    	// Refresh account
	    	try {
	    		if (account.forumConfig == null) {
	    			context.forumManager.loadForumConfig(moduleId);
		    	}
	    		
	    		if (account.user == null) {	    			
		    		// With an existing session the sign-in is skipped and the flow goes straight
		    		// to loadUser.
		    		if (!context.forumManager.hasSession()) {
		    			
		    			// After sign-out both values are null, because the SIGNOUT handler clears
		    			// them through the same credentials store.
		    			String username = context.credentials.getUserName(account);
				    	String password = context.credentials.getPassword(account);
			        	context.forumManager.signIn(username, password);
		    		}

		    		// Reached whenever account.user was null, either after the sign-in above or
		    		// with a session that already existed.
		    		context.forumManager.loadUser(moduleId);
	    		}
	    	} catch (Exception ex) {
	        	ExceptionLogger.log(ex);
	        	return false;
	    	}
	    	return true;
        }
	}
	
	/**
	 * Started after sign-out. It reloads the user for the module in the background and then clears
	 * the login name and password held by the forum manager.
	 */
	private final class UserRefreshTask extends BackgroundTask {
    	@SuppressWarnings("unused")
		private boolean userLoaded;

    	@Override
    	protected void onCancelled() {
    	}

    	@Override
    	protected void onPreExecute() {
    	}

		@Override
		protected Object doInBackground() {
			userLoaded = context.forumManager.reloadUser(moduleId);			
			// The clearing runs after reloadUser, on the background thread, so the reload call is
			// made before these fields are emptied.
			context.forumManager.loginUserName = null;
			context.forumManager.loginPassword = null;
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				isAdded();
			} catch (Exception ex) {
				ExceptionLogger.log(ex);
			}
		}
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	super.onCreateOptionsMenu(menu, inflater);
    	// Adds the refresh and search items that this method then configures; any exception below
    	// is logged and leaves the items as inflated.
    	inflater.inflate(R.menu.forum_browse_option_menu, menu);

    	try {
    		MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
    		// Search is shown only when guests may search or the user is signed in, and only while
    		// hosted in MainActivity; in every other case it is hidden.
    		searchItem = menu.findItem(R.id.menu_search);
    		   
    		if ((account.isGuestSearchAllowed() == true || account.isSignedIn() == true) && getActivity() instanceof MainActivity) {
    			searchItem.setVisible(true);
    		
	    		// Setup the Search Widget
	    		searchView = (SearchView) searchItem.getActionView();
	    		try {
					searchView.setIconifiedByDefault(true);
					searchView.setQueryHint(getString(R.string.search_hint));
					// If SearchManager is null, no searchable info is attached, but submitted
					// queries still reach onQueryTextSubmit through the listener set below.
					SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
					if (searchManager != null) {
						SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
						searchView.setSearchableInfo(info);
					}
					// This fragment handles submission itself by starting ForumSearchActivity.
					searchView.setOnQueryTextListener(this);
					searchView.setOnCloseListener(this);	    				
				} catch (Exception ex) {
					ExceptionLogger.log(ex);
				}

	    		// Apply theme
	    		if (ColorUtils.getContrastColor(Color.parseColor(context.config.theme.ActionBarBgColor)) == Color.WHITE) {
	    			// White icons are chosen when the contrast colour computed for the action bar
	    			// background is white, otherwise black. This theming runs only in the branch
	    			// where search is visible.
	    			refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
	    			searchItem.setIcon(R.drawable.ic_search_white_24dp);
	    		} else {
	    			refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
	    			searchItem.setIcon(R.drawable.ic_search_black_24dp);
	    		}
    		} else {
    			// The refresh item keeps the icon from the menu resource in this branch.
    			searchItem.setVisible(false);
    		}
		} catch (Exception ex) {
			ExceptionLogger.log(ex);
		}

    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId())
		{
		case R.id.menu_refresh:
			// Reload only when no load is still in progress
	    	if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED) {
	    		loadTask = new LoadCardsTask();
	    		loadTask.execute();
	    	}
    		break;
		default:
			break;
		}
    	// Refresh is not reported as consumed here, so the superclass result decides whether other
    	// handlers also see the selection.
    	return super.onOptionsItemSelected(item);
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);

		// Request code 111 reloads both cards. The result code and data are not checked, so a
		// cancelled result also reloads.
		if (requestCode == 111) {
	    	loadTask = new LoadCardsTask();
	    	loadTask.execute();
		}
    }
    
	@Override
	public boolean onClose() {
		// Returning false lets the SearchView carry out its default close behaviour.
		return false;
	}
		
	@Override
	public boolean onQueryTextSubmit(String query) {
		// Passes the module id and the raw query to the search screen.
		Intent intent = new Intent(context, ForumSearchActivity.class); 
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		context.startActivity(intent); 		
		// Folds the search widget back into its icon once the search screen has been started.
		searchItem.collapseActionView();
		// Returning true marks the submission as handled, so the SearchView does not fire its own
		// search intent.
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false leaves text changes to the SearchView's default handling.
		return false;
	}
	
    /**
     * Lists account actions for the current sign-in state. Header and rows are built from the
     * fragment's account when init() runs, so a changed state needs a new card, which
     * LoadCardsTask supplies.
     */
    public final class AccountCard extends CardWithList 
    {

    	//Internal list of items
    	private List<ListObject> items;
    	
    	public AccountCard(Context context) {
    		super(context);
    	}
    	
    	@Override
    	protected CardHeader initCardHeader() {
    		// The user name is the title only when signed in with a non-empty name, and only then
    		// is an avatar URL passed on; otherwise the generic account label is shown with no
    		// avatar.
    		AccountHeader header = new AccountHeader(mContext);
    		if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
	    		header.mTitle = account.user.userName;
	    		header.avatarUrl = account.user.avatarUrl;
    		} else {
    			header.mTitle = getString(R.string.account);
    		}
    		return header;
    	}
    	
    	
    	@Override
    	protected void initCard() {
    		a(false);    	
    	}
    	
    	/**
    	 * This method is devoted to create a list of {@link ListObject} elements.
    	 */
    	@Override
    	protected List<ListObject> initChildren() {		
    		//Init the list
    		items = new ArrayList<ListObject>();
    		
    		// Sign in
    		if (!account.isSignedIn()) {
	    		// Signed-out accounts get Sign in, plus Sign up when allowed. Signed-in accounts
	    		// get Messages and Conversations when supported, then Profile and Sign out. For
	    		// example, a signed-in account with conversations but no private messages yields
	    		// Conversations, Profile, Sign out.
	    		AccountItem cardItem = new AccountItem(this);
	    		cardItem.title = getString(R.string.sign_in);
	    		cardItem.action = "SIGNIN";   
	    		cardItem.iconRes = R.drawable.ic_person_grey600_18dp;
	    		items.add(cardItem);
    		}
    		
    		// Sign up
    		if (!account.isSignedIn() && account.forumConfig != null && account.forumConfig.signUpEnabled != null
    				&& account.forumConfig.signUpEnabled.equals("1")) { 
	    		// Sign up needs a loaded forumConfig whose signUpEnabled is exactly "1"; a null
	    		// config or a null flag hides it, as after a failed config load.
	    		AccountItem cardItem = new AccountItem(this);
	    		cardItem.title = getString(R.string.sign_up);
	    		cardItem.action = "SIGNUP";   
	    		cardItem.iconRes = R.drawable.ic_person_grey600_18dp;
	    		items.add(cardItem);
    		}
    		
    		// Private Message
    		if (account.isSignedIn() && account.hasPrivateMessages()) {
	    		// This row and the three below it are shown only when signed in, so they never
	    		// appear together with Sign in.
	    		AccountItem cardItem = new AccountItem(this);
	    		cardItem.title = getString(R.string.messages);
	    		cardItem.action = "MESSAGE";   
	    		cardItem.iconRes = R.drawable.ic_message_grey600_18dp;
	    		items.add(cardItem);
    		}

    		// Conversations
    		if (account.isSignedIn() && account.hasConversations()) {
	    		AccountItem cardItem = new AccountItem(this);
	    		cardItem.title = getString(R.string.conversations);
	    		cardItem.action = "CONVERSATION";   
	    		cardItem.iconRes = R.drawable.ic_message_grey600_18dp;
	    		items.add(cardItem);
    		}
    		
    		// Profile
    		if (account.isSignedIn()) {
	    		AccountItem cardItem = new AccountItem(this);
	    		cardItem.title = getString(R.string.profile);
	    		cardItem.action = "PROFILE";   
	    		cardItem.iconRes = R.drawable.ic_account_circle_grey600_48dp;
	    		items.add(cardItem);
    		}
    		
    		// Sign out
    		if (account.isSignedIn()) {
	    		AccountItem cardItem = new AccountItem(this);
	    		cardItem.title = getString(R.string.sign_out);
	    		cardItem.action = "SIGNOUT";   
	    		cardItem.iconRes = R.drawable.ic_person_grey600_18dp;
	    		items.add(cardItem);
    		}
    		
    		return items;
    	}

    	@Override
    	public View setupChildView(ListObject item, View view) {
    		// Fills a row view from its item. No row here sets value, so setText(null) leaves the
    		// value column empty.
    		TextView labelView = (TextView) view.findViewById(R.id.row_label);
    		TextView valueView = (TextView) view.findViewById(R.id.row_value);
    		ImageView iconView = (ImageView) view.findViewById(R.id.icon);
    		AccountItem cardItem = (AccountItem) item;
    		labelView.setText(cardItem.title);
    		valueView.setText(cardItem.value);
    		iconView.setImageResource(cardItem.iconRes);
    		// Each icon gets the same fixed tint at alpha 200 of 255, whatever the theme.
    		iconView.setColorFilter(Color.argb(200, 60, 178, 239));
    		return view;
    	}

    	@Override
    	public int getChildLayoutId() {
    		// Uses the same exact-match "DARK" check as onCreateView, so rows follow the screen's
    		// theme.
    		return context.config.theme.PrimaryBgColor.equals("DARK")
    				? R.layout.forum_account_cardwithlist_item_dark
    				: R.layout.forum_account_cardwithlist_item_light;
    	}
    	
    	/**
    	 * Shows the user's avatar, or a bundled default avatar that matches the theme when
    	 * avatarUrl is empty, next to the title.
    	 */
    	public final class AccountHeader extends CardHeader
        {
        	public String avatarUrl;
        	
            public AccountHeader(Context context) {
                // Both card headers use this layout, which provides the card_header_ico and
                // card_header_title views looked up below.
                super(context, R.layout.forum_account_cardwithlist_header_main);            
            }
            
            @Override
            public void setupInnerViewElements(View view) {
                if (view != null) 
                {
                	 SimpleDraweeView imgHeader = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                     if (imgHeader != null) {
                    	 	try 
                    	 	{
	                    	 	// A null or empty avatarUrl selects the bundled default avatar,
	                    	 	// the dark or light one according to the theme.
	                    	 	if (TextUtils.isEmpty(avatarUrl)) 
	                    	 	{
	                    	 		if (context.config.theme.PrimaryBgColor.equals("DARK")) {
			                    	 		imgHeader.setController(Fresco.newDraweeControllerBuilder()
			                    				.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build())
			                    				.setAutoPlayAnimations(false)
			                    				.setOldController(imgHeader.getController())
			                    				.build());
	                    	 		} else {
			                    	 		imgHeader.setController(Fresco.newDraweeControllerBuilder()
			                    				.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build())
			                    				.setAutoPlayAnimations(false)
			                    				.setOldController(imgHeader.getController())
			                    				.build());
	                    	 		}
	                    	 	} else {
		                    		// Handing over the old controller lets Fresco reuse it when
		                    		// the header is bound again.
		                    		imgHeader.setController(Fresco.newDraweeControllerBuilder()
		                    				.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build())
		                    				.setAutoPlayAnimations(false)
		                    				.setOldController(imgHeader.getController())
		                    				.build());
	                    	 	}
                    	 	} catch (Exception ex) {
                    	 		// A malformed URL or a failed controller setup is logged, and the
                    	 		// title below is still set.
                    	 		ExceptionLogger.log(ex);
                    		}
                     	}
                 		
                     	//Set the header title
                     	TextView txtHeader = (TextView) view.findViewById(R.id.card_header_title);
                     	if (txtHeader != null) {
                     		txtHeader.setText(mTitle);
                     	
                     		// The title colour follows the same "DARK" check as the layouts.
                     		if (context.config.theme.PrimaryBgColor.equals("DARK"))
    						{
    							txtHeader.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
    						} else {
    							txtHeader.setTextColor(context.getResources().getColor(R.color.theme_light_title));
    						}
                       	}
                }
            }
        }
        
        /**
         * Row model; action selects what the click listener below does, and title, value and
         * iconRes feed setupChildView.
         */
        public final class AccountItem extends DefaultListObject 
        {

        	public String title;
        	public String value;
        	public int iconRes;
        	public String action;
        	
            public AccountItem(Card parentCard) {
                super(parentCard);
                
                // Dispatches on the row's action string, and an unmatched action does nothing.
                // MESSAGE, CONVERSATION, SETTINGS and PEOPLE start their screens with the module
                // id, PROFILE also passes the user's name and id, and SIGNIN and SIGNUP start
                // their screens for a result.
                this.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(ListObject item) {
                       
                    	AccountItem ai = (AccountItem) item;
                    	
                    	if (ai.action.equals("MESSAGE"))
                    	{                    		
                    		Intent intent = new Intent(context, ForumMessageActivity.class); 
                    		intent.putExtra("ARG_MODULE_ID", moduleId);
                    		context.startActivity(intent);                    		
                    	}
                    	else if (ai.action.equals("CONVERSATION"))
                    	{                    		
                    		Intent intent = new Intent(context, ForumConversationActivity.class); 
                    		intent.putExtra("ARG_MODULE_ID", moduleId);
                    		context.startActivity(intent);                    		
                    	}
                    	else if (ai.action.equals("SETTINGS"))
                    	{                    		
                    		Intent intent = new Intent(context, ForumSettingsActivity.class); 
                    		intent.putExtra("ARG_MODULE_ID", moduleId);
                    		context.startActivity(intent);                    		
                    	}
                    	else if (ai.action.equals("PEOPLE"))
                    	{                    		
                    		Intent intent = new Intent(context, ForumPeopleActivity.class); 
                    		intent.putExtra("ARG_MODULE_ID", moduleId);
                    		context.startActivity(intent);                    		
                    	}
                    	else if (ai.action.equals("PROFILE"))
                    	{                       		
                    		// Profile opens only for a signed-in account, with the user name and
                    		// id read at click time.
                    		if (account.isSignedIn())
							{                    			
                    			Intent intent = new Intent(context, ForumProfileActivity.class); 
                        		intent.putExtra("ARG_MODULE_ID", moduleId);
                        		intent.putExtra("ARG_USER_NAME", account.user.userName);
                        		intent.putExtra("ARG_USER_ID", account.user.userId);
                        		context.startActivity(intent);                    		
							}
                    	}             
                    	else if (ai.action.equals("SIGNIN"))
                    	{                    		
                    		Intent intent = new Intent(context, ForumSignInActivity.class); 
                    		intent.putExtra("ARG_MODULE_ID", moduleId);
                    		// Started through the activity, so the result with request code 3 goes
                    		// to the activity's onActivityResult.
                    		getActivity().startActivityForResult(intent, 3); 
                    	}       
                    	else if (ai.action.equals("SIGNUP"))
                    	{                    		
                    		Intent intent = new Intent(context, ForumSignUpActivity.class); 
                    		intent.putExtra("ARG_MODULE_ID", moduleId);
                    		// Uses request code 7, also delivered through the activity.
                    		getActivity().startActivityForResult(intent, 7); 
                    	}                 
                    	else if (ai.action.equals("SIGNOUT"))
                    	{
                    		// Asks for confirmation; "No" only dismisses the dialog.
                    		new AlertDialog.Builder(getActivity())
    	                    .setIcon(android.R.drawable.ic_dialog_alert)
    	                    .setMessage(getString(R.string.sign_out_prompt))
    	                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
    	                        @Override
    	                        public void onClick(DialogInterface dialog, int which) {    	                    	
    	                    		// On "Yes" the user is dropped and the stored credentials are
    	                    		// cleared before UserRefreshTask runs, so a later
    	                    		// fetchAccountState finds no saved login. The menu refresh
    	                    		// casts the host to MainActivity and throws if it is any other
    	                    		// activity.
    	                    		account.user = null;
    	                        	context.credentials.setUserName(account, null);
    	                        	context.credentials.setPassword(account, null);
    	                        	new UserRefreshTask().execute();
    	                        	((MainActivity)getActivity()).refreshMenu();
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
     * Holds forum-wide rows and is built the same way as AccountCard, from the account at init()
     * time.
     */
    public final class ForumInfoCard extends CardWithList 
    {

    	//Internal list of items
    	private List<ListObject> items;
    	
    	public ForumInfoCard(Context context) {
    		super(context);
    	}
    	
    	@Override
    	protected CardHeader initCardHeader() {
    		ForumInfoHeader header = new ForumInfoHeader(mContext);
    		// No avatarUrl is set on this header, so setupInnerViewElements hides its icon view.
    		header.mTitle = getString(R.string.forum);
    		return header;
    	}
    	
    	@Override
    	protected void initCard() {
    		a(false);    	
    	}
    	
    	/**
    	 * This method is devoted to create a list of {@link ListObject} elements.
    	 */
    	@Override
    	protected List<ListObject> initChildren() {		
    		//Init the list
    		items = new ArrayList<ListObject>();
    		
    		// People
    		if (account.forumConfig != null && !account.isPeopleHidden()
    				&& ((account.forumConfig.membersVisible != null && account.forumConfig.membersVisible.equals("1")) || account.isSignedIn())) {
	    		// People needs a loaded config and people not hidden on the account, plus either
	    		// members visible to everyone ("1") or a signed-in user. For example,
	    		// membersVisible "0" while signed out hides the row.
	    		ForumInfoItem cardItem = new ForumInfoItem(this);
	    		cardItem.title = getString(R.string.people);
	    		cardItem.action = "PEOPLE";   
	    		cardItem.iconRes = R.drawable.ic_group_grey600_48dp;
	    		items.add(cardItem);
    		}
    		
    		// Statistics
    		{
	    		// Statistics is added unconditionally, so this card has at least one row.
	    		ForumInfoItem cardItem = new ForumInfoItem(this);
	    		cardItem.title = getString(R.string.statistics);
	    		cardItem.action = "STATISTICS";   
	    		cardItem.iconRes = R.drawable.ic_view_list_grey600_18dp;
	    		items.add(cardItem);
    		}
    		
    		return items;
    	}

    	@Override
    	public View setupChildView(ListObject item, View view) {
    		// Same row binding as AccountCard; value stays unset, so that column is empty.
    		TextView labelView = (TextView) view.findViewById(R.id.row_label);
    		TextView valueView = (TextView) view.findViewById(R.id.row_value);
    		ImageView iconView = (ImageView) view.findViewById(R.id.icon);
    		ForumInfoItem cardItem = (ForumInfoItem) item;
    		labelView.setText(cardItem.title);
    		valueView.setText(cardItem.value);
    		iconView.setImageResource(cardItem.iconRes);
    		iconView.setColorFilter(Color.argb(200, 60, 178, 239));
    		return view;
    	}

    	@Override
    	public int getChildLayoutId() {
    		return context.config.theme.PrimaryBgColor.equals("DARK")
    				? R.layout.forum_account_cardwithlist_item_dark
    				: R.layout.forum_account_cardwithlist_item_light;
    	}
    	
    	public final class ForumInfoHeader extends CardHeader
        {
        	public String avatarUrl;
        	
            public ForumInfoHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);            
            }
            
            @Override
            public void setupInnerViewElements(View view) {
                if (view != null) 
                {
                	 SimpleDraweeView imgHeader = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                     if (imgHeader != null) {
                    	 	if (TextUtils.isEmpty(avatarUrl)) 
                    	 	{
                    	 		// GONE removes the icon from the layout instead of leaving an
                    	 		// empty slot.
                    	 		imgHeader.setVisibility(View.GONE);
                    	 	} else {
                    	 		try 
                    	 		{
		                    		// Passing the old controller lets Fresco reuse it when the
		                    		// header is re-bound; failures are logged and the title is
		                    		// still set.
		                    		imgHeader.setController(Fresco.newDraweeControllerBuilder()
		                    				.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build())
		                    				.setAutoPlayAnimations(false)
		                    				.setOldController(imgHeader.getController())
		                    				.build());
                    	 		} catch (Exception ex) {
                    	 			ExceptionLogger.log(ex);
                    	 		}
                    	 	}
                     	}
                 		
                     	//Set the header title
                     	TextView txtHeader = (TextView) view.findViewById(R.id.card_header_title);
                     	if (txtHeader != null) {
                     		txtHeader.setText(mTitle);
                     	
                     		if (context.config.theme.PrimaryBgColor.equals("DARK"))
    						{
    							txtHeader.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
    						} else {
    							txtHeader.setTextColor(context.getResources().getColor(R.color.theme_light_title));
    						}
                       	}
                }
            }
        }
        
        /**
         * Row model for the forum card; only the STATISTICS and PEOPLE actions are handled on
         * click.
         */
        public final class ForumInfoItem extends DefaultListObject 
        {

        	public String title;
        	public String value;
        	public int iconRes;
        	public String action;
        	
            public ForumInfoItem(Card parentCard) {
                super(parentCard);
                
                this.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(ListObject item) {
                       
                    	ForumInfoItem ai = (ForumInfoItem) item;
                    	
                    	// Both screens receive only the module id, and an unmatched action does
                    	// nothing.
                    	if (ai.action.equals("STATISTICS"))
                    	{                    		
                    		Intent intent = new Intent(context, ForumStatisticsActivity.class); 
                    		intent.putExtra("ARG_MODULE_ID", moduleId);
                    		context.startActivity(intent);                    		
                    	}
                    	else if (ai.action.equals("PEOPLE"))
                    	{                    		
                    		Intent intent = new Intent(context, ForumPeopleActivity.class); 
                    		intent.putExtra("ARG_MODULE_ID", moduleId);
                    		context.startActivity(intent);                    		
                    	}               	
                    }
                });
            }
        }
    }


}
