/*
 * Lets the user edit audio-processing options held in one ApmOption object, and separately start
 * peer-to-peer SIP calls and messages by IP and port. onCreate loads the options, binds the
 * widgets, fills them from the options in initSetting, and then registers this activity as the one
 * click and radio-group listener. Checkbox clicks and radio changes write into apmOption straight
 * away, while the two AGC number fields are read only when Save stores everything; Reset clears
 * storage and reloads. The IP section logs a local account in or out through SipStackHandler's
 * default instance, and every IP action first checks that this instance exists.
 */
package com.valletra.sdk.sound;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valletra.R;
import com.valletra.sdk.SipStackHandler;
import com.valletra.sdk.listener.SendMsgStatusListener;
import com.valletra.sdk.pjsua2.LocalAccountBuilder;
import com.valletra.sdk.pjsua2.Message;
import com.valletra.sdk.utils.NetUtils;

/**
 * Serves as the single listener for every checkbox, button and the three radio groups, telling
 * them apart by view id.
 */
public class SoundAdjustActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{


    private CheckBox cbHighPassFilter;
    private CheckBox cbSpeechIntelligibilityEnhance;
    private CheckBox cbBeamForming;

    private CheckBox cbAec;
    private View aecPcView;
    private CheckBox cbAecExtendFilter;
    private CheckBox cbDelayAgnostic;
    private CheckBox cbNextGenerationAEC;
    private RadioGroup rgPcMode;

    private CheckBox cbNS;
    private CheckBox cbExperimentalNs;
    private RadioGroup rgNsMode;
    private View nsModeView;

    private RadioGroup rgAgcMode;
    private CheckBox cbAgc;
    private CheckBox cbExperimentalAGC;
    private View agcModeView;
    private View agcTlView;
    private View agcCgView;
    private EditText etAgcTargetLevel;
    private EditText etAgcCompressionGain;
    private Button btnSave;
    private Button btnReset;

    private CheckBox cbIP;
    private LinearLayout llIpCall;
    private EditText etIpCallee;
    private Button btnCall;
    private EditText etPort;
    private Button mBtnVideoCall;
    private TextView tvIp;
    /**
     * Tracks whether the local IP-call account is logged in. Every path of the cb_ip branch ends
     * by setting cbIP to this value, so the box never drifts from it.
     */
    private boolean mIsIpCall; // 开始IP直呼
    private EditText etPortCallee;
    private Button mSendMsgBtn;
    private EditText mEtmessage;

    private Button btnBack;

    /**
     * Working copy of the audio options. Widgets change it at once, but only save() stores it, and
     * Reset replaces it with a new instance.
     */
    private ApmOption apmOption;

    /**
     * Copies the current apmOption state into the widgets. It runs once before any listener is
     * registered, and again after Reset, when the radio check calls may fire onCheckedChanged and
     * write the same levels back.
     */
    private void initSetting() {
        cbHighPassFilter.setChecked(apmOption.isHighPassFilter());
        cbSpeechIntelligibilityEnhance.setChecked(apmOption.isSpeechIntelligibilityEnhance());
        cbBeamForming.setChecked(apmOption.isBeamForming());

        cbAec.setChecked(apmOption.isAecPCEnable());
        cbAecExtendFilter.setChecked(apmOption.isAecExtendFilter());
        cbDelayAgnostic.setChecked(apmOption.isDelayAgnostic());
        cbNextGenerationAEC.setChecked(apmOption.isNextGenerationAEC());

        int id;

        // Any AEC level other than 0 or 1 selects the level 2 button, so a stored 7 is shown as
        // level 2.
        if (apmOption.getAecPCLevel() == 0) {
            id = R.id.rb_aec_pc_level_0;
        } else if (apmOption.getAecPCLevel() == 1) {
            id = R.id.rb_aec_pc_level_1;
        } else {
            id = R.id.rb_aec_pc_level_2;
        }
        rgPcMode.check(id);
        aecPcView.setVisibility(apmOption.isAecPCEnable() ? View.VISIBLE : View.GONE);

        cbNS.setChecked(apmOption.isNsEnable());
        cbExperimentalNs.setChecked(apmOption.isExperimentalNS());
        // NS levels 0 to 2 map to their own buttons, and anything else, such as -1, falls to the
        // level 3 button.
        if (apmOption.getNsLevel() == 0) {
            id = R.id.rb_ns_level_0;
        } else if (apmOption.getNsLevel() == 1) {
            id = R.id.rb_ns_level_1;
        } else if (apmOption.getNsLevel() == 2) {
            id = R.id.rb_ns_level_2;
        } else {
            id = R.id.rb_ns_level_3;
        }
        rgNsMode.check(id);
        nsModeView.setVisibility(apmOption.isNsEnable() ? View.VISIBLE : View.GONE);



        cbAgc.setChecked(apmOption.isAgcEnable());
        cbExperimentalAGC.setChecked(apmOption.isExperimentalAGC());
        // AGC mode follows the same pattern: 0 and 1 match exactly, and every other value shows as
        // mode 2.
        if (apmOption.getAgcMode() == 0) {
            id = R.id.rb_agc_mode_0;
        } else if (apmOption.getAgcMode() == 1) {
            id = R.id.rb_agc_mode_1;
        } else {
            id = R.id.rb_agc_mode_2;
        }
        rgAgcMode.check(id);
        // The integers are shown as decimal text through string concatenation, and Save parses
        // them back with Integer.valueOf.
        etAgcTargetLevel.setText(apmOption.getAgcTargetLevel()+"");
        etAgcCompressionGain.setText(apmOption.getAgcCompressionGain()+"");

        // The AGC detail panel is visible only while AGC is enabled, matching the AEC and NS
        // panels above.
        agcModeView.setVisibility(apmOption.isAgcEnable()? View.VISIBLE : View.GONE);

        // Fills the IP section's label with the address returned by NetUtils for this context.
        tvIp.setText(NetUtils.getIpAddress(this));
    }

    /**
     * Binds every widget field. It needs setContentView to have run, because findViewById searches
     * the inflated layout, and it ends in initSetting, so apmOption must already exist. The
     * send-message button gets its listener here rather than in registerClicks.
     */
    private void initViews() {
        cbHighPassFilter = (CheckBox) findViewById(R.id.cb_high_pass_filter);
        cbSpeechIntelligibilityEnhance = (CheckBox) findViewById(R.id.cb_speech_intelligibility_enhance);
        cbBeamForming = (CheckBox) findViewById(R.id.cb_beam_forming);

        cbAec = (CheckBox) findViewById(R.id.cb_aec);
        cbAecExtendFilter = (CheckBox) findViewById(R.id.cb_aec_extend_filter);
        cbDelayAgnostic = (CheckBox) findViewById(R.id.cb_delay_agnostic);
        cbNextGenerationAEC = (CheckBox) findViewById(R.id.cb_next_generation_aec);
        rgPcMode = (RadioGroup) findViewById(R.id.rg_pc_mode);

        cbNS = (CheckBox) findViewById(R.id.cb_ns);
        cbExperimentalNs = (CheckBox) findViewById(R.id.cb_experimental_ns);
        rgNsMode = (RadioGroup) findViewById(R.id.rg_ns_mode);

        rgAgcMode = (RadioGroup) findViewById(R.id.rg_agc_mode);
        cbAgc = (CheckBox) findViewById(R.id.cb_agc);
        cbExperimentalAGC = (CheckBox) findViewById(R.id.cb_experimental_agc);

        btnBack = (Button) findViewById(R.id.btn_back);

        aecPcView = findViewById(R.id.aec_pc_view);
        nsModeView = findViewById(R.id.ns_mode_view);

        agcModeView = findViewById(R.id.agc_mode_view);
        agcTlView = findViewById(R.id.agc_tl_view);
        agcCgView = findViewById(R.id.agc_cg_view);
        etAgcTargetLevel = (EditText) findViewById(R.id.et_agc_target_level);
        etAgcCompressionGain = (EditText) findViewById(R.id.et_agc_compression_gain);

        btnSave = (Button) findViewById(R.id.btn_save);
        btnReset = (Button) findViewById(R.id.btn_reset);

        cbIP = (CheckBox) findViewById(R.id.cb_ip);
        llIpCall = (LinearLayout) findViewById(R.id.ll_ip_call);
        tvIp = (TextView) findViewById(R.id.tv_ip);
        etIpCallee = (EditText) findViewById(R.id.et_ip_callee);
        etPortCallee = (EditText) findViewById(R.id.et_port_callee);  // IP直呼Callee的端口
        btnCall = (Button) findViewById(R.id.btn_call);
        etPort = (EditText) findViewById(R.id.et_port);
        mBtnVideoCall = (Button) findViewById(R.id.btn_video_call);
        mEtmessage = (EditText) findViewById(R.id.et_message);
        mSendMsgBtn = (Button) findViewById(R.id.btn_send_msg);
        mSendMsgBtn.setOnClickListener(this);

        initSetting();
    }

    /**
     * Runs after initViews, so the radio check calls made by the first initSetting happen with no
     * listener attached and do not write into apmOption.
     */
    private void registerClicks() {
        cbHighPassFilter.setOnClickListener(this);
        cbSpeechIntelligibilityEnhance.setOnClickListener(this);
        cbBeamForming.setOnClickListener(this);

        cbAec.setOnClickListener(this);
        cbAecExtendFilter.setOnClickListener(this);
        cbDelayAgnostic.setOnClickListener(this);
        cbNextGenerationAEC.setOnClickListener(this);
        rgPcMode.setOnCheckedChangeListener(this);

        cbNS.setOnClickListener(this);
        cbExperimentalNs.setOnClickListener(this);
        rgNsMode.setOnCheckedChangeListener(this);


        rgAgcMode.setOnCheckedChangeListener(this);
        cbAgc.setOnClickListener(this);
        cbExperimentalAGC.setOnClickListener(this);

        btnBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnReset.setOnClickListener(this);

        cbIP.setOnClickListener(this);

        btnCall.setOnClickListener(this);
        mBtnVideoCall.setOnClickListener(this);
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shared by the AEC, NS and AGC groups. The radio ids are distinct, so each call matches at
     * most one branch of one chain. For example, choosing rb_ns_level_2 sets NS level 2 and leaves
     * the AEC and AGC values alone.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int id = group.getCheckedRadioButtonId();
        if (id == R.id.rb_aec_pc_level_0) {
            apmOption.setAecPCLevel(0);
        } else if (id == R.id.rb_aec_pc_level_1) {
            apmOption.setAecPCLevel(1);
        } else if (id == R.id.rb_aec_pc_level_2) {
            apmOption.setAecPCLevel(2);
        }

        if (id == R.id.rb_ns_level_0) {
            apmOption.setNsLevel(0);
        } else if (id == R.id.rb_ns_level_1) {
            apmOption.setNsLevel(1);
        } else if (id == R.id.rb_ns_level_2) {
            apmOption.setNsLevel(2);
        } else if (id == R.id.rb_ns_level_3) {
            apmOption.setNsLevel(3);
        }

        if (id == R.id.rb_agc_mode_0) {
            apmOption.setAgcMode(0);
        } else if (id == R.id.rb_agc_mode_1) {
            apmOption.setAgcMode(1);
        } else if (id == R.id.rb_agc_mode_2) {
            apmOption.setAgcMode(2);
        }
    }

    @Override
    public void onClick(View v) {
        // For every checkbox, the click has already flipped the box itself. Each branch then sets
        // the box to the negated option value before flipping the option, because both steps read
        // the old value. For example, option false leads to box true and then option true, so box
        // and option stay equal.
        int id = v.getId();
        if (id == R.id.cb_high_pass_filter) {
            cbHighPassFilter.setChecked(!apmOption.isHighPassFilter());
            apmOption.setHighPassFilter(!apmOption.isHighPassFilter());
        } else if (id == R.id.cb_speech_intelligibility_enhance) {
            cbSpeechIntelligibilityEnhance.setChecked(!apmOption.isSpeechIntelligibilityEnhance());
            apmOption.setSpeechIntelligibilityEnhance(!apmOption.isSpeechIntelligibilityEnhance());

        } else if (id == R.id.cb_beam_forming) {
            cbBeamForming.setChecked(!apmOption.isBeamForming());
            apmOption.setBeamForming(!apmOption.isBeamForming());

        } else if (id == R.id.cb_aec) {
            cbAec.setChecked(!apmOption.isAecPCEnable());
            apmOption.setAecPCEnable(!apmOption.isAecPCEnable());

            if (apmOption.isAecPCEnable()) {
                aecPcView.setVisibility(View.VISIBLE);
            } else {
                aecPcView.setVisibility(View.GONE);
            }

        } else if (id == R.id.cb_aec_extend_filter) {
            cbAecExtendFilter.setChecked(!apmOption.isAecExtendFilter());
            apmOption.setAecExtendFilter(!apmOption.isAecExtendFilter());
        } else if (id == R.id.cb_delay_agnostic) {
            cbDelayAgnostic.setChecked(!apmOption.isDelayAgnostic());
            apmOption.setDelayAgnostic(!apmOption.isDelayAgnostic());
        } else if (id == R.id.cb_next_generation_aec) {
            cbNextGenerationAEC.setChecked(!apmOption.isNextGenerationAEC());
            apmOption.setNextGenerationAEC(!apmOption.isNextGenerationAEC());

        } else if (id == R.id.cb_ns) {
            cbNS.setChecked(!apmOption.isNsEnable());
            apmOption.setNsEnable(!apmOption.isNsEnable());

            // Turning NS off hides the experimental NS box as well as the level panel.
            if (apmOption.isNsEnable()) {
                cbExperimentalNs.setVisibility(View.VISIBLE);
                nsModeView.setVisibility(View.VISIBLE);
            } else {
                cbExperimentalNs.setVisibility(View.GONE);
                nsModeView.setVisibility(View.GONE);
            }
        } else if (id == R.id.cb_experimental_ns) {
            cbExperimentalNs.setChecked(!apmOption.isExperimentalNS());
            apmOption.setExperimentalNS(!apmOption.isExperimentalNS());

        } else if (id == R.id.cb_agc) {
            cbAgc.setChecked(!apmOption.isAgcEnable());
            apmOption.setAgcEnable(!apmOption.isAgcEnable());

            if (apmOption.isAgcEnable()) {
                agcModeView.setVisibility(View.VISIBLE);
            } else {
                agcModeView.setVisibility(View.GONE);
            }
        } else if (id == R.id.cb_experimental_agc) {
            cbExperimentalAGC.setChecked(!apmOption.isExperimentalAGC());
            apmOption.setExperimentalAGC(!apmOption.isExperimentalAGC());
        } else if (id == R.id.btn_save) {
            // An empty field keeps the previously stored value instead of writing zero. Only the
            // two text fields are read here, because checkboxes and radio groups update apmOption
            // as soon as they change. A value that is not a whole number is refused with a toast,
            // and nothing is saved.
            try {
                // Trimming removes stray spaces, so " 3 " parses as 3, while "3a" throws and
                // reaches the catch below.
                String agcTl = etAgcTargetLevel.getText().toString().trim();
                if (!TextUtils.isEmpty(agcTl)) {
                    apmOption.setAgcTargetLevel(Integer.valueOf(agcTl));
                }
                String agcCg = etAgcCompressionGain.getText().toString().trim();
                if (!TextUtils.isEmpty(agcCg)) {
                    apmOption.setAgcCompressionGain(Integer.valueOf(agcCg));
                }
            } catch (NumberFormatException e) {
                showToast("参数有误");
                return;
            }
            // Stores every option, including the toggles and radio levels changed earlier, not
            // only the two fields parsed above.
            apmOption.save();

            showToast("保存成功");
        } else if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_reset) {
            // Clears the stored options, builds a fresh ApmOption for this context, and redraws
            // every control from it. Unsaved edits are discarded.
            ApmOption.clearApmOption(this);
            apmOption = new ApmOption(this);
            initSetting();
        } else if (id == R.id.cb_ip) {
            // IP直呼
            String port = etPort.getText().toString().trim();
            if (TextUtils.isEmpty(port)) {
                // The box has already toggled itself, so it is set back.
                cbIP.setChecked(mIsIpCall);
                showToast("请设置端口号");
                return;
            } else  {
                // The flag flips before the SIP stack is checked. With no stack, the flag and box
                // flip back, since no login or logout happens.
                mIsIpCall = !mIsIpCall;
                cbIP.setChecked(mIsIpCall);
            }

            if (SipStackHandler.getDefault() == null) {
                mIsIpCall = !mIsIpCall;
                cbIP.setChecked(mIsIpCall);
                return;
            }

            // By this point mIsIpCall already holds the new state, so false means the user has
            // just turned IP calling off.
            if (!mIsIpCall) {
                // 登出IP直呼账号
                SipStackHandler.getDefault().localAccountLogout();
                llIpCall.setVisibility(View.GONE);
            } else {
                // 注册IP直呼账号
                try {
                    LocalAccountBuilder localAccountBuilder = new LocalAccountBuilder();
                    localAccountBuilder.setDisplayName("local 账户01");
                    // A port that is not a whole number, such as "abc", throws here. The catch
                    // then hides the call panel and undoes the flag flip before showing a toast.
                    localAccountBuilder.setPort(Integer.valueOf(port));
                    SipStackHandler.getDefault().localAccountLogin(localAccountBuilder);
                    llIpCall.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                    llIpCall.setVisibility(View.GONE);
                    mIsIpCall = !mIsIpCall;
                    cbIP.setChecked(mIsIpCall);
                    showToast("开启IP直呼异常,请检查端口");
                }
            }
        } else if (id == R.id.btn_call) {
            // 语音
            String ip = etIpCallee.getText().toString().trim();
            // The target is the callee text and the port joined by a colon, so callee A with port
            // 5060 gives A:5060. The second argument is false here and true in the video branch,
            // which is the only difference between the two buttons.
            String port = etPortCallee.getText().toString().trim();
            if (!TextUtils.isEmpty(ip) && null != SipStackHandler.getDefault()) {
                SipStackHandler.getDefault().makeCallByLocalAccount(ip + ":" + port, false);
            }
        } else if (id == R.id.btn_video_call) {
            // 视频
            String ip = etIpCallee.getText().toString().trim();
            String port = etPortCallee.getText().toString().trim();
            if (!TextUtils.isEmpty(ip) && null != SipStackHandler.getDefault()) {
                SipStackHandler.getDefault().makeCallByLocalAccount(ip + ":" +port, true);
            }
        } else if (id == R.id.btn_send_msg) {
            // 短信
            String message = mEtmessage.getText().toString();
            // Unlike the call buttons, these fields are not trimmed. All three must be non-empty,
            // and the SIP stack created, before a message is sent.
            String ip = etIpCallee.getText().toString();
            String port = etPortCallee.getText().toString();
            if (!TextUtils.isEmpty(message) && !TextUtils.isEmpty(ip) && !TextUtils.isEmpty(port) && null != SipStackHandler.getDefault()) {
                // The destination is built as sip:ip:port. The listener only reports the outcome
                // with a long toast naming success or failure.
                SipStackHandler.getDefault().sendMessage("sip:"+ ip + ":"+ port, message, new SendMsgStatusListener() {
                    @Override
                    public void onFailed(String phone, String message, Message m) {
                        Toast.makeText(SoundAdjustActivity.this, "发送失败", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccessful(String destUri, String msgBody) {
                        Toast.makeText(SoundAdjustActivity.this, "发送成功", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews looks up widgets, and apmOption must exist
        // before initViews calls initSetting. Listeners are registered last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_adjust);

        apmOption = new ApmOption(this);

        initViews();
        registerClicks();

    }

    /**
     * Adds nothing beyond the base class teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
