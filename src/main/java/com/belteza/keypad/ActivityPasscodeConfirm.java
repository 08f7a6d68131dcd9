/*
 * Confirms a new passcode by having the user type it a second time on a ten-digit keypad. The
 * expected value arrives as the "new_password" intent extra. Each digit button appends to
 * inputBuffer through appendDigit and then schedules verifyPasscode 80 ms later, while updateDots
 * mirrors inputCount into up to six indicator dots. A full match stores the value under "password"
 * in MY_PREFS, restarts MainService and returns to MainActivity; a full-length mismatch vibrates,
 * shakes the dots and clears the entry. inputBuffer and inputCount must always move together, and
 * every handler that edits one also updates the other.
 */
package com.belteza.keypad;

import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kunkun.belteza.R;
import com.belteza.main.main.BaseActivityNew;
import com.belteza.main.main.MainActivity;
import com.belteza.main.main.MainService;
import com.belteza.main.main.PDAM;

import java.io.File;
import java.util.Calendar;

import manager.AdBannerManager;
import manager.ActionDispatcher;
import util.PasscodeStyleSelector;

public class ActivityPasscodeConfirm extends BaseActivityNew {
    /**
     * Preferences file shared with the lock service: restartLockService writes "service_enabled"
     * here, and lockIfIdle opens the same file by its literal name to read the unlock and resume
     * stamps.
     */
    public static String servicePrefsName = "belteza.photokeypad.preferences";
    /**
     * Preferences file that receives the confirmed "password" and supplies the "list_image_btns"
     * value used for custom button images.
     */
    public static String mainPrefsName = "MY_PREFS";
    /**
     * Reused handle whose target changes: onCreate and verifyPasscode point it at MY_PREFS, and
     * restartLockService re-points it at the service file, so it refers to whichever file was
     * opened last.
     */
    private SharedPreferences prefs;
    /**
     * Number of digits accepted. onCreate replaces the default 6 with the length of the passcode
     * being confirmed, and appendDigit refuses digits beyond it.
     */
    private int passcodeLength = 6;
    int prefsMode = Context.MODE_PRIVATE;
    String newPassword;
    /**
     * Digits typed so far, in order. Every verification compares the whole buffer against
     * newPassword, so a partial entry never matches.
     */
    private StringBuilder inputBuffer;
    private SharedPreferences unlockPrefs;
    /**
     * Count of accepted digits, kept equal to inputBuffer.length(); updateDots uses it to decide
     * how many dots are filled.
     */
    private int inputCount;
    ComponentName adminComponent;
    DevicePolicyManager devicePolicy;
    boolean adminActive = false;

    private RelativeLayout oneButton, twoButton, threeButton, fourButton, fiveButton, sixButton;
    private RelativeLayout sevenButton, eightButton, nineButton, zeroButton;
    private TextView backButton, cancelButton;
    private AnimationDrawable oneAnimation, twoAnimation, threeAnimation;
    private AnimationDrawable fourAnimation, fiveAnimation, sixAnimation;
    private AnimationDrawable sevenAnimation, eightAnimation, nineAnimation;
    private AnimationDrawable zeroAnimation;

    //Circles
    ImageView dot1, dot2, dot3, dot4, dot5, dot6;
    /**
     * Looked up from the same back_btn id as backButton, so when updateDots shows or hides this
     * label it is showing or hiding the back control itself.
     */
    TextView backLabel;

    /**
     * lockIfIdle locks only when at least this many seconds plus 2 have passed since the
     * "recent_unlock" stamp.
     */
    private int lockTimeoutSeconds = 60;
    /**
     * lockIfIdle also requires at least this many seconds since the "recent_resume" stamp before
     * it locks.
     */
    private int resumeGraceSeconds = 30;

    private int[] dotColors = {Color.BLUE, Color.RED, Color.GREEN, Color.CYAN};

    /**
     * Per-button image file paths, where "None" keeps the built-in animation. onCreate fills only
     * the first ten from preferences, in the order 1 to 9 and then 0.
     */
    String imagePath1 = "None";
    String imagePath2 = "None";
    String imagePath3 = "None";
    String imagePath4 = "None";
    String imagePath5 = "None";
    String imagePath6 = "None";
    String imagePath7 = "None";
    String imagePath8 = "None";
    String imagePath9 = "None";
    String imagePath10 = "None";
    String imagePath11 = "None";
    String imagePath12 = "None";
    String imagePath13 = "None";
    String imagePath14 = "None";
    String imagePath15 = "None";
    String imagePath16 = "None";
    String imagePath17 = "None";
    String imagePath18 = "None";
    String imagePath19 = "None";
    String imagePath20 = "None";

    /**
     * Raw colon-separated value of "list_image_btns". The empty default splits into a single empty
     * entry, which fails the ten-entry check in onCreate and leaves every path as "None".
     */
    String storedImageList;

    /**
     * Runnable form of lockIfIdle, so the idle check can be posted to a Handler.
     */
    Runnable lockCheckTask = new Runnable() {
        public void run() {
            lockIfIdle();
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("dev_tag", "confirm keypad activity");
        setContentView(R.layout.activity_passcode_confirm);
        FrameLayout frameLayout = findViewById(R.id.adView);
        AdBannerManager.Companion.getInstance().loadBanner(this, frameLayout);
        Intent intent = getIntent();
        // The launching intent must carry "new_password": getStringExtra returns null when it is
        // absent, and the length() call that follows would then throw.
        newPassword = intent.getStringExtra("new_password");
        Log.d("new_password", "vao day");
        // Ties the input limit and the dot layout to the passcode being confirmed. For example,
        // "4821" gives a limit of 4.
        passcodeLength = newPassword.length();
        inputBuffer = new StringBuilder();
        oneButton = (RelativeLayout) findViewById(R.id.one_btn);
        // Each digit button gets a frame animation as its background, and the AnimationDrawable is
        // kept so the click handler can replay it.
        oneButton.setBackgroundResource(R.drawable.frame_anim1);
        oneAnimation = (AnimationDrawable)oneButton.getBackground();
        oneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // AnimationDrawable.start has no effect while the animation is running, so a
                // running animation is stopped first; this makes every press replay from the first
                // frame.
                if (oneAnimation.isRunning()){
                    oneAnimation.stop();
                    oneAnimation.start();
                } else {
                    oneAnimation.start();
                }
                // The digit is appended before scheduling, so the delayed check sees this press
                // already counted.
                appendDigit("1");
                scheduleVerify();
            }
        });
        twoButton = (RelativeLayout)findViewById(R.id.two_btn);
        twoButton.setBackgroundResource(R.drawable.frame_anim2);
        twoAnimation = (AnimationDrawable)twoButton.getBackground();
        twoButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (twoAnimation.isRunning()){
                    twoAnimation.stop();
                    twoAnimation.start();
                } else {
                    twoAnimation.start();
                }
                appendDigit("2");
                scheduleVerify();
            }
        });
        threeButton = (RelativeLayout)findViewById(R.id.three_btn);
        threeButton.setBackgroundResource(R.drawable.frame_anim3);
        threeAnimation = (AnimationDrawable)threeButton.getBackground();
        threeButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (threeAnimation.isRunning()){
                    threeAnimation.stop();
                    threeAnimation.start();
                } else {
                    threeAnimation.start();
                }
                appendDigit("3");
                scheduleVerify();
            }
        });
        fourButton = (RelativeLayout)findViewById(R.id.four_btn);
        fourButton.setBackgroundResource(R.drawable.frame_anim4);
        fourAnimation = (AnimationDrawable)fourButton.getBackground();
        fourButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (fourAnimation.isRunning()){
                    fourAnimation.stop();
                    fourAnimation.start();
                } else {
                    fourAnimation.start();
                }
                appendDigit("4");
                scheduleVerify();
            }
        });
        fiveButton = (RelativeLayout)findViewById(R.id.five_btn);
        fiveButton.setBackgroundResource(R.drawable.frame_anim5);
        fiveAnimation = (AnimationDrawable)fiveButton.getBackground();
        fiveButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (fiveAnimation.isRunning()){
                    fiveAnimation.stop();
                    fiveAnimation.start();
                } else {
                    fiveAnimation.start();
                }
                appendDigit("5");
                scheduleVerify();
            }
        });
        sixButton = (RelativeLayout)findViewById(R.id.six_btn);
        sixButton.setBackgroundResource(R.drawable.frame_anim6);
        sixAnimation = (AnimationDrawable)sixButton.getBackground();
        sixButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (sixAnimation.isRunning()){
                    sixAnimation.stop();
                    sixAnimation.start();
                } else {
                    sixAnimation.start();
                }
                appendDigit("6");
                scheduleVerify();
            }
        });
        sevenButton = (RelativeLayout)findViewById(R.id.seven_btn);
        sevenButton.setBackgroundResource(R.drawable.frame_anim7);
        sevenAnimation = (AnimationDrawable)sevenButton.getBackground();
        sevenButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (sevenAnimation.isRunning()){
                    sevenAnimation.stop();
                    sevenAnimation.start();
                } else {
                    sevenAnimation.start();
                }
                appendDigit("7");
                scheduleVerify();
            }
        });
        eightButton = (RelativeLayout)findViewById(R.id.eight_btn);
        eightButton.setBackgroundResource(R.drawable.frame_anim8);
        eightAnimation = (AnimationDrawable)eightButton.getBackground();
        eightButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (eightAnimation.isRunning()){
                    eightAnimation.stop();
                    eightAnimation.start();
                } else {
                    eightAnimation.start();
                }
                appendDigit("8");
                scheduleVerify();
            }
        });
        nineButton = (RelativeLayout)findViewById(R.id.nine_btn);
        nineButton.setBackgroundResource(R.drawable.frame_anim9);
        nineAnimation = (AnimationDrawable)nineButton.getBackground();
        nineButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (nineAnimation.isRunning()){
                    nineAnimation.stop();
                    nineAnimation.start();
                } else {
                    nineAnimation.start();
                }
                appendDigit("9");
                scheduleVerify();
            }
        });
        zeroButton = (RelativeLayout)findViewById(R.id.zero_btn);
        zeroButton.setBackgroundResource(R.drawable.frame_anim0);
        zeroAnimation = (AnimationDrawable)zeroButton.getBackground();
        zeroButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (zeroAnimation.isRunning()){
                    zeroAnimation.stop();
                    zeroAnimation.start();
                } else {
                    zeroAnimation.start();
                }
                appendDigit("0");
                scheduleVerify();
            }
        });
        backButton = (TextView)findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // This guard keeps inputCount from going negative and deleteCharAt from receiving
                // index -1 when nothing has been typed.
                if (inputBuffer.length()>0)
                {
                    inputCount--;
                    inputBuffer.deleteCharAt(inputBuffer.length()-1);
                    // Redraws the dots with the decremented count. Reaching 0 falls into the
                    // default branch of updateDots, which hides this back control and shows
                    // cancel.
                    updateDots(inputCount);
                }
            }
        });
        cancelButton = (TextView)findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        backButton.setOnLongClickListener(new View.OnLongClickListener()
        {

            public boolean onLongClick(View v)
            {
                // A long press clears the whole entry at once by resetting both the count and the
                // buffer together.
                inputCount = 0;
                inputBuffer = new StringBuilder();
                updateDots(inputCount);
                // Returning false leaves the long press unconsumed, so the click listener can
                // still fire on release; its empty-buffer guard then makes that click do nothing.
                return false;
            }
        });

        prefs = getSharedPreferences(mainPrefsName, prefsMode);
        storedImageList = prefs.getString("list_image_btns", "");
        // For example, "p1:p2:p3:p4:p5:p6:p7:p8:p9:p0" splits into 10 entries: p1 to p9 go to
        // buttons 1 to 9, and the tenth, p0, goes to the zero button.
        String[] arrayOfImageBtn = this.storedImageList.split(":");

        // Paths are taken only when at least ten entries exist. With nine or fewer, every button
        // keeps its default animation.
        if (arrayOfImageBtn.length > 9) {
            imagePath1 = arrayOfImageBtn[0];
            imagePath2 = arrayOfImageBtn[1];
            imagePath3 = arrayOfImageBtn[2];
            imagePath4 = arrayOfImageBtn[3];
            imagePath5 = arrayOfImageBtn[4];
            imagePath6 = arrayOfImageBtn[5];
            imagePath7 = arrayOfImageBtn[6];
            imagePath8 = arrayOfImageBtn[7];
            imagePath9 = arrayOfImageBtn[8];
            imagePath10 = arrayOfImageBtn[9];
        }

        // A path of "None", or a path whose file does not exist, falls back to the frame
        // animation. Otherwise the file is decoded with Drawable.createFromPath and replaces the
        // background; each of the ten blocks below repeats this rule for its own button.
        if (imagePath1.equals("None") || imagePath1==null) {
            oneButton.setBackgroundResource(R.drawable.frame_anim1);
        }
        else {
            File imgFile  = new File(imagePath1);
            if (imgFile.exists()) {
                Drawable imgButton = Drawable.createFromPath(imagePath1);
                oneButton.setBackgroundDrawable(imgButton);
            }
            else {
                oneButton.setBackgroundResource(R.drawable.frame_anim1);
            }
        }

        if (imagePath2.equals("None") || imagePath2==null) {
            twoButton.setBackgroundResource(R.drawable.frame_anim2);
        } else {
            File imgFile  = new File(imagePath2);
            if (imgFile.exists()) {
                Drawable imgButton = Drawable.createFromPath(imagePath2);
                twoButton.setBackgroundDrawable(imgButton);
            }
            else {
                twoButton.setBackgroundResource(R.drawable.frame_anim2);
            }
        }

        if (imagePath3.equals("None") || imagePath3==null) {
            threeButton.setBackgroundResource(R.drawable.frame_anim3);
        } else {
            File imgFile  = new File(imagePath3);
            if (imgFile.exists()) {
                Drawable imgButton = Drawable.createFromPath(imagePath3);
                threeButton.setBackgroundDrawable(imgButton);
            }
            else {
                threeButton.setBackgroundResource(R.drawable.frame_anim3);
            }
        }

        if (imagePath4.equals("None") || imagePath4==null) {
            fourButton.setBackgroundResource(R.drawable.frame_anim4);
        } else {
            File imgFile  = new File(imagePath4);
            if (imgFile.exists()) {
                Drawable imgButton = Drawable.createFromPath(imagePath4);
                fourButton.setBackgroundDrawable(imgButton);
            }
            else {
                fourButton.setBackgroundResource(R.drawable.frame_anim4);
            }
        }

        if (imagePath5.equals("None") || imagePath5==null) {
            fiveButton.setBackgroundResource(R.drawable.frame_anim5);
        } else {
            File imgFile  = new File(imagePath5);
            if (imgFile.exists()) {
                Drawable imgButton = Drawable.createFromPath(imagePath5);
                fiveButton.setBackgroundDrawable(imgButton);
            }
            else {
                fiveButton.setBackgroundResource(R.drawable.frame_anim5);
            }
        }

        if (imagePath6.equals("None") || imagePath6==null) {
            sixButton.setBackgroundResource(R.drawable.frame_anim6);
        } else {
            File imgFile  = new File(imagePath6);
            if (imgFile.exists()) {
                Drawable imgButton = Drawable.createFromPath(imagePath6);
                sixButton.setBackgroundDrawable(imgButton);
            }
            else {
                sixButton.setBackgroundResource(R.drawable.frame_anim6);
            }
        }

        if (imagePath7.equals("None") || imagePath7==null) {
            // Logs which branch was taken for button seven: 4 for "None", 1 for a path, then 2 if
            // the file exists or 3 if it is missing.
            Log.d("img_btn7", "4");
            sevenButton.setBackgroundResource(R.drawable.frame_anim7);
        } else {
            Log.d("img_btn7", "1");
            File imgFile  = new File(imagePath7);
            // Change Background
            if (imgFile.exists()) {
                Log.d("img_btn7", "2");
                Drawable imgButton = Drawable.createFromPath(imagePath7);
                sevenButton.setBackgroundDrawable(imgButton);
            }
            else {
                Log.d("img_btn7", "3");
                sevenButton.setBackgroundResource(R.drawable.frame_anim7);
            }
        }

        if (imagePath8.equals("None") || imagePath8==null) {
            eightButton.setBackgroundResource(R.drawable.frame_anim8);
        } else {
            File imgFile  = new File(imagePath8);
            if (imgFile.exists()) {
                Drawable imgButton = Drawable.createFromPath(imagePath8);
                eightButton.setBackgroundDrawable(imgButton);
            }
            else {
                eightButton.setBackgroundResource(R.drawable.frame_anim8);
            }
        }

        if (imagePath9.equals("None") || imagePath9==null) {
            nineButton.setBackgroundResource(R.drawable.frame_anim9);
        } else {
            File imgFile  = new File(imagePath9);
            if (imgFile.exists()) {
                Drawable imgButton = Drawable.createFromPath(imagePath9);
                nineButton.setBackgroundDrawable(imgButton);
            }
            else {
                nineButton.setBackgroundResource(R.drawable.frame_anim9);
            }
        }

        if (imagePath10.equals("None") ||imagePath10==null) {
            zeroButton.setBackgroundResource(R.drawable.frame_anim0);
        } else {
            File imgFile  = new File(imagePath10);
            if (imgFile.exists()) {
                Drawable imgButton = Drawable.createFromPath(imagePath10);
                zeroButton.setBackgroundDrawable(imgButton);
            }
            else {
                zeroButton.setBackgroundResource(R.drawable.frame_anim0);
            }
        }
        // Style 2 runs after the image step, so its fixed per-digit drawables override both the
        // animations and any custom images.
        if (new PasscodeStyleSelector().getPasscodeStyle() == 2) {
            zeroButton.setBackgroundResource(R.drawable.passcode_style_1_0);
            oneButton.setBackgroundResource(R.drawable.passcode_style_1_1);
            twoButton.setBackgroundResource(R.drawable.passcode_style_1_2);
            threeButton.setBackgroundResource(R.drawable.passcode_style_1_3);
            fourButton.setBackgroundResource(R.drawable.passcode_style_1_4);
            fiveButton.setBackgroundResource(R.drawable.passcode_style_1_5);
            sixButton.setBackgroundResource(R.drawable.passcode_style_1_6);
            sevenButton.setBackgroundResource(R.drawable.passcode_style_1_7);
            eightButton.setBackgroundResource(R.drawable.passcode_style_1_8);
            nineButton.setBackgroundResource(R.drawable.passcode_style_1_9);
        }
        dot1 = (ImageView) findViewById(R.id.imgpass1);
        dot2 = (ImageView) findViewById(R.id.imgpass2);
        dot3 = (ImageView) findViewById(R.id.imgpass3);
        dot4 = (ImageView) findViewById(R.id.imgpass4);
        dot5 = (ImageView) findViewById(R.id.imgpass5);
        dot6 = (ImageView) findViewById(R.id.imgpass6);
        backLabel = (TextView)findViewById(R.id.back_btn);
        // A six-digit passcode shows dot5 and dot6, and a five-digit one shows only dot5.
        // Passcodes of four digits or fewer leave both dots as the layout declares them.
        if (this.passcodeLength > 5) {
            dot5.setVisibility(View.VISIBLE);
            dot6.setVisibility(View.VISIBLE);
        }
        if (this.passcodeLength > 4) {
            dot5.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown. onPrepareOptionsMenu does the
        // same.
        return false;
    }

    /**
     * Clears the typed digits and empties the dots. A failed full-length attempt posts this 220 ms
     * later, so the shake starts on the filled dots before the entry is wiped.
     */
    private Runnable resetInputTask = new Runnable()
    {
        public void run()
        {
            inputBuffer.setLength(0);
            updateDots(0);
            inputCount = 0;
        }
    };

    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
    }

    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Counts the digit first and undoes the count if it exceeds the limit. For example, with
     * passcodeLength 4 and "1234" already typed, inputCount becomes 5, fails the test and drops
     * back to 4, so the fifth digit is ignored.
     */
    public void appendDigit(String digit)
    {
        inputCount += 1;
        if (inputCount <= passcodeLength)
        {
            // The dots are updated before the append, but both happen only on the accepted path,
            // so inputCount and inputBuffer stay equal in length.
            updateDots(inputCount);
            inputBuffer.append(digit);
        }
        else
        {
            inputCount -= 1;
        }
    }

    /**
     * Each press posts its own verifyTask on a Handler bound to the calling thread's looper, which
     * for click handlers is the main thread. Presses made within 80 ms of each other therefore
     * lead to several checks, and each check reads whatever inputBuffer holds when it runs.
     */
    public void scheduleVerify()
    {
        new Handler().postDelayed(verifyTask, 80L);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private Runnable verifyTask = new Runnable()
    {
        public void run()
        {
            verifyPasscode();
        }
    };

    @Override
    protected void onResume(){
        super.onResume();
    }


    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    /**
     * Locks the device only when both grace periods have passed. Times are seconds since the start
     * of the current 12-hour half-day, because Calendar.HOUR runs from 0 to 11. For example, at
     * 3:15:20 the current value is 11720. An unlock stamp of 11650 gives 70, which is at least 62,
     * but a resume stamp of 11700 gives only 20, which is under 30, so nothing happens.
     */
    void lockIfIdle() {
        unlockPrefs = getSharedPreferences("belteza.photokeypad.preferences", prefsMode);
        // Both stamps default to 0 when missing, so either difference is then just the current
        // second count.
        int unlockTimestamp = this.unlockPrefs.getInt("recent_unlock", 0);
        int resumeTimestamp = this.unlockPrefs.getInt("recent_resume", 0);
        Calendar calendar = Calendar.getInstance();
        int currentTimestamp = (calendar.get(Calendar.HOUR) * 60 * 60) + (calendar.get(Calendar.MINUTE) * 60) +
                calendar.get(Calendar.SECOND);
        if ((currentTimestamp - unlockTimestamp >= this.lockTimeoutSeconds + 2) &&
                (currentTimestamp - resumeTimestamp >= this.resumeGraceSeconds)) {
            devicePolicy = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
            adminComponent = new ComponentName(ActivityPasscodeConfirm.this,
                    PDAM.class);
            // lockNow requires an active device admin, so it is called only when isAdminActive
            // reports true for the PDAM component.
            adminActive = devicePolicy.isAdminActive(adminComponent);
            if (adminActive) {
                devicePolicy = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
                devicePolicy.lockNow();
            }

        }
    }

    /**
     * Stops MainService and then starts it again, so an instance that is already running is
     * recreated rather than left as it was. It then marks the service as enabled in the service
     * preferences.
     */
    private void restartLockService()
    {
        Intent bounceIntent = new Intent(this, MainService.class);
        stopService(bounceIntent);
        Intent myService = new Intent(this, MainService.class);
        startService(myService);
        prefs = getSharedPreferences(servicePrefsName, prefsMode);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean("service_enabled", true);
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        prefsEditor.apply();
    }

    /**
     * Called 80 ms after every digit press. A matching buffer commits the passcode. A full-length
     * mismatch triggers the error feedback. A shorter, non-matching buffer does nothing, so typing
     * simply continues.
     */
    public void verifyPasscode()
    {
        Vibrator vb = (Vibrator)getSystemService(VIBRATOR_SERVICE);
        if (this.inputBuffer.toString().equals(this.newPassword))
        {
            prefs = getSharedPreferences(mainPrefsName, prefsMode);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            // The confirmed value is saved before the service restart, so the restarted
            // MainService reads "password" from the in-memory preferences with the new value.
            prefsEditor.putString("password", newPassword);
            prefsEditor.apply();
            restartLockService();
            Intent intent = new Intent(this, MainActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP removes any activities stacked above an existing
            // MainActivity in the task instead of placing a new copy on top of them.
            intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            // The callback passed to the dispatcher is empty, so nothing in this activity runs
            // when the dispatch completes.
            ActionDispatcher.getInstance().dispatch(this, () -> {
            });
        }
        else {
            // Only a complete entry counts as wrong. For example, with "4821" expected, "48" just
            // waits, while "4822" vibrates for 200 ms, shakes lout_dot, shows the error toast and
            // clears the input 220 ms later.
            if (inputBuffer.length() == passcodeLength) {
                vb.vibrate(200);
                Handler handler = new Handler();
                Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
                findViewById(R.id.lout_dot).startAnimation(shake);
                handler.postDelayed(this.resetInputTask, 220);
                Toast.makeText(this, getString(R.string.error_password), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fills the first countPin dots with feelpass and shows the back control in place of cancel.
     * Counts 1 and 2 repaint only dot1 to dot4, while counts 3 to 6 repaint all six.
     */
    public void updateDots(Integer countPin) {
        if(countPin == 1) {
            dot1.setImageResource(R.drawable.feelpass);
            dot2.setImageResource(R.drawable.openpass);
            dot3.setImageResource(R.drawable.openpass);
            dot4.setImageResource(R.drawable.openpass);
            backLabel.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            return;
        }

        if( countPin == 2) {
            dot1.setImageResource(R.drawable.feelpass);
            dot2.setImageResource(R.drawable.feelpass);
            dot3.setImageResource(R.drawable.openpass);
            dot4.setImageResource(R.drawable.openpass);
            backLabel.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            return;
        }

        if( countPin == 3) {
            dot1.setImageResource(R.drawable.feelpass);
            dot2.setImageResource(R.drawable.feelpass);
            dot3.setImageResource(R.drawable.feelpass);
            dot4.setImageResource(R.drawable.openpass);
            dot5.setImageResource(R.drawable.openpass);
            dot6.setImageResource(R.drawable.openpass);
            backLabel.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            return;
        }
        if( countPin == 4) {
            dot1.setImageResource(R.drawable.feelpass);
            dot2.setImageResource(R.drawable.feelpass);
            dot3.setImageResource(R.drawable.feelpass);
            dot4.setImageResource(R.drawable.feelpass);
            dot5.setImageResource(R.drawable.openpass);
            dot6.setImageResource(R.drawable.openpass);
            backLabel.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            return;
        }
        if (countPin == 5){
            dot1.setImageResource(R.drawable.feelpass);
            dot2.setImageResource(R.drawable.feelpass);
            dot3.setImageResource(R.drawable.feelpass);
            dot4.setImageResource(R.drawable.feelpass);
            dot5.setImageResource(R.drawable.feelpass);
            dot6.setImageResource(R.drawable.openpass);
            backLabel.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            return;
        }
        if(countPin == 6){
            dot1.setImageResource(R.drawable.feelpass);
            dot2.setImageResource(R.drawable.feelpass);
            dot3.setImageResource(R.drawable.feelpass);
            dot4.setImageResource(R.drawable.feelpass);
            dot5.setImageResource(R.drawable.feelpass);
            dot6.setImageResource(R.drawable.feelpass);
            backLabel.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            return;
        }
        // Any other count, such as 0 after a reset or deletion, empties all six dots, hides the
        // back control and shows cancel again.
        dot1.setImageResource(R.drawable.openpass);
        dot2.setImageResource(R.drawable.openpass);
        dot3.setImageResource(R.drawable.openpass);
        dot4.setImageResource(R.drawable.openpass);
        dot5.setImageResource(R.drawable.openpass);
        dot6.setImageResource(R.drawable.openpass);
        backLabel.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }
}
