// A small stand-in for NfcBeamWriterActivity from ndeftools-util, which no registry serves, with
// only the members this project calls.
package org.ndeftools.util.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import org.ndeftools.Message;

/**
 * An Activity that offers an NDEF message over Android Beam and, while detecting, reads NDEF
 * messages from tags sent to it.
 *
 * onCreate looks up the NFC adapter: without one it calls onNfcFeatureNotFound, otherwise
 * onNfcFeatureFound, which reports whether NFC is on. startPushing registers this activity as the
 * Beam message source and completion listener, then reports the Beam (push) state while NFC is
 * on. onResume reports changes of either state made while the activity was away.
 *
 * Honest note: Android Beam was removed in Android 14 (API 34). On API 34 and later the
 * registration calls still exist but the platform ignores them and never calls back, so this
 * class treats push as disabled there and reports onNfcPushStateDisabled from startPushing.
 */
public abstract class NfcBeamWriterActivity extends Activity
        implements NfcAdapter.CreateNdefMessageCallback, NfcAdapter.OnNdefPushCompleteCallback {

    private static final String TAG = "NfcBeamWriterActivity";

    protected NfcAdapter nfcAdapter;

    private boolean detecting;
    private boolean pushing;
    private boolean resumed;
    private boolean launchIntentHandled;
    private Boolean nfcEnabled;
    private Boolean pushEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter == null) {
            onNfcFeatureNotFound();
        } else {
            onNfcFeatureFound();
        }
    }

    /** Reports the current NFC state. Subclasses that override it call super. */
    protected void onNfcFeatureFound() {
        nfcEnabled = nfcAdapter.isEnabled();
        if (nfcEnabled) {
            onNfcStateEnabled();
        } else {
            onNfcStateDisabled();
        }
    }

    /** Whether Beam can push now: never on API 34+, where Beam no longer exists. */
    private boolean isPushAvailable() {
        if (Build.VERSION.SDK_INT >= 34) {
            return false;
        }
        try {
            return nfcAdapter.isNdefPushEnabled();
        } catch (RuntimeException e) {
            return false;
        }
    }

    private void reportPushState() {
        pushEnabled = isPushAvailable();
        if (pushEnabled) {
            onNfcPushStateEnabled();
        } else {
            onNfcPushStateDisabled();
        }
    }

    /** Makes createNdefMessage the source of the beamed message and listens for completion. */
    protected void startPushing() {
        if (nfcAdapter == null) {
            return;
        }
        try {
            nfcAdapter.setNdefPushMessageCallback(this, this);
            nfcAdapter.setOnNdefPushCompleteCallback(this, this);
            pushing = true;
        } catch (RuntimeException e) {
            Log.w(TAG, "Beam registration failed", e);
        }
        // With NFC off the NFC state report already covers it; push is reported once NFC is on.
        if (Boolean.TRUE.equals(nfcEnabled)) {
            reportPushState();
        }
    }

    protected void stopPushing() {
        if (nfcAdapter == null) {
            return;
        }
        pushing = false;
        try {
            nfcAdapter.setNdefPushMessageCallback(null, this);
            nfcAdapter.setOnNdefPushCompleteCallback(null, this);
        } catch (RuntimeException e) {
            Log.w(TAG, "Beam unregistration failed", e);
        }
    }

    /** Turns tag reading on or off; while on and resumed, tags are dispatched to this activity. */
    public void setDetecting(boolean detecting) {
        if (this.detecting == detecting) {
            return;
        }
        this.detecting = detecting;
        if (resumed) {
            if (detecting) {
                enableDispatch();
            } else {
                disableDispatch();
            }
        }
    }

    private void enableDispatch() {
        if (nfcAdapter == null) {
            return;
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 31) {
            // The system adds the tag extras to this intent, so it has to be mutable.
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        try {
            nfcAdapter.enableForegroundDispatch(this,
                    PendingIntent.getActivity(this, 0, intent, flags), null, null);
        } catch (RuntimeException e) {
            Log.w(TAG, "Foreground dispatch failed", e);
        }
    }

    private void disableDispatch() {
        if (nfcAdapter == null) {
            return;
        }
        try {
            nfcAdapter.disableForegroundDispatch(this);
        } catch (RuntimeException e) {
            Log.w(TAG, "Foreground dispatch release failed", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (nfcAdapter == null) {
            return;
        }
        boolean nowEnabled = nfcAdapter.isEnabled();
        if (nfcEnabled != null && nfcEnabled != nowEnabled) {
            nfcEnabled = nowEnabled;
            onNfcStateChange(nowEnabled);
            if (nowEnabled) {
                onNfcStateEnabled();
            } else {
                onNfcStateDisabled();
            }
        }
        if (pushing && nowEnabled) {
            boolean nowPush = isPushAvailable();
            if (pushEnabled == null) {
                reportPushState();
            } else if (pushEnabled != nowPush) {
                pushEnabled = nowPush;
                onNfcPushStateChange(nowPush);
                if (nowPush) {
                    onNfcPushStateEnabled();
                } else {
                    onNfcPushStateDisabled();
                }
            }
        }
        if (detecting) {
            enableDispatch();
            if (!launchIntentHandled) {
                launchIntentHandled = true;
                readTagIntent(getIntent());
            }
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        if (detecting) {
            disableDispatch();
        }
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (detecting) {
            readTagIntent(intent);
        }
    }

    /** Hands the NDEF content of a tag intent to the read callbacks; other intents are ignored. */
    private void readTagIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (!NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)
                && !NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                && !NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
            return;
        }
        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (messages == null || messages.length == 0) {
            readNonNdefMessage();
            return;
        }
        for (Parcelable parcelable : messages) {
            NdefMessage ndef = (NdefMessage) parcelable;
            if (isEmpty(ndef)) {
                readEmptyNdefMessage();
                continue;
            }
            try {
                readNdefMessage(new Message(ndef));
            } catch (FormatException e) {
                Log.w(TAG, "Unreadable NDEF message", e);
                readNonNdefMessage();
            }
        }
    }

    private static boolean isEmpty(NdefMessage message) {
        for (NdefRecord record : message.getRecords()) {
            if (record.getTnf() != NdefRecord.TNF_EMPTY) {
                return false;
            }
        }
        return true;
    }

    /** Beam calls this on a binder thread; the subclass hook runs on the UI thread. */
    @Override
    public void onNdefPushComplete(NfcEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onNdefPushCompleted();
            }
        });
    }

    @Override
    public abstract NdefMessage createNdefMessage(NfcEvent event);

    protected abstract void onNdefPushCompleted();

    protected abstract void onNfcPushStateEnabled();

    protected abstract void onNfcPushStateDisabled();

    protected abstract void onNfcPushStateChange(boolean enabled);

    protected abstract void onNfcStateEnabled();

    protected abstract void onNfcStateDisabled();

    protected abstract void onNfcStateChange(boolean enabled);

    protected abstract void onNfcFeatureNotFound();

    protected abstract void readEmptyNdefMessage();

    protected abstract void readNdefMessage(Message message);

    protected abstract void readNonNdefMessage();
}
