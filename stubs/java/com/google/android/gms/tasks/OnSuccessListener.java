/** Stand-in for Play services' OnSuccessListener (needs the Play services app): receives a task's result. */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
