// Stand-in for Google Play services (Achievement): not the real SDK.
package com.google.android.gms.games.achievement;

/**
 * A class with a public constructor here, while in Play services Achievement is an interface.
 */
public class Achievement {
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int STATE_HIDDEN = 2;

    private final String mId;
    private final String mName;
    private final String mDescription;
    private final int mType;
    private final int mTotalSteps;
    int mState;
    int mCurrentSteps;

    public Achievement(String id, String name, String description, int type, int state, int currentSteps, int totalSteps) {
        mId = id;
        mName = name;
        mDescription = description;
        mType = type;
        mState = state;
        mCurrentSteps = currentSteps;
        mTotalSteps = totalSteps;
    }

    public String getAchievementId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getType() {
        return mType;
    }

    public int getState() {
        return mState;
    }

    public int getCurrentSteps() {
        return mCurrentSteps;
    }

    public int getTotalSteps() {
        return mTotalSteps;
    }

    /** A copy that stays readable after its buffer is closed. */
    public Achievement freeze() {
        return new Achievement(mId, mName, mDescription, mType, mState, mCurrentSteps, mTotalSteps);
    }
}
