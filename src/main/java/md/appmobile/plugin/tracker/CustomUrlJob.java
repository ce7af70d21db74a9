/*
 * Queue job built from a URL template and the data of one position. The constructor fills each
 * placeholder with its URL-encoded value, adding the speed of the newest record in
 * LocationUpdatesService.registrosMedios. onRun then sends the GET and treats any answer other
 * than 200 as a failure, which the queue reruns.
 */
package md.appmobile.plugin.tracker;

import android.location.Location;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import md.appmobile.LogUtil;

/**
 * Envía una posición al servidor del tracker con un GET, sustituyendo cada %NOMBRE de la URL por su
 * valor. Requiere red; un envío fallido lanza una excepción para que la cola lo repita.
 */
public class CustomUrlJob extends Job {

    private static final String TAG = CustomUrlJob.class.getSimpleName();
    private static final int PRIORITY = 1;

    private final String url;

    public CustomUrlJob(String url, Location location, String desc, int satellites, float battery, String aid,
                        String state, String probability, String interval, String prive) {
        // Priority 1; requireNetwork makes the queue wait for a connection before running the job.
        super(new Params(PRIORITY).requireNetwork());
        // La velocidad calculada por el servicio para esta posición es la del último registro
        float velC = LocationUpdatesService.registrosMedios.getLast().velocidad;
        // String.replace swaps every literal occurrence, so a placeholder may appear several
        // times. Encoding turns any % in a value into %25, so a value can't form a new
        // placeholder; for example, desc "a b" becomes a+b.
        this.url = url
                .replace("%LAT", encode(location.getLatitude()))
                .replace("%LON", encode(location.getLongitude()))
                .replace("%SAT", encode(satellites))
                .replace("%DESC", encode(desc))
                .replace("%ALT", encode(location.getAltitude()))
                .replace("%SPD", encode(location.getSpeed()))
                .replace("%ACC", encode(location.getAccuracy()))
                .replace("%DIR", encode(location.getBearing()))
                .replace("%PROV", encode(location.getProvider()))
                .replace("%TIME", encode(location.getTime()))
                .replace("%BATT", encode(battery))
                .replace("%AID", encode(aid))
                .replace("%SER", encode(TrackerUtils.getBuildSerial()))
                .replace("%STA", encode(state))
                .replace("%PROB", encode(probability))
                .replace("%INTER", encode(interval))
                .replace("%prive", encode(prive))
                .replace("%velC", encode(velC));
    }

    private static String encode(Object value) {
        try {
            // String.valueOf turns null into the text null before encoding.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (IOException e) {
            // The catch exists because UnsupportedEncodingException is a checked IOException.
            return "";
        }
    }

    @Override
    public void onAdded() {
        LogUtil.writeToFile(TAG + "_onAdded()");
    }

    @Override
    public void onRun() throws Throwable {
        LogUtil.writeToFile(TAG + "_onRun()");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                // Any status other than 200, even 204, throws here, and shouldReRunOnThrowable
                // then asks for a rerun.
                throw new IOException("Respuesta del servidor del tracker: " + responseCode);
            }
        } finally {
            connection.disconnect();
        }
    }

    @Override
    protected void onCancel() {
        LogUtil.writeToFile(TAG + "_onCancel()");
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        LogUtil.writeToFile(TAG + "_shouldReRunOnThrowable()->" + throwable.toString());
        return true;
    }
}
