/*
 * Boots the app to look at it rather than to check it. It starts the IM server, points the app at
 * it through a System property, opens LoginActivity and prints the visible view tree. The IM
 * server is shut down at the end, and nothing is asserted.
 */
package com.jalvotra.motherandbaby;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import standin.ImServer;

/**
 * The app's start (README): the stand-ins on loopback, then the launcher screen in Robolectric,
 * printing what it shows. Run by name only: mvn -q test -Dtest=Start
 */
public class Start extends AppTestBase {
    @Test
    public void start() {
        ImServer im = ImServer.start(0);
        // The property is set before the launcher screen starts, so it is already in place during
        // launch.
        System.setProperty("motherandbaby.im", im.url());
        LoginActivity login = start(LoginActivity.class);
        settle();
        System.out.println("backend stand-in: " + backend.url());
        System.out.println("IM stand-in: " + im.url());
        System.out.println("screen: " + login.getClass().getSimpleName());
        print(login.getWindow().getDecorView(), "  ");
        im.shutdown();
    }

    /**
     * Prints each visible view depth-first, indenting two more spaces per level. A view that is
     * not VISIBLE ends the walk for its whole subtree.
     */
    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // TextViews, Button included since it extends TextView, print their text, followed by
            // the hint in brackets when the text is empty.
            System.out.println(indent + view.getClass().getSimpleName() + " \"" + text.getText() + "\""
                    + (text.getText().length() == 0 && text.getHint() != null ? " (" + text.getHint() + ")" : ""));
        } else if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
