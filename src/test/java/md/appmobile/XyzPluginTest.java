/*
 * Runs the plugin registered as XYZ through its execute entry point once the launcher is up: text
 * that actionTwo returns must come back unchanged from actionThree. The other actions fail, each
 * in its own way.
 */
package md.appmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class XyzPluginTest extends AppTest {

    @Before
    public void setUp() throws Exception {
        startLauncher();
    }

    private PluginResult xyz(String action, String text) throws Exception {
        return execute("XYZ", action, new JSONArray().put(text));
    }

    @Test
    public void encryptsAndDecryptsText() throws Exception {
        PluginResult encrypted = xyz("actionTwo", "hola");
        // getStatus gives the status as an int, so it is compared with the enum's ordinal.
        assertEquals(PluginResult.Status.OK.ordinal(), encrypted.getStatus());
        String cipherText = new JSONObject(encrypted.getMessage()).getString("result");
        assertNotEquals("hola", cipherText);

        PluginResult decrypted = xyz("actionThree", cipherText);
        assertEquals(PluginResult.Status.OK.ordinal(), decrypted.getStatus());
        assertEquals("hola", new JSONObject(decrypted.getMessage()).getString("result"));

        // actionThree gives an error status for text that actionTwo did not produce.
        assertEquals(PluginResult.Status.ERROR.ordinal(), xyz("actionThree", "hola").getStatus());
    }

    @Test
    public void hiddenStringsGiveNoValue() throws Exception {
        assertThrows(NullPointerException.class, () -> xyz("actionOne", "x"));
        assertEquals(PluginResult.Status.ERROR.ordinal(), xyz("actionFour", "x").getStatus());
        assertEquals(PluginResult.Status.ERROR.ordinal(), xyz("actionFive", "x").getStatus());
        // An action name the plugin does not handle makes execute return false without throwing,
        // even with no callback context.
        assertFalse(pluginManager(launcher.get()).getPlugin("XYZ").execute("otra", new JSONArray().put("x"), null));
    }
}
