package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity player's proxy activity, which the engine ships and this project does not
 * rebuild: a plain Activity, so that local notifications have their activity to open.
 */
public class UnityPlayerProxyActivity extends Activity {
}
