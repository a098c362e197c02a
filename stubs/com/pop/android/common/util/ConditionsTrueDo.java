// Stand-in for the maker's common library: holds a listener and the flag that says its conditions hold.
package com.pop.android.common.util;

public class ConditionsTrueDo<T> {
    private final ConditionsTrueListener listener;
    private volatile boolean flag;

    public ConditionsTrueDo(ConditionsTrueListener listener) {
        this.listener = listener;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public interface ConditionsTrueListener {
        void getParam(Object obj);
    }
}
