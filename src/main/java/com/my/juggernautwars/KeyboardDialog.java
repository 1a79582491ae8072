/*
 * Shows a full-screen dialog holding an EditText so the game can collect text through the soft
 * keyboard. A second, empty dialog in adjust-pan mode is kept open beside it only to measure the
 * window's visible frame. All control goes through static synchronized methods that act on the
 * single live dialog in mInstance and the pan dialog in mPanInstance. show() must create the pan
 * dialog before the main dialog's onCreate runs, because onCreate reads the visible frame and
 * attaches a layout listener to the pan layout. Keyboard appearance is inferred from how far that
 * frame shrinks, and text, completion and keyboard events are reported through NativeKeyboardDlg's
 * native callbacks.
 */
package com.my.juggernautwars;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.pelraro.mrgservice.MRGServiceCpp;

public class KeyboardDialog extends Dialog {
    private View _layout;
    private View mTouchReceiver;
    
    private EditText _editText;
    /**
     * Keyboard state last requested through showKeyboard; it changes as soon as a request is made,
     * even when the IME call itself is delayed, and isKeyboardVisible reports it.
     */
    private boolean _visible;
    /**
     * Chat mode: transparent field, no send button, no window resize, each text change streamed to
     * native code, and the dialog stays open after editing finishes or a forwarded touch.
     */
    private boolean _chat;
    private int _maxLines;
    /**
     * Zero means onCreate applies no length filter.
     */
    private int _maxSymbols;
    /**
     * Static so text given before onCreate runs is applied there; open resets it to empty.
     */
    static private String mTextPredefined;
    /**
     * Keyboard state as detected from the visible frame, so show and hide callbacks fire once per
     * transition rather than on every layout pass.
     */
    private boolean mWasShown;

    private static KeyboardDialog mInstance = null;
    
    /**
     * Read in onCreate, chat mode only, to choose a single-line phonetic input type instead of
     * multi-line.
     */
    private static boolean mSingleLineWithNoSuggestionsOnly = false;
    
    /**
     * Visible frame captured in onCreate before the keyboard appears; the baseline for keyboard
     * detection and for getKBHeight.
     */
    private Rect mInitialFrame;
    private Rect mPreviousFrame;
    /**
     * Pixel text size for chat mode; zero or less keeps the layout's size.
     */
    private float mFontSize;
    
    /**
     * If a dialog already exists, the call only overwrites the single-line flag and clears the
     * pending text; the open dialog is left unchanged.
     */
    static public synchronized void open(Context context, View touch_receiver, int maxLines, boolean chat, boolean singleLineWithNoSuggestions, float fontSize) {
        
        mSingleLineWithNoSuggestionsOnly = singleLineWithNoSuggestions;
       
        mTextPredefined = "";
      
        if (mInstance == null) {            
            mInstance = new KeyboardDialog(context, maxLines, chat, fontSize);
            mInstance.mTouchReceiver = touch_receiver;
            mInstance.show();
        }
    }

    static public synchronized void close() {
                
        // Each static is nulled before its dismiss, so a close() reached again during dismissal,
        // such as from onStop, skips dialogs already being dismissed.
        if( mInstance != null ) {
            KeyboardDialog dlg = mInstance;
            mInstance = null;              
            dlg.dismiss();
        }
        
        if( mPanInstance != null ) {            
            KeyboardDialogPan dlg = mPanInstance;
            mPanInstance = null;            
            dlg.dismiss();
        }
    }
    
    static private KeyboardDialogPan mPanInstance = null;
    
    /**
     * Positions the field in screen pixels: x and w are applied directly, while y becomes a top
     * margin measured from the visible frame's top.
     */
    static public synchronized void setRect(float x, float y, float w, float h) {
        
        if( mInstance == null || mInstance._editText == null )
            return;
        
        float viewH = mInstance._editText.getHeight();
            
        mInstance._editText.setX((int)x);
        mInstance._editText.setWidth((int)w);
        
        // Example: y=500, h=100, a 60px-high field and a frame top of 50 give 500 + 50 - 30 - 50 =
        // 470.
        Rect r = getVisibleFrame();
        y = y + h / 2 - viewH / 2 - r.top; // center the input vertically on the given rect, relative to the visible frame
        
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mInstance._editText.getLayoutParams();
        params.topMargin = (int)y;
        params.width = (int)w;
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mInstance._editText.setLayoutParams(params);

        // Chat mode hides the field whenever the keyboard shows or hides, so each setRect call
        // makes it visible again.
        mInstance._editText.setVisibility(View.VISIBLE);

        Log.d("[JuggernautWars]", "NativeKeyboard setRect topMargin = " + y);
    }
    
    @Override
    public synchronized void show() {

        // super.show() runs onCreate on first show, and onCreate reads getVisibleFrame and
        // mPanInstance.mLayout, so the pan dialog has to exist first.
        if( mPanInstance == null ) {
            mPanInstance = new KeyboardDialogPan(getContext());
            mPanInstance.show();
        }
        
        super.show();
    }
    
    /**
     * Empty dialog whose window pans for the soft keyboard; its decor view supplies
     * getVisibleFrame, and its layout drives the keyboard-detection listener.
     */
    public class KeyboardDialogPan extends Dialog {
        public View mLayout;
        private KeyboardDialogPan(Context context) {
            super(context, R.style.keyboard_dialog);
        }
        
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            
            super.onCreate(savedInstanceState);
            
            setContentView(R.layout.native_keyboard_pan);
            
            mLayout = findViewById(R.id.keyboard_layout_pan);
            
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        
        @Override
        public void dismiss() {
            super.dismiss();
        }
    }
    
    /**
     * Takes effect only on an open dialog, replacing any existing filters with a single length
     * cap.
     */
    static public synchronized void setMaxSymbols(int maxSymbols) {
        if( mInstance != null ) {
            mInstance._maxSymbols = maxSymbols;
            mInstance._editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxSymbols) });
        }
    }
   
    /**
     * The stored copy is picked up by onCreate, covering the gap before the view exists.
     */
    static public synchronized void setText(String text) {
        mTextPredefined = text;
        if( mInstance != null )
            mInstance._editText.setText(text);
    }
    

    /**
     * Returns the baseline frame stored by onCreate, or an empty Rect when no dialog is open.
     */
    static public synchronized Rect getInitialVisibleFrame() {
        
        if( mInstance == null ) {
            Log.d("[JuggernautWars]", "NativeKeyboard getInitialVisibleFrame mInstance null!");
            return new Rect();
        }
        return mInstance.mInitialFrame;
    }
    
    /**
     * Reads the pan window's visible display frame fresh on each call. Returns an empty Rect when
     * there is no pan dialog or the platform call throws NullPointerException, so callers see zero
     * height instead of an exception.
     */
    static public synchronized Rect getVisibleFrame() {
        
        if( mPanInstance == null ) {
            Log.d("[JuggernautWars]", "NativeKeyboard getVisibleFrame mPanInstance null!");
            return new Rect();
        }
        
        View decorView = mPanInstance.getWindow().getDecorView();
        Rect r = new Rect();
        try { 
            decorView.getWindowVisibleDisplayFrame(r);
        }
        catch( NullPointerException exc ) {
            Log.d("[JuggernautWars]", "NativeKeyboard getVisibleFrame ERROR, getWindowVisibleDisplayFrame AttachInfo.mVisibleInsets broken!");
            r = new Rect();
        }
        return r;
    }
    
    static public synchronized int getLinesCount() {
        return mInstance != null ? 
                mInstance._editText.getLineCount() :
                0;
    }
    
    static public synchronized Rect getInputFieldRect() {
        Rect r = new Rect();
        if (null != mInstance) {
            mInstance._editText.getGlobalVisibleRect(r);
        }
        return r;
    }
    
    /**
     * Reports the requested keyboard state, while isVisible only reports whether a dialog exists.
     */
    static public synchronized boolean isKeyboardVisible() {
        return mInstance != null && mInstance._visible;
    }
    
    static public synchronized boolean isVisible() {
        return mInstance != null;
    }
    
    private KeyboardDialog(Context context, int maxLines, boolean chat, float fontSize) {
        
        super(context, R.style.keyboard_dialog);
        
        _maxLines = maxLines;
        _chat = chat;
        _maxSymbols = 0;
        
        mWasShown = false;
        
        mFontSize = fontSize;
        
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.native_keyboard);
        
        _layout = findViewById(R.id.keyboard_layout);

        _editText = (EditText)findViewById(R.id.keyboard_input);
        // Applies text set through setText before this view existed.
        _editText.setText(mTextPredefined);
        
        Button btnSend = (Button)findViewById(R.id.keyboard_send);
        
        // ADJUST_NOTHING keeps this window in place while the pan dialog alone measures the
        // keyboard.
        if (_chat) {
            _editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            btnSend.setVisibility(View.GONE);
            _editText.setBackgroundColor(Color.TRANSPARENT);
            
            if (mFontSize > 0.f)
                _editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
            
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            
            int inputType;
            // Both input types disable suggestions; the flag selects phonetic single-line input
            // instead of multi-line.
            if( mSingleLineWithNoSuggestionsOnly )
            	inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                    | InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PHONETIC;
            else
            	inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | 
                    InputType.TYPE_CLASS_TEXT | 
                    InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            
            _editText.setInputType(inputType);  
                
            _editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                
                @Override
                public void afterTextChanged(final Editable s) {
                    
                    // a typed newline finishes editing instead of being kept in the text
                    for(int i = s.length(); i > 0; i--){
                        // Scans from the end, so only the last newline is removed before
                        // finishing, and onTextChanged is not sent for this change.
                        if(s.subSequence(i-1, i).toString().equals("\n")){
                            s.replace(i-1, i, "");

                            finishEditing();
                            return;
                        }
                    }
                    
                    MRGServiceCpp.threadHelper.runOnNecessaryThread(new Runnable() {
                        public void run() {
                            NativeKeyboardDlg.onTextChanged(s.toString());
                        }
                    });
                }
            });
        }
        else {
            // Non-chat mode docks the field to the bottom of the layout and keeps the send button.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)_editText.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        }
        
        _editText.setMaxLines(_maxLines);
        // Applies only if _maxSymbols was set before this point; setMaxSymbols on a live dialog
        // installs the filter itself.
        if (_maxSymbols > 0)
            _editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(_maxSymbols) });
        
        _editText.setOnEditorActionListener(_editorListener);
        
        // Captured while the keyboard is still hidden, because onStart requests it only after a
        // 100 ms delay; both baselines start equal.
        mInitialFrame = getVisibleFrame();
        mPreviousFrame = mInitialFrame;
        
        mPanInstance.mLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
            @Override
            public void onGlobalLayout() {
                
                Rect currentFrame = getVisibleFrame();

                // Example: initial height 1800, previous 1800, current 1100 gives dShow 700 and
                // dResize 700. On the next pass with no change dResize is 0, so a resize is
                // reported only when the height differs between consecutive passes.
                int dResize = mPreviousFrame.height() - currentFrame.height();
                int dShow = mInitialFrame.height() - currentFrame.height();
                
                // the visible frame shrinking by more than 100px means the soft keyboard is on screen
                if (dShow > 100) {
                    // showKeyboard(true) realigns _visible if the keyboard appeared without a
                    // request; when a show was already requested it does nothing.
                    if (!mWasShown) {
                        NativeKeyboardDlg.onKeyboardDidShow();
                        mWasShown = true;
                        showKeyboard(true);
                        
                        if( _chat ) 
                            mInstance._editText.setVisibility(View.INVISIBLE);
                    } else
                    if( _chat && dResize != 0  ) {
                        NativeKeyboardDlg.onKeyboardResized();
                        Log.d("[JuggernautWars]", "NativeKeyboard RESIZED: new visible frame " + currentFrame.height() + ", delta " + dResize);
                    }
                    
                } else {
                    if (mWasShown) {
                        mWasShown = false;
                        showKeyboard(false);
                        NativeKeyboardDlg.onKeyboardDidHide();
                        
                        if( _chat ) 
                            mInstance._editText.setVisibility(View.INVISIBLE);
                    }
                }
                
                // Updated on every pass, even when nothing is reported, so dResize always compares
                // consecutive layouts.
                mPreviousFrame = currentFrame;
            }
        });
        
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishEditing();
            }
        });
        
    }
    
    @Override
    protected void onStart() {
        super.onStart();

        // The delay lets the window attach before focus and the IME request, though _visible turns
        // true at once.
        showKeyboard(true, 100);
    }
    
    /**
     * Stopping by any route hides the IME, closes both dialogs and notifies native code.
     */
    @Override
    protected void onStop() {
        showKeyboard(false);
        super.onStop();
        close();
        NativeKeyboardDlg.onKeyboardDialogClosed();
    }
    
    public void dismiss() {
        super.dismiss();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        
        boolean handled = false;
        
        if( mTouchReceiver != null ){
            
            // Rebuilt with raw screen coordinates and no meta state, because the receiver lies
            // outside this dialog's coordinate space; only one pointer is carried.
            MotionEvent newEvent =  MotionEvent.obtain(
                    event.getDownTime(),
                    event.getEventTime(),
                    event.getAction(),
                    event.getRawX(),
                    event.getRawY(),
                    0);
            
            try { 
                handled = mTouchReceiver.dispatchTouchEvent(newEvent);
            }
            catch (Exception exc) {
                // Any exception from the receiver counts as not handled, leaving the touch to the
                // dialog.
                handled = false;
            }
        }
        
        if( handled ) {
            
            // Outside chat mode, a touch the game consumed closes the dialog without sending
            // onEditingFinished.
            if( !_chat )
                close();
            
            return true;    
        }
        
        return false;
    }
    
    /**
     * Hides the IME but leaves the dialog open.
     */
    public static void hideKeyboardOnly() {
        
        if( mInstance != null )
            mInstance.showKeyboard(false);
    }
    
    public void showKeyboard(final boolean show) {
        showKeyboard(show, 0L);
    }
    
    /**
     * Skips when show already matches _visible, so repeated calls do not reissue IME requests.
     * With a delay, the work is posted on the calling thread's looper.
     */
    public void showKeyboard(final boolean show, long delay) {
        final InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (show != _visible) {

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (show) {
                        _editText.requestFocus();
                        imm.showSoftInput(_editText, 0);
                       
                    } else {
                        imm.hideSoftInputFromWindow(_editText.getWindowToken(), 0);
                        _editText.clearFocus();
                    }
                }
            };
            
            if( delay > 0L ) {
                new Handler().postDelayed(r, delay);
            }
            else {
                r.run();
            }
            
            _visible = show;
        }
    }
    
    /**
     * The Done action finishes editing; other actions fall through to default handling.
     */
    private TextView.OnEditorActionListener _editorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                finishEditing();
                return true;
            }
            return false;
        }
    };

    /**
     * Text is read on the UI thread, then onEditingFinished runs through the thread helper;
     * non-chat mode closes the dialog after reporting.
     */
    private void finishEditing() {
        final String text = _editText.getText().toString();
        MRGServiceCpp.threadHelper.runOnNecessaryThread(new Runnable() {
            public void run() {
                NativeKeyboardDlg.onEditingFinished(text);
                if (!_chat) {
                    KeyboardDialog.close();
                }
            }
        });
    }

}
