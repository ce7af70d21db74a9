package md.appmobile.otg;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.github.mjdev.libaums.fs.FileSystem;
import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.partition.Partition;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

import md.appmobile.AppSettings;
import md.appmobile.LogUtil;
import md.appmobile.R;
import md.appmobile.otg.adapters.USBFileAdapter;
import md.appmobile.otg.asynctasks.OTGCopyFileTask;
import md.appmobile.otg.models.OTGFileParams;
import md.appmobile.otg.utils.OTGUtils;
import md.appmobile.otg.utils.USBFileDateComparator;

/**
 *
 * @desc Actividad principal de la librería OTG
 *
 */
public class OTGMainActivity extends Activity {

    private String TAG = OTGMainActivity.class.getSimpleName();

    private static final String ACTION_USB_PERMISSION = "md.appmobile.otg.USB_PERMISSION";
    private PendingIntent mPermissionIntent;
    private UsbManager mUsbManager;
    // Dispositivos USB detectados de tipo MassStorage
    private List<UsbDevice> mDetectedDevices;
    // Dispositivo USB Mass Storage
    private UsbMassStorageDevice mUsbMSDevice;
    private ArrayList<UsbFile> listMultimediaFiles;
    private ListView listView;
    private TextView tvEmptyList;

    BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                LogUtil.writeToFile("ACTION == ACTION_USB_PERMISSION");
                // The lock is taken on the receiver object itself.
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    // Only a granted permission with a device present triggers the scan; a denial
                    // leaves the list as it was.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        // init
                        if (device != null) {
                            // connectDevice picks the first mass storage device, and the scan
                            // picks the first one again, so the device named in the intent is not
                            // necessarily the one read.
                            connectDevice(device);
                            retreiveUsbFiles();
                        }
                    }

                }

            } else {
                LogUtil.writeToFile("ACTION != ACTION_USB_PERMISSION");
            }

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otg_main);

        try {
            LogUtil.createFileOnDevice();
        } catch (IOException e) {

        }

        // Eliminar directorio y ficheros de la caché
        try {
            // The cache is emptied on every start, so files copied by earlier short clicks do not
            // accumulate; mkdirs recreates the empty folder.
            OTGUtils.deleteDir(OTGUtils.FILE_MFLEET_CACHE_PATH);
            OTGUtils.FILE_MFLEET_CACHE_PATH.mkdirs();
        } catch (Exception e) {
            LogUtil.writeToFile("EXCEPCIÓN ELIMINANDO DIRECTORIO CACHE: " + e.toString());
        }

        // Obtener el ListView
        listView = findViewById(R.id.list);

        // TextView vacio
        tvEmptyList = findViewById(R.id.tv_empty);


        try {

            mDetectedDevices = new ArrayList<>();
            // The broadcast carries ACTION_USB_PERMISSION, which is the action mUsbReceiver
            // filters for.
            mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);
            mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

            if (mUsbManager != null) {
                // Obtenemos dispositivos conectados por USB
                HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
                // Si hay uno o más dispositivos conectados
                if (!deviceList.isEmpty()) {
                    Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
                    while (deviceIterator.hasNext()) {
                        UsbDevice device = deviceIterator.next();

                        // Leemos únicamente los dispositivos MEDIA que se han conectado
                        if (OTGUtils.isMassStorageDevice(device)) {
                            mDetectedDevices.add(device);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.writeToFile("EXCEPCIÓN BUSCANDO DISPOSITIVOS: " + e.toString());
        }

        // Solicitamos permisos para acceder a los dispositivos USB de mDetectedDevices
        requestPermission();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registramos el receiver previamente al acceso al USB
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(ACTION_USB_PERMISSION);

        // Attach and detach broadcasts are received too, but only the permission action does
        // anything; the others are just logged.
        registerReceiver(mUsbReceiver, filter);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mUsbReceiver);
        if (mUsbMSDevice != null) {
            mUsbMSDevice.close();
        }
    }

    /**
     * Takes a View so it can act as a click handler; it simply re-runs the scan and list refresh.
     */
    public void buscarFicheros(View view) {

        /**
         * Todas las funcionalidades se realizan automáticamente en onCreate (Permisos, cargar/mostrar ficheros)
         * Únicamente sería necesario llamar al metodo retreiveUsbFiles() (método que realiza todas las funcionalidades)
         */

        // Toast - Búsqueda de ficheros en el Scanner
        Toast.makeText(this,"Búscando ficheros desde escáner ...", Toast.LENGTH_SHORT).show();

        retreiveUsbFiles();
    }

    /**
     * Recorre recursivamente el directorio y añade sus ficheros y directorios a la lista
     * @param usbRoot
     * @param listUsbFiles
     */
    public void findDocs(UsbFile usbRoot, List<UsbFile> listUsbFiles) {

        try {

            // If listing a folder fails, that folder's subtree is skipped and the entries already
            // collected remain.
            List<UsbFile> list = Arrays.asList(usbRoot.listFiles());
            for(UsbFile file: list) {

                if (file.isDirectory()) {
                    listUsbFiles.add(file);
                    // Depth-first walk: a directory is added before its contents.
                    findDocs(file, listUsbFiles);

                }
                else {
                    listUsbFiles.add(file);
                }
            }
        } catch (IOException ioe) {
            LogUtil.writeToFile("FINDOCS -> IOEXCEPTION: " + ioe.toString());
        }

    }

    /**
     * Método para listar los ficheros PDF y JPG que se encuentran en el USB
     */
    private ArrayList<UsbFile> listUsbFiles() {

        // Listado con todos los ficheros (Directorios y ficheros) del USB
        ArrayList<UsbFile> listUsbFilesAndDirectories = new ArrayList<>();

        // Listado de archivos PDF y JPG encontrados en el Scanner
        ArrayList<UsbFile> listUsbFiles = new ArrayList<>();

        // Buscamos USBs conectados
        UsbMassStorageDevice[] devices = UsbMassStorageDevice.getMassStorageDevices(this);
        // Only the first device is read; with no device an empty list is returned.
        if (devices.length > 0) {
            // Se cierra el dispositivo de la búsqueda anterior antes de inicializar el nuevo
            if (mUsbMSDevice != null) {
                mUsbMSDevice.close();
            }
            // Se utiliza el primer dispositivo de la lista
            mUsbMSDevice = devices[0];

            try {
                // Inicializamos el dispositivo
                mUsbMSDevice.init();

                // Obtenemos la partición
                // Only uses the first partition on the device
                Partition partition = mUsbMSDevice.getPartitions().get(0);
                FileSystem fs = partition.getFileSystem();

                // Directorio Raíz
                UsbFile root = fs.getRootDirectory();

                // Recorrer todos los ficheros y directorios del USB
                this.findDocs(root, listUsbFilesAndDirectories);

                // Quedarse con los ficheros de interés (JPG y PDF)
                for (UsbFile file: listUsbFilesAndDirectories) {
                    // findDocs also collects directories, so they are dropped here.
                    if (!file.isDirectory()) {

                        // The match is case-insensitive and anywhere in the name, so "photo.JPG"
                        // and "report.pdf.bak" both pass.
                        if ( ( (file.getName().toLowerCase().contains(".jpg"))
                                || (file.getName().toLowerCase().contains(".pdf")) ) ) {

                            listUsbFiles.add(file);
                        }
                    }

                }

            } catch (Exception e) {
                // ERROR AL INICIALIZAR
                LogUtil.writeToFile("ERROR INICIALIZANDO USB: " + e.toString());
            }

        }

        return listUsbFiles;
    }

    /**
     * Método para inicializar el adapter con los ficheros USB
     */
    private void initializeArrayAdapter() {

        try {

            ArrayList<UsbFile> listUsbFiles = listUsbFiles();

            // Ordenar el listado por fecha de modificación
            Collections.sort(listUsbFiles, new USBFileDateComparator());

            // Asociar el adapter con el listView
            USBFileAdapter adapter = new USBFileAdapter(this, listUsbFiles);
            listView.setAdapter(adapter);

            // An empty result shows the empty view and a toast; otherwise the empty view is
            // hidden.
            if (adapter.getCount() == 0) {
                // Adapter vacío, mostrar TextView de vacío
                tvEmptyList.setVisibility(View.VISIBLE);
                Toast.makeText(this, R.string.scan_no_files_founded, Toast.LENGTH_SHORT).show();

            } else {
                // Adapter con ficheros. Ocultar el TextView de vacío
                tvEmptyList.setVisibility(View.GONE);

            }

            // OnShortClick ListItem (Obtener path del fichero y mostrarlo, abriéndose directamente)
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, final View view,
                                        int position, long id) {

                    Toast.makeText(getApplicationContext(), "Abriendo documento ...", Toast.LENGTH_SHORT).show();

                    UsbFile itemValue = (UsbFile) listView.getItemAtPosition(position);
                    LogUtil.writeToFile("SHORT CLICK -> Position :" + position + "  ListItem : "
                            + itemValue.getName());

                    // Capturar ruta y construir el Intent para mostrar el fichero
                    OTGFileParams param = new OTGFileParams();

                    // DE
                    param.from = itemValue;
                    LogUtil.writeToFile("FICHERO A COPIAR: " + param.from.getName());

                    // A
                    File cacheFile;
                    try {
                        // The cache target is built from the name read from the USB file, so it is
                        // checked to stay inside the cache folder; if it does not, nothing is
                        // copied or opened.
                        cacheFile = resolveChildFile(OTGUtils.FILE_MFLEET_CACHE_PATH, itemValue.getName());
                    } catch (IOException ioe) {
                        LogUtil.writeToFile("IOEXCEPTION RESOLVIENDO FICHERO EN CACHE" + ioe.toString());
                        return;
                    }
                    param.to = cacheFile;
                    LogUtil.writeToFile("FICHERO COPIADO: " + param.to.getAbsolutePath());


                    // Copiar el fichero a la caché y esperar a que termine
                    String exitValue = null;
                    try {
                        OTGCopyFileTask otgCopyFileTask = new OTGCopyFileTask(OTGMainActivity.this, AppSettings.getAppContext());
                        // get() waits until the copy task completes, so the viewer below is
                        // started only after the copy has run, and only if it succeeded.
                        exitValue = otgCopyFileTask.execute(param).get();

                    } catch (InterruptedException ie) {
                        LogUtil.writeToFile("INTERRUPTEDEXCEPTION GUARDAN FICHERO EN CACHE" + ie.toString());
                    } catch (ExecutionException ee) {
                        LogUtil.writeToFile("EXECUTEEXCEPTION GUARDAN FICHERO EN CACHE" + ee.toString());
                    }
                    if (exitValue == null) {
                        return;
                    }

                    LogUtil.writeToFile("FICHERO "+ param.to + " COPIADO CORRECTAMENTE");

                    // Intent de visualización del fichero copiado en la caché
                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    // The MIME type is taken from the cached copy, which keeps the original name
                    // and therefore its extension.
                    String type = OTGUtils.getMimetype(cacheFile);
                    intent.setDataAndType(Uri.fromFile(cacheFile), type);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        LogUtil.writeToFile("ACTIVITYNOTFOUNDEXCEPTION MOSTRANDO FICHERO" + e.toString());
                    }

                }
            });


            /**
             * OnLongClick para ListItem (copiar el fichero y devolver su ruta como resultado)
             */
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                public boolean onItemLongClick(AdapterView<?> parent, final View view,
                                               int position, long id) {

                    String newFileName = "";
                    int selectedIndexValue = 0;

                    Toast.makeText(getApplicationContext(), "Copiando documento ...", Toast.LENGTH_SHORT).show();

                    // Parent -> ListView, con el Position obtendremos el ListItem seleccionado
                    UsbFile itemValue = (UsbFile) listView.getItemAtPosition(position);
                    LogUtil.writeToFile("LONG CLICK -> Position :" +position+ "  ListItem : "
                            +itemValue.getName());

                    // Obtener extensión del fichero seleccionado
                    try {
                        // Seleccionar la extensión del fichero
                        String extension;

                        selectedIndexValue = itemValue.getName().lastIndexOf(".");

                        if (selectedIndexValue >= 0) {
                            // The extension keeps its dot, so "scan.pdf" gives ".pdf".
                            extension = itemValue.getName().substring(selectedIndexValue);
                        } else {
                            extension = "txt";
                        }

                        // Se formatea el nombre de fichero a partir de la fecha de modificación
                        newFileName = (OTGUtils.millisecondsToNameString(itemValue.lastModified()) + extension);

                    } catch (Exception e) {
                        LogUtil.writeToFile("EXCEPTION ACTUALIZANDO FICHERO GUARDADO" + e.toString());
                    }


                    // Parámetros de la copia
                    OTGFileParams param = new OTGFileParams();

                    // DE
                    param.from = itemValue;
                    LogUtil.writeToFile("FICHERO A COPIAR: " + param.from.getName());

                    // A
                    param.to = new File(OTGUtils.FILE_MFLEET_PATH, newFileName);
                    LogUtil.writeToFile("FICHERO COPIADO: " + OTGUtils.MFLEET_PATH + "/" + newFileName);

                    // Copiar fichero
                    String exitValue = null;
                    try {
                        OTGCopyFileTask otgCopyFileTask = new OTGCopyFileTask(OTGMainActivity.this, AppSettings.getAppContext());
                        exitValue = otgCopyFileTask.execute(param).get();

                    } catch (InterruptedException ie) {
                        LogUtil.writeToFile("INTERRUPTEDEXCEPTION GUARDANDO FICHERO EN SCAN" + ie.toString());
                    } catch (ExecutionException ee) {
                        LogUtil.writeToFile("EXECUTEEXCEPTION GUARDANDO FICHERO EN SCAN" + ee.toString());
                    }
                    // Sin copia no se devuelve resultado y la lista sigue abierta
                    if (exitValue == null) {
                        return true;
                    }

                    // Ruta del fichero copiado
                    String filePath = OTGUtils.MFLEET_PATH + "/" + newFileName;



                    /**
                     * Devolver ruta (Nombre y Ruta por parámetro)
                     */
                    Intent intent = new Intent();

                    intent.putExtra("file_path", filePath);
                    intent.putExtra("name", newFileName);

                    // The caller receives the copied file through the "file_path" and "name"
                    // extras.
                    setResult(RESULT_OK, intent);

                    finish();

                    // Returning true consumes the long press, so the short-click handler does not
                    // also fire for it.
                    return true;
                }
            });

        } catch (Exception e) {
            LogUtil.writeToFile("ERROR CONSTRUYENDO ADAPTER" + e.toString());
        }

    }

    /**
     * Recupera los ficheros del USB y construye el adapter con ellos
     */
    private void retreiveUsbFiles() {

        // Listar ficheros y almacenarlos en la lista global
        listMultimediaFiles = listUsbFiles();

        // Logs
        LogUtil.writeToFile("RECUPERAR FICHEROS USB()-> FICHEROS MULTIMEDIA:\n");
        for (UsbFile file: listMultimediaFiles) {
            LogUtil.writeToFile("RECUPERAR FICHEROS USB() -> NOMBRE FICHERO: " + file.getName());
        }

        // Inicializar adapter
        initializeArrayAdapter();
    }

    /**
     * Método para solitar permisos
     */
    public void requestPermission() {
        try {
            // Si hay algún dispositivo detectado, se solicitan permisos sobre el primero
            if (mDetectedDevices.size() > 0) {
                LogUtil.writeToFile("DISPONIBLE USB");
                LogUtil.writeToFile("REQUEST PERMISSIONS SOBRE DISPOSITIVO 0");
                // Permission is requested for the first detected device only; the answer arrives
                // later as an ACTION_USB_PERMISSION broadcast to mUsbReceiver.
                mUsbManager.requestPermission(mDetectedDevices.get(0), mPermissionIntent);
            } else {
                LogUtil.writeToFile("NINGÚN USB DISPONIBLE");
            }
        } catch (Exception e) {
            LogUtil.writeToFile("EXCEPCIÓN SOLICITANDO PERMISOS: " + e.toString());
        }
    }

    /**
     * Conecta con el primer dispositivo USB Mass Storage disponible
     * @param device
     */
    private void connectDevice(UsbDevice device) {

        // The permission check is only logged; whatever it returns, the first device from the
        // library is selected.
        if (mUsbManager.hasPermission(device)) {
            LogUtil.writeToFile("CONNECTDEVICE() -> TIENE PERMISOS HABILITADOS");
        }

        UsbMassStorageDevice[] devices = UsbMassStorageDevice.getMassStorageDevices(this);

        if (devices.length > 0) {
            // Se cierra el dispositivo de la búsqueda anterior
            if (mUsbMSDevice != null) {
                mUsbMSDevice.close();
            }
            // Se utiliza el primer dispositivo de la lista
            mUsbMSDevice = devices[0];

        }

    }

    /**
     * Construye el fichero dentro del directorio base, comprobando que no queda fuera de él
     */
    private static File resolveChildFile(File baseDir, String name) throws IOException {
        File target = new File(baseDir, name);
        // Both paths are made canonical before comparing, so ".." segments and symbolic links are
        // resolved first; a name such as "../a.pdf" lands outside the base and is rejected.
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The separator is appended so that a sibling folder sharing the prefix does not pass;
        // with base /cache, the target /cache2/a.pdf starts with "/cache" but not with "/cache/".
        if (!targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("Ruta fuera del directorio: " + name);
        }
        return target;
    }


}
