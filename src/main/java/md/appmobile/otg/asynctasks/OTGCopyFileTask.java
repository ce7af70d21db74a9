package md.appmobile.otg.asynctasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.github.mjdev.libaums.fs.UsbFileInputStream;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import md.appmobile.LogUtil;
import md.appmobile.otg.models.OTGFileParams;

/**
 * Copia un fichero del USB a un fichero local; su resultado es null si la copia falla
 */
public class OTGCopyFileTask extends AsyncTask<OTGFileParams, Void, String> {

    /**
     * La copia no necesita la actividad ni el contexto de quien la lanza
     */
    public OTGCopyFileTask(Activity activity, Context context) {
    }

    @Override
    protected String doInBackground(OTGFileParams... params) {
        OTGFileParams param = params[0];
        param.to.getParentFile().mkdirs();
        try (InputStream in = new UsbFileInputStream(param.from);
             OutputStream out = new FileOutputStream(param.to)) {
            in.transferTo(out);
            return "Copiado " + param.from.getName() + " en " + param.to.getAbsolutePath();
        } catch (IOException e) {
            LogUtil.writeToFile("OTGCopyFileTask -> IOEXCEPTION: " + e.toString());
            return null;
        }
    }
}
