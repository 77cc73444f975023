/*
 * Keeps two counters for the home screen as LiveData, starting at 5 and 1024. Observers read them
 * through the read-only getters, and the update methods replace them.
 */
package com.prilara.app.ui.home;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class HomeViewModel extends ViewModel {
    
    private final MutableLiveData<Integer> videosCount = new MutableLiveData<>();
    private final MutableLiveData<Integer> viewsCount = new MutableLiveData<>();
    
    public HomeViewModel() {
        // 初始化示例数据
        videosCount.setValue(5);
        viewsCount.setValue(1024);
    }
    
    public LiveData<Integer> getVideosCount() {
        return videosCount;
    }
    
    public LiveData<Integer> getViewsCount() {
        return viewsCount;
    }
    
    /**
     * setValue must run on the main thread. Observers get the new value only while they are
     * active.
     */
    public void updateVideosCount(int count) {
        videosCount.setValue(count);
    }
    
    public void updateViewsCount(int count) {
        viewsCount.setValue(count);
    }
}
