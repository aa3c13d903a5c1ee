/*
 * Turns a session picked on the Sessions page into a dialog with Export and Delete. Both buttons
 * first turn the displayed date string back into a session id through DBAdapter. Delete then
 * removes that session's data. Export writes the session's HR and RRI records to two
 * semicolon-separated files, zips them into the app's files folder and offers the zip through a
 * share chooser. setDbAdapter must be called before any button is pressed, because every action
 * goes through dbAdapter.
 */
package elritia.com.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;

import elritia.com.db_management.DBAdapter;
import elritia.com.db_management.Record;
import elritia.com.hr_rri_monitor.MainActivity;
import elritia.com.hr_rri_monitor.R;
import elritia.com.utils.Zip;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Actions on a recorded session, chosen from the Sessions page.
 */
public class Common {

    private final Context context;
    /**
     * Null until setDbAdapter runs; the dialog buttons and getSessionID use it without a check.
     */
    private DBAdapter dbAdapter;

    public Common(Context context) {
        this.context = context;
    }

    public void setDbAdapter(DBAdapter dbAdapter) {
        this.dbAdapter = dbAdapter;
    }

    /**
     * Offers Export and Delete for the session of date, a string from DBAdapter.getSessions.
     */
    public void ShowActionRecord(final String date) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(date);
        builder.setPositiveButton(R.string.export, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The id is looked up when the button is pressed, not when the dialog is built.
                exportSession(getSessionID(date));
            }
        });
        builder.setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dbAdapter.deleteDataSession(getSessionID(date));
            }
        });
        builder.create().show();
    }

    private long getSessionID(String date) {
        try {
            // The pattern must match the one the date strings were formatted with; it has no
            // millisecond field, so the parsed Date always falls on a whole second.
            return dbAdapter.getIDsessionByDate(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(date));
        } catch (ParseException e) {
            // A string that doesn't parse is rethrown as an unchecked exception whose message is
            // the string itself.
            throw new IllegalArgumentException(date, e);
        }
    }

    /**
     * Writes the session's HR and RRI records to a CSV file each, zips them in the app's files
     * folder and hands the zip to a share chooser.
     */
    private void exportSession(long sessionID) {
        File folder = context.getFilesDir();
        // Each element is the path writeCSV returns, HR first, then RRI; both files are rewritten
        // on every export, for example session_3_HR.csv for session 3.
        String[] files = {
                writeCSV(new File(folder, "session_" + sessionID + "_HR.csv"),
                        dbAdapter.getAllDataSessionParameter(sessionID, MainActivity.HR_PARAMETER_ID)),
                writeCSV(new File(folder, "session_" + sessionID + "_RRI.csv"),
                        dbAdapter.getAllDataSessionParameter(sessionID, MainActivity.RRI_PARAMETER_ID))};
        Zip zip = new Zip(files, "session_" + sessionID + ".zip");
        zip.setPathZipFile(folder.getPath());
        zip.delete();
        try {
            zip.Zip();
        } catch (IOException e) {
            throw new IllegalStateException("Can't write " + zip.getPathZipFile(), e);
        }

        // getUriForFile accepts only an authority that matches a FileProvider the app declares,
        // here the package name plus .fileprovider, and a file under a path that provider shares.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
                new File(zip.getPathZipFile()));
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("application/zip");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the app picked in the chooser read the content URI without holding a storage
        // permission of its own.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(send, context.getString(R.string.export)));
    }

    private static String writeCSV(File file, List<Record> records) {
        // try-with-resources closes the writer even when a write fails; an empty list leaves an
        // empty file.
        try (FileWriter writer = new FileWriter(file)) {
            for (Record record : records)
                writer.write(record.getTimestampSample() + ";" + record.getValue() + "\n");
        } catch (IOException e) {
            throw new IllegalStateException("Can't write " + file, e);
        }
        return file.getPath();
    }
}
