package com.tuya.smart.androidstandardpanel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tuya.smart.panelhost.PanelHostActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DefaultPanelTest {
    private PanelHostActivity activity;

    @Before
    public void open() {
        activity = Robolectric.setupActivity(PanelHostActivity.class);
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private View card(int position) {
        RecyclerView list = activity.findViewById(R.id.rvContainer);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void opensThePanelOfTheThermostat() {
        RecyclerView list = activity.findViewById(R.id.rvContainer);
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals("Set temperature", text(card(2), R.id.tvName));
        assertEquals("20.0℃", text(card(2), R.id.tvValue));
        assertEquals("auto", text(card(1), R.id.tvValue));
    }
}
