/*
 * Shows a list of merchants with news and offers notification toggles, and keeps those toggles in
 * step with the push channels that the device installation is subscribed to. onCreateView inflates
 * the layout and injects the views, then runs setUpPage, loadData and bindListView, because the
 * adapter is built from the merchant and channel lists that loadData fills. Swipe-to-refresh
 * repeats the load and the rebind. Toggle callbacks from the adapter go to
 * performSubscribeUnsuscribe, which changes the channel subscription in the background. On success
 * it rereads the channel list and rebuilds the adapter, so the checkboxes match the saved state.
 */
package com.calrotor.android.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.SaveCallback;
import com.calrotor.android.R;
import com.calrotor.android.adapters.MerchantsNotificheParseListAdapter;
import com.calrotor.android.models.WbFollowItem;
import com.calrotor.android.models.WbMerchantItem;
import com.calrotor.android.utils.CalroTorDataSaver;
import com.calrotor.android.utils.WolleyUtils;

import java.util.List;

public class NotificheFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener,
		MerchantsNotificheParseListAdapter.OnNotificheItemClickListener {
	
	/**
	 * Set by ButterKnife.inject in onCreateView; until then these are null, and any call on them
	 * throws inside the surrounding try blocks.
	 */
	@InjectView(R.id.listMerchantsNotifiche) ListView mlistMerchants;
	@InjectView(R.id.swipeRefresh) SwipeRefreshLayout mSwipeRefresh;
	/**
	 * Merchants come from CalroTorDataSaver and channel names from the installation's "channels"
	 * list. Both feed every new adapter and are replaced, not edited, on reload.
	 */
	private List<WbMerchantItem> mMerchants;
	private List<String> mSubscribedChannels;
	/**
	 * Rebuilt from the current mMerchants and mSubscribedChannels whenever bindListView runs with
	 * rebind true.
	 */
	private MerchantsNotificheParseListAdapter mAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = null;
	    try {
	    	rootView = inflater.inflate(R.layout.fragment_notifiche, container, false);
	    	ButterKnife.inject(this, rootView);
	    	
	    	setHasOptionsMenu(true);
	    	
	    	// loadData must run before bindListView, or the adapter is built with null lists.
	    	setUpPage();
	    	loadData();
	    	bindListView();
	    	
	    } catch (Exception ex) {
	    	Log.e("NotificheFragment", ex.getMessage());
	    }
	    
	    return rootView;	    
	}
	
	@Override
    public void onResume()
    {
    	super.onResume();
    	setActionBarMode(ActonBarModes.NAVIGATION_BACK);
    }
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		try {
			inflater.inflate(R.menu.reload_only, menu);	
		}catch (Exception ex) {
	    	Log.e("DashboardFragment", ex.getMessage());
	    }
	    super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		// The home (up) item navigates back and consumes the event; all other items, including the
		// one from reload_only, are handled by BaseFragment.
		if(item.getItemId() == android.R.id.home) {
            goBack();
            result = true;
        } 
		else result = super.onOptionsItemSelected(item);
		
		return result;
	}
	
	@Override
	protected boolean needData() { return false; }
	
	/**
	 * Reload requests from BaseFragment are routed to getPageData rather than to loadData.
	 */
	@Override
	protected void handleReloadData() {
		getPageData();
	}
	
	private void setUpPage() {
	    try {
	    	mSwipeRefresh.setOnRefreshListener(this);
	    	// setColorScheme takes color resource ids, which the refresh spinner cycles through in
	    	// this order.
	    	mSwipeRefresh.setColorScheme(R.color.swipe_color_1, 
	    								 R.color.swipe_color_2, 
	    								 R.color.swipe_color_3, 
	    								 R.color.swipe_color_4);	    	
	    } catch (Exception ex) {
	    	Log.e("NotificheFragment", ex.getMessage());
	    }
	}
	
	/**
	 * The no-argument form always builds a new adapter. Refresh and successful subscription
	 * callbacks use it so that fresh channel lists reach the rows.
	 */
	private void bindListView() {
		try {
			bindListView(true);
		}catch (Exception ex) {
	    	Log.e("NotificheFragment", ex.getMessage());
	    }
	}
	
	/**
	 * With rebind false, an existing adapter is set on the list again unchanged, which makes the
	 * list redraw its rows from that adapter without rereading any data.
	 */
	private void bindListView(boolean rebind){
		try{
			if(mAdapter == null || rebind)
			{
				mAdapter = new MerchantsNotificheParseListAdapter(getActivity(), mMerchants, mSubscribedChannels);
				mAdapter.setOnNotificheItemClickListener(this);
			}
			mlistMerchants.setAdapter(mAdapter);		
		}catch (Exception ex) {
	    	Log.e("NotificheFragment", ex.getMessage());
	    }
	}		
	
	@Override
	public void onRefresh()
	{	
		loadData();
		bindListView();
		// loadData returns only after both lists are read, so the spinner can be stopped right
		// after the rebind.
		mSwipeRefresh.setRefreshing(false);
	}
	
	protected void loadData(){
		try
		{
			mMerchants = CalroTorDataSaver.loadAllMerchants();	
			// getList returns the channel names saved on the current installation, or null when
			// none are stored; isMerchantSubscribed checks for null.
			mSubscribedChannels = ParseInstallation.getCurrentInstallation().getList("channels");
		}catch (Exception ex) {
	    	Log.e("NotificheFragment", ex.getMessage());
	    }
	}
	
	/**
	 * Rereads only the channel list and leaves mMerchants as loaded; it runs after each
	 * subscription change.
	 */
	private void reloadFollows()
	{
		try{
			mSubscribedChannels = ParseInstallation.getCurrentInstallation().getList("channels");
		}catch (Exception ex) {
	    	Log.e("NotificheFragment", ex.getMessage());
	    }
	}
	
	/**
	 * Compares the merchant's news or offers channel name, ignoring case, with each subscribed
	 * channel until one matches. For example, subscribed ["m1_news"] and a news channel of
	 * "M1_NEWS" give true for NEWS. For any other type, subscribeName stays empty.
	 */
	private boolean isMerchantSubscribed(WbMerchantItem item, WbFollowItem.FollowType ftype)
	{
		boolean result = false;
		
		try{
			if(mSubscribedChannels != null && mSubscribedChannels.size() > 0)
			{
				if(item == null) return result;
				String subscribeName = "";
				if (ftype == WbFollowItem.FollowType.NEWS)  subscribeName = item.getChannelNewsName();
				else if (ftype == WbFollowItem.FollowType.OFFERS) subscribeName = item.getChannelOffersName();
				
				for (String channelName : mSubscribedChannels) {
			        if (subscribeName.equalsIgnoreCase(channelName))
			        {
			           result = true;
			           break;
			        }
			    }
			}
		}catch (Exception ex){
			Log.e("MerchantsNotificheListAdapter", ex.getMessage());
		}
		
		return result;		
	}
	
	/**
	 * position is an index into the adapter's merchant list; it is resolved to a merchant before
	 * delegating, and a negative position gives false.
	 */
	private boolean isMerchantSubscribed(int position, WbFollowItem.FollowType ftype)
	{
		boolean result = false;
		
		try{
			if(position < 0) return result;
			if(mSubscribedChannels != null && mSubscribedChannels.size() > 0)
			{				
				WbMerchantItem item = (WbMerchantItem) mAdapter.getItem(position);
				if(item == null) return result;
				result = isMerchantSubscribed(item, ftype);
			}
		}catch (Exception ex){
			Log.e("MerchantsNotificheListAdapter", ex.getMessage());
		}
		
		return result;		
	}
	
	/**
	 * Adapter callback for the news checkbox: checked true means subscribe and false means
	 * unsubscribe.
	 */
	@Override
	public void onNewsCheckChanged(int position, boolean checked) {
		try{			
			Log.d("NotificheFragment", String.format("News %d %s", position, Boolean.toString(checked)));
			WbFollowItem.FollowType ftype = WbFollowItem.FollowType.NEWS;
			performSubscribeUnsuscribe(position, ftype, checked);
		}catch (Exception ex) {
	    	Log.e("NotificheFragment", ex.getMessage());
	    }
	}

	@Override
	public void onOfferteCheckChanged(int position, boolean checked) {
		try{			
			Log.d("NotificheFragment", String.format("Offerte %d %s", position, Boolean.toString(checked)));
			WbFollowItem.FollowType ftype = WbFollowItem.FollowType.OFFERS;
			performSubscribeUnsuscribe(position, ftype, checked);
		}catch (Exception ex) {
	    	Log.e("NotificheFragment", ex.getMessage());
	    }
	}
	
	/**
	 * If the position is negative or no merchant is found there, the existing adapter is
	 * reattached so the row is redrawn from the adapter, and the method stops. Otherwise the news
	 * or offers channel is subscribed or unsubscribed in the background. The SaveCallback runs
	 * once the save ends: on success it rereads the channels and rebuilds the list, and on failure
	 * it shows an error toast.
	 */
	private void performSubscribeUnsuscribe(int position, WbFollowItem.FollowType ftype, final boolean subscribe){
		try{			
			if(position < 0){
				bindListView(false);
				return;
			}
			
			WbMerchantItem selected = (WbMerchantItem)mAdapter.getItem(position);
			if(selected == null) {
				bindListView(false);
				return;
			}
			
			if(subscribe){
				
				if(ftype == WbFollowItem.FollowType.NEWS)
					 ParsePush.subscribeInBackground(selected.getChannelNewsName(), new SaveCallback() {
						  @Override
						  public void done(ParseException e) {
						    if (e == null) {
						      reloadFollows();
						      bindListView();
						    } else {
						      WolleyUtils.showToast(getActivity(), R.string.error_registering_unregistering_push_channel);
						      Log.e("com.parse.push", "failed to subscribe for push", e);
						    }
						  }
						});
				else if(ftype == WbFollowItem.FollowType.OFFERS)
					ParsePush.subscribeInBackground(selected.getChannelOffersName(), new SaveCallback() {
						  @Override
						  public void done(ParseException e) {
						    if (e == null) {
						      reloadFollows();
						      bindListView();
						    } else {
						      WolleyUtils.showToast(getActivity(), R.string.error_registering_unregistering_push_channel);
						      Log.e("com.parse.push", "failed to subscribe for push", e);
						    }
						  }
						});
				else if (ftype == WbFollowItem.FollowType.ALL){
					ParsePush.subscribeInBackground(selected.getChannelNewsName());
					ParsePush.subscribeInBackground(selected.getChannelOffersName());
				}
				// This runs right after the background subscribe is queued, so the channel list
				// read here may not yet include the new channel. The callbacks rebind again once
				// the save finishes.
				reloadFollows();
				bindListView();
			}
			else{				
				// Unsubscribing has no ALL case and no immediate rebind; the list updates only
				// from the callbacks.
				if(ftype == WbFollowItem.FollowType.NEWS)
					ParsePush.unsubscribeInBackground(selected.getChannelNewsName(), new SaveCallback() {
						  @Override
						  public void done(ParseException e) {
						    if (e == null) {
						      reloadFollows();
						      bindListView();
						    } else {
						      WolleyUtils.showToast(getActivity(), R.string.error_registering_unregistering_push_channel);
						      Log.e("com.parse.push", "failed to subscribe for push", e);
						    }
						  }	
					});
				else if(ftype == WbFollowItem.FollowType.OFFERS)
					ParsePush.unsubscribeInBackground(selected.getChannelOffersName(), new SaveCallback() {
						  @Override
						  public void done(ParseException e) {
						    if (e == null) {
						      reloadFollows();
						      bindListView();
						    } else {
						      WolleyUtils.showToast(getActivity(), R.string.error_registering_unregistering_push_channel);
						      Log.e("com.parse.push", "failed to subscribe for push", e);
						    }
						  }	
					});
			}
			
		}catch(Exception ex){ 
			// On any failure, the adapter is rebuilt from the current lists so that the rows are
			// drawn from the stored subscriptions.
			bindListView(true);
			Log.e("NotificheFragment", ex.getMessage());
		}
	}
}
