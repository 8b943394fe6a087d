/*
 * Tests the place picker and the map view on their own, opening each activity directly with no
 * login, server or setup method. After each test, the screens are closed and the call and client
 * objects are destroyed. The picker is expected to list five nearby places. It refuses to send
 * with nothing chosen, and returns the chosen PoiItem with RESULT_OK. The map screen is expected
 * to show the name and detail passed in its intent.
 */
package com.zenrimex.cloud.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.PoiItem;
import com.zenrimex.cloud.JCCall;
import com.zenrimex.cloud.JCClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Picking a place near the user to send, and showing a received place on the map. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    @After
    public void destroyClient() {
        Screens.closeAll();
        JCCall.destroy();
        JCClient.destroy();
    }

    @Test
    public void nearbyPlaceIsPickedAndReturned() {
        LocationActivity location = Screens.open(LocationActivity.class, new Intent());
        RecyclerView places = location.findViewById(R.id.recycler_view_contacts);
        // Waits for all five items in the adapter and more than one row laid out, because the row
        // at index 1 is tapped later.
        Screens.await(() -> places.getAdapter().getItemCount() == 5 && places.getChildCount() > 1);
        Screens.click(location.getWindow().getDecorView(), "发送");
        // With nothing selected, sending only shows this toast and the screen stays open.
        assertEquals("请选择位置", ShadowToast.getTextOfLatestToast());

        // The row at index 1 holds the place titled City Museum, which the returned result must
        // carry.
        places.getChildAt(1).performClick();
        Screens.click(location.getWindow().getDecorView(), "发送");
        assertTrue(location.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(location).getResultCode());
        // The picked place comes back as a parcelable extra under
        // LocationActivity.POI_SELECT_ITEM.
        PoiItem place = shadowOf(location).getResultIntent().getParcelableExtra(LocationActivity.POI_SELECT_ITEM);
        assertEquals("City Museum", place.getTitle());

        // a search that fails brings no result and shows no places
        location.onPoiSearched(null, 1802);
        assertEquals(0, places.getAdapter().getItemCount());
    }

    @Test
    public void receivedPlaceIsShownOnTheMap() {
        // The map screen reads the coordinates and both texts from the extras latitude, longitude,
        // name and detail.
        EmbeddedMapActivity map = Screens.open(EmbeddedMapActivity.class, new Intent().putExtra("latitude", 39.9120)
                .putExtra("longitude", 116.3970).putExtra("name", "City Museum").putExtra("detail", "12 Museum Street"));
        assertTrue(Screens.texts(map).containsAll(Arrays.asList("City Museum", "12 Museum Street")));
    }
}
