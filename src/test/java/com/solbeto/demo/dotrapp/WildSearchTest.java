package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WildSearchTest {

    @Test
    public void listsTheTagsMatchingThePattern() {
        MainActivity main = AppTools.connected();
        AppSearchWildTagActivity search = AppTools.open(main, 4, AppSearchWildTagActivity.class).get();
        AppTools.type(search, R.id.editText_app_tag_wild_search_epc_input, "e2003412dc030119123456?3");
        AppTools.tap(search, R.id.toggleButton_app_tag_wild_search_start, 0);
        String screen = AppTools.shows(search, "Stop\ne2003412dc03011912345603\n");
        assertTrue(screen, screen.endsWith("Stop\ne2003412dc03011912345603\nRFID Reader Demo\n"));
        AppTools.tap(search, R.id.toggleButton_app_tag_wild_search_start, 0);
        AppTools.type(search, R.id.editText_app_tag_wild_search_epc_input, "E2003412DC0301191234560*");
        AppTools.tap(search, R.id.toggleButton_app_tag_wild_search_start, 0);
        screen = AppTools.shows(search, "e2003412dc03011912345602\n");
        assertTrue(screen, screen.endsWith("Stop\ne2003412dc03011912345603\ne2003412dc03011912345601\ne2003412dc03011912345602\nRFID Reader Demo\n"));
    }
}
