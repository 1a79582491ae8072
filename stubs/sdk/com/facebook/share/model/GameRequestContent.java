// Stand-in for the Facebook Android SDK (sign-in service): not the real SDK.
package com.facebook.share.model;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class GameRequestContent extends ShareModel {
    /**
     * Only SEND exists in this stub; the real SDK also has ASKFOR and TURN.
     */
    public enum ActionType { SEND }

    /**
     * Only APP_NON_USERS exists in this stub; the real SDK also has APP_USERS.
     */
    public enum Filters { APP_NON_USERS }

    private GameRequestContent(Bundle params) {
        super(params);
    }

    public static final class Builder {
        private final Bundle params = new Bundle();

        public Builder setMessage(String message) {
            params.putString("message", message);
            return this;
        }

        public Builder setTitle(String title) {
            params.putString("title", title);
            return this;
        }

        public Builder setData(String data) {
            params.putString("data", data);
            return this;
        }

        public Builder setObjectId(String objectId) {
            params.putString("object_id", objectId);
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            params.putString("action_type", actionType.name());
            return this;
        }

        public Builder setFilters(Filters filters) {
            params.putString("filters", filters.name());
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            params.putStringArrayList("to", recipients != null ? new ArrayList<>(recipients) : null);
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(params);
        }
    }
}
