/*
 * Runs the app's home screen. On creation it makes sure the files directory has "data", "info" and
 * "expenses" subfolders, stores their paths in static fields, and fills a year spinner from the
 * names of the files stored there. Most buttons open another screen and close this one. Each tap
 * first shows the shared static progress dialog `loading`, which the next Home instance cancels in
 * onCreate. Backup goes from chooserDialog to helpDialog to createFile(BACKUP) and then the folder
 * picker registered as mGetContent. Its callback reads requestCode to decide whether to copy the
 * three folders out to a PGM_backup directory through copyFile or copy them back in.
 */
package weldenor.reer.weldenor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import weldenor.reer.weldenor.expenses.Expenses;
import weldenor.reer.weldenor.info.Info;
import weldenor.reer.weldenor.new_appointment.New_appointment;
import weldenor.reer.weldenor.purchase_invoices.PurchaseInvoices;
import weldenor.reer.weldenor.service_records.ServiceRecords;
import weldenor.reer.weldenor.waiting_list.WaitingList;

public class Home extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so the value outlives this activity instance; it starts as the current four-digit
     * year and is then replaced by whatever the spinner selects.
     */
    public static String selectedYear;
    /**
     * Captured from the new-appointment button before any tap restyles a button; installFull uses
     * it to give the backup button its normal look back.
     */
    public static Drawable btnBackground;
    /**
     * Shared between screens: load() replaces it with a new dialog, onCreate and chooserDialog
     * cancel it, and the picker callback dismisses it.
     */
    public static ProgressDialog loading;
    /**
     * Absolute paths of the data, expenses and info folders, assigned on every onCreate.
     */
    public static String path, expens, infPath;
    /**
     * Request codes kept in requestCode so the single picker callback can tell a backup result
     * from a restore result.
     */
    private static final int BACKUP = 42;
    private static final int RESTORE = 43;
    private static final String TAG = "-O-O-O-O-O-O-O-O-O-O-O-";
    public File directory;
    /**
     * A fixed locale keeps the year text independent of the device's locale settings.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy", Locale.ENGLISH);
    FloatingActionButton exit;
    private Button waiting_listBtn, new_appBtn, service_records, expensesBtn, expensesRecordBtn, backupBtn, infoBtn;
    /**
     * Set by createFile just before the picker launches, and read when its result arrives.
     */
    private int requestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_home);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        // Must be set before existingFiles runs, because that method leaves out this year while
        // scanning and then adds it once at the end.
        selectedYear = sdf.format(new Date());
        directory = getFilesDir().getAbsoluteFile();
        String Checkpath = directory.toString() + File.separator + "data";
        String CheckInfoPath = directory.toString() + File.separator + "info";
        String Checkexpens = directory.toString() + File.separator + "expenses";
        File dir = new File(Checkpath);
        File infDir = new File(CheckInfoPath);
        File expensDir = new File(Checkexpens);
        // Creation is attempted only when the folder is missing, and a failure is only logged; the
        // path fields below are assigned either way.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "Directory creation failed.");
        }
        if (!infDir.exists() && !infDir.mkdirs()) {
            Log.e(TAG, "Directory creation failed.");
        }
        if (!expensDir.exists() && !expensDir.mkdirs()) {
            Log.e(TAG, "Directory creation failed.");
        }
        path = dir.getAbsolutePath();
        infPath = infDir.getAbsolutePath();
        expens = expensDir.getAbsolutePath();
        infoBtn = findViewById(R.id.infoBtn);
        infoBtn.setTextSize(14);
        infoBtn.setOnClickListener(this);
        Spinner yearSpinner = findViewById(R.id.yearSpinner);
        yearSpinner.setGravity(Gravity.CENTER);
        // Depends on path and expens, so it has to come after those fields are assigned above.
        List<String> listYear = existingFiles();
        ArrayAdapter<String> spAdapter = new ArrayAdapter<>(Home.this, R.layout.layout_year_spinner, listYear);
        spAdapter.setDropDownViewResource(R.layout.layout_year_spinner);
        yearSpinner.setAdapter(spAdapter);
        // The list is sorted ascending, so the last entry is the largest year; with
        // ["2022","2023","2024"] the spinner starts on "2024".
        yearSpinner.setSelection(yearSpinner.getCount() - 1);
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedYear = yearSpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        findViewById(R.id.carImage).setOnClickListener(this);
        waiting_listBtn = findViewById(R.id.waitingListBtn);
        waiting_listBtn.setOnClickListener(this);
        new_appBtn = findViewById(R.id.newAppBtn);
        new_appBtn.setOnClickListener(this);
        service_records = findViewById(R.id.recordsBtn);
        service_records.setOnClickListener(this);
        expensesBtn = findViewById(R.id.expensesBtn);
        expensesBtn.setOnClickListener(this);
        expensesRecordBtn = findViewById(R.id.expensesRecordBtn);
        expensesRecordBtn.setOnClickListener(this);
        backupBtn = findViewById(R.id.backupRestoreBtn);
        backupBtn.setOnClickListener(this);
        exit = findViewById(R.id.exitButtonHome);
        // Routed through onBackPressed, which finishes this activity.
        exit.setOnClickListener(view -> onBackPressed());
        btnBackground = new_appBtn.getBackground();
        // Closes a dialog that a screen may have opened with load() just before it started Home.
        if (loading != null) {
            loading.cancel();
        }
    }

    @Override
    public void onClick(View view) {
        // Each navigation branch marks the tapped button, shows the wait dialog, starts the target
        // screen with a slide animation and finishes Home. The backup branch keeps Home open, and
        // the car image only opens a web page, without a wait dialog.
        int id = view.getId();
        if (id == R.id.infoBtn) {
            infoBtn.setBackground(getResources().getDrawable(R.drawable.groupbox_background));
            load(this);
            startActivity(new Intent(this, Info.class));
            overridePendingTransition(R.animator.slide_from_right, R.animator.slide_to_left);
            // Finishing Home means the new screen has to start Home again to come back.
            super.finish();
        } else if (id == R.id.newAppBtn) {
            new_appBtn.setBackground(getResources().getDrawable(R.drawable.groupbox_background));
            load(this);
            startActivity(new Intent(getApplicationContext(), New_appointment.class));
            overridePendingTransition(R.animator.slide_from_right, R.animator.slide_to_left);
            super.finish();
        } else if (id == R.id.waitingListBtn) {
            waiting_listBtn.setBackground(getResources().getDrawable(R.drawable.groupbox_background));
            load(this);
            startActivity(new Intent(getApplicationContext(), WaitingList.class));
            overridePendingTransition(R.animator.slide_from_right, R.animator.slide_to_left);
            super.finish();
        } else if (id == R.id.recordsBtn) {
            service_records.setBackground(getResources().getDrawable(R.drawable.groupbox_background));
            load(this);
            startActivity(new Intent(getApplicationContext(), ServiceRecords.class));
            overridePendingTransition(R.animator.slide_from_right, R.animator.slide_to_left);
            super.finish();
        } else if (id == R.id.expensesBtn) {
            expensesBtn.setBackground(getResources().getDrawable(R.drawable.groupbox_background));
            load(this);
            startActivity(new Intent(getApplicationContext(), Expenses.class));
            overridePendingTransition(R.animator.slide_from_right, R.animator.slide_to_left);
            super.finish();
        } else if (id == R.id.expensesRecordBtn) {
            expensesRecordBtn.setBackground(getResources().getDrawable(R.drawable.groupbox_background));
            load(this);
            startActivity(new Intent(getApplicationContext(), PurchaseInvoices.class));
            overridePendingTransition(R.animator.slide_from_right, R.animator.slide_to_left);
            super.finish();
        } else if (id == R.id.backupRestoreBtn) {
            backupBtn.setBackground(getResources().getDrawable(R.drawable.groupbox_background));
            // The dialog is shown here and cancelled by chooserDialog right after its own dialog
            // appears.
            load(this);
            chooserDialog();
        } else if (id == R.id.carImage) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-vendor.example")));
        }
    }
  /**
   * Takes a Context so the prompt can be built on whichever screen calls it.
   */
  public void installFull(Context context) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setCancelable(true);
    builder.setTitle("Private Garage Manager");
    builder.setMessage("To unlock all features please buy full version Private Garage Manager");
    builder.show();
    // Null when the prompt is shown from another screen through a new Home().
    if (backupBtn != null) backupBtn.setBackground(btnBackground);
  }

    /**
     * The negative button, labelled "Backup", leads on to helpDialog; the positive one, labelled
     * "Restore", only shows the full-version prompt.
     */
    private void chooserDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);
        builder.setCancelable(true);
        builder.setTitle("Backup or Restore ?");
        builder.setNegativeButton("Backup", (dialogInterface, i) -> helpDialog());
        builder.setPositiveButton("Restore", (dialog, which) -> installFull(this));
        builder.show();
        // loading is not null here, because onClick calls load() before this method.
        loading.cancel();
    }

    private void helpDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle("Select where to save data");
        builder.setPositiveButton("Ok", (dialog, which) -> createFile(BACKUP));
        builder.show();
    }

    /**
     * The code is stored before the picker launches because the result callback has no other way
     * to know which operation started it.
     */
    private void createFile(int requestCode) {
        this.requestCode = requestCode;
        // Asks the user to pick a folder (a document tree) rather than a single file, so several
        // files can be created inside it.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        mGetContent.launch(intent);
    }

    /**
     * Creates a document named inputFile in outputPath with an empty MIME type, then streams into
     * it. The source is the local file inputPath + inputFile when outUri is null (backup), or the
     * content URI outUri otherwise (restore). inputPath is only read in the local case.
     */
    private void copyFile(String inputPath, String inputFile, DocumentFile outputPath, Uri outUri) {
        InputStream in;
        OutputStream out;
        try {
            DocumentFile newFile = Objects.requireNonNull(outputPath).createFile("", inputFile);
            out = getContentResolver().openOutputStream(Objects.requireNonNull(newFile).getUri());
            if (outUri == null) {
                in = new FileInputStream(inputPath + inputFile);
            } else {
                in = getContentResolver().openInputStream(outUri);
            }
            // Copies in 64 KiB chunks; read returns -1 at end of stream, which ends the loop.
            byte[] buffer = new byte[65536];
            int read;
            while ((read = Objects.requireNonNull(in).read(buffer)) != -1) {
                if (out != null) {
                    out.write(buffer, 0, read);
                }
            }
            if (out != null) {
                out.flush();
                out.close();
            }
            in.close();
        } catch (Exception e) {
            // Any failure lands here, including a null target folder or a null created file caught
            // by requireNonNull.
            e.printStackTrace();
            // The copy goes on with the next file, so the user is told which one is missing.
            Toast.makeText(getApplicationContext(), "Not copied: " + inputFile, Toast.LENGTH_LONG).show();
        }
    }

  /**
   * Replaces the shared static dialog each time it is called; the user can also close it by
   * tapping outside.
   */
  public void load(Context context){
    loading = new ProgressDialog(context, R.style.CustomProgress);
    loading.setMessage("WAIT...");
    loading.setCanceledOnTouchOutside(true);
    Objects.requireNonNull(loading.getWindow()).setBackgroundDrawableResource(R.color.clear);
    loading.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
    loading.show();
  }


                /**
                 * Registered as a field initializer so registration happens before the activity
                 * starts, which the activity-result API requires.
                 */
                ActivityResultLauncher<Intent> mGetContent = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
              @Override
              public void onActivityResult(ActivityResult result) {
                try {
                  // getData is null when the picker is cancelled; the resulting exception is
                  // caught below, and the activity is still recreated.
                  Uri outUri = Objects.requireNonNull(result.getData()).getData();
                  if (requestCode == RESTORE) {
                    DocumentFile mediaDocument = DocumentFile.fromTreeUri(getApplicationContext(), outUri);
                    if (mediaDocument != null) {
                      // If the chosen folder has another name, the user is asked to pick again;
                      // the code below still runs for the folder already chosen.
                      if (!Objects.requireNonNull(mediaDocument.getName()).equals("PGM_backup")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);
                        builder.setCancelable(true);
                        builder.setTitle("Select PGM_backup folder only");
                        builder.setPositiveButton("Ok", (dialog, which) -> createFile(RESTORE));
                        builder.show();
                      }
                      // Deletes the top-level files and the files one level inside each subfolder,
                      // but keeps the subfolders themselves so findFile can locate them below.
                      File[] files = directory.listFiles();
                      if (files != null) {
                        for (File file : files) {
                          if (file.isDirectory()) {
                            File[] files1 = file.listFiles();
                            if (files1 != null) {
                              for (File file1 : files1) {
                                if (file1.delete()) {
                                  Log.d(TAG, "onActivityResult: " + file1.getName() + " deleted");
                                }
                              }
                            }
                          } else {
                            if (file.delete()) {
                              Log.d(TAG, "onActivityResult: " + file.getName() + " deleted");
                            }
                          }
                        }
                      }
                      // Wraps the local files directory so its subfolders can be found by name and
                      // used as copy targets.
                      DocumentFile current = DocumentFile.fromFile(directory);
                      for (DocumentFile folder : mediaDocument.listFiles()) {
                        // Only the three known folder names are restored; other entries in the
                        // backup are ignored.
                        if (Objects.requireNonNull(folder.getName()).equals("data") || folder.getName().equals("expenses") || folder.getName().equals("info")) {
                          DocumentFile finalFolder = current.findFile(Objects.requireNonNull(folder.getName()));
                          for (DocumentFile files1 : folder.listFiles()) {
                            // The document URI is passed as outUri, so copyFile reads through the
                            // content resolver instead of the local path.
                            copyFile(files1.getUri() + File.separator, files1.getName(), finalFolder, files1.getUri());
                          }
                        }
                      }
                    }
                    loading.dismiss();
                    // Recreating reloads the year spinner from the restored files.
                    recreate();
                  }
            if (requestCode == BACKUP) {
                DocumentFile mediaDocument = DocumentFile.fromTreeUri(getApplicationContext(), outUri);
                if (mediaDocument != null) {
                  // Any previous PGM_backup in the chosen location is deleted, so every backup
                  // starts from an empty folder.
                  DocumentFile oldBackup = mediaDocument.findFile("PGM_backup");
                  if (oldBackup != null) {
                    oldBackup.delete();
                  }
                    mediaDocument.createDirectory("PGM_backup");
                  }
                    DocumentFile backupFolder = null;
                  if (mediaDocument != null) {
                    // Looked up again by name because the directory created above is not kept in a
                    // variable.
                    backupFolder = mediaDocument.findFile("PGM_backup");
                  }
             File[] files = directory.listFiles();
                  if (files != null) {
                    for (File folder : files) {
                      // Copies only the data, expenses and info folders, and only when the backup
                      // folder exists.
                      if ((folder.getName().equals("data") || folder.getName().equals("expenses") || folder.getName().equals("info")) && backupFolder != null) {
                          backupFolder.createDirectory(folder.getName());
                    File[] fileToBackup = folder.listFiles();
                  if (fileToBackup != null) {
                    for (File file : fileToBackup) {
                      // The subfolder created above is located again for each file before that
                      // file is copied.
                      DocumentFile targetFolder = backupFolder.findFile(folder.getName());
                      // Builds the local source path with a trailing separator, for example the
                      // files directory + "/data/" + the file name.
                      copyFile(directory + File.separator + folder.getName() + File.separator, file.getName(), targetFolder, null);
                    }
                  }
                }
            }
          }
                  loading.dismiss();
                  recreate();
                }
                     } catch (Exception e) {
                e.printStackTrace();
              }
              // Runs after every result, whether or not an exception was thrown.
              recreate();
                }
            });

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back sends the task to the background before the default handling runs; other keys, such as
    // volume, only get the default handling.
    if (keyCode == KeyEvent.KEYCODE_BACK) moveTaskToBack(true);
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onBackPressed() {
    // Finishing without the default handling simply closes this screen.
    super.finish();
  }

    /**
     * Builds the spinner's year list from file names. Characters 9–12 are taken from names in data
     * and characters 8–11 from names in expenses, and the current year is skipped there and added
     * once at the end. The list is then sorted and deduplicated. Example: data years 2022 and
     * 2022, an expenses year 2023 and a current year 2024 give [2022, 2022, 2023, 2024], which
     * becomes [2022, 2023, 2024].
     */
    private List<String> existingFiles() {
        List<String> list = new ArrayList<String>();
        File dataDir = new File(path);
        File expensesDir = new File(expens);
        try {
            if (dataDir.listFiles() != null) {
                for (File f : dataDir.listFiles()) {
                    if (f.isFile()) {
                        String name = f.getName();
                        name = name.substring(9, 13);
                        if (!name.equals(selectedYear)) {
                            list.add(name);
                        }
                    }
                }
            }
            if (expensesDir.listFiles() != null) {
                for (File f : expensesDir.listFiles()) {
                    if (f.isFile()) {
                        String name = f.getName();
                        name = name.substring(8, 12);
                        if (!name.equals(selectedYear)) {
                            list.add(name);
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            // On this path the current year is appended without sorting or deduplicating.
            list.add(selectedYear);
            return list;
        }
            list.add(selectedYear);
            // Sorting comes first; both ways of removing duplicates keep the first occurrence, so
            // the sorted order survives.
            Collections.sort(list);
        // Streams need API level 24 (N), so older devices go through an insertion-ordered set
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            list = list.stream().distinct().collect(Collectors.toList());
        } else {
            Set<String> s = new LinkedHashSet<>(list);
            list = new ArrayList<>(s);
        }
        return list;
    }
}
