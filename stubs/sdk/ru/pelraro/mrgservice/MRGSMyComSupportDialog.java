// Stand-in for the MRGS SDK's MRGSMyComSupportDialog (support service): a plain dialog; no secret -> error.
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

public class MRGSMyComSupportDialog extends Dialog {
    public interface MyComListener {
        void onMyComSupportClose();

        boolean onMyComSupportError(Exception ex);
    }

    private final String mSecret;
    private String mCategory;
    private String mText;
    private MyComListener mListener;

    public MRGSMyComSupportDialog(Activity activity, String secret) {
        super(activity);
        mSecret = secret;
    }

    public void setCategory(String category) {
        mCategory = category;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setListener(MyComListener listener) {
        mListener = listener;
    }

    public void setFullscreen(boolean fullscreen) {
    }

    @Override
    public void show() {
        if (mSecret == null || mSecret.isEmpty()) {
            mListener.onMyComSupportError(new IllegalStateException("My.com support is not initialized"));
            return;
        }
        TextView view = new TextView(getContext());
        view.setText(mCategory + "\n" + mText);
        setContentView(view);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mListener.onMyComSupportClose();
            }
        });
        super.show();
    }
}
