/*
 * Starts the app with no saved reader and walks its three tabs. It checks which Scan buttons show
 * on each tab and which tab icons show their pressed or normal drawable. It also checks that
 * moving the pager directly moves the selected tab. The RFID toggle appears only on the Scan tab,
 * and the barcode toggle stays hidden because no scanner has been reported yet.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solbeto.demo.standin.Host;
import com.solbeto.demo.standin.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainStartTest {

    @Test
    public void threeTabsWithIconsAndScanButtonsThatFollowTheTab() {
        MainActivity main = Flows.start().get();
        // No reader was saved yet: the Connect tile tries none.
        Flows.tapTile(main, R.id.gridView_config, 1);
        // Only the absence of the connect prompt is checked, so another dialog showing would not
        // fail this line.
        assertFalse(Screen.dialog().contains("Device Connect"));
        TabLayout tabs = main.findViewById(R.id.view_main_tablayout);
        assertEquals(3, tabs.getTabCount());
        assertTrue(Screen.text(main).contains("Config\nScan\nApp"));
        View rfid = main.findViewById(R.id.toggleButton_scan_rfid);
        assertEquals(View.INVISIBLE, rfid.getVisibility());
        // Host.idle(0) after each selection runs the queued tab and page change handlers before
        // the checks read the views.
        tabs.getTabAt(1).select();
        Host.idle(0);
        assertEquals(View.VISIBLE, rfid.getVisibility());
        // No scanner is known before a reader is connected.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.toggleButton_scan_barcode).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.imageButton_delete).getVisibility());
        // The selected tab's icon uses its pressed drawable while the others keep their normal
        // one.
        assertEquals(R.drawable.button_icon_tab_scan_pressed, shadowOf(tabs.getTabAt(1).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.button_icon_tab_config_normal, shadowOf(tabs.getTabAt(0).getIcon()).getCreatedFromResId());
        tabs.getTabAt(2).select();
        Host.idle(0);
        assertEquals(View.INVISIBLE, rfid.getVisibility());
        assertEquals(R.drawable.icon_menu_tag_sel, shadowOf(tabs.getTabAt(2).getIcon()).getCreatedFromResId());
        assertTrue(Screen.text(main).contains("Read Tag"));
        ((ViewPager) main.findViewById(R.id.view_main_viewpager)).setCurrentItem(1);
        Host.idle(0);
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(View.VISIBLE, rfid.getVisibility());
    }
}
