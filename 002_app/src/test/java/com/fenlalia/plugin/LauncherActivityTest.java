/*
 * Drives the plug-in's LauncherActivity against the test server, with two simulated devices signed
 * in. Pressing the list button loads both devices as online rows. Tapping the rice cooker's row
 * starts the kcooker home screen for that device id. With the cooking checkbox ticked, the same
 * tap starts the cooking screen instead.
 */
package com.fenlalia.plugin;

import static com.fenlalia.app.AppTestSupport.nextStarted;
import static com.fenlalia.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenlalia.app.AppTestSupport;
import com.fenlalia.app.OvenAlbumTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The plug-in's own device list: the bound devices, and a tap opens the screen for the model. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void theListShowsTheBoundDevicesAndATapOpensTheModelsScreen() throws Exception {
        AppTestSupport.server();
        OvenAlbumTest.signIn("sim.tokit.cooker.tk4001", "sim.tokit.oven.tk32pro1");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        RecyclerView list = launcher.findViewById(R.id.data_view);
        launcher.findViewById(R.id.btn_list).performClick();
        // Rows load asynchronously, so waitUntil polls for up to five seconds until both bound
        // devices are laid out.
        assertTrue(waitUntil(() -> list.getChildCount() == 2, 5000));

        RecyclerView.ViewHolder rice = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
            // Finds the row by the "电饭煲" in its name, so the test does not depend on row order.
            // Every row, this one included, must show the "在线" state.
            if (name.getText().toString().contains("电饭煲")) {
                rice = list.getChildViewHolder(list.getChildAt(i));
            }
            assertEquals("在线", ((TextView) list.getChildAt(i).findViewById(R.id.tv_state)).getText().toString());
        }
        rice.itemView.performClick();
        Intent home = nextStarted(1000);
        assertEquals(tokit.kcooker.MainActivity.class.getName(), home.getComponent().getClassName());
        // The launch intent carries the device id in the "did" extra.
        assertEquals("sim.tokit.cooker.tk4001", home.getStringExtra("did"));

        ((CheckBox) launcher.findViewById(R.id.cb_cooking)).setChecked(true);
        rice.itemView.performClick();
        assertEquals(tokit.kcooker.CookingActivity.class.getName(), nextStarted(1000).getComponent().getClassName());
    }
}
