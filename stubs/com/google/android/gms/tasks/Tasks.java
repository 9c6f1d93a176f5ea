// Stand-in for Google Play services' com.google.android.gms.tasks.Tasks (makes finished Tasks);
// the other Play services stand-ins use it to return their results.
package com.google.android.gms.tasks;

public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }
}
