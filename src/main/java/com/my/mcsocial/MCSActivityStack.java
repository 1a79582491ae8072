package com.my.mcsocial;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Класс, реализующий стек правивязанных к модулю активити.
 * Метод peek() возвращает текущую активити или null если ничего не отслеживается.
 */
class MCSActivityStack {
    /**
     * Index 0 is the top of the stack.
     */
    private final List<Activity> mStack = new LinkedList<Activity>();

    /**
     * Ложит активити на стек. Если есть активити с такой же инстанцией идёт возврат.
     * @param activity Активити для добавления.
     */
    void push(Activity activity) {
        // A duplicate push is ignored, so the activity keeps its position and does not move to the
        // top.
        if (!mStack.contains(activity)) {
            mStack.add(0, activity);
        }
    }

    /**
     * Удаляет активити со стека.
     * @param activity Активити для удаления
     */
    void pop(Activity activity) {
        // This removes the activity from any position, not only the top. An activity that is not
        // present leaves the stack unchanged.
        mStack.remove(activity);
    }

    /**
     * Возвращает верхнюю активити со стека или null если был сделан вызов со всеми пустым стеком
     * @return Активити текущая.
     */
    Activity peek() {
        return mStack.size() == 0 ? null : mStack.get(0);
    }
}
