/*
 * Declares an empty public class that holds no state and defines no behavior.
 */
package com.tordanor.android.stb.ui.main.menu;

public class MainMenuManager {
}
