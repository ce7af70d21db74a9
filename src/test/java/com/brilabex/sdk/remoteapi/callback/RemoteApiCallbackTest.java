/*
 * Tests how CallbacksManager routes "data?id" strings to listeners registered by id, and how
 * OnSearchListener turns a JSON search answer into WayPoint results. The manager is a shared
 * singleton, so each case in this class uses its own ids.
 */
package com.brilabex.sdk.remoteapi.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brilabex.sdk.remoteapi.model.WayPoint;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import md.appmobile.AppTest;

public class RemoteApiCallbackTest extends AppTest {

    private final CallbacksManager callbacks = CallbacksManager.getInstance();

    private static class Recorder extends SdkCallbackBase {
        final List<String> received = new ArrayList<>();

        @Override
        void triggerCallback(String data) {
            received.add(data);
        }
    }

    private static class Search extends OnSearchListener {
        String input;
        ArrayList<WayPoint> results;
        /**
         * Starts at 99, so an unchanged value shows that onResult was not called.
         */
        int resultCode = 99;

        @Override
        public void onResult(String inputStr, ArrayList<WayPoint> results, int resultCode) {
            this.input = inputStr;
            this.results = results;
            this.resultCode = resultCode;
        }
    }

    @Test
    public void callbacksPairIdsWithListenersOnce() {
        Recorder first = new Recorder();
        callbacks.add(7, first);
        callbacks.processCallback("payload?7");
        // A listener fires once: the second answer for id 7 is not delivered to it.
        callbacks.processCallback("again?7");
        assertEquals(List.of("payload"), first.received);

        // Data that arrives before any listener is kept and given to the first listener added for
        // that id.
        callbacks.processCallback("early?8");
        Recorder later = new Recorder();
        callbacks.add(8, later);
        callbacks.add(8, new Recorder());
        assertEquals(List.of("early"), later.received);

        Recorder nobody = new Recorder();
        callbacks.add(-1, nobody);
        callbacks.add(9, nobody);
        // An id of -1, a non-numeric id and data with no ? reach no one. The id follows the last
        // ?, so a?b?9 gives a?b to id 9.
        callbacks.processCallback("x?-1");
        callbacks.processCallback("x?a");
        callbacks.processCallback("x");
        callbacks.processCallback("a?b?9");
        assertEquals(List.of("a?b"), nobody.received);
    }

    @Test
    public void searchResultsBecomeWayPoints() {
        Search search = new Search();
        search.triggerCallback("{\"input\":\"calle\",\"results\":[{\"addr\":\"A\",\"x\":1,\"y\":2},"
                + "{\"addr\":\"B\",\"x\":3,\"y\":4},{\"addr\":\"C\",\"x\":5}]}");
        assertEquals("calle", search.input);
        assertEquals(OnSearchListener.RC_OK, search.resultCode);
        assertEquals(2, search.results.size());
        assertEquals("B", search.results.get(1).getName());
        assertEquals(3, search.results.get(1).getX());
        assertEquals(4, search.results.get(1).getY());

        for (String bad : new String[]{"", "no json"}) {
            Search failed = new Search();
            failed.triggerCallback(bad);
            assertEquals(OnSearchListener.RC_UNKNOWN_ERROR, failed.resultCode);
            assertNull(failed.input);
            assertNull(failed.results);
        }
    }
}
