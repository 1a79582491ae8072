// Stand-in for the C++ game (libgame.so): the record of every native call the Java side makes into it.
package engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class NativeCalls {
    public static final class Call {
        public final String method;
        public final List<Object> args;

        Call(String method, Object[] args) {
            this.method = method;
            this.args = Arrays.asList(args);
        }

        public Object arg(int index) {
            return args.get(index);
        }

        @Override
        public String toString() {
            return method + args;
        }
    }

    private static final List<Call> sCalls = new ArrayList<Call>();

    private NativeCalls() {}

    public static synchronized void record(String method, Object... args) {
        sCalls.add(new Call(method, args));
    }

    public static synchronized List<Call> all() {
        return new ArrayList<Call>(sCalls);
    }

    /** The calls of one native method, oldest first. */
    public static synchronized List<Call> named(String method) {
        List<Call> calls = new ArrayList<Call>();
        for (Call call : sCalls) {
            if (call.method.equals(method))
                calls.add(call);
        }
        return calls;
    }

    /** The latest call of one native method, or null. */
    public static synchronized Call last(String method) {
        List<Call> calls = named(method);
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    public static synchronized void clear() {
        sCalls.clear();
    }
}
