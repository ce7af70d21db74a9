/*
 * Shows an AppCompat alert dialog whose custom layout displays the string handed to getInstance.
 * getInstance stores it in the arguments bundle under "someArgument", and onCreate reads it back
 * along with the host activity and its layout inflater. onCreateDialog then inflates the layout,
 * fills it through initDialogUi and wraps it with a title and positive and negative buttons.
 * onCreate must run before onCreateDialog, since the dialog is built from the activity and
 * inflater it stores.
 */
package md.appmobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

public class AppCompatMaterialAlertDialog extends DialogFragment {

    private TextView tv_my_textview;

    private CheckBox cb_my_checkbox;

    private String textToShow;

    private LayoutInflater inflater;
    private Activity activity;

    /**
     * Passing the text through arguments rather than a field lets the framework restore it when
     * the fragment is recreated.
     */
    public static AppCompatMaterialAlertDialog getInstance(String someArgument){
        AppCompatMaterialAlertDialog appCompatMaterialAlertDialog = new AppCompatMaterialAlertDialog();
        Bundle bundle = new Bundle();
        bundle.putString("someArgument",someArgument);
        appCompatMaterialAlertDialog.setArguments(bundle);
        return appCompatMaterialAlertDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        inflater = activity.getLayoutInflater();
        // getArguments is non-null here only when the fragment was built by getInstance.
        textToShow = getArguments().getString("someArgument");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // No parent is given because the AlertDialog hosts the view through setView below.
        View v = inflater.inflate(R.layout.custom_layout, null);
        initDialogUi(v);

        final AlertDialog d = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                .setTitle(getString(R.string.some_dialog_title))
                .setCancelable(true)
                .setPositiveButton(activity.getString(R.string.some_dialog_title_btn_positive), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doSomething();
                        dismiss();
                    }
                })
                .setNegativeButton(activity.getString(R.string.some_dialog_title_btn_negative), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                })
                .setView(v)
                .create();

        // The positive button is recoloured in the show listener because getButton returns it only
        // once the dialog has been shown.
        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button b = d.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        });

        return d;
    }

    private void doSomething() {
    }

    /**
     * Must run before the dialog is built, as it binds the views of the freshly inflated root and
     * puts textToShow into the text view.
     */
    private void initDialogUi(View root) {
        tv_my_textview = root.findViewById(R.id.tv_my_textview);
        tv_my_textview.setText(textToShow);

        cb_my_checkbox = root.findViewById(R.id.cb_my_checkbox);
        cb_my_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });

    }
}
