/*
 * Stand-in for the Unity player's activity, which the game's app holds: blank. A click on a
 * displayed notification opens it.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
