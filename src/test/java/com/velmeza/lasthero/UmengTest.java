package com.velmeza.lasthero;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.umeng.analytics.game.UMGameAgent;

import java.util.Collections;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Umeng keeps its context in static state, so its record is read in a JVM of its own (surefire reuses no fork). */
@RunWith(RobolectricTestRunner.class)
public class UmengTest {
    private static void await(Object expected, Supplier<Object> actual) throws InterruptedException {
        for (int i = 0; i < 100 && !expected.equals(actual.get()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(expected, actual.get());
    }

    @Test
    public void levelsItemUseAndPlayerLevelReachUmeng() throws Exception {
        ActivityController<Lasthero> controller = Robolectric.buildActivity(Lasthero.class).setup();
        SharedPreferences umeng = controller.get().getSharedPreferences("umeng_general_config", Context.MODE_PRIVATE);
        UMGameAgent.setDebugMode(true);
        Lasthero.statisticLevel("1-1", 0);
        Lasthero.statisticLevel("8-8", 1);
        Lasthero.statisticLevel("9-9", 2);
        Lasthero.useNum("sword", 30);
        Lasthero.townLevel(7);
        await("7", () -> umeng.getAll().get("userlevel"));
        String notStarted = "finishLevel(or failLevel) called before startLevel";
        await(2, () -> Collections.frequency(LastheroTest.logs("MobclickAgent"), notStarted));
        // the started level and the item use are the session's two game events, saved when the activity pauses
        controller.pause();
        await(2, () -> umeng.getAll().get("gkvc"));
    }
}
