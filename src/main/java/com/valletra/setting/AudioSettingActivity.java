/*
 * Shows the app's stored audio settings in a form and, after the user confirms, validates them,
 * applies them to the SIP stack's audio parameters and the system music volume, persists them and
 * restarts the app. onCreate sets the layout, initialises SettingsStore, wires the widgets and
 * listeners in bindViews, then fills them in loadSettings. The listeners keep three sections in
 * step with their controls: the tail-length field, the echo options and the echo-strength choices.
 * sureToSave asks for confirmation before saveSettings runs. saveSettings writes nothing until
 * every numeric field has parsed.
 */
package com.valletra.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.Toast;

import com.valletra.R;
import com.valletra.sdk.SipStackHandler;
import com.valletra.sdk.pjsua2.SipConfigSetting;
import com.valletra.setting.util.AppRestarter;
import com.valletra.setting.util.SettingsStore;

public class AudioSettingActivity extends Activity {

    /**
     * Range and position follow the STREAM_MUSIC volume index, not a percentage.
     */
    private SeekBar volumeBar;
    private EditText micVolumeInput;
    private EditText speakerVolumeInput;
    private Switch recordSwitch;
    private EditText jitterInitInput;
    private EditText jitterMaxInput;
    private Switch tailSwitch;
    private View tailContainer;
    private EditText tailLengthInput;
    private RadioGroup algorithmGroup;
    private RadioButton algorithmOneButton;
    private RadioButton algorithmTwoButton;
    private RadioButton algorithmThreeButton;
    private RadioButton algorithmFourButton;

    /**
     * Visible only while the third algorithm button is checked; its check boxes add bits to the
     * options value in saveSettings.
     */
    private View echoOptionsContainer;
    private CheckBox echoFifoCheck;
    private CheckBox echoNoiseCheck;
    private CheckBox echoStrengthCheck;
    private RadioGroup echoStrengthGroup;
    private RadioButton echoStrengthLowButton;
    private RadioButton echoStrengthMidButton;
    private RadioButton echoStrengthHighButton;

    /**
     * Must run after setContentView. The listeners are registered here, before loadSettings, so
     * the setChecked calls made while loading fire them too.
     */
    private void bindViews() {
        volumeBar = findViewById(R.id.volumeSeekBar);
        micVolumeInput = findViewById(R.id.micVolumeEdit);
        speakerVolumeInput = findViewById(R.id.speakerVolumeEdit);
        recordSwitch = findViewById(R.id.recordAudioSwitch);
        jitterInitInput = findViewById(R.id.jitterInitEdit);
        jitterMaxInput = findViewById(R.id.jitterMaxEdit);
        tailSwitch = findViewById(R.id.tailLengthSwitch);
        tailContainer = findViewById(R.id.tailLengthLayout);
        tailLengthInput = findViewById(R.id.tailLengthEdit);
        algorithmGroup = findViewById(R.id.algorithmRadioGroup);
        algorithmOneButton = findViewById(R.id.algorithmOneRadio);
        algorithmTwoButton = findViewById(R.id.algorithmTwoRadio);
        algorithmFourButton = findViewById(R.id.algorithmFourRadio);
        algorithmThreeButton = findViewById(R.id.algorithmThreeRadio);
        echoOptionsContainer = findViewById(R.id.echoOptionsLayout);
        echoStrengthGroup = findViewById(R.id.echoStrengthRadioGroup);
        echoFifoCheck = findViewById(R.id.echoFifoCheckBox);
        echoNoiseCheck = findViewById(R.id.echoNoiseCheckBox);
        echoStrengthCheck = findViewById(R.id.echoStrengthCheckBox);
        echoStrengthLowButton = findViewById(R.id.echoStrengthLowRadio);
        echoStrengthMidButton = findViewById(R.id.echoStrengthMidRadio);
        echoStrengthHighButton = findViewById(R.id.echoStrengthHighRadio);
        tailSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tailContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                if(isChecked){
                    // Refills the field with the stored length each time the switch turns on. If
                    // the stored length is 0, from an earlier save with the switch off, the field
                    // shows 0, and saveSettings rejects it until a positive number is typed.
                    tailLengthInput.setText(String.valueOf(SettingsStore.getInstance().getInt("key_tail_len", 100)));
                }
            }
        });
        algorithmGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Fires for any change of the checked button, including those made by setChecked
                // in loadSettings.
                echoOptionsContainer.setVisibility(checkedId == R.id.algorithmThreeRadio ? View.VISIBLE : View.GONE);
            }
        });
        echoStrengthCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                echoStrengthGroup.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        // Fires once per click of the button, after it is checked.
        algorithmFourButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getDefault() can return null, and then only the button is checked.
                if(SipStackHandler.getDefault() != null) {
                    SipStackHandler.getDefault().toAudioSetting(AudioSettingActivity.this);
                }
            }
        });
    }

    /**
     * Reads every stored value with a fallback: mic and speaker 1.0, jitter init 0 and max 200,
     * tail 100, and the fourth algorithm button when no algorithm was saved.
     */
    private void loadSettings() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // Max is set before progress so the stored volume is measured against the stream's own
            // range.
            volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
        micVolumeInput.setText(String.valueOf(SettingsStore.getInstance().getFloat("key_mic_volume", 1f)));
        speakerVolumeInput.setText(String.valueOf(SettingsStore.getInstance().getFloat("key_speaker_volume", 1f)));
        recordSwitch.setChecked(SettingsStore.getInstance().getFlag("key_save_audio"));
        jitterInitInput.setText(String.valueOf(SettingsStore.getInstance().getInt("key_jitter_init", 0)));
        jitterMaxInput.setText(String.valueOf(SettingsStore.getInstance().getInt("key_jitter_max", 200)));
        int len = SettingsStore.getInstance().getInt("key_tail_len", 100);
        SettingsStore.getInstance().getBoolean("key_clear_echo", false);
        // A stored tail length of 0 means the feature is off. For example, 100 turns the switch on
        // and shows 100, while 0 turns it off and hides the field.
        tailSwitch.setChecked(len > 0);
        if(len > 0) {
            tailContainer.setVisibility(View.VISIBLE);
        }else{
            tailContainer.setVisibility(View.GONE);
        }
        tailLengthInput.setText(String.valueOf(len));

        // The stored value is a layout view id, saved at the end of saveSettings. If it matches
        // none of the four buttons, nothing is checked.
        int algorithmId = SettingsStore.getInstance().getInt("key_algorithm_id", R.id.algorithmFourRadio);
        if(algorithmId == R.id.algorithmOneRadio){
            algorithmOneButton.setChecked(true);
        }else if(algorithmId == R.id.algorithmTwoRadio){
            algorithmTwoButton.setChecked(true);
        }else if(algorithmId == R.id.algorithmFourRadio){
            algorithmFourButton.setChecked(true);
        }else if(algorithmId == R.id.algorithmThreeRadio){
            algorithmThreeButton.setChecked(true);
        }
        // Visibility is also set here because the group listener fires only on a change. When no
        // button was checked, it would never fire.
        if(algorithmId == R.id.algorithmThreeRadio){
            echoOptionsContainer.setVisibility(View.VISIBLE);
        }else{
            echoOptionsContainer.setVisibility(View.GONE);
        }
        boolean echoFifoStatus = SettingsStore.getInstance().getBoolean("key_echo_fifo_status", false);
        echoFifoCheck.setChecked(echoFifoStatus);

        boolean echoNoiseStatus = SettingsStore.getInstance().getBoolean("key_echo_noise_status", false);
        echoNoiseCheck.setChecked(echoNoiseStatus);

        boolean echoStrengthStatus = SettingsStore.getInstance().getBoolean("key_echo_strength_status", false);
        echoStrengthCheck.setChecked(echoStrengthStatus);
        if(echoStrengthStatus){
            echoStrengthGroup.setVisibility(View.VISIBLE);
        }else{
            echoStrengthGroup.setVisibility(View.GONE);
        }
        // The fallback -1 matches no button, so nothing is preselected until a strength has been
        // saved.
        int echoStrengthId = SettingsStore.getInstance().getInt("key_echo_strength_id", -1);
        if(echoStrengthId == R.id.echoStrengthLowRadio){
            echoStrengthLowButton.setChecked(true);
        }else if(echoStrengthId == R.id.echoStrengthMidRadio){
            echoStrengthMidButton.setChecked(true);
        }else if(echoStrengthId == R.id.echoStrengthHighRadio){
            echoStrengthHighButton.setChecked(true);
        }
    }

    /**
     * Parses mic, speaker, jitter init, jitter max and, if enabled, tail length, in that order.
     * The first failure shows an error toast and returns. Because all parsing comes before the
     * first write, a rejected form leaves both the SIP parameters and the store unchanged.
     */
    public void saveSettings() {
        int volume = volumeBar.getProgress();
        float mic;
        String micParam = micVolumeInput.getText().toString();
        try {
            // Any text that is not a decimal number makes parseFloat throw, so the return below is
            // taken.
            mic = Float.parseFloat(micParam);
        } catch (Exception e) {
            Toast.makeText(this, "mic参数有误", Toast.LENGTH_SHORT).show();
            return;
        }

        float spk;
        String spkerParam = speakerVolumeInput.getText().toString();
        try {
            spk = Float.parseFloat(spkerParam);
        } catch (Exception e) {
            Toast.makeText(this, "speaker参数有误", Toast.LENGTH_SHORT).show();
            return;
        }

        int jbInit;
        String inits = jitterInitInput.getText().toString();
        try {
            jbInit = Integer.parseInt(inits);
        } catch (Exception e) {
            Toast.makeText(this, "jitter buffer init参数有误", Toast.LENGTH_SHORT).show();
            return;
        }

        int jbMax;
        String maxs = jitterMaxInput.getText().toString();
        try {
            jbMax = Integer.parseInt(maxs);
        } catch (Exception e) {
            Toast.makeText(this, "jitter buffer max参数有误", Toast.LENGTH_SHORT).show();
            return;
        }

        // Stays 0 when the switch is off, and 0 is what loadSettings reads back as "off".
        int clearTail = 0;
        if(tailSwitch.isChecked()){
            try {
                clearTail = Integer.parseInt(tailLengthInput.getText().toString());
                // Zero or negative values are refused while the switch is on, because 0 would load
                // next time as a disabled switch.
                if(clearTail <= 0){
                    Toast.makeText(this, "尾长参数需大于0", Toast.LENGTH_SHORT).show();
                    return;
                }
            }catch (Exception e){
                Toast.makeText(this, "尾长参数有误", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The current value is kept only when no algorithm button is checked. Otherwise it is
        // replaced by a plain 1, 2, 4 or 3, and any earlier flag bits are dropped.
        int options = SipConfigSetting.with().getAudioParams().getOptions();
        int algorithmId = algorithmGroup.getCheckedRadioButtonId();
        if(algorithmId == R.id.algorithmOneRadio){
            options = 1;
        }else if(algorithmId == R.id.algorithmTwoRadio){
            options = 2;
        }else if(algorithmId == R.id.algorithmFourRadio){
            options = 4;
        }else if(algorithmId == R.id.algorithmThreeRadio){
            options = 3;
        }
        // The volume is applied first. A missing AudioManager only shows a toast, and the rest of
        // the save continues.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        } else {
            Toast.makeText(this, "由于系统限制，请在系统设置界面设置音量", Toast.LENGTH_SHORT).show();
        }
        // Each value is set on the SIP audio parameters and persisted under its key as a pair, so
        // the next load shows what was applied.
        SipConfigSetting.with().getAudioParams().setRxLevel(mic);
        SettingsStore.getInstance().putFloat("key_mic_volume", mic);
        SipConfigSetting.with().getAudioParams().setTxLevel(spk);
        SettingsStore.getInstance().putFloat("key_speaker_volume", spk);
        SipConfigSetting.with().getAudioParams().setAudRecordEnable(recordSwitch.isChecked());
        SettingsStore.getInstance().putBoolean("key_save_audio", recordSwitch.isChecked());
        SipConfigSetting.with().getAudioParams().setJbInit(jbInit);
        SettingsStore.getInstance().putInt("key_jitter_init", jbInit);
        SipConfigSetting.with().getAudioParams().setJbMax(jbMax);
        SettingsStore.getInstance().putInt("key_jitter_max", jbMax);
        // The switch state is stored under its own key, separate from the length. When off, the
        // length below is 0.
        SettingsStore.getInstance().putBoolean("key_clear_echo", tailSwitch.isChecked());
        SipConfigSetting.with().getAudioParams().setTailLength(clearTail);
        SettingsStore.getInstance().putInt("key_tail_len", clearTail);
        // Echo flags are only computed and their check-box states only saved with the third
        // algorithm. Otherwise the earlier stored states stay untouched. For example, algorithm
        // three with FIFO and noise checked gives 3 | 0x20 | 0x80 = 0xA3. The high strength,
        // 0x300, sets both the 0x100 and 0x200 bits, so 3 | 0x300 = 0x303.
        if(algorithmGroup.getCheckedRadioButtonId() == R.id.algorithmThreeRadio) {
            if (echoFifoCheck.isChecked()) {
                options = options | 0x20;
            }
            SettingsStore.getInstance().putBoolean("key_echo_fifo_status", echoFifoCheck.isChecked());

            if (echoNoiseCheck.isChecked()) {
                options = options | 0x80;
            }
            SettingsStore.getInstance().putBoolean("key_echo_noise_status", echoNoiseCheck.isChecked());

            if (echoStrengthCheck.isChecked()) {
                int echoStrengthId = echoStrengthGroup.getCheckedRadioButtonId();
                if (echoStrengthId == R.id.echoStrengthLowRadio) {
                    options = options | 0x100;
                } else if (echoStrengthId == R.id.echoStrengthMidRadio) {
                    options = options | 0x200;
                } else if (echoStrengthId == R.id.echoStrengthHighRadio) {
                    options = options | 0x300;
                }
                // Saved only while the strength box is checked. If no strength button is chosen,
                // -1 is stored and no strength bits are added.
                SettingsStore.getInstance().putInt("key_echo_strength_id", echoStrengthGroup.getCheckedRadioButtonId());
            }
            SettingsStore.getInstance().putBoolean("key_echo_strength_status", echoStrengthCheck.isChecked());
        }
        // Stores -1 when no algorithm is checked, which loadSettings then treats as no selection.
        SettingsStore.getInstance().putInt("key_algorithm_id", algorithmGroup.getCheckedRadioButtonId());
        // Written only after every flag bit has been OR'd in. The same value is persisted as the
        // echo option.
        SipConfigSetting.with().getAudioParams().setOptions(options);
        SettingsStore.getInstance().putInt("key_echo_option", options);
        Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
        // restart the application
        AppRestarter.restart(AudioSettingActivity.this, true);
    }

    /**
     * SettingsStore.init must come before loadSettings, which reads through getInstance.
     * setContentView must come before bindViews, which looks up views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_setting);
        SettingsStore.init(this);
        bindViews();
        loadSettings();
    }

    /**
     * Opens a yes/no dialog whose title asks to save and restart. Only the positive button calls
     * saveSettings, and the negative one just dismisses, so nothing is written or restarted.
     */
    public void sureToSave(View view) {
        new AlertDialog.Builder(this)
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveSettings();
                    }
                })
                .setTitle("确定保存并重启应用嘛？")
                .create()
                .show();
    }
}
