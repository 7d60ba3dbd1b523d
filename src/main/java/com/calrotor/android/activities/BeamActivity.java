/*
 * Screen that pushes a single text record to a nearby device over Android Beam. onCreate reads the
 * text from an intent extra and stores it in msgdata. The text is read back each time the NFC base
 * class asks createNdefMessage for the payload. NfcBeamWriterActivity drives the rest through
 * callbacks. Pushing starts once the NFC feature is found, and a completed push vibrates and shows
 * a confirmation. Missing or disabled NFC or Beam shows an alert whose button closes the screen.
 * The cancel button stops pushing and closes the screen.
 */
package com.calrotor.android.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.nfc.NdefMessage;
import android.nfc.NfcEvent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.calrotor.android.R;
import com.calrotor.android.utils.WolleyUtils;

import org.ndeftools.Message;
import org.ndeftools.util.activity.NfcBeamWriterActivity;
import org.ndeftools.wellknown.TextRecord;

public class BeamActivity extends NfcBeamWriterActivity
{
	private static final String TAG=BeamActivity.class.getName();
	/**
	 * Starts empty. readMessageData overwrites it with the extra, which is null when the extra is
	 * absent.
	 */
	private String msgdata="";
	
	public String getMsgData() { return msgdata; }
	public void setMsgData(String data) { msgdata=data; }
	
	/*
	 * UI
	 */
    
	@InjectView(R.id.progressBeam) ProgressBar mProgress;
	
	/*
	 * Events
	 */
	
    @Override
	public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		// set content view
		setContentView(R.layout.activity_beam);
		// Must follow setContentView, because the injector looks up the progress bar and cancel
		// button in the inflated layout.
		ButterKnife.inject(this);
		// prepare action bar
		setupActionBar();
		// read msg content
		readMessageData();
		// setup page to present
		setupPage();

		// Runs after readMessageData, so msgdata already holds the extra before detection is
		// switched on.
		setDetecting(true);
	}

	private void setupPage()
    {
		// setup progress bar
		try
        {
			// Tints the spinning progress drawable with the app's blue color. MULTIPLY blends that
			// color with the drawable's own pixels. Any failure is only logged.
			mProgress.getIndeterminateDrawable().setColorFilter(
					getResources().getColor(R.color.blue_color),PorterDuff.Mode.MULTIPLY);
		}
        catch(Exception ex)
        {
	    	Log.e("BeamActivity",ex.getMessage());
		}
	}
	
	/**
	 * This class extends the NFC base class, not BaseActivity, so it builds its own bar: a logo
	 * view in place of the title, with the up arrow on.
	 */
	private void setupActionBar()
    {
		try
        {
			// do not display standard title
			getActionBar().setDisplayShowCustomEnabled(true);
			getActionBar().setDisplayShowTitleEnabled(false);
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setDisplayUseLogoEnabled(false);
			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().setHomeButtonEnabled(false);
			getActionBar().setIcon(null);
			ImageView imgLogo=new ImageView(this);
			imgLogo.setImageResource(R.drawable.logo_actionbar);
			getActionBar().setCustomView(imgLogo);
		}
        catch(Exception ex)
        {
	    	Log.e("BeamActivity",ex.getMessage());
		}
	}
	
	private void readMessageData()
    {
		try
        {
			// retrieve message data
			setMsgData(getIntent().getStringExtra("NFC_BEAM_MSG_PARAMETER_NAME"));
		}
        catch(Exception ex)
        {
	    	Log.e("BeamActivity",ex.getMessage());
		}
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
		int id=item.getItemId();
		// The settings item is consumed with no action. Every other item goes to the default
		// handling.
		if(id==R.id.action_settings)
        {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// ndef handling
	
	@Override
	public NdefMessage createNdefMessage(NfcEvent event)
    {
		// Returns null when building the message throws, and the failure is logged.
		NdefMessage msg=null;
		// create message to beam
		try
        {
			Log.d(TAG,"Create message to be beamed");
			Message message=new Message();
			// Wraps the current text in one NDEF text record. The message is rebuilt on every
			// call, so a later setMsgData changes what the next push sends.
			message.add(new TextRecord(getMsgData()));
			msg=message.getNdefMessage();
		}
        catch(Exception ex)
        {
			Log.e("BeamActivity", ex.getMessage());
		}
        return msg;
	}

	@Override
	protected void onNdefPushCompleted()
    {
		
		// vibrate a bit
		try
        {
			// Vibration and the dialog share one try block. If vibrating throws, no confirmation
			// is shown and the screen stays open.
			WolleyUtils.vibrateDevice(this);
			
			// message was successfully beamed
			new AlertDialog.Builder(this).
			setTitle(R.string.app_name).
			setMessage(R.string.message_product_data_beamed).	
			setPositiveButton(R.string.button_continue,new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
                        	{
					// simply exit
					try
					{
						finish();
					}
					catch(Exception ex)
			        {
				    	Log.e("BeamActivity",ex.getMessage());
					}
				}
			}).
			show();
		}
        catch(Exception ex)
        {
	    	Log.e("BeamActivity",ex.getMessage());
		}
	}

	@Override
	protected void onNfcPushStateEnabled()
    {
		// nfc beam available
		// everything is ok
		
	}

	@Override
	protected void onNfcPushStateDisabled()
    {
		// nfc beam available is disabled
		// prompt user saying that nfc beam is not available 
		try
        {
			// Shown when Beam is off. Its only button closes the activity.
			new AlertDialog.Builder(this).
			setTitle(R.string.app_name).
			setMessage(R.string.error_beam_available_disabled).	
			setPositiveButton(R.string.button_cancel,new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
                {
                    try
                    {
                        // simply exit
                        finish();
                    }
                    catch(Exception ex)
                    {
                        Log.e("BeamActivity",ex.getMessage());
                    }
				}
			}).
			show();
		}
        catch(Exception ex)
        {
	    	Log.e("BeamActivity",ex.getMessage());
		}
	}

	/**
	 * State-change and enabled callbacks do nothing. Only the disabled and not-found callbacks
	 * show alerts.
	 */
	@Override
	protected void onNfcPushStateChange(boolean on)
    {
		// nfc beam available changed
	}

	@Override
	protected void onNfcStateEnabled()
    {
		// everything ok, over here
	}

	@Override
	protected void onNfcStateDisabled()
    {
		// prompt user saying that nfc is disabled
		try
        {
			new AlertDialog.Builder(this).
			setTitle(R.string.app_name).
			setMessage(R.string.error_nfc_available_disabled).	
			setPositiveButton(R.string.button_cancel,new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
		        {
                    try
                    {
                        // simply exit
                        finish();
                    }
                    catch(Exception ex)
                    {
                        Log.e("BeamActivity",ex.getMessage());
                    }
				}
			}).
			show();
		}
        catch(Exception ex)
        {
	    	Log.e("BeamActivity",ex.getMessage());
		}
	}

	@Override
	protected void onNfcStateChange(boolean enabled)
    {
		// nfc state has changed
	}

	@Override
	protected void onNfcFeatureNotFound()
    {
		// prompt user saying that nfc is not available
		try
        {
			// When the base class reports no NFC feature, the same close-only alert appears with a
			// different message.
			new AlertDialog.Builder(this).
			setTitle(R.string.app_name).
			setMessage(R.string.error_nfc_not_available).	
			setPositiveButton(R.string.button_cancel,new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
                {
                    try
                    {
                        // simply exit
                        finish();
                    }
                    catch(Exception ex)
                    {
                        Log.e("BeamActivity",ex.getMessage());
                    }
				}
			}).
			show();
		}
        catch(Exception ex)
        {
	    	Log.e("BeamActivity",ex.getMessage());
		}
	}

	/**
	 * The three read callbacks are empty because this screen only sends.
	 */
	@Override
	protected void readEmptyNdefMessage()
    {
		// not used
		
	}

	@Override
	protected void readNdefMessage(Message message)
    {
		// not used		
	}

	@Override
	protected void readNonNdefMessage()
    {
		// not used
		
	}

	@Override
	protected void onNfcFeatureFound()
    {
    	// Base handling runs first, then pushing starts. The payload is therefore offered only
    	// after NFC has been found.
    	super.onNfcFeatureFound();
    	// start pushing nfc msg
    	startPushing();
    }
    
	/*
	 * Button click events
	 */
	
    @OnClick(R.id.buttonBeamCancel) protected void onCancelClicked(Button btn)
    {
    	// Pushing stops before finish, so nothing is offered after closing. If stopPushing throws,
    	// finish is skipped and the screen stays open.
    	try
    	{
        	// stop pushing the nfc msg
        	stopPushing();
        	finish();            	
    	}
    	catch(Exception ex)
    	{
        	Log.e("BeamActivity",ex.getMessage());    		
    	}
    }
    
}
