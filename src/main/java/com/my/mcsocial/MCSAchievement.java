/*
 * Read-only wrapper over a Google Play Games Achievement, created only within the package. Step
 * counts read as 0 for non-incremental achievements, and completionPercent turns either kind into
 * a fraction.
 */
package com.my.mcsocial;

import com.google.android.gms.games.achievement.Achievement;

public class MCSAchievement {
    /**
     * state() returns the raw SDK state, and completionPercent compares it with STATE_UNLOCKED.
     */
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int STATE_HIDDEN = 2;

    private final Achievement mAchievement;

    MCSAchievement(Achievement achievement) {
        mAchievement = achievement;
    }

    public String achievementId() {
        return mAchievement.getAchievementId();
    }

    public String name() {
        return mAchievement.getName();
    }

    public String description() {
        return mAchievement.getDescription();
    }

    public boolean isIncremental() {
        return mAchievement.getType() == Achievement.TYPE_INCREMENTAL;
    }

    public int state() {
        return mAchievement.getState();
    }

    /**
     * Возвращает текущее значение достижения для инкрементальных достижений или 0 для простых.
     */
    public int currentSteps() {
        // The guard avoids reading step counts, which only incremental achievements define.
        if (!isIncremental()) {
            return 0;
        }

        return mAchievement.getCurrentSteps();
    }

    /**
     * Возвращает условное максимальное значение достижения для инкрементальных достижений или 0 для простых.
     */
    public int totalSteps() {
        if (!isIncremental()) {
            return 0;
        }

        return mAchievement.getTotalSteps();
    }

    /**
     * Возвращает процент выполнения достижения.
     * @return -1 если состояние достижения неопределено и 0 .. 1 иначе
     */
    public double completionPercent() {
        double result;

        if (!isIncremental()) {
            // A simple achievement is all or nothing: 1 when unlocked and 0 otherwise.
            result = state() == STATE_UNLOCKED ? 1 : 0;
        } else {
            // For example, 3 of 10 steps gives 0.3, while a total of 0 yields -1 instead of a
            // division by zero.
            result = (totalSteps() == 0) ? -1 : ((double) currentSteps() / (double) totalSteps());
        }

        return result;
    }
}
