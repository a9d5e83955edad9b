/*
 * Runs the app once under Robolectric and prints its result instead of checking it. After setup
 * builds the activity, each call in the lua system property is matched by name and argument count
 * against Lasthero's public methods. The matching method is invoked on the running instance and
 * its return value is printed.
 */
package com.velmeza.lasthero;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches the app under Robolectric, prints its log, then makes the Lua calls given
 * as -Dlua="getVer 1; buy 1 2 42" (method name, then its arguments).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(Lasthero.class).setup();
        for (String call : System.getProperty("lua", "").split(";")) {
            String[] words = call.trim().split("\\s+");
            // An unset property or a stray ";" yields an empty first word, which is skipped.
            if (words[0].isEmpty()) {
                continue;
            }
            for (Method method : Lasthero.class.getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                if (method.getName().equals(words[0]) && types.length == words.length - 1) {
                    Object[] args = new Object[types.length];
                    for (int i = 0; i < types.length; i++) {
                        // Only int and String parameters can be supplied: int parameters are
                        // parsed and throw NumberFormatException on a non-number, and every other
                        // type gets the raw word.
                        args[i] = types[i] == int.class ? (Object) Integer.parseInt(words[i + 1]) : words[i + 1];
                    }
                    // Every overload with the same name and count runs. For static methods the
                    // instance argument is ignored.
                    System.out.println("lua call: " + call.trim() + " -> " + method.invoke(Lasthero.s_instance, args));
                }
            }
        }
        // Runs the work posted to the main looper, such as runOnUiThread tasks, before the test
        // ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
