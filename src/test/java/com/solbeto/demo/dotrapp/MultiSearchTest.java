/*
 * Fills the multi-tag search list's 50 slots by hand and runs a search that marks each filled slot
 * as found or not found. EPCs are entered through a row's write button and AppTools.answer. A
 * duplicate is refused. The slots survive closing and reopening the screen, and the sub menu's
 * clear item empties them again. row and mark read one list row, and its result icon, by position.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.solbeto.demo.standin.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class MultiSearchTest {

    private static View row(ActivityController<AppSearchMultiTagActivity> search, int i) {
        return ((ListView) search.get().findViewById(R.id.listView_app_tagsearch_multi)).getChildAt(i);
    }

    private static int mark(ActivityController<AppSearchMultiTagActivity> search, int i) {
        ImageView icon = row(search, i).findViewById(R.id.imageView_app_tag_multisearch_isread);
        // A row with no icon gives 0, which tells an empty or unmarked slot apart from icon_ok and
        // icon_nok.
        return icon.getDrawable() == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void marksTheListedTagsInTheField() {
        MainActivity main = AppTools.connected();
        ActivityController<AppSearchMultiTagActivity> search = AppTools.open(main, 3, AppSearchMultiTagActivity.class);
        ListView list = search.get().findViewById(R.id.listView_app_tagsearch_multi);
        AppTools.until(() -> list.getCount() == 50);
        assertEquals(50, list.getCount());
        String[] epcs = {Flows.reader.epc(1), "E2003412DC03011912345699", Flows.reader.epc(2)};
        for (int i = 0; i < 3; i++) {
            row(search, i).findViewById(R.id.imageButton_app_tag_multisearch_write).performClick();
            AppTools.answer(epcs[i]);
        }
        // An EPC another slot holds is refused and not written.
        row(search, 3).findViewById(R.id.imageButton_app_tag_multisearch_write).performClick();
        AppTools.answer(epcs[0]);
        assertTrue(Screen.dialog().contains("already in the list"));
        // No command carrying the duplicate EPC in this form may have reached the reader.
        assertEquals(0, ScanTab.sent("Rf.ssl,3,24," + epcs[0]));
        // Deleting slot 2 leaves it empty, so the search gives it no mark.
        row(search, 2).findViewById(R.id.imageButton_app_tag_multisearch_delete).performClick();
        AppTools.tap(search.get(), R.id.toggleButton_app_tag_search_multi_start, 0);
        AppTools.shows(search.get(), "Start\n");
        assertEquals(R.drawable.icon_ok, mark(search, 0));
        assertEquals(R.drawable.icon_nok, mark(search, 1));
        assertEquals(0, mark(search, 2));
        Flows.back(search, main);

        search = AppTools.open(main, 3, AppSearchMultiTagActivity.class);
        String screen = AppTools.shows(search.get(), "\n8\n");
        // After reopening, the kept EPCs show in lower case, and the deleted slot 2 shows as a
        // blank.
        assertTrue(screen, screen.contains("0\n" + epcs[0].toLowerCase() + "\n1\n" + epcs[1].toLowerCase() + "\n2\n \n3\n"));
        AppTools.tap(search.get(), R.id.imageButton_app_tagsearch_multi_sub_menu, 0);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_multisearch_sub_clear));
        AppTools.idle(1000);
        // Clearing empties the slots but keeps all 50 rows, numbered again from 0.
        assertEquals(50, ((ListView) search.get().findViewById(R.id.listView_app_tagsearch_multi)).getCount());
        screen = Screen.text(search.get());
        assertTrue(screen, screen.contains("Start\n0\n1\n2\n3\n"));
    }
}
