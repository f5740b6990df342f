/*
 * Global application object: onCreate publishes itself through getInstance and builds one shared
 * HttpUtils and one DbHelper. Activities register in a list so they can be finished by class or
 * all at once.
 */
package com.brineria.kaouyu.application;

import android.app.Activity;
import android.app.Application;

import com.lidroid.xutils.HttpUtils;
import com.brineria.kaouyu.db.DbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：持有全局的网络请求工具、数据库和存活的Activity列表
 */
public class LocalApplication extends Application {
    /**
     * Null until onCreate runs, so getInstance returns null before that point.
     */
    private static LocalApplication instance;
    public HttpUtils httpUtils;
    public DbHelper dbHelper;
    private final List<Activity> activities = new ArrayList<>();

    public static LocalApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        httpUtils = new HttpUtils();
        dbHelper = new DbHelper(this);
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** 关闭指定类的所有Activity */
    public void finishActivity(Class<?> cls) {
        // Iterates over a copy so that a change to the list during the loop, such as a
        // removeActivity call, cannot disturb it. equals matches the exact class only, not
        // subclasses.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }

    /** 关闭所有Activity */
    public void finishAllActivity() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
