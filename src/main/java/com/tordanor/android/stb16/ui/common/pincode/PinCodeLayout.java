/*
 * Shows a four-box PIN entry for a protected media item and hands the entered code to a
 * PinCodeLogic. Each constructor first reads the styled sizes and flags, then inflates the layout,
 * wires the boxes and sizes them from the font height. A digit key on a box replaces its text.
 * Every text change calls pinCodeEntered and moves focus to the first empty box, and Enter or
 * D-pad center calls it too. PinCodeLogic drives the view back through showPinCode,
 * showLayoutWithIncorrectPinCodeMessage, resetPinCode and getEnteredPinCode.
 */
package com.tordanor.android.stb16.ui.common.pincode;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.tordanor.android.core.data.MediaObject;
import com.tordanor.android.core.ui.common.pincode.PinCodeLogic;
import com.tordanor.android.core.ui.common.pincode.PinCodeUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb16.R;

import java.util.ArrayList;

public class PinCodeLayout extends FrameLayout implements PinCodeLogic.PinCodeView {

    /**
     * There are four boxes: editTextsList holds them and getEnteredPinCode joins their texts.
     */
    public static final int PIN_NUMBER_COUNT = 4;
    private static final int PIN_CODE_ANIMATION_DURATION = 400;
    /**
     * The box height is width * 4 / 3 in integer math. For example, a width of 45.7 is cast to 45,
     * then 45 * 4 = 180, and 180 / 3 = 60.
     */
    private static final int HEIGHT_RATIO = 4;
    private static final int WIDTH_RATIO = 3;

    private EditText pinCodeTv1;
    private EditText pinCodeTv2;
    private EditText pinCodeTv3;
    private EditText pinCodeTv4;
    private TextView incorrectTv;
    private ViewGroup pinCodeTvsLayout;
    private TextView mediaNameTv;
    private PinCodeLogic pinCodeLogic;

    private float captionTextSize;
    private float warningTextSize;
    private float pinCodeTextSize;

    private boolean isAnimated;

    private int innerPadding;

    /**
     * This is only read in initComponent, which clears the last success time once when it is set.
     */
    private boolean isResetSuccessTime;

    private ArrayList<View> editTextsList;

    public PinCodeLayout(Context context) {
        super(context);

        // With no attributes, the caption and warning sizes take their default dimensions, while
        // pinCodeTextSize and the padding stay 0. A zero pinCodeTextSize is then filled in by
        // onMeasure.
        obtainStyleAttributes(null, 0, 0);
        initComponent(context);
    }

    public PinCodeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The attributes must be read before initComponent, which applies captionTextSize,
        // warningTextSize, innerPadding and pinCodeTextSize to the inflated views.
        obtainStyleAttributes(attrs, 0, 0);
        initComponent(context);
    }

    public PinCodeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        obtainStyleAttributes(attrs, defStyleAttr, 0);
        initComponent(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PinCodeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        obtainStyleAttributes(attrs, defStyleAttr, defStyleRes);
        initComponent(context);
    }

    private void initComponent(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as the root adds the layout's children directly to this
        // FrameLayout.
        inflater.inflate(R.layout.stb16_pincode_layout, this);

        mediaNameTv = (TextView) findViewById(R.id.pin_code_channel_name);
        mediaNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, captionTextSize);
        mediaNameTv.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);

        pinCodeTv1 = (EditText) findViewById(R.id.pin_code_tv_1);
        pinCodeTv2 = (EditText) findViewById(R.id.pin_code_tv_2);
        pinCodeTv3 = (EditText) findViewById(R.id.pin_code_tv_3);
        pinCodeTv4 = (EditText) findViewById(R.id.pin_code_tv_4);

        TextView warningTv = (TextView) findViewById(R.id.pin_code_warning);
        warningTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, warningTextSize);
        warningTv.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);

        incorrectTv = (TextView) findViewById(R.id.pin_code_incorrect_password_tv);
        // INVISIBLE keeps the message's space in the layout, so showing it later does not shift
        // the boxes.
        incorrectTv.setVisibility(INVISIBLE);
        incorrectTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, warningTextSize);
        incorrectTv.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);

        // The logic object gets this view, and every keystroke path below reports to it.
        pinCodeLogic = new PinCodeLogic(this);

        if (isResetSuccessTime) PinCodeUtils.resetLastSuccessTime();

        // List order is box order, and findEmptyPinCodeTV searches in this order.
        editTextsList = new ArrayList<>(PIN_NUMBER_COUNT);
        editTextsList.add(pinCodeTv1);
        editTextsList.add(pinCodeTv2);
        editTextsList.add(pinCodeTv3);
        editTextsList.add(pinCodeTv4);

        pinCodeTvsLayout = (ViewGroup) findViewById(R.id.pin_code_tvs);
        pinCodeTvsLayout.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);

        // Sizing runs last because it needs editTextsList filled and pinCodeTextSize read.
        preparePinCodeTVs();
    }

    private void preparePinCodeTVs() {
        // Only the first box is measured, and its size is used for all four. If it is not a
        // TextView, no box gets listeners or a size.
        View firstTV = editTextsList.get(0);
        if (!(firstTV instanceof TextView)) {
            return;
        }

        PinCodeUtils.AsteriskPasswordTransformationMethod passwordTransformationMethod = new PinCodeUtils.AsteriskPasswordTransformationMethod();

        float newViewSize = getNewPinCodeTVSize((TextView) firstTV);

        for (View view : editTextsList) {
            // The key listener turns digit keys into the box's text.
            view.setOnKeyListener(numbersKeyListener);

            ((TextView) view).setTransformationMethod(passwordTransformationMethod);
            // onMeasure may run this again: the watcher is added once.
            ((TextView) view).removeTextChangedListener(textWatcher);
            ((TextView) view).addTextChangedListener(textWatcher);

            // With the 4:3 ratio, a measured size of 50 gives a width of 50 and a height of 50 * 4
            // / 3 = 66.
            view.getLayoutParams().width = (int) newViewSize;
            view.getLayoutParams().height = (int) newViewSize * HEIGHT_RATIO / WIDTH_RATIO;

            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, pinCodeTextSize);
            Log.d("PINCODE", "pinCodeTextSize/height/weight = " + newViewSize + "////pinCodeTv1.getMeasuredWidth()+/" + pinCodeTv1.getMeasuredWidth() + "//pinCodeTv1.getMeasuredHeight/" + pinCodeTv1.getMeasuredHeight());
        }
    }

    private float getNewPinCodeTVSize(TextView textView) {
        // The text size is applied before the metrics are read, so they reflect pinCodeTextSize.
        // Bottom minus top is the full line height in pixels. For example, a top of -40 and a
        // bottom of 10 give 50.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pinCodeTextSize);
        float textSize = textView.getTextSize();
        Log.d("pinCodeTextSize", "pinCodeTextSize = " + pinCodeTextSize);
        Log.d("pinCodeTextSize", "textSize = " + textSize);
        Log.d("pinCodeTextSize", "tv.getPaint().getFontMetrics().bottom-tv.getPaint().getFontMetrics().top = " + (textView.getPaint().getFontMetrics().bottom - textView.getPaint().getFontMetrics().top));
        return textView.getPaint().getFontMetrics().bottom - textView.getPaint().getFontMetrics().top;
    }

    private void obtainStyleAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Without attributes the other fields keep their zero and false defaults.
        if (attrs == null) {
            captionTextSize = getContext().getResources().getDimension(R.dimen.stb16_pin_code_caption_text_size);
            warningTextSize = getContext().getResources().getDimension(R.dimen.stb16_text_size_large);
            return;
        }

        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.Stb16PinCodeLayout, defStyleAttr, defStyleRes);
        try {

            captionTextSize = typedArray.getDimension(R.styleable.Stb16PinCodeLayout_text_caption_size, getContext().getResources().getDimension(R.dimen.stb16_pin_code_caption_text_size));
            warningTextSize = typedArray.getDimension(R.styleable.Stb16PinCodeLayout_text_warning_size, getContext().getResources().getDimension(R.dimen.stb16_text_size_large));
            isAnimated = typedArray.getBoolean(R.styleable.Stb16PinCodeLayout_animation, false);

            // The padding is truncated to whole pixels.
            innerPadding = (int) typedArray.getDimension(R.styleable.Stb16PinCodeLayout_inner_padding, getContext().getResources().getDimension(R.dimen.stb16_pin_code_default_inner_padding));

            isResetSuccessTime = typedArray.getBoolean(R.styleable.Stb16PinCodeLayout_reset_success_time, false);

            pinCodeTextSize = typedArray.getDimension(R.styleable.Stb16PinCodeLayout_text_pin_code_size, getContext().getResources().getDimension(R.dimen.stb16_pin_code_text_size));

        } catch (Exception ex) {
            Crashlytics.logException(ex);
            ex.printStackTrace();
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // This happens only when no size came from attributes. The size is the smaller of width/8
        // and the default dimension. For example, a 400 px width gives 50, and against a 60 px
        // default 50 is used. If width/8 comes out as 0, the size stays 0 and this repeats on
        // every measure. The boxes' new sizes are measured again at once.
        if (pinCodeTextSize == 0) {
            int optimalTextSize = MeasureSpec.getSize(widthMeasureSpec) / 8;
            pinCodeTextSize = getContext().getResources().getDimension(R.dimen.stb16_pin_code_text_size);
            pinCodeTextSize = optimalTextSize > pinCodeTextSize ? pinCodeTextSize : optimalTextSize;

            Log.d("PINCODE", "pinCodeTextSize onMeasure = " + pinCodeTextSize + "//widthMeasureSpec/" + widthMeasureSpec + "//heightMeasureSpec/" + heightMeasureSpec);

            preparePinCodeTVs();
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        Log.d("PINCODE", "pinCodeTextSize onMeasure = " + pinCodeTextSize + "//pinCodeTv1.getMeasuredWidth()/" + pinCodeTv1.getMeasuredWidth() + "//pinCodeTv1.getMeasuredHeight/" + pinCodeTv1.getMeasuredHeight());
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The soft keyboard is hidden whenever the changed view becomes invisible or gone.
        if (visibility != VISIBLE) UtilsCore.hideKeyboard(this);
    }

    private final Runnable resetCode = new Runnable() {
        @Override
        public void run() {
            resetPinCode();
        }
    };

    /**
     * On key up, a digit key replaces the box's whole text with that digit and consumes the event.
     * On other actions, digit keys are consumed with no effect. Any other key returns false and
     * goes on to the view.
     */
    View.OnKeyListener numbersKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            if (!(v instanceof TextView))
                throw new ClassCastException("this view does not extend the TextView ");

            if (event.getAction() == KeyEvent.ACTION_UP) {

                switch (keyCode) {
                    case KeyEvent.KEYCODE_0:
                        ((EditText) v).setText("0");
                        return true;
                    case KeyEvent.KEYCODE_1:
                        ((EditText) v).setText("1");
                        return true;
                    case KeyEvent.KEYCODE_2:
                        ((EditText) v).setText("2");
                        return true;
                    case KeyEvent.KEYCODE_3:
                        ((EditText) v).setText("3");
                        return true;
                    case KeyEvent.KEYCODE_4:
                        ((EditText) v).setText("4");
                        return true;
                    case KeyEvent.KEYCODE_5:
                        ((EditText) v).setText("5");
                        return true;
                    case KeyEvent.KEYCODE_6:
                        ((EditText) v).setText("6");
                        return true;
                    case KeyEvent.KEYCODE_7:
                        ((EditText) v).setText("7");
                        return true;
                    case KeyEvent.KEYCODE_8:
                        ((EditText) v).setText("8");
                        return true;
                    case KeyEvent.KEYCODE_9:
                        ((EditText) v).setText("9");
                        return true;
                    default:
                        return false;
                }
            } else {
                // Consuming the digit's non-up events keeps the EditText from inserting the digit
                // itself, so only the up event writes it.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_0:
                    case KeyEvent.KEYCODE_1:
                    case KeyEvent.KEYCODE_2:
                    case KeyEvent.KEYCODE_3:
                    case KeyEvent.KEYCODE_4:
                    case KeyEvent.KEYCODE_5:
                    case KeyEvent.KEYCODE_6:
                    case KeyEvent.KEYCODE_7:
                    case KeyEvent.KEYCODE_8:
                    case KeyEvent.KEYCODE_9:
                        return true;
                    default:
                        return false;
                }
            }
        }
    };

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            Log.d("PINCODE", " afterTextChanged");
            // This runs on every text change, including each of the four clears in resetPinCode.
            pinCodeLogic.pinCodeEntered();
            // The next digit goes to the first empty box.
            int emptyBox = findEmptyPinCodeTV();
            // When all four boxes are filled, focus stays where it is.
            if (emptyBox != -1) editTextsList.get(emptyBox).requestFocus();
        }
    };

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d("PINCODE", " " + event);

        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            // There is no break, so after notifying the logic control falls into return true, and
            // super.onKeyUp does not see Enter or center.
            case KeyEvent.KEYCODE_DPAD_CENTER: {
                pinCodeLogic.pinCodeEntered();
            }
            // Left and right return true here, so super.onKeyUp never sees them.
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void addPinCodeClient(PinCodeLogic.PinCodeClient pinCodeClient) {
        pinCodeLogic.addPinCodeClient(pinCodeClient);
    }

    @Override
    public void resetPinCode() {
        // Clearing each box fires the watcher, which moves focus to the first empty box, here box
        // one.
        pinCodeTv1.setSelected(true);
        pinCodeTv1.setText("");
        pinCodeTv2.setText("");
        pinCodeTv3.setText("");
        pinCodeTv4.setText("");
    }

    @Override
    public void showPinCode(MediaObject mediaObject) {
        // The item's name is put into the protected-channel caption.
        mediaNameTv.setText(getContext().getString(R.string.stb16_pin_code_channel_is_password_protected, mediaObject.getName()));
        incorrectTv.setVisibility(INVISIBLE);
        // The layout is shown before the boxes are cleared, so entry starts empty with the
        // incorrect message hidden.
        showLayout(true);

        resetPinCode();
    }

    @Override
    public void showLayout(boolean visible) {
        Log.d("ANIM", "showLayout " + visible);
        if (isAnimated) {
            if (visible) {
                Log.d("ANIM", "show ");
                this.setVisibility(View.VISIBLE);
            } else {
                Log.d("ANIM", "hide ");
                this.setVisibility(View.GONE);
            }
        } else {
            // True gives VISIBLE and false gives GONE, so a hidden layout takes no space.
            setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showLayoutWithIncorrectPinCodeMessage() {
        if (incorrectTv != null) incorrectTv.setVisibility(VISIBLE);
    }

    @Override
    public String getEnteredPinCode() {
        // Null is returned only while the boxes have not been looked up.
        if (pinCodeTv1 == null || pinCodeTv2 == null || pinCodeTv3 == null || pinCodeTv4 == null)
            return null;

        // Each digit key leaves one character in a box, so boxes of 1, 2, 3 and 4 give "1234".
        // Empty boxes add nothing, so a partial entry gives a shorter string.
        return pinCodeTv1.getText().toString() +
                pinCodeTv2.getText().toString() +
                pinCodeTv3.getText().toString() +
                pinCodeTv4.getText().toString();
    }

    @Override
    public Context getApplicationContext() {
        return getContext().getApplicationContext();
    }

    /**
     * Returns the index of the first box in list order with empty text, or -1 when all are filled.
     * Entries that are not TextViews are skipped.
     */
    private int findEmptyPinCodeTV() {
        int i = 0;
        for (; i < editTextsList.size(); i++) {
            View view = editTextsList.get(i);

            if (view instanceof TextView) {
                TextView textView = (TextView) view;

                if (TextUtils.isEmpty(textView.getText()))
                    return i;
            }
        }
        return -1;
    }
}
