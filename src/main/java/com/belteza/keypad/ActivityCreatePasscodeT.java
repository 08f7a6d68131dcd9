/*
 * Collects a new numeric passcode on a ten-button keypad and hands it to ActivityPasscodeConfirm
 * as the "new_password" extra. Each digit button restarts its background animation, calls
 * appendDigit to grow enteredPasscode and enteredCount, then schedules navigateWhenFull 80 ms
 * later; once six digits are in, that check opens the confirm screen and finishes this one.
 * updateDots redraws the six progress dots and swaps the back, cancel and Next controls from the
 * digit count, and Next can send a shorter code of four or five digits. In onCreate, the button
 * backgrounds come from frame animations, from image paths stored in preferences, or from a fixed
 * style set.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kunkun.belteza.R;
import com.belteza.main.main.BaseActivityNew;
import com.belteza.main.main.PDAM;

import java.io.File;
import java.util.Calendar;

import util.PasscodeStyleSelector;

public class ActivityCreatePasscodeT extends BaseActivityNew {

    private RelativeLayout oneBtnLayout;
    private RelativeLayout twoBtnLayout;
    private RelativeLayout threeBtnLayout;
    private RelativeLayout fourBtnLayout;
    private RelativeLayout fiveBtnLayout;
    private RelativeLayout sixBtnLayout;
    private RelativeLayout sevenBtnLayout;
    private RelativeLayout eightBtnLayout;
    private RelativeLayout nineBtnLayout;
    private RelativeLayout zeroBtnLayout;

    private TextView backBtnView;
    private TextView cancelBtnView;

    private AnimationDrawable oneBtnAnim;
    private AnimationDrawable twoBtnAnim;
    private AnimationDrawable threeBtnAnim;
    private AnimationDrawable fourBtnAnim;
    private AnimationDrawable sixBtnAnim;
    private AnimationDrawable fiveBtnAnim;
    private AnimationDrawable sevenBtnAnim;
    private AnimationDrawable eightBtnAnim;
    private AnimationDrawable nineBtnAnim;
    private AnimationDrawable zeroBtnAnim;
    /**
     * Holds the digits typed so far, in order; it is the value sent to the confirm screen, and
     * only appendDigit, the back button and the reset paths change it.
     */
    private StringBuilder enteredPasscode;

    /**
     * Kept equal to enteredPasscode's length by every path that edits the digits; updateDots takes
     * this count, so a mismatch would show the wrong number of filled dots.
     */
    private int enteredCount;
    /**
     * Caps the code at six digits, matching the six dot views; navigateWhenFull moves on only when
     * the length equals this value exactly.
     */
    private int passcodeLength = 6;

    ImageView passDot1, passDot2, passDot3, passDot4, passDot5, passDot6;

    /**
     * Name of the preferences file that onCreate reads the "list_image_btns" entry from.
     */
    public static String PREFS_NAME = "MY_PREFS";

    /**
     * Preferences with the "recent_unlock" and "recent_resume" seconds that lockDeviceIfIdle
     * compares against the current time.
     */
    private SharedPreferences recentPrefs;
    private SharedPreferences passcodePrefs;
    int prefsMode = Context.MODE_PRIVATE;
    //DPM ---------------
    DevicePolicyManager devicePolicyManager;
    ComponentName adminComponent;
    boolean adminActive = false;
    /**
     * An unlock recorded fewer than this many seconds plus two ago (62 s) stops lockDeviceIfIdle
     * from locking; resumeTimeoutSeconds does the same for a resume within 30 s.
     */
    private int unlockTimeoutSeconds = 60;
    private int resumeTimeoutSeconds = 30;
    TextView backButton;
    TextView nextButton;
    private int[] colors   = { Color.BLUE, Color.RED, Color.GREEN, Color.CYAN };
    String imageBtnsPref;

    /**
     * Paths of custom button images; a value of "None" or a path to a file that does not exist
     * keeps the button's built-in frame animation.
     */
    String imagePath1="None";
    String imagePath2="None";
    String imagePath3="None";
    String imagePath4="None";
    String imagePath5="None";
    String imagePath6="None";
    String imagePath7="None";
    String imagePath8="None";
    String imagePath9="None";
    String imagePath10="None";
    String imagePath11="None";
    String imagePath12="None";
    String imagePath13="None";
    String imagePath14="None";
    String imagePath15="None";
    String imagePath16="None";
    String imagePath17="None";
    String imagePath18="None";
    String imagePath19="None";
    String imagePath20="None";

    /**
     * Wraps lockDeviceIfIdle so it can be posted to a Handler.
     */
    Runnable lockCheckTask = new Runnable() {
        @Override
        public void run() {
            lockDeviceIfIdle();
        }
    };

    /**
     * Returns the screen to its empty state: it clears the digits, resets the dots and
     * Next/back/cancel controls through updateDots(0), then zeroes the count so the count and the
     * buffer agree again.
     */
    private Runnable resetTask = new Runnable() {
        @Override
        public void run()
        {
            enteredPasscode.setLength(0);
            updateDots(0);
            enteredCount = 0;
        }
    };

    private Runnable completionCheckTask = new Runnable() {
        @Override
        public void run() {
            navigateWhenFull();
        }
    };

    /**
     * The count is raised first and undone when it passes passcodeLength. For example, with six
     * digits entered, a seventh press makes the count 7, which is over 6, so it drops back to 6
     * and the digit is discarded. Below the limit, the dots are updated before the digit is
     * appended.
     */
    public void appendDigit(String digit)
    {
        enteredCount++;

        if (enteredCount <= passcodeLength) {
            updateDots(enteredCount);
            enteredPasscode.append(digit);
        }
        else {
            enteredCount--;
        }
    }

    /**
     * Each digit press posts its own check on a new Handler bound to the calling thread's looper.
     * The 80 ms delay lets the dot and button animation for the last digit draw before the screen
     * is replaced. Checks made before the sixth digit find fewer than six digits and do nothing.
     */
    public void scheduleCompletionCheck() {
        Handler handler = new Handler();
        handler.postDelayed(completionCheckTask, 80);
    }

    /**
     * Bound to Next, which updateDots makes visible only from four digits on, so this can send a
     * four-, five- or six-digit code; it finishes this screen so back navigation does not return
     * to the partly entered code.
     */
    private void openConfirmScreen(View view) {
        Intent intent = new Intent(this, ActivityPasscodeConfirm.class);
        intent.putExtra("new_password", enteredPasscode.toString());
        startActivity(intent);

        finish();
    }

    /**
     * Returning false here, and in onPrepareOptionsMenu, means no options menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Locks the screen through the device policy service unless an unlock or resume was recorded
     * recently. Both stored values and the current time are counted in seconds from the start of
     * the current twelve-hour period.
     */
    void lockDeviceIfIdle()
    {
        recentPrefs = getSharedPreferences("belteza.photokeypad.preferences", prefsMode);
        int mostRecentUnlockS = recentPrefs.getInt("recent_unlock", 0);
        int mostRecentResumeS = recentPrefs.getInt("recent_resume", 0);
        int currentS, intervalSinceLastUnlockS, intervalSinceLastResumeS;
        Calendar calendar = Calendar.getInstance();
        // Calendar.HOUR is the 0 to 11 hour field, so currentS runs from 0 to 43199. For example,
        // 3:10:05 gives 3*3600 + 10*60 + 5 = 11405.
        currentS = (calendar.get(Calendar.HOUR)*3600) + (calendar.get(Calendar.MINUTE)*60) + calendar.get(Calendar.SECOND);
        intervalSinceLastUnlockS =  currentS - mostRecentUnlockS;
        intervalSinceLastResumeS =  currentS - mostRecentResumeS;
        // Example: with recent_unlock 11300 and currentS 11405, the unlock gap is 105, which is
        // not under 62; with recent_resume 11390, the resume gap is 15, which is under 30, so the
        // method returns without locking. A stored value of 0, the default, makes the gap equal
        // currentS.
        if ((intervalSinceLastUnlockS < (unlockTimeoutSeconds+2)) || (intervalSinceLastResumeS < resumeTimeoutSeconds))
            return; // timer entry was too recent to be valid or too soon after resume event
        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(this, PDAM.class);
        // lockNow is called only when PDAM is an active device admin for this app.
        adminActive = devicePolicyManager.isAdminActive(adminComponent);
        // if not registered, any action which attempts to lock will crash.
        if (adminActive) {
            devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
            devicePolicyManager.lockNow();
        }
        return;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    @SuppressLint("ResourceAsColor")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("keypadlog", "create keypad activity");
        setContentView(R.layout.activity_passcode_create_r);
        enteredPasscode = new StringBuilder();

        // Each digit button gets its frame animation as a background, and the AnimationDrawable is
        // taken from that background for use by its click handler; the nine buttons below repeat
        // this pattern with their own digit.
        oneBtnLayout = (RelativeLayout) findViewById(R.id.one_btn);
        oneBtnLayout.setBackgroundResource(R.drawable.frame_anim1);
        oneBtnAnim = (AnimationDrawable) oneBtnLayout.getBackground();      //NOTE assignments only done once
        oneBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping a running animation before starting it again restarts it from the first
                // frame, so quick repeated presses each show the full press animation.
                if (oneBtnAnim.isRunning()) {
                    oneBtnAnim.stop();
                    oneBtnAnim.start();
                } else {
                    oneBtnAnim.start();
                }
                // appendDigit must run before scheduleCompletionCheck so that the delayed check
                // sees the new length.
                appendDigit("1");
                scheduleCompletionCheck();
            }
        });

        twoBtnLayout = (RelativeLayout) findViewById(R.id.two_btn);
        twoBtnLayout.setBackgroundResource(R.drawable.frame_anim2);
        twoBtnAnim = (AnimationDrawable) twoBtnLayout.getBackground();
        twoBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (twoBtnAnim.isRunning()) {
                    twoBtnAnim.stop();
                    twoBtnAnim.start();
                } else {
                    twoBtnAnim.start();
                }

                appendDigit("2");
                scheduleCompletionCheck();
            }
        });

        threeBtnLayout = (RelativeLayout) findViewById(R.id.three_btn);
        threeBtnLayout.setBackgroundResource(R.drawable.frame_anim3);
        threeBtnAnim = (AnimationDrawable) threeBtnLayout.getBackground();
        threeBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (threeBtnAnim.isRunning()) {
                    threeBtnAnim.stop();
                    threeBtnAnim.start();
                } else {
                    threeBtnAnim.start();
                }

                appendDigit("3");
                scheduleCompletionCheck();
            }
        });

        fourBtnLayout = (RelativeLayout) findViewById(R.id.four_btn);
        fourBtnLayout.setBackgroundResource(R.drawable.frame_anim4);
        fourBtnAnim = (AnimationDrawable) fourBtnLayout.getBackground();
        fourBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fourBtnAnim.isRunning()) {
                    fourBtnAnim.stop();
                    fourBtnAnim.start();
                } else {
                    fourBtnAnim.start();
                }

                appendDigit("4");
                scheduleCompletionCheck();
            }
        });

        fiveBtnLayout = (RelativeLayout) findViewById(R.id.five_btn);
        fiveBtnLayout.setBackgroundResource(R.drawable.frame_anim5);
        fiveBtnAnim = (AnimationDrawable) fiveBtnLayout.getBackground();
        fiveBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fiveBtnAnim.isRunning()) {
                    fiveBtnAnim.stop();
                    fiveBtnAnim.start();
                } else {
                    fiveBtnAnim.start();
                }

                appendDigit("5");
                scheduleCompletionCheck();
            }
        });

        sixBtnLayout = (RelativeLayout) findViewById(R.id.six_btn);
        sixBtnLayout.setBackgroundResource(R.drawable.frame_anim6);
        sixBtnAnim = (AnimationDrawable) sixBtnLayout.getBackground();
        sixBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sixBtnAnim.isRunning()) {
                    sixBtnAnim.stop();
                    sixBtnAnim.start();
                } else {
                    sixBtnAnim.start();
                }

                appendDigit("6");
                scheduleCompletionCheck();
            }
        });

        sevenBtnLayout = (RelativeLayout) findViewById(R.id.seven_btn);
        sevenBtnLayout.setBackgroundResource(R.drawable.frame_anim7);
        sevenBtnAnim = (AnimationDrawable) sevenBtnLayout.getBackground();
        sevenBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sevenBtnAnim.isRunning()) {
                    sevenBtnAnim.stop();
                    sevenBtnAnim.start();
                } else {
                    sevenBtnAnim.start();
                }

                appendDigit("7");
                scheduleCompletionCheck();
            }
        });

        eightBtnLayout = (RelativeLayout) findViewById(R.id.eight_btn);
        eightBtnLayout.setBackgroundResource(R.drawable.frame_anim8);
        eightBtnAnim = (AnimationDrawable) eightBtnLayout.getBackground();
        eightBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eightBtnAnim.isRunning()) {
                    eightBtnAnim.stop();
                    eightBtnAnim.start();
                } else {
                    eightBtnAnim.start();
                }

                appendDigit("8");
                scheduleCompletionCheck();
            }
        });

        nineBtnLayout = (RelativeLayout) findViewById(R.id.nine_btn);
        nineBtnLayout.setBackgroundResource(R.drawable.frame_anim9);
        nineBtnAnim = (AnimationDrawable) nineBtnLayout.getBackground();
        nineBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (nineBtnAnim.isRunning()) {
                    nineBtnAnim.stop();
                    nineBtnAnim.start();
                } else {
                    nineBtnAnim.start();
                }

                appendDigit("9");
                scheduleCompletionCheck();
            }
        });

        zeroBtnLayout = (RelativeLayout) findViewById(R.id.zero_btn);
        zeroBtnLayout.setBackgroundResource(R.drawable.frame_anim0);
        zeroBtnAnim = (AnimationDrawable) zeroBtnLayout.getBackground();
        zeroBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (zeroBtnAnim.isRunning()) {
                    zeroBtnAnim.stop();
                    zeroBtnAnim.start();
                } else {
                    zeroBtnAnim.start();
                }

                appendDigit("0");
                scheduleCompletionCheck();
            }
        });

        // Removes the last digit, and the matching count, only when at least one digit is present;
        // with no digits it does nothing, so the count cannot go negative.
        backBtnView = (TextView) findViewById(R.id.back_btn);
        backBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enteredPasscode.length() > 0) {
                    enteredCount--;
                    enteredPasscode.deleteCharAt(enteredPasscode.length() - 1);

                    updateDots(enteredCount);
                }
            }
        });

        cancelBtnView = (TextView) findViewById(R.id.cancel_btn);
        cancelBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A long press clears everything by replacing the builder and zeroing the count, and
        // updateDots(0) shows the empty state. Returning false leaves the event unconsumed, so the
        // normal click can still follow; it finds an empty buffer and does nothing.
        backBtnView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                enteredCount = 0;
                enteredPasscode = new StringBuilder();

                updateDots(enteredCount);
                return false;
            }
        });

        // "list_image_btns" holds colon-separated image paths, with the first ten mapped in order
        // to buttons 1 to 9 and then 0.
        passcodePrefs = getSharedPreferences(PREFS_NAME, prefsMode);
        imageBtnsPref = passcodePrefs.getString("list_image_btns", "");
        // An empty or missing value splits to a single empty entry, so it fails the length test
        // below and every button keeps its default "None" path.
        String[] imgstrList = imageBtnsPref.split(":");
        // The paths are used only when there are at least ten entries. For example, "a:b:c" gives
        // three entries and is ignored entirely, while ten or more entries fill imagePath1 to
        // imagePath10 from indexes 0 to 9.
        if (imgstrList.length > 9) {
            imagePath1=imgstrList[0];
            imagePath2=imgstrList[1];
            imagePath3=imgstrList[2];
            imagePath4=imgstrList[3];
            imagePath5=imgstrList[4];
            imagePath6=imgstrList[5];
            imagePath7=imgstrList[6];
            imagePath8=imgstrList[7];
            imagePath9=imgstrList[8];
            imagePath10=imgstrList[9];
        }

        // For each button, a usable path that names an existing file replaces the frame animation
        // with that image. Otherwise the frame animation is set again.
        if (imagePath1.equals("None") || imagePath1 == null)
        {
            oneBtnLayout.setBackgroundResource(R.drawable.frame_anim1);
        }
        else {
            File imgLock1 = new File(imagePath1);
            if (imgLock1.exists()) {
                Drawable d = Drawable.createFromPath(imagePath1);
                oneBtnLayout.setBackgroundDrawable(d);
            }
            else {
                oneBtnLayout.setBackgroundResource(R.drawable.frame_anim1);
            }
        }

        if (imagePath2.equals("None") || imagePath2 == null)
            twoBtnLayout.setBackgroundResource(R.drawable.frame_anim2);
        else {
            File imgLock2 = new File(imagePath2);
            if (imgLock2.exists()) {
                Drawable d = Drawable.createFromPath(imagePath2);
                twoBtnLayout.setBackgroundDrawable(d);
            }
            else
                twoBtnLayout.setBackgroundResource(R.drawable.frame_anim2);
        }
        if (imagePath3.equals("None") || imagePath3 == null)
            threeBtnLayout.setBackgroundResource(R.drawable.frame_anim3);
        else {
            File imgLock3 = new File(imagePath3);
            if (imgLock3.exists()) {
                Drawable d = Drawable.createFromPath(imagePath3);
                threeBtnLayout.setBackgroundDrawable(d);
            }
            else
                threeBtnLayout.setBackgroundResource(R.drawable.frame_anim3);

        }
        if (imagePath4.equals("None") || imagePath4 == null)
            fourBtnLayout.setBackgroundResource(R.drawable.frame_anim4);
        else {
            File imgLock4 = new File(imagePath4);
            if (imgLock4.exists()) {
                Drawable d = Drawable.createFromPath(imagePath4);
                fourBtnLayout.setBackgroundDrawable(d);
            }
            else
                fourBtnLayout.setBackgroundResource(R.drawable.frame_anim4);

        }
        if (imagePath5.equals("None") || imagePath5 == null)
            fiveBtnLayout.setBackgroundResource(R.drawable.frame_anim5);
        else {
            File imgLock5 = new File(imagePath5);
            if (imgLock5.exists()) {
                Drawable d = Drawable.createFromPath(imagePath5);
                fiveBtnLayout.setBackgroundDrawable(d);
            }
            else
                fiveBtnLayout.setBackgroundResource(R.drawable.frame_anim5);

        }
        if (imagePath6.equals("None") || imagePath6 == null)
            sixBtnLayout.setBackgroundResource(R.drawable.frame_anim6);
        else {
            File imgLock6 = new File(imagePath6);
            if (imgLock6.exists()) {
                Drawable d = Drawable.createFromPath(imagePath6);
                sixBtnLayout.setBackgroundDrawable(d);
            }
            else
                sixBtnLayout.setBackgroundResource(R.drawable.frame_anim6);

        }
        if (imagePath7.equals("None") || imagePath7 == null) {
            Log.d("img_btn7","4");
            sevenBtnLayout.setBackgroundResource(R.drawable.frame_anim7);
        }
        else {
            Log.d("img_btn7","1");
            File imgLock7 = new File(imagePath7);
            if (imgLock7.exists()) {
                Log.d("img_btn7","2");
                Drawable d = Drawable.createFromPath(imagePath7);
                sevenBtnLayout.setBackgroundDrawable(d);
            }
            else {
                Log.d("img_btn7","3");
                sevenBtnLayout.setBackgroundResource(R.drawable.frame_anim7);
            }

        }
        if (imagePath8.equals("None") || imagePath8 == null)
            eightBtnLayout.setBackgroundResource(R.drawable.frame_anim8);
        else {
            File imgLock8 = new File(imagePath8);
            if (imgLock8.exists()) {
                Drawable d = Drawable.createFromPath(imagePath8);
                eightBtnLayout.setBackgroundDrawable(d);
            }
            else
                eightBtnLayout.setBackgroundResource(R.drawable.frame_anim8);

        }
        if (imagePath9.equals("None") || imagePath9 == null)
            nineBtnLayout.setBackgroundResource(R.drawable.frame_anim9);
        else {
            File imgLock9 = new File(imagePath9);
            if (imgLock9.exists()) {
                Drawable d = Drawable.createFromPath(imagePath9);
                nineBtnLayout.setBackgroundDrawable(d);
            }
            else
                nineBtnLayout.setBackgroundResource(R.drawable.frame_anim9);

        }
        if (imagePath10.equals("None") || imagePath10 == null)
            zeroBtnLayout.setBackgroundResource(R.drawable.frame_anim0);
        else {
            File imgLock10 = new File(imagePath10);
            if (imgLock10.exists()) {
                Drawable d = Drawable.createFromPath(imagePath10);
                zeroBtnLayout.setBackgroundDrawable(d);
            }
            else
                zeroBtnLayout.setBackgroundResource(R.drawable.frame_anim0);

        }

        // Style 2 overrides all ten backgrounds with the fixed style drawables, whatever images
        // were chosen above.
        if (new PasscodeStyleSelector().getPasscodeStyle() == 2) {
            zeroBtnLayout.setBackgroundResource(R.drawable.passcode_style_1_0);
            oneBtnLayout.setBackgroundResource(R.drawable.passcode_style_1_1);
            twoBtnLayout.setBackgroundResource(R.drawable.passcode_style_1_2);
            threeBtnLayout.setBackgroundResource(R.drawable.passcode_style_1_3);
            fourBtnLayout.setBackgroundResource(R.drawable.passcode_style_1_4);
            fiveBtnLayout.setBackgroundResource(R.drawable.passcode_style_1_5);
            sixBtnLayout.setBackgroundResource(R.drawable.passcode_style_1_6);
            sevenBtnLayout.setBackgroundResource(R.drawable.passcode_style_1_7);
            eightBtnLayout.setBackgroundResource(R.drawable.passcode_style_1_8);
            nineBtnLayout.setBackgroundResource(R.drawable.passcode_style_1_9);
        }

        passDot1 = (ImageView) findViewById(R.id.imgpass1);
        passDot2 = (ImageView) findViewById(R.id.imgpass2);
        passDot3 = (ImageView) findViewById(R.id.imgpass3);
        passDot4 = (ImageView) findViewById(R.id.imgpass4);
        passDot5 = (ImageView) findViewById(R.id.imgpass5);
        passDot6 = (ImageView) findViewById(R.id.imgpass6);
        // Looks up the same back_btn view that backBtnView holds; updateDots changes its
        // visibility through this field.
        backButton = (TextView) findViewById(R.id.back_btn);

        nextButton = (TextView) findViewById(R.id.tvNext);
        // Next does not require six digits; it passes whatever is in enteredPasscode at the moment
        // it is tapped.
        nextButton.setOnClickListener((View view) -> openConfirmScreen(view));
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Runs from the delayed completion check and acts only when exactly passcodeLength digits are
     * present. It starts the confirm screen with the digits and then finishes this activity.
     */
    public void navigateWhenFull() {
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // A check still pending once this screen has moved on does nothing.
        if (enteredPasscode.length() == passcodeLength && !isFinishing()) {
            Intent intent = new Intent(this, ActivityPasscodeConfirm.class);
            intent.putExtra("new_password", enteredPasscode.toString());
            startActivity(intent);

            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    /**
     * Digit counts 1 to 6 fill that many dots from the left and leave the rest open, show back and
     * hide cancel. Any other value, including 0, takes the final branch. Next becomes visible at
     * four digits; for example, a count of 3 keeps it invisible and a count of 4 shows it.
     */
    public void updateDots(Integer digitCount) {
        if (digitCount == 1)
        {
            passDot1.setImageResource(R.drawable.feelpass);

            passDot2.setImageResource(R.drawable.openpass);
            passDot3.setImageResource(R.drawable.openpass);
            passDot4.setImageResource(R.drawable.openpass);
            passDot5.setImageResource(R.drawable.openpass);
            passDot6.setImageResource(R.drawable.openpass);

            backButton.setVisibility(View.VISIBLE);
            cancelBtnView.setVisibility(View.GONE);
            nextButton.setVisibility(View.INVISIBLE);
        }
        else if (digitCount == 2)
        {
            passDot1.setImageResource(R.drawable.feelpass);

            passDot2.setImageResource(R.drawable.feelpass);
            passDot3.setImageResource(R.drawable.openpass);
            passDot4.setImageResource(R.drawable.openpass);
            passDot5.setImageResource(R.drawable.openpass);
            passDot6.setImageResource(R.drawable.openpass);

            backButton.setVisibility(View.VISIBLE);
            cancelBtnView.setVisibility(View.GONE);
            nextButton.setVisibility(View.INVISIBLE);
        }
        else if (digitCount == 3)
        {
            passDot1.setImageResource(R.drawable.feelpass);

            passDot2.setImageResource(R.drawable.feelpass);
            passDot3.setImageResource(R.drawable.feelpass);

            passDot4.setImageResource(R.drawable.openpass);
            passDot5.setImageResource(R.drawable.openpass);
            passDot6.setImageResource(R.drawable.openpass);

            backButton.setVisibility(View.VISIBLE);
            cancelBtnView.setVisibility(View.GONE);
            nextButton.setVisibility(View.INVISIBLE);
        }
        else if (digitCount == 4)
        {
            passDot1.setImageResource(R.drawable.feelpass);

            passDot2.setImageResource(R.drawable.feelpass);
            passDot3.setImageResource(R.drawable.feelpass);

            passDot4.setImageResource(R.drawable.feelpass);

            passDot5.setImageResource(R.drawable.openpass);
            passDot6.setImageResource(R.drawable.openpass);


            backButton.setVisibility(View.VISIBLE);
            cancelBtnView.setVisibility(View.GONE);
            // From four digits on, Next is visible, so a shorter code can be sent with
            // openConfirmScreen instead of waiting for six.
            nextButton.setVisibility(View.VISIBLE);
        }
        else if (digitCount == 5)
        {
            passDot1.setImageResource(R.drawable.feelpass);

            passDot2.setImageResource(R.drawable.feelpass);
            passDot3.setImageResource(R.drawable.feelpass);

            passDot4.setImageResource(R.drawable.feelpass);
            passDot5.setImageResource(R.drawable.feelpass);

            passDot6.setImageResource(R.drawable.openpass);

            backButton.setVisibility(View.VISIBLE);
            cancelBtnView.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
        }
        else if (digitCount == 6)
        {
            passDot1.setImageResource(R.drawable.feelpass);

            passDot2.setImageResource(R.drawable.feelpass);
            passDot3.setImageResource(R.drawable.feelpass);

            passDot4.setImageResource(R.drawable.feelpass);
            passDot5.setImageResource(R.drawable.feelpass);
            passDot6.setImageResource(R.drawable.feelpass);

            backButton.setVisibility(View.VISIBLE);
            cancelBtnView.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
        }
        else
        {
            // The empty state: all dots are open, back is removed from the layout, and cancel is
            // shown so the user can leave. Next uses INVISIBLE, so it keeps its space in the
            // layout.
            passDot1.setImageResource(R.drawable.openpass);
            passDot2.setImageResource(R.drawable.openpass);
            passDot3.setImageResource(R.drawable.openpass);
            passDot4.setImageResource(R.drawable.openpass);
            passDot5.setImageResource(R.drawable.openpass);
            passDot6.setImageResource(R.drawable.openpass);

            backButton.setVisibility(View.GONE);
            cancelBtnView.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

}
