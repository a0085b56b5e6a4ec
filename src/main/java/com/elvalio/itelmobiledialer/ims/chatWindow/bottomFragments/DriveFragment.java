package com.elvalio.itelmobiledialer.ims.chatWindow.bottomFragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvalio.itelmobiledialer.ims.chatWindow.interfaces.Controllable;
import com.elvalio.itelmobiledialer.util.DebugLogger;
import com.elvalio.itelmobiledialer.util.ResourceHelper;
import com.elvalio.pbxdialer.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Google Drive panel of the chat input: connects to Drive, lists its files, and sends the picked
 * file into the chat, either imported as a file or as its Drive link (now or at a picked time).
 * All instances share one Drive client; the shown panel registers for its connection events.
 */
public final class DriveFragment extends ControllerFragment
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    static final String DRIVE_LINK = "https://drive.google.com/open?id=";

    static GoogleApiClient driveClient;
    private final DebugLogger logger = new DebugLogger("BottomFragment2");

    /** True once a failed connection has been handed to Play services for resolution. */
    boolean resolvingError;
    /** True while a connect started by the panel waits for onConnected, which then lists the files. */
    boolean pendingAction;
    Dialog connectDialog;

    private TextView statusView;
    private View retryButton;
    private View fileActions;
    private View importRetryButton;
    private ArrayAdapter<String> fileAdapter;
    private final List<Metadata> files = new ArrayList<>();
    private Metadata selectedFile;
    private FileImportHandler importHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_fragment2, container, false);
        if (driveClient == null) {
            driveClient = new GoogleApiClient.Builder(getActivity().getApplicationContext())
                    .addApi(Drive.API).addScope(Drive.SCOPE_FILE).build();
        }
        connectDialog = new ProgressDialog(getActivity());
        ((ProgressDialog) connectDialog).setMessage(ResourceHelper.getString(R.string.connecting_please_wait));
        importHandler = new FileImportHandler(this);

        statusView = (TextView) view.findViewById(R.id.tvDriveStatus);
        retryButton = view.findViewById(R.id.btnDriveRetry);
        fileActions = view.findViewById(R.id.driveFileActions);
        importRetryButton = view.findViewById(R.id.btnDriveImportRetry);
        view.findViewById(R.id.btnDriveConnect).setOnClickListener(new DriveConnectClickListener(this, logger));
        retryButton.setOnClickListener(new RetryClickListener(this));
        view.findViewById(R.id.btnDriveImport).setOnClickListener(new ImportClickListener(this));
        importRetryButton.setOnClickListener(new ImportRetryClickListener(this));
        view.findViewById(R.id.btnDriveSendLink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSendLinkDialog();
            }
        });

        ListView listView = (ListView) view.findViewById(R.id.lvDriveFiles);
        fileAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice);
        listView.setAdapter(fileAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                selectFile(files.get(position));
            }
        });

        driveClient.registerConnectionCallbacks(this);
        driveClient.registerConnectionFailedListener(this);
        if (driveClient.isConnected() && driveClient.hasConnectedApi(Drive.API)) {
            resolveConnection();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        driveClient.unregisterConnectionCallbacks(this);
        driveClient.unregisterConnectionFailedListener(this);
        if (connectDialog.isShowing()) {
            connectDialog.dismiss();
        }
    }

    /** A connect is about to start: onConnected lists the files, not the click. */
    void prepareConnection() {
        pendingAction = true;
        statusView.setText(R.string.connecting_please_wait);
        retryButton.setVisibility(View.GONE);
    }

    /** Forgets an earlier failed connection so the next connect starts afresh. */
    void resetConnectionState() {
        resolvingError = false;
        pendingAction = false;
        if (driveClient.isConnected()) {
            driveClient.disconnect();
        }
    }

    /** Connected: lists the Drive's files, newest first. */
    void resolveConnection() {
        pendingAction = false;
        Drive.DriveApi.query(driveClient, new Query.Builder().build()).setResultCallback(
                new ResultCallback<DriveApi.MetadataBufferResult>() {
                    @Override
                    public void onResult(@NonNull DriveApi.MetadataBufferResult result) {
                        showFiles(result);
                    }
                });
    }

    private void showFiles(DriveApi.MetadataBufferResult result) {
        if (!isAdded()) {
            return;
        }
        if (!result.getStatus().isSuccess()) {
            showConnectionError();
            return;
        }
        files.clear();
        fileAdapter.clear();
        MetadataBuffer buffer = result.getMetadataBuffer();
        for (int i = 0; i < buffer.getCount(); i++) {
            Metadata metadata = buffer.get(i).freeze();
            if (!metadata.isFolder()) {
                files.add(metadata);
                fileAdapter.add(metadata.getTitle());
            }
        }
        buffer.release();
        selectedFile = null;
        fileActions.setVisibility(View.GONE);
        statusView.setText(files.isEmpty() ? R.string.l2_drive_no_files : R.string.l2_drive_pick_file);
    }

    private void selectFile(Metadata metadata) {
        selectedFile = metadata;
        fileActions.setVisibility(View.VISIBLE);
        importRetryButton.setVisibility(View.GONE);
        statusView.setText(metadata.getTitle());
        metadata.getDriveId().asDriveFile().getMetadata(driveClient).setResultCallback(new MetadataResultCallback(this));
    }

    private void showConnectionError() {
        statusView.setText(R.string.l2_drive_connection_failed);
        retryButton.setVisibility(View.VISIBLE);
    }

    /** Retry after a failed connection or listing: connects again as the connect button does. */
    void retry() {
        retryButton.setVisibility(View.GONE);
        resetConnectionState();
        new DriveConnectClickListener(this, logger).onClick(retryButton);
    }

    /** Retry after a failed import: imports the picked file again. */
    void onRetry() {
        importRetryButton.setVisibility(View.GONE);
        onImport();
    }

    /**
     * Copies the picked Drive file into the cache folder off the main thread; FileImportHandler
     * hands the copy's path (empty on failure) to onFileImported.
     */
    void onImport() {
        if (selectedFile == null) {
            return;
        }
        final DriveFile file = selectedFile.getDriveId().asDriveFile();
        String title = selectedFile.getTitle() == null ? "file" : selectedFile.getTitle();
        final File target = new File(getActivity().getCacheDir(),
                System.currentTimeMillis() + "_" + title.replaceAll("[^A-Za-z0-9._-]", "_"));
        statusView.setText(getString(R.string.l2_drive_importing, title));
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = "";
                DriveApi.DriveContentsResult result = file.open(driveClient, DriveFile.MODE_READ_ONLY, null).await();
                if (result.getStatus().isSuccess()) {
                    try (InputStream in = result.getDriveContents().getInputStream();
                         OutputStream out = new FileOutputStream(target)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) > 0) {
                            out.write(buffer, 0, read);
                        }
                        path = target.getPath();
                    } catch (Exception e) {
                        logger.log(e);
                        target.delete();
                    }
                    result.getDriveContents().discard(driveClient);
                }
                Message message = importHandler.obtainMessage();
                Bundle data = new Bundle();
                data.putString("file_path", path);
                message.setData(data);
                importHandler.sendMessage(message);
            }
        }, "DriveImport").start();
    }

    /** The imported copy goes out as a file message; without one the import can be retried. */
    void onFileImported(@Nullable String path) {
        if (!isAdded()) {
            return;
        }
        if (path == null || path.isEmpty() || !new File(path).isFile()) {
            statusView.setText(R.string.l2_drive_import_failed);
            importRetryButton.setVisibility(View.VISIBLE);
            return;
        }
        com.elvalio.itelmobiledialer.ims.chatWindow.messageSender.MessageSender.getInstance().sendFile(path);
        if (controller != null) {
            controller.handleRequest(Controllable.RequestType.HideBottomFragments);
        }
    }

    /** Offers the picked file's Drive link to send now or at a picked time. */
    void showSendLinkDialog() {
        if (selectedFile == null) {
            return;
        }
        String link = DRIVE_LINK + selectedFile.getDriveId().getResourceId();
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.bottom_fragment2_send_dialog);
        ((TextView) dialog.findViewById(R.id.tvDriveLink)).setText(link);
        dialog.findViewById(R.id.btnSendNow).setOnClickListener(new SendMessageClickListener(this, link, dialog));
        dialog.findViewById(R.id.btnSendLater).setOnClickListener(new ConfirmDialogClickListener(this, link, dialog));
        dialog.show();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        logger.log("onConnected");
        if (connectDialog.isShowing()) {
            connectDialog.dismiss();
        }
        if (pendingAction && isAdded()) {
            resolveConnection();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        logger.log("onConnectionSuspended " + cause);
        showConnectionError();
    }

    /** A failure with a resolution is handed to Play services once; others show the retry. */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        logger.log("onConnectionFailed " + result);
        pendingAction = false;
        if (connectDialog.isShowing()) {
            connectDialog.dismiss();
        }
        if (!resolvingError && result.hasResolution() && getActivity() != null) {
            resolvingError = true;
            try {
                result.startResolutionForResult(getActivity(), REQUEST_RESOLVE_ERROR);
                return;
            } catch (IntentSender.SendIntentException e) {
                logger.log(e);
            }
        }
        showConnectionError();
    }
}
