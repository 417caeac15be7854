package com.drarovan.android;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/*application class: keeps its instance and the names of the live BaseActivity screens*/
public class GlobalApplication extends Application {

    private static GlobalApplication instance;

    /*one entry (package + local class name) per live BaseActivity, in the order they were created*/
    public static List<String> entries = new ArrayList<>();

    public static GlobalApplication getInstance() {
        return instance;
    }

    public static void addEntry(String activityName) {
        entries.add(activityName);
    }

    public static void removeEntry(String activityName) {
        // remove(Object) drops only the first equal name, so two live screens with the same name
        // need two removals.
        entries.remove(activityName);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this has run.
        instance = this;
    }
}
