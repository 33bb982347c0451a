/*
 * A ViewModel that holds one MutableLiveData string.
 */
package com.jalvator.express.util;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Activity-scoped holder through which fragments share the login phone number as LiveData.
 */
public class SharedViewModel extends ViewModel {

    private final MutableLiveData<String> data = new MutableLiveData<>();

    /**
     * Typed as LiveData, so callers can observe the value but cannot set it through this getter.
     */
    public LiveData<String> getData() {
        return data;
    }
}
