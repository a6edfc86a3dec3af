/*
 * In-call screen for the session held in CurLiveInfo. It drives the call service by broadcasts
 * (hands-free switch, camera switch, GL view size) and listens for status broadcasts through a
 * receiver registered in onCreate and removed in onDestroy. It also posts numbered requests to
 * UrgencyCallManager with itself as ResultCallback: 761 ends the call and 276 is a delayed tick
 * that reports the view size. Silent mode hides the hands-free button, mutual mode hides the
 * silent button, and each mode uses its own camera-switch view. onResume refreshes mode text,
 * hands-free state and contacts, and finishes when the session id is empty.
 */
package com.solrifen.urgencycall.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.common.util.Logger;
import com.ecguard.soscall.R;
import com.solrifen.dao.Contact;
import com.solrifen.urgencycall.UrgencyCallManager;
import com.solrifen.urgencycall.model.CallInfo;
import com.solrifen.urgencycall.model.CurLiveInfo;
import com.solrifen.urgencycall.store.CallDataCache;

import java.util.HashMap;
import java.util.List;

public class UI_CallScreenActivity extends BaseActivity implements View.OnClickListener, UrgencyCallManager.ResultCallback {
    Button endCallButton;
    CompoundButton silentCallButton;
    CompoundButton handsFreeButton;
    TextView messageText;
    /**
     * One camera-switch view per mode layout; onCreate makes at most one visible and onClick
     * treats both alike.
     */
    View cameraSwitchView, cameraSwitchView1;

    Button contact1Button, contact2Button, contact3Button;
    TextView contact1Status, contact2Status, contact3Status;
    View contact1Container, contact2Container, contact3Container;
    TextView confirmContactView;

    AudioManager audioManager;
    /**
     * True between onPause and onResume; onResult skips size broadcasts while set so the 1x1 size
     * sent in onPause is kept.
     */
    private boolean paused;

    /**
     * Static, so shared by all instances; -1 means not read yet, and the first volume key press
     * caches the stream maximum.
     */
    static int maxVolume = -1;
    /**
     * Kept so each volume press cancels the previous toast instead of queueing another.
     */
    private Toast volumeToast;

    /**
     * True from a switch request until ACTION_CAMERA_INFO_CHANGED arrives or 2000 ms pass; onClick
     * drops taps in between.
     */
    private boolean cameraSwitchPending = false;
    private long lastCameraSwitchTime = 0;

    /**
     * -1 means unknown and hides the camera line; 1 reads as front, any other non-negative value
     * as back.
     */
    int cameraId = -1;
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.solrifen.urgencycall.ACTION_CALL_CONTACT_STATUS_UPDATE".equals(action)) {
                refreshContacts();
            } else if ("com.solrifen.urgencycall.ACTION_HANDS_FREE_CHANGED".equals(action)) {
                refreshHandsFree();
            } else if ("com.solrifen.urgencycall.ACTION_CAMERA_INFO_CHANGED".equals(action)) {
                // A camera info reply clears the pending flag so the next tap is sent at once.
                cameraSwitchPending = false;
                // A missing extra gives -1, which drops the camera line from the mode text.
                cameraId = intent.getIntExtra("camera_id", -1);
                refreshModeText();
            }
        }
    };

    private void broadcastViewSize(int x, int y) {
        // The size goes out in the glview_width and glview_height extras.
        Intent intent = new Intent("com.solrifen.urgencycall.ACTION_UPDATE_GLVIEW_SIZE");
        intent.putExtra("glview_width", x);
        intent.putExtra("glview_height", y);
        UI_CallScreenActivity.this.sendBroadcast(intent);
    }

    private void refreshContacts() {
        // 首先检查显示通话的基本信息
        CallInfo call = UrgencyCallManager.getInstance().findOngoingCall(CurLiveInfo.getCid());
        // With no ongoing call for the current session id nothing is updated.
        if (call != null) {
            // 检查主叫电话状态
            HashMap<String, Integer> status = call.getContactStatus();
            // A null map is treated as empty, so every contact gets status 0.
            if (status == null) {
                status = new HashMap<>();
            }

            // At most three contacts are shown; rows are only switched to VISIBLE here, so any
            // other visibility comes from the layout.
            List<Contact> contacts = CallDataCache.getInstance().getActiveContacts();
            if (contacts.size() > 0) {
                confirmContactView.setVisibility(View.GONE);
                contact1Container.setVisibility(View.VISIBLE);
                contact1Button.setText(contacts.get(0).getDisplayName());
                // A contact whose ctid is missing from the map gets 0, which getCallStatusText
                // shows as the connection text.
                contact1Status.setText(getCallStatusText(status.containsKey(contacts.get(0).getCtid()) ?
                        status.get(contacts.get(0).getCtid()) : 0));
                if (contacts.size() > 1) {
                    contact2Container.setVisibility(View.VISIBLE);
                    contact2Button.setText(contacts.get(1).getDisplayName());
                    contact2Status.setText(getCallStatusText(status.containsKey(contacts.get(1).getCtid()) ? status.get(contacts.get(1).getCtid()) : 0));
                }
                if (contacts.size() > 2) {
                    contact3Container.setVisibility(View.VISIBLE);
                    contact3Button.setText(contacts.get(2).getDisplayName());
                    contact3Status.setText(getCallStatusText(status.containsKey(contacts.get(2).getCtid()) ? status.get(contacts.get(2).getCtid()) : 0));
                }
            } else {
                // With no active contacts, the confirm-contact prompt is shown instead of rows.
                confirmContactView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void refreshHandsFree() {
        // Output mode 1 checks the button; any other value unchecks it.
        handsFreeButton.setChecked(UrgencyCallManager.getInstance().getAudioOutputMode() == 1);
    }

    private void refreshModeText() {
        messageText.setText(getString(R.string.txt_current_mode) + (CurLiveInfo.isSilentMode() ? getString(R.string.txt_silent_call) : getString(R.string.txt_mutual_call)));
        if (cameraId > -1) {
            messageText.append("\n" + getString(R.string.txt_current_camera) + (cameraId == 1 ? getString(R.string.txt_text_camera_front) : getString(R.string.txt_text_camera_back)));
        }
    }

    private void registerStatusReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrifen.urgencycall.ACTION_CALL_CONTACT_STATUS_UPDATE");
        filter.addAction("com.solrifen.urgencycall.ACTION_HANDS_FREE_CHANGED");
        filter.addAction("com.solrifen.urgencycall.ACTION_CAMERA_INFO_CHANGED");
        // Pairs with unregisterStatusReceiver in onDestroy; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        registerReceiver(statusReceiver, filter);
    }

    private void unregisterStatusReceiver() {
        unregisterReceiver(statusReceiver);
    }

    @Override
    public void onResult(int what, int resultCode, Object data) {
        // 761 is the end-call reply and finishes the screen whatever resultCode is.
        if (what == 761) {
            Logger.log("UI_CallScreenActivity", "end call result = %d", resultCode);
            finish();
        } else if (what == 276) {
            // The size is sent only once messageText is laid out (non-zero width), the call runs
            // and the screen is not paused; messageText's size stands for the video area.
            if(messageText.getWidth() != 0 && UrgencyCallManager.getInstance().isCallRunning() && !paused) {
                Logger.log("UI_CallScreenActivity", "update view size: [%d, %d]", messageText.getWidth(), messageText.getHeight());
                broadcastViewSize(messageText.getWidth(), messageText.getHeight());
            }
        }
    }

    /**
     * 1 calling, 2 living, 3 timeout, 4 busy, 6 exit; any other value, including 0 and 5, gives
     * the connection text.
     */
    String getCallStatusText(int callStatus) {
        String text;
        if (callStatus == 1) {
            text = getString(R.string.txt_call_status_calling);
        } else if (callStatus == 2) {
            text = getString(R.string.txt_call_status_living);
        } else if (callStatus == 4) {
            text = getString(R.string.txt_call_status_busy);
        } else if (callStatus == 6) {
            text = getString(R.string.txt_call_status_exit);
        } else if (callStatus == 3) {
            text = getString(R.string.txt_call_status_timeout);
        } else {
            text = getString(R.string.txt_call_status_connection);
        }
        return text;
    }

    @Override
    public void onClick(View v) {
        // Ending is asynchronous: the reply arrives in onResult as 761, which finishes the screen.
        if (v.getId() == R.id.btn_end_call) {
            // 调用信令结束呼叫, add listener
            UrgencyCallManager.getInstance().postWithCallback(761, this);
        } else if (v.getId() == R.id.btn_hands_free) {
            // The button's checked state is set again from the manager when
            // ACTION_HANDS_FREE_CHANGED comes back.
            sendBroadcast(new Intent("com.solrifen.urgencycall.ACTION_HANDS_FREE_SWITCH"));
        } else if (v.getId() == R.id.btn_silent_call) {
            Intent intent = new Intent("com.solrifen.urgencycall.action.ONGOING");
            // NO_HISTORY keeps the started screen out of the back stack once the user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
            finish();
        } else if (v.getId() == R.id.ib_camera_switch || v.getId() == R.id.ib_camera_switch1) {
            // Taps within 2000 ms of the last sent request are dropped while a reply is pending:
            // e.g. sent at t=0, a tap at 1500 is ignored and a tap at 2500 is sent and restarts
            // the clock.
            if (cameraSwitchPending) {
                long time = System.currentTimeMillis() - lastCameraSwitchTime;
                if (time > 2000) { // timeout
                    cameraSwitchPending = true;
                } else { // 点击过于频繁，忽略
                    return;
                }
            } else {
                cameraSwitchPending = true;
            }
            lastCameraSwitchTime = System.currentTimeMillis();
            sendBroadcast(new Intent("com.solrifen.urgencycall.ACTION_SWITCH_CAMERA"));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ui_call_screen);
        endCallButton = (Button) findViewById(R.id.btn_end_call);
        silentCallButton = (CompoundButton) findViewById(R.id.btn_silent_call);
        handsFreeButton = (CompoundButton) findViewById(R.id.btn_hands_free);
        messageText = (TextView) findViewById(R.id.tv_message);
        cameraSwitchView = findViewById(R.id.ib_camera_switch);
        cameraSwitchView1 = findViewById(R.id.ib_camera_switch1);

        cameraSwitchView1.setOnClickListener(this);
        cameraSwitchView.setOnClickListener(this);
        endCallButton.setOnClickListener(this);
        silentCallButton.setOnClickListener(this);
        handsFreeButton.setOnClickListener(this);

        // Switch views are only changed when there is more than one camera; otherwise both keep
        // their layout visibility.
        boolean canSwitch = UrgencyCallManager.getInstance().getCameraCount() > 1;
        if (CurLiveInfo.isSilentMode()) {
            handsFreeButton.setVisibility(View.GONE);
            if (canSwitch) {
                cameraSwitchView.setVisibility(View.GONE);
                cameraSwitchView1.setVisibility(View.VISIBLE);
            }
        } else {
            silentCallButton.setVisibility(View.GONE);
            if (canSwitch) {
                cameraSwitchView.setVisibility(View.VISIBLE);
                cameraSwitchView1.setVisibility(View.GONE);
            }
        }

        contact1Button = (Button) findViewById(R.id.btn_contact1);
        contact2Button = (Button) findViewById(R.id.btn_contact2);
        contact3Button = (Button) findViewById(R.id.btn_contact3);
        contact1Status = (TextView) findViewById(R.id.tv_contact1);
        contact2Status = (TextView) findViewById(R.id.tv_contact2);
        contact3Status = (TextView) findViewById(R.id.tv_contact3);
        contact1Container = findViewById(R.id.ll_contact1);
        contact2Container = findViewById(R.id.ll_contact2);
        contact3Container = findViewById(R.id.ll_contact3);

        confirmContactView = (TextView) findViewById(R.id.tv_confirm_contact);

        registerStatusReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterStatusReceiver();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // -2 marks a non-volume key; ADJUST_RAISE (1) and ADJUST_LOWER (-1) are both above it.
        int mode;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                mode = AudioManager.ADJUST_RAISE;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mode = AudioManager.ADJUST_LOWER;
                break;
            default:
                mode = -2;
        }
        if (mode > -2) {
            if (audioManager == null)
                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Volume keys change the voice-call stream, and returning true below stops the system
            // from adjusting another stream.
            audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, mode, AudioManager.FLAG_PLAY_SOUND);

            int newVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            if (maxVolume == -1) {
                maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            }
            if (volumeToast != null) {
                volumeToast.cancel();
                volumeToast = null;
            }
            // Checks run in order: with maximum 5, raising 4 to 5 shows max, lowering 1 to 0 shows
            // mute, and raising 2 to 3 shows up.
            if (newVolume == maxVolume) {
                volumeToast = Toast.makeText(this, R.string.txt_text_message_volume_max, Toast.LENGTH_SHORT);
            } else if (newVolume <= 0) {
                volumeToast = Toast.makeText(this, R.string.txt_text_message_volume_mute, Toast.LENGTH_SHORT);
            } else if (mode == AudioManager.ADJUST_RAISE) {
                volumeToast = Toast.makeText(this, R.string.txt_text_message_volume_up, Toast.LENGTH_SHORT);
            } else {
                volumeToast = Toast.makeText(this, R.string.txt_text_message_volume_down, Toast.LENGTH_SHORT);
            }
            if (volumeToast != null) {
                volumeToast.show();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 设备锁屏或切换至其他应用时，将glview size设为1
        if (!CurLiveInfo.isSilentMode() && UrgencyCallManager.getInstance().isCallRunning()) {
            // In mutual mode with a running call, the view is shrunk to 1x1 while hidden;
            // onResume's delayed 276 tick sends the real size back.
            broadcastViewSize(1, 1);
        }
        // Set after the broadcast so any 276 tick that lands while paused cannot restore the full
        // size.
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshModeText();
        paused = false;
        if (!CurLiveInfo.isSilentMode()) {
            // Mutual mode only: the 276 tick comes after 200 ms when the current status is 3,
            // otherwise after 1000 ms.
            UrgencyCallManager.getInstance().postDelayed(276, this, CurLiveInfo.getCurStatus() == 3 ? 200L : 1000L);
            refreshHandsFree();
        }

        // 会话id为空时关闭界面
        if (TextUtils.isEmpty(CurLiveInfo.getCid())) {
            // finish() does not return early, so refreshContacts below still runs.
            finish();
        }

        refreshContacts();
    }
}
