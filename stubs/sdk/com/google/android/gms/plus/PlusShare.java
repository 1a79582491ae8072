// Stand-in for Google Play services (PlusShare): not the real SDK.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.List;

public class PlusShare {
    private static final String EXTRA = "com.google.android.apps.plus.";

    private PlusShare() {
    }

    public static Person createPerson(String id, String displayName) {
        return new Person(id, displayName);
    }

    /** Builds an ACTION_SEND intent for the Google+ share box; the extras carry what was set. */
    public static class Builder {
        private final Intent mIntent = new Intent(Intent.ACTION_SEND).setPackage("com.google.android.apps.plus");

        /**
         * The activity argument is ignored in this stub, whereas the Play services builder uses
         * the activity it is given.
         */
        public Builder(Activity activity) {
        }

        public Builder setType(String mimeType) {
            mIntent.setType(mimeType);
            return this;
        }

        public Builder setText(CharSequence text) {
            mIntent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        /** Extras SENDER_ID and RECIPIENT_IDS. */
        public Builder setRecipients(Person user, List<Person> recipientList) {
            ArrayList<String> ids = new ArrayList<>();
            for (Person p : recipientList) {
                ids.add(p.getId());
            }
            mIntent.putExtra(EXTRA + "SENDER_ID", user == null ? null : user.getId());
            mIntent.putStringArrayListExtra(EXTRA + "RECIPIENT_IDS", ids);
            return this;
        }

        public Builder addStream(Uri streamUri) {
            mIntent.putExtra(Intent.EXTRA_STREAM, streamUri);
            return this;
        }

        /** Extra CONTENT_URL. */
        public Builder setContentUrl(Uri uri) {
            mIntent.putExtra(EXTRA + "CONTENT_URL", uri.toString());
            return this;
        }

        /** Extras CALL_TO_ACTION_LABEL, CALL_TO_ACTION_URL, CALL_TO_ACTION_DEEP_LINK_ID. */
        public Builder addCallToAction(String label, Uri uri, String deepLinkId) {
            mIntent.putExtra(EXTRA + "CALL_TO_ACTION_LABEL", label)
                    .putExtra(EXTRA + "CALL_TO_ACTION_URL", uri.toString())
                    .putExtra(EXTRA + "CALL_TO_ACTION_DEEP_LINK_ID", deepLinkId);
            return this;
        }

        public Intent getIntent() {
            return mIntent;
        }
    }
}
