/*
 * Draws a made-up temperature series on a CookingTempView. A CountDownTimer, started in onCreate
 * and cancelled in onDestroy, appends one reading per tick and pushes the growing list to the
 * view.
 */
package tokit.kcooker;

import android.os.Bundle;
import android.os.CountDownTimer;

import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.widget.CookingTempView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TestActivity extends BaseActivity {

    private CookingTempView cookingTempView;

    List<Integer> data;

    Random random;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kc_activity_test);
        cookingTempView = (CookingTempView) findViewById(R.id.view_temp);
        data = new ArrayList<>();
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Once set, the block of fixed readings is never appended again for this activity.
     */
    boolean isc = false;

    int topTemp = 20;

    /**
     * The timer runs for 3,000,000 ms with a tick every 1000 ms, about 3000 ticks.
     */
    private final CountDownTimer countDownTimer = new CountDownTimer(3000000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // The step depends on the remainders of millisUntilFinished. For example, 2997001 is
            // odd, has remainder 1 mod 3, and is not divisible by 4, so it falls to the +3 branch.
            if (millisUntilFinished % 2 == 0) {
                data.add(++topTemp);
            } else if (millisUntilFinished % 3 == 0) {
                data.add(topTemp -= 2);
            } else if (millisUntilFinished % 4 == 0) {
                data.add(topTemp += 5);
            } else {
                data.add(topTemp += 3);
            }
            // The first time the value passes 80, seventeen fixed readings are appended and
            // topTemp drops to 60.
            if (topTemp > 80 && !isc) {
                isc = true;
                data.add(77);
                data.add(74);
                data.add(78);
                data.add(73);
                data.add(74);
                data.add(72);
                data.add(60);
                data.add(61);
                data.add(64);
                data.add(64);
                data.add(65);
                data.add(67);
                data.add(63);
                data.add(69);
                data.add(58);
                data.add(56);
                data.add(54);
                topTemp = 60;
            }
            // After that, any value above 103 wraps topTemp back to 60.
            if (topTemp > 103) {
                topTemp = 60;
            }
            // The list is never trimmed, so the whole history is handed to the view on every tick.
            cookingTempView.setData(data);
        }

        @Override
        public void onFinish() {

        }
    };

}
