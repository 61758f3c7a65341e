package com.simple.customactivity;

import android.app.Activity;
import android.os.Bundle;

import com.alterix.GameActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's main activity. It gives itself to GameActivity and hands its lifecycle and permission
 * events on to it. The three lists queue the notification that AlarmReceiver posts, one entry per
 * index.
 */
public class CustomActivity extends Activity {

    public static List<Integer> listId = new ArrayList<Integer>();
    public static List<String> listTitle = new ArrayList<String>();
    public static List<String> listContext = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameActivity.GetInstance().Setup(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GameActivity.GetInstance().onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GameActivity.GetInstance().onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        GameActivity.GetInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
