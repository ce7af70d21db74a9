/*
 * ArrayAdapter that shows a list of UsbFile objects in the platform's one-line list rows.
 */
package md.appmobile.otg.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.github.mjdev.libaums.fs.UsbFile;

import java.util.ArrayList;

/**
 * Lista de ficheros del USB: una fila por fichero con su nombre
 */
public class USBFileAdapter extends ArrayAdapter<UsbFile> {

    public USBFileAdapter(Context context, ArrayList<UsbFile> files) {
        super(context, android.R.layout.simple_list_item_1, files);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class inflates or reuses a simple_list_item_1 TextView filled with the item's
        // toString(); that text is then replaced with the file's name.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getName());
        return view;
    }
}
