package com.example.x6.configurationmaintenance.Activity;

import static com.example.x6.configurationmaintenance.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.example.x6.configurationmaintenance.R;
import com.example.x6.configurationmaintenance.Service.DownloadService;
import com.example.x6.configurationmaintenance.Utils.MD5;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** J17 and J18: the update check against the stand-in update server, and the download. */
@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {
    /**
     * Taken from the update.server.dir system property; if the property is missing, Paths.get
     * fails when the class loads.
     */
    private static final Path SERVED = Paths.get(System.getProperty("update.server.dir"));
    /**
     * The file the install test hashes to confirm that the download landed where the FileProvider
     * URI points.
     */
    private static final File PACKAGE = new File("/sdcard/ConfigurationMaintenance/configurationMaintenance.apk");
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * JUnit makes a new instance per test, so every test starts at SERVED. The handler reads this
     * field on each request, so reassigning it changes what is served without restarting the
     * server.
     */
    private Path root = SERVED;

    /** The stand-in update server: serves the files of root on loopback. */
    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("update.server.port")), 0);
        server.createContext("/", exchange -> {
            // Strips the leading slash so the request path resolves inside root, e.g.
            // /version_control.xml maps to root/version_control.xml.
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1));
            byte[] body = Files.exists(file) ? Files.readAllBytes(file) : new byte[0];
            // Missing and empty files both become a 404 with length -1, meaning no body is sent;
            // otherwise the reply is 200 with the exact byte count.
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Removes any package left by an earlier download, so the MD5 check reads a file this run
        // wrote.
        PACKAGE.delete();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String served(String tag) throws Exception {
        // Takes the text between the first matching opening and closing tags, e.g. served("md5")
        // yields the md5 element's content. find's result is not checked, so group throws
        // IllegalStateException if the tag is absent.
        Matcher matcher = Pattern.compile("<" + tag + ">(.*)</" + tag + ">")
                .matcher(new String(Files.readAllBytes(SERVED.resolve("version_control.xml")), StandardCharsets.UTF_8));
        matcher.find();
        return matcher.group(1);
    }

    private UpdateActivity check(int viewToWaitFor) throws Exception {
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        TextView view = activity.findViewById(viewToWaitFor);
        // The version request completes off the main thread, so this polls for up to 10 s until
        // the view has been shown and filled.
        await(() -> view.getVisibility() == View.VISIBLE && view.getText().length() > 0, 10);
        return activity;
    }

    private String status(UpdateActivity activity) {
        return ((TextView) activity.findViewById(R.id.status)).getText().toString();
    }

    @Test
    public void newerVersionIsOfferedWithItsNotesAndUpdateButton() throws Exception {
        UpdateActivity activity = check(R.id.newVersionName);
        // Each label is its string resource followed by the value; the release notes follow the
        // version_update heading with one line each, each ending in a newline.
        assertEquals(app.getString(R.string.current_version) + "1.0", ((TextView) activity.findViewById(R.id.localversionName)).getText().toString());
        assertEquals(app.getString(R.string.new_version) + "1.1", ((TextView) activity.findViewById(R.id.newVersionName)).getText().toString());
        assertEquals(app.getString(R.string.version_update) + "\n修复已知问题\n优化日志导出\n",
                ((TextView) activity.findViewById(R.id.releaseMessage)).getText().toString());

        activity.findViewById(R.id.updateButton).performClick();
        // Clicking update starts DownloadService, whose intent must carry the url and md5 exactly
        // as the served file gives them.
        Intent download = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals(served("url"), download.getStringExtra(DownloadService.fileurlKey));
        assertEquals(served("md5"), download.getStringExtra(DownloadService.md5Key));
    }

    /** Serves the stand-in version file with one part of it changed. */
    private void serveVersionFileWith(String part, String changed) throws Exception {
        // A fresh temp directory on each call. From now on the handler resolves paths against it,
        // so only version_control.xml is served and every other file answers 404.
        root = Files.createTempDirectory("update");
        // replaceAll treats part as a regex, e.g. "<versionCode>2<" matches the code 2 but not 20
        // or 21, because the closing < must follow right after the 2.
        Files.write(root.resolve("version_control.xml"), new String(Files.readAllBytes(SERVED.resolve("version_control.xml")),
                StandardCharsets.UTF_8).replaceAll(part, changed).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void emptyReleaseMessageStillOffersTheNewVersion() throws Exception {
        serveVersionFileWith("<releaseMessage>.*</releaseMessage>", "<releaseMessage></releaseMessage>");
        assertEquals(app.getString(R.string.new_version) + "1.1", ((TextView) check(R.id.newVersionName).findViewById(R.id.newVersionName)).getText().toString());
    }

    @Test
    public void versionNotNewerIsAlreadyNewestAndServerDownIsFailure() throws Exception {
        // Lowering the served versionCode from 2 to 1 makes it not newer than the app, so the
        // activity reports that it is already newest and hides the update button.
        serveVersionFileWith("<versionCode>2<", "<versionCode>1<");
        UpdateActivity activity = check(R.id.status);
        assertEquals(app.getString(R.string.new_verison_already), status(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.updateButton).getVisibility());

        // With the server stopped, the next activity's request fails, and its status shows the
        // get-version-failed text.
        server.stop(0);
        assertEquals(app.getString(R.string.get_version_failed), status(check(R.id.status)));
    }

    private void download(String url, String md5) {
        Intent intent = new Intent(app, DownloadService.class).putExtra(DownloadService.fileurlKey, url).putExtra(DownloadService.md5Key, md5);
        // Starts the service directly with flags 0 and start id 1, without going through
        // UpdateActivity.
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void packageIsDownloadedCheckedAndHandedToTheInstaller() throws Exception {
        download(served("url"), served("md5"));
        // The download and its check run off the main thread; peek leaves the intent in place for
        // the get on the next line.
        await(() -> shadowOf(app).peekNextStartedActivity() != null, 10);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer receives a content URI under the app's fileprovider authority, not a file
        // path.
        assertEquals("content://com.example.x6.configurationmaintenance.fileprovider/update/configurationMaintenance.apk",
                install.getData().toString());
        assertEquals(served("md5"), new MD5().getFileMD5(PACKAGE.getPath()));
        await(() -> ShadowToast.showedToast(app.getString(R.string.download_success)), 5);
    }

    @Test
    public void missingUrlOrWrongMd5FailsWithoutInstalling() throws Exception {
        // A null url ends in the failed toast. The second call fetches the real file but with a
        // different md5, so verification ends in the invalid-file toast.
        download(null, served("md5"));
        await(() -> ShadowToast.showedToast(app.getString(R.string.download_failed)), 10);

        download(served("url"), "00000000000000000000000000000000");
        await(() -> ShadowToast.showedToast(app.getString(R.string.file_not_existed_or_invalid)), 10);
        // Null here means neither failed download started the installer.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
