/*
 * Launcher activity that starts the activity set by setMainClass and then finishes at once, so
 * pressing back never returns to it.
 */
package com.ixvatro.template;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher screen: opens the app's main class and finishes.
 */
public class StartupScreen extends Activity {

    private Class<? extends Activity> mainClass;

    /**
     * A subclass must call this before this onCreate runs, because onCreate builds the intent from
     * the value.
     */
    protected void setMainClass(Class<? extends Activity> mainClass) {
        this.mainClass = mainClass;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, mainClass));
        finish();
    }
}
