// Stand-in for HERE's Android SDK type com.here.android.mpa.search.ResultListener.
package com.here.android.mpa.search;

public interface ResultListener<T> {
    void onCompleted(T data, ErrorCode error);
}
