/*
 * Process-wide factory that builds MainActivityViewModel with the Application it was first given.
 * getInstance uses double-checked locking on a volatile field, so at most one instance is created,
 * and later calls ignore their argument.
 */
package com.evvivan.chihiro.arcamera.ui;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

class ViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private static volatile ViewModelFactory sInstance;
    private final Application application;

    public static ViewModelFactory getInstance(final Application application) {
        if (sInstance == null) {
            synchronized (ViewModelFactory.class) {
                if (sInstance == null) {
                    sInstance = new ViewModelFactory(application);
                }
            }
        }
        return sInstance;
    }

    public ViewModelFactory(Application application) {
        this.application = application;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // isAssignableFrom also matches supertypes. Asking for ViewModel.class, for example,
        // returns a MainActivityViewModel, and any unrelated class throws.
        if (modelClass.isAssignableFrom(MainActivityViewModel.class)) {
            return (T) new MainActivityViewModel(application);
        }
        throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass.getName());
    }
}
