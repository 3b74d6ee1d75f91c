/*
 * Shows one booking and downloads its ticket PDF into the public Downloads folder through the
 * system DownloadManager. The download starts at creation when storage permission (request code
 * 1003) is already granted. Otherwise it starts after the permission callback grants it, or when
 * the download button is tapped. A broadcast receiver, registered on first use and unregistered in
 * onDestroy, matches completion broadcasts against the latest download id and reports the outcome
 * in the status text and a toast.
 */
package com.brimedor;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brimedor.utils.ApiConstant;

public class TicketDetailActivity extends BaseActivity {
    DownloadManager dManager;
    /**
     * Holds -1 until enqueue. Only the latest download is tracked, so a second tap replaces the id
     * and the earlier download's completion is ignored.
     */
    long did = -1;
    /**
     * Stays empty when the intent has no "ticketPdf" extra, and downloadFile then reports that
     * there is no PDF.
     */
    String ticketPdf = "";
    /**
     * Prevents a second registration and lets onDestroy unregister only a receiver that was
     * registered, since unregistering one that is not registered throws.
     */
    boolean receiverRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_detail);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.text_title)).setText("" + ApiConstant.TITLE);
        if (getIntent().getStringExtra("ticketPdf") != null) {
            ticketPdf = getIntent().getStringExtra("ticketPdf");
        }
        ((TextView) findViewById(R.id.tv_booking_id)).setText("Booking ID : " + getIntent().getStringExtra("eventId"));
        dManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        findViewById(R.id.btn_download).setOnClickListener(this);
        // When permission is missing, hasPermission starts the request and returns false, and the
        // download continues in onRequestPermissionsResult.
        if (hasPermission(1003)) {
            downloadFile();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_download && hasPermission(1003)) {
            downloadFile();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because code 1003 asks for a single permission. A
        // denial leaves the screen without a download.
        if (requestCode == 1003 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            downloadFile();
        }
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // DownloadManager broadcasts completions for all downloads, so any id other than the
            // one this screen enqueued is ignored.
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != did) {
                return;
            }
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(did);
            Cursor c = dManager.query(query);
            // A finished download that did not succeed, such as a failed one, reports the failure
            // message. A missing row reports nothing.
            if (c != null && c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                String message = status == DownloadManager.STATUS_SUCCESSFUL ? "Ticket downloaded" : "Ticket download failed";
                ((TextView) findViewById(R.id.tv_ticket_status)).setText(message);
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
            // The cursor is closed even when it had no row.
            if (c != null) {
                c.close();
            }
        }
    };

    public void downloadFile() {
        if (ticketPdf.isEmpty()) {
            ((TextView) findViewById(R.id.tv_ticket_status)).setText("No ticket PDF for this booking");
            return;
        }
        if (!receiverRegistered) {
            registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            receiverRegistered = true;
        }
        try {
            // The file name is the URL's last path segment, so a path ending in "/files/t1.pdf"
            // gives "t1.pdf". A URL with no path falls back to "ticket.pdf".
            String filename = Uri.parse(ticketPdf).getLastPathSegment();
            if (filename == null || filename.isEmpty()) {
                filename = "ticket.pdf";
            }
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(ticketPdf));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setMimeType("application/pdf");
            request.setTitle(filename);
            request.setDescription("Download " + filename + " from " + ticketPdf);
            // This public Downloads destination is what the WRITE_EXTERNAL_STORAGE check is for.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
            // enqueue returns at once. The id is kept so the receiver can match the completion
            // broadcast.
            did = dManager.enqueue(request);
            ((TextView) findViewById(R.id.tv_ticket_status)).setText("Your ticket " + filename + " is being downloaded to "
                    + Environment.DIRECTORY_DOWNLOADS + ". You will find it in your downloads and notifications.");
        } catch (Exception e) {
            // A URI that DownloadManager rejects, or a failed enqueue, ends up here and shows the
            // failure text instead of crashing.
            e.printStackTrace();
            ((TextView) findViewById(R.id.tv_ticket_status)).setText("Ticket download failed");
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so the receiver does not outlive the activity it
        // updates.
        if (receiverRegistered) {
            unregisterReceiver(downloadReceiver);
        }
        super.onDestroy();
    }
}
