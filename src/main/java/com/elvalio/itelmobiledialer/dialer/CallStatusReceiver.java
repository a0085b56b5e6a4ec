/*
 * Turns call-state broadcasts into changes on the CallFrameGUIActivity it was built with. Each
 * intent is tested for one extra after another in a fixed order, and the first one present is
 * handled and ends the method. The one exception is "stop_dialogue", which schedules finish and
 * still lets "update_location" be checked. Status updates keep the per-call rows in
 * activity.callInfoViews current. A connected status also enables call controls, lays out the
 * video preview and picks a Bluetooth audio route, sharing DialerService.bluetoothScoStarted and
 * activity.audioRouteStatus with BluetoothAudioReceiver.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;
import android.view.View;

import com.elvalio.itelmobiledialer.media.MediaReceiver;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.itelmobiledialer.signalling.session.SessionRegistry;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.pbxdialer.R;

/**
 * Receives call state broadcasts (conference, duration, status, video, finish, location)
 * and updates the views of the {@link CallFrameGUIActivity}.
 */
final class CallStatusReceiver extends BroadcastReceiver {

    /**
     * The call screen whose views, flags and audioManager this receiver updates; every branch
     * works through it.
     */
    final CallFrameGUIActivity activity;

    CallStatusReceiver(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    /**
     * Each recognised branch returns, so an intent carrying, for example, both a conference list
     * and a status is handled as a conference only.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {

        String[] conferencParticipants = intent.getStringArrayExtra("conference_started");
        // A non-null but empty participant array still returns early, so it consumes the broadcast
        // without showing merged call info.
        if (conferencParticipants != null) {
            if (conferencParticipants.length > 0) {
                String callID = intent.getStringExtra("callid");
                activity.showMergedCallInfo(callID, conferencParticipants);
            }
            return;
        }

        String[] durationCallID = intent.getStringArrayExtra("display_duration_callid");
        if (durationCallID != null) {
            // Element 0 is the call id and element 1 the text to show, so the array must hold at
            // least two entries; the text is set only when it differs from what the row's status
            // view already shows.
            String callID = durationCallID[0];
            // For call type 0, a call frame that is invisible or gone is made visible before the
            // duration text is applied.
            if (SessionRegistry.getCallType(callID) == 0) {
                if (activity.callFrameContainer.getVisibility() == View.INVISIBLE || activity.callFrameContainer.getVisibility() == View.GONE) {
                    activity.callFrameContainer.setVisibility(View.VISIBLE);
                }
            }
            CallFrameGUIActivity.CallInfoHolder holder = activity.callInfoViews.get(callID);
            if (holder != null && !durationCallID[1].equals((holder.statusView.getText().toString()))) {
                holder.statusView.setText(durationCallID[1]);
            }
            return;
        }

        String[] statusCallID = intent.getStringArrayExtra("display_status_callid");
        if (statusCallID != null) {
            String callID = statusCallID[0];
            CallFrameGUIActivity.CallInfoHolder holder = activity.callInfoViews.get(callID);

            if (holder != null) {
                if (!statusCallID[1].equals((holder.statusView.getText().toString()))) {
                    holder.statusView.setText(statusCallID[1]);
                }
            } else {
                // An unknown call id first gets a row through addCallInfo, and the lookup is then
                // repeated; if the holder is still null, the text update is skipped but the status
                // checks below still run.
                activity.addCallInfo(callID);
                holder = activity.callInfoViews.get(callID);
                if (holder != null && !statusCallID[1].equals((holder.statusView.getText().toString()))) {
                    holder.statusView.setText(statusCallID[1]);
                }
            }
            // Statuses are compared case-insensitively with the localized connected, call_end and
            // call_progressing strings; any other text only updates the row.
            if (statusCallID[1].equalsIgnoreCase(activity.getString(R.string.connected))) {
                activity.showOutgoingLayout();
                if (activity.isIncoming) {
                    activity.callTransferButton.setEnabled(true);
                }
                activity.callAddButton.setEnabled(true);
                activity.videoToggle.setEnabled(true);
                activity.pauseToggle.setEnabled(true);
            } else if (statusCallID[1].equalsIgnoreCase(activity.getString(R.string.call_end))) {
                activity.scheduleFinish();
            }
            // For connected, the initial camera preview is hidden only if it is visible, then the
            // buttons, the preview layout and the speaker state are refreshed from
            // CallFrameGUIActivity.speakerOn before an audio route is chosen.
            if (statusCallID[1].equalsIgnoreCase(activity.getString(R.string.connected))) {

                MediaReceiver.resetCount();
                activity.updateCallerInfo(activity.number);

                if (activity.initialCameraPreviewContainer.getVisibility() == View.VISIBLE) {
                    activity.initialCameraPreviewContainer.setVisibility(View.GONE);
                    activity.initialCameraPreview.setVisibility(View.GONE);
                }


                activity.updateCallButtons();
                activity.layoutPreview();
                activity.setSpeakerState(CallFrameGUIActivity.speakerOn);


                Log.d("BluetoothTest", "audio mode: " + activity.audioManager.getMode());

                // This branch starts SCO only for an incoming call while a Bluetooth device is
                // connected; an outgoing call gets no SCO start from here.
                if (!activity.audioManager.isBluetoothA2dpOn()) {   //BluetoothSco ON
                    Log.d("BluetoothTest", "Checking if isBluetoothScoRequestedToSetOn: " + DialerService.bluetoothScoStarted);
                    // DialerService.bluetoothScoStarted is shared with BluetoothAudioReceiver. Checking
                    // it and isBluetoothScoOn keeps SCO from being started twice for one call.
                    if (activity.isIncoming && DialerUtils.isBluetoothConnected() && DialerService.bluetoothScoStarted == false && activity.audioManager.isBluetoothScoOn() == false) {
                        activity.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                        activity.audioManager.setBluetoothScoOn(true);
                        activity.audioManager.startBluetoothSco();
                        DialerService.bluetoothScoStarted = true;
                        // audioRouteStatus 2 tells the ACL disconnect handler in
                        // BluetoothAudioReceiver to stop SCO and clear bluetoothScoStarted.
                        activity.audioRouteStatus = 2;
                        Log.e("BluetoothTest", "CallFrameGUI Activity starting BlueToothSco after incoming call connected");
                    }

                } else {
                    //BluetoothA2DP
                    if (activity.audioManager.getMode() != AudioManager.MODE_NORMAL) {

                        Log.d("BluetoothTest", "CallFrameGUIActivity: Call Connected: BluetoothA2DP connected: AudioMode Set: STREAM_VOICE_CALL ");
                        activity.audioManager.setMode(AudioManager.MODE_NORMAL);
                    }
                    // audioRouteStatus 1 makes the ACL disconnect handler only reset the mode to
                    // MODE_NORMAL.
                    activity.audioRouteStatus = 1;
                }
            }

            // A progressing call shows both button rows before it connects and gets the same
            // button and speaker refresh as a connected one.
            if (statusCallID[1].equalsIgnoreCase(activity.getString(R.string.call_progressing))) {
                activity.buttonContainer1.setVisibility(View.VISIBLE);
                activity.buttonContainer2.setVisibility(View.VISIBLE);
                activity.updateCallButtons();
                activity.setSpeakerState(CallFrameGUIActivity.speakerOn);
            }
            return;
        }

        String updatedNumber = intent.getStringExtra("update_number");

        // A new number replaces activity.number and the caller info is redrawn; any exception from
        // the contact lookup or the redraw is printed, and the broadcast still ends here.
        if (updatedNumber != null) {
            try {
                activity.number = updatedNumber;
                ContactHelper.getContactName(activity, activity.number);
                activity.updateCallerInfo(activity.number);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return;
        }

        String videoStatusNumber = intent.getStringExtra("video_status_number");
        if (videoStatusNumber != null) {
            try {
                // switchVideoPlayerStatus gets true only when video_status is 1, and a missing
                // extra defaults to 0 and so to false; nothing changes unless SipProvider reports
                // the call as video.
                int videoStatus = intent.getIntExtra("video_status", 0);
                String videoCallID = intent.getStringExtra("callid");
                boolean isVideoCallNow = SipProvider.isVideoCall(videoCallID);
                if (isVideoCallNow) {
                    activity.switchVideoPlayerStatus(videoStatus == 1);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return;
        }

        String connected = intent.getStringExtra("callConnectedFrom");

        if (connected != null) {
            try {
                String callID = intent.getStringExtra("callid");
                // An "accept" source, or any source while the screen is already in video mode,
                // sets videoCallActive and lets switchVideoAudio pick the layout from
                // SipProvider's view of the call; an audio screen switches only when SipProvider
                // reports video, through the preview path below.
                if (connected.equals("accept")) {
                    CallFrameGUIActivity.videoCallActive = true;
                    boolean isVideoCallNow = SipProvider.isVideoCall(callID);
                    activity.switchVideoAudio(isVideoCallNow);
                } else {
                    if (activity.isVideoCall) {
                        CallFrameGUIActivity.videoCallActive = true;
                        boolean isVideoCallNow = SipProvider.isVideoCall(callID);
                        activity.switchVideoAudio(isVideoCallNow);
                    } else {
                        boolean isVideoCallNow = SipProvider.isVideoCall(callID);
                        if (isVideoCallNow) {
                            // For an audio screen whose call SipProvider now reports as video, the
                            // camera is released first, so initializePreview starts with no
                            // camera open.
                            activity.releaseInitialCamera();
                            CallFrameGUIActivity.videoCallActive = true;
                            activity.initializePreview();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return;
        }

        String finish = intent.getStringExtra("call_finish");
        // call_finish and stop_dialogue both schedule finish, but call_finish returns while
        // stop_dialogue falls through to the location check.
        if (finish != null) {
            activity.scheduleFinish();
            return;
        }

        String removeCallInfoCallID = intent.getStringExtra("call_finish_remove_view");
        // Only the row for that call id is removed, and the activity keeps running.
        if (removeCallInfoCallID != null) {
            activity.removeCallInfo(removeCallInfoCallID);
            return;
        }

        String finishActivity = intent.getStringExtra("stop_dialogue");
        if (finishActivity != null) {
            activity.scheduleFinish();
        }
        String location = intent.getStringExtra("update_location");
        if (location != null) {
            // With more than one call row, location, designation and office name are hidden; with
            // one row or none they are shown, and the location text is set in both cases.
            if (activity.callInfoViews.size() > 1) {
                activity.locationView.setVisibility(View.GONE);
                activity.designationView.setVisibility(View.GONE);
                activity.officeNameView.setVisibility(View.GONE);
            } else {
                activity.locationView.setVisibility(View.VISIBLE);
                activity.designationView.setVisibility(View.VISIBLE);
                activity.officeNameView.setVisibility(View.VISIBLE);
            }

            activity.locationView.setText(location);
            return;
        }

    }
}
