/*
 * Static helpers for the dialer app, grouped by concern: phone-number and SIP-address
 * normalisation, duration and IP formatting, private-file I/O, device and network checks, local
 * broadcasts, and resource checksumming. Number handling chains together: normalizeNumber,
 * formatNumberForCall and normalizeDialedNumber strip non-digits, handle an international "00"
 * prefix, and fall back to formatPhoneNumber, which uses libphonenumber to turn a valid number
 * into digits-only E.164. Shared mutable state is limited to two static fields: the cached
 * deviceId that getDeviceIdHash fills, and localIpAddress, which getLocalIpAddress overwrites on
 * every call. Most methods catch their own exceptions and return a fallback such as "", -1, 0 or
 * the unchanged input.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.app.styles.StyleableIds;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.elvalio.itelmobiledialer.data.UserSession;
import com.elvalio.itelmobiledialer.ims.ChatHeadService;
import com.elvalio.itelmobiledialer.profile.ProfileManager;
import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.pbxdialer.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.apache.http.conn.util.InetAddressUtils;

public final class DialerUtils {

    /**
     * Evaluated once, when the class loads, by a case-insensitive substring match on the device
     * model string.
     */
    public static final boolean isGtI9003Device = android.os.Build.MODEL
            .toLowerCase().contains("gt-i9003");

    public static String localIpAddress = "127.0.0.1";

    /**
     * Index 0 holds a placeholder so that Sunday sits at 1, the numbering java.util.Calendar uses
     * for DAY_OF_WEEK.
     */
    private static String[] dayNames = {"Zero", "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    /**
     * Zero-based, matching the java.util.Calendar.MONTH numbering that starts with January at 0.
     */
    private static String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    public static Drawable getHiddenChatPinDrawable(Context context){
        Drawable drawable = null;
        TypedValue typedValue = new TypedValue();
        Context theme_context = context;
        // Resolves the theme attribute to a drawable resource id. If the current theme does not
        // set the attribute, resourceId stays 0, getDrawable throws NotFoundException, and the
        // method logs a warning and returns null.
        theme_context.getTheme().resolveAttribute(R.attr.hiddenChatPinStar, typedValue, true);
        int drawableResId = typedValue.resourceId;
        try{
            drawable = context.getResources().getDrawable(drawableResId);
        }catch(Resources.NotFoundException ex){
            Log.w("attrdrawable", "Not found drawable resource by id: " + drawableResId);
        }
        return drawable;
    }
    /**
     * Cuts long messages to about MAX_BYTES bytes without leaving a broken multi-byte character at
     * the end. Messages that carry the "sendFILE:{{{" marker are never cut. Short results (25
     * characters or fewer after clipping) are returned as the raw clip, with no check.
     */
    public static String truncateToUtf8Limit(String message){
        ByteArray byteArray = new ByteArray(message);
        String decodedStr = message;
        String out = byteArray.toString();
        int MAX_BYTES = 144; //max limit in bytes

        // The threshold is tested against the character count, while the cut is made on the byte
        // array, so text with multi-byte characters can pass through at up to 144 characters.
        if (decodedStr.length() > MAX_BYTES && !decodedStr.contains("sendFILE:{{{")) {
            byte[] strb = byteArray.getBytes();
            ByteArray new_b = new ByteArray(strb, 0, MAX_BYTES);
            //clip decoded size upto maximum limit
            decodedStr = new_b.toString();
            out = decodedStr;

            //short results are returned as plain truncation
            if (decodedStr.length() > 25) {

                //validing and getting rid of truncated multi byte unicodes
                CharsetDecoder reportDecoder = Charset.forName("UTF-8").newDecoder();
                // REPORT makes decode throw on a dangling partial sequence instead of substituting
                // a replacement character, and that exception is what drives the shrinking loop
                // below.
                reportDecoder.onMalformedInput(CodingErrorAction.REPORT);
                reportDecoder.onUnmappableCharacter(CodingErrorAction.REPORT);

                CharBuffer decoded = null;

                boolean validationComplete = false;
                ByteArray testByteArray = new ByteArray(new_b);

                // i runs from 20 down to 0, so there are at most 21 decode attempts, each one byte
                // shorter than the last. A UTF-8 character is at most 4 bytes, so a single cut
                // sequence is normally cleared within a few tries.
                int initialSuccessList = 20; // make sure to exceed known longest multi byte
                int i = initialSuccessList;
                while (!validationComplete && i >= 0) {

                    try {
                        decoded = reportDecoder.decode(ByteBuffer.wrap(testByteArray.getBytes()));
                        validationComplete = true;

                    } catch (Exception e) {
                        //hit truncated char exception, keep reducing till we get valid sequence
                        testByteArray.length--;
                        validationComplete = false;
                    }
                    i--;
                }
                // decoded stays null only when every attempt failed. In that case the unchecked
                // clip from new_b is returned.
                if (decoded != null) {
                    out = decoded.toString();
                }else
                {
                    out = new_b.toString();
                }
            }
        }
        return out;
    }

    /**
     * Cache for getDeviceIdHash. Once it is non-empty, later calls reuse it without asking
     * TelephonyManager again. If the wait is interrupted it is left as "", so the next call tries
     * again.
     */
    private static String deviceId = "";

    /** The phone's telephony device id (IMEI), or "" when the phone has none or denies it. */
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /** The e-mail address as the code page shows it: trimmed and in lower case. */
    public static String formatEmailForDisplay(String email) {
        return email == null ? "" : email.trim().toLowerCase();
    }

    /**
     * Returns the lowercase MD5 hex of an identifier: the telephony device id on phones, or the
     * Wi-Fi MAC address on devices without telephony. Any exception, or a null id, results in the
     * hash of the empty string.
     */
    public static String getDeviceIdHash(Context context) {
        String out = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            boolean hasTelephony = packageManager != null
                    && packageManager
                    .hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
            if (hasTelephony) {
                if (deviceId.length() == 0 && context != null) {
                    TelephonyManager tm = (TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm != null) {
                        // Blocks the calling thread, retrying every 500 ms, until the telephony
                        // service returns a non-null id. An interrupt ends the wait with no id,
                        // which hashes the empty string, and keeps the thread interrupted.
                        while ((deviceId = tm.getDeviceId()) == null) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                deviceId = "";
                                Thread.currentThread().interrupt();
                                break;
                            }
                        }

                    }
                }
                out = deviceId;
            } else {
                WifiManager wimanager = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);
                if (wimanager != null) {
                    out = wimanager.getConnectionInfo().getMacAddress();
                }
            }

        } catch (Exception e) {
        }

        // Reached both when the Wi-Fi MAC lookup returns null and when no identifier was obtained.
        // Without this, md5Hex would throw on null.getBytes.
        if (out == null) {
            out = "";
        }
        String md5String = md5Hex(out);
        return md5String;
    }

    /**
     * Math.random() is below 1.0, so the product is below Integer.MAX_VALUE and the cast truncates
     * it. The result lies in 0 to Integer.MAX_VALUE - 1.
     */
    public static int randomNonNegativeInt() {
        double r = Integer.MAX_VALUE * Math.random();
        return (int) r;
    }

    /**
     * Overwrites the app-private file with data[offset, offset + len). openFileOutput with
     * MODE_PRIVATE truncates any existing content. Returns len on success or -1 on any exception.
     */
    public static int writeFileRange(Context c, String filename, byte[] data,
                                     int offset, int len) {

        FileOutputStream fos = null;
        try {
            File f = new File(filename);
            // new File(filename) is a relative path, so it resolves against the process working
            // directory, not the app files directory that openFileOutput uses.
            if (f.exists())
                f.delete();

            fos = c.openFileOutput(filename, Context.MODE_PRIVATE);

            fos.write(data, offset, len);
            fos.close();
            return len;

        } catch (Exception e) {
            closeQuietly(fos);
            return -1;
        }
    }

    /**
     * Appends instead of replacing, because of MODE_APPEND. Repeated calls grow the file.
     */
    public static int writeFile(Context c, String filename, byte[] data, int len) {

        FileOutputStream fos = null;
        try {

            fos = c.openFileOutput(filename, Context.MODE_APPEND);

            fos.write(data, 0, len);
            fos.close();
            return len;

        } catch (Exception e) {
            closeQuietly(fos);
            return -1;
        }

    }

    /**
     * Performs a single read into data, so it returns at most data.length bytes and may return
     * fewer than the file holds. An empty file also gives -1, the same value as a failed open.
     */
    public static int readFile(Context c, String filename, byte[] data) {
        FileInputStream fis = null;
        try {
            fis = c.openFileInput(filename);
            int read = fis.read(data);
            fis.close();
            return read;
        } catch (Exception e) {
            closeQuietly(fis);
            return -1;

        }

    }

    /**
     * Used on error paths after a stream may already be closed. A second close on a file stream
     * has no effect, and IOException is swallowed so the original failure still decides the return
     * value.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    public static String formatIpv4(int ip) {
        int part1 = ip >> 24 & 0xFF;
        int part2 = ip >> 16 & 0xFF;

        int part3 = ip >> 8 & 0xFF;
        int part4 = ip & 0xFF;

        return new StringBuilder(15).append(part1).append('.').append(part2)
                .append('.').append(part3).append('.').append(part4).toString();

    }

    public static void sendVideoCallAcceptBroadcast() {
        Intent broadCastIntent = new Intent(
                "com.elvalio.dialer.broadcastfromdialer");
        broadCastIntent.putExtra("video_call_make", "vide_call_accept");
        // Sent through LocalBroadcastManager with the app context from AppContextHolder, so only
        // receivers registered in this process for this action get it, and callers need no
        // Context.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(broadCastIntent);

    }

    /**
     * Only the headset profile is checked. If the adapter is missing or switched off, the state
     * stays STATE_DISCONNECTED and the method returns false.
     */
    public static boolean isBluetoothConnected() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        int bluetoothState = android.bluetooth.BluetoothHeadset.STATE_DISCONNECTED;
        boolean isBluetoothConnected = false;
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            bluetoothState = bluetoothAdapter
                    .getProfileConnectionState(android.bluetooth.BluetoothHeadset.HEADSET);

        if (bluetoothState == android.bluetooth.BluetoothHeadset.STATE_CONNECTED)
            isBluetoothConnected = true;
        FileLogger.debug("BluetoothTest",
                "Checking isBluetoothConnected: " + isBluetoothConnected);

        return isBluetoothConnected;
    }

    /**
     * Takes milliseconds and truncates them to whole seconds. Example: 3725000 ms is 3725 s, which
     * gives "1h:" with 125 left, then "02m:" with 5 left, then "05s", for "1h:02m:05s". Under a
     * minute, 45000 ms gives "00:45s".
     */
    public static CharSequence formatDuration(final long elapsedTime) {
        final StringBuilder time = new StringBuilder();
        long temp = elapsedTime / 1000;

        if (temp >= 3600L) {
            time.append(temp / 3600).append("h:");
            temp %= 3600;
        }
        if (temp >= 60L) {
            long minutes = temp / 60;
            if (minutes < 10L)
                time.append('0');
            time.append(minutes).append("m:");

            temp %= 60;
        } else
            time.append("00:");

        if (temp < 10L)
            time.append("0");
        return time.append(temp).append('s');
    }

    /**
     * Takes seconds, not milliseconds. After the minute part, temp is always under 60, so "00:" or
     * "00:0" is always added. Example: 125 gives "02m:" followed by "00:05s", for "02m:00:05s"; 5
     * gives "00:05s".
     */
    public static CharSequence formatDurationShort(final long elapsedTime) {
        final StringBuilder time = new StringBuilder();
        long temp = elapsedTime;

        if (temp >= 3600L) {
            time.append(temp / 3600).append("h:");
            temp %= 3600;
        }
        if (temp >= 60L) {
            long minutes = temp / 60;
            if (minutes < 10L)
                time.append('0');
            time.append(minutes).append("m:");

            temp %= 60;
        }

        if (temp < 10L)
            time.append("00:0");
        else if (temp < 60L)
            time.append("00:");

        return time.append(temp).append('s');
    }

    /**
     * Returns true if Wi-Fi, then mobile, then the active network reports connected, in that
     * order. The active-network check catches transports such as Ethernet or VPN that the first
     * two queries do not cover.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (info != null && info.isConnected())
            return true;

        info = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (info != null && info.isConnected())
            return true;

        info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isConnected())
            return true;

        return false;
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (info != null && info.isConnected())
            return true;
        return false;
    }

    /**
     * The string is UTF-8 encoded before hashing. Adding 0x100 to each unsigned byte forces three
     * hex digits, and substring(1) drops the leading 1 to leave a zero-padded pair. Example: byte
     * 0x0a gives 266, which is "10a", then "0a". The output is always 32 lowercase hex characters.
     */
    private static String md5Hex(String md5) {
        FileLogger.debug("Util-MD5", "String to be md5: " + md5);

        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(md5.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        byte[] digest = md.digest();
        StringBuffer hexString = new StringBuffer();
        for (byte aDigest : digest)
            hexString.append(Integer.toString((aDigest & 0xff) + 0x100, 16)
                    .substring(1));
        FileLogger.debug("Util-MD5", "String after MD5 Conversion: "
                + hexString.toString());

        return hexString.toString();
    }

    public static String getLocalIpAddress() {

        localIpAddress = "127.0.0.1";
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();

                    System.out.println("ip1--:" + inetAddress);
                    System.out.println("ip2--:"
                            + inetAddress.getHostAddress());

                    if (!inetAddress.isLoopbackAddress()
                            && InetAddressUtils
                            .isIPv4Address((localIpAddress = inetAddress
                                    .getHostAddress()))) {
                        String ip = inetAddress.getHostAddress().toString();
                        System.out.println("ip---::" + ip);
                        return localIpAddress;
                    }

                }
            }
        } catch (Exception ex) {
            FileLogger.error("IP Address", ex.toString());
        }
        return "127.0.0.1";
    }

    /**
     * Combines three drawables, the package name and an XML rendering of selected string resources
     * into one checksum, saves it as "resource_checksum" in the "PBXDialer" preferences, and
     * returns it. commit writes synchronously. On any exception the saved value is left as it was
     * and the return is 0, or the checksum if only the save failed.
     */
    public static long updateResourceChecksum(Context context) {

        long crc = 0;
        try {

            // build the string resources as XML and checksum them together with the drawables
            String named_skin_resources = buildStringResourcesXml(context, getResourceIds());
            String packageName = context.getPackageName();

            int r[] = {
                    R.drawable.background,
                    R.drawable.icon,
                    R.drawable.splash_bg,
            };

            crc = ResourceChecksum.computeResourceChecksum(r, new String[]{named_skin_resources, packageName}, context);

            SharedPreferences prefs = context.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putLong("resource_checksum", crc);
            edit.commit();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return crc;
    }

    /**
     * Reads every declared int field of StyleableIds.EmptyHolder by reflection. A field that
     * cannot be read leaves 0 in its slot.
     */
    private static int[] getResourceIds() {

        StyleableIds.EmptyHolder c = new StyleableIds.EmptyHolder();
        Field[] fields = StyleableIds.EmptyHolder.class.getDeclaredFields();
        int[] attrOfInterest = new int[fields.length];

        try {

            for (int i = 0; i < fields.length; i++) {

                try {
                    attrOfInterest[i] = fields[i].getInt(c);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            // sorting
            Arrays.sort(attrOfInterest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return attrOfInterest;
    }

    /**
     * Ids that cannot be resolved are skipped, so the XML holds only the entries that were found.
     * Quotes are backslash-escaped as in Android string resources: It's becomes It\'s.
     */
    private static String buildStringResourcesXml(Context context,
                                                  int[] named_verifiable_resources) {

        String newLine = System.getProperty("line.separator");
        String out = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + newLine
                + "<resources>" + newLine + newLine;
        String r = "\"";
        String s = "'";
        for (int x : named_verifiable_resources) {
            try {

                String fixedString = context.getString(x).replace(s, "\\" + s)
                        .replace(r, "\\" + r);
                out += "    <string name=\""
                        + context.getResources().getResourceEntryName(x)
                        + "\">" + fixedString + "</string>" + newLine;

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return out + newLine + "</resources>";
    }

    /**
     * The name uses a GMT timestamp, and createTempFile appends a unique random part, so two calls
     * in the same second still get separate files. mkdir creates only the "Pictures" level, so the
     * app files directory must already exist.
     */
    public static File createImageFile() throws IOException {
        // Create an image file name
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String timeStamp = sdf.format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File albumF = new File(ProfileManager.getAppFilesDirectory(),
                "Pictures");
        if (!albumF.exists()) {
            albumF.mkdir();
        }

        File imageF = File.createTempFile(imageFileName, ".jpg", albumF);
        return imageF;
    }

    /**
     * A directory is mirrored entry by entry with recursion. A file is copied byte for byte, and
     * missing parent directories are created first. Existing destination files are overwritten.
     */
    public static void copyRecursively(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            if (!dst.exists()) {
                if (!dst.mkdirs()) {
                    throw new IOException("Cannot create dir " + dst.getAbsolutePath());
                }
            }
            String files[] = src.list();
            for (String file : files) {
                copyRecursively(new File(src, file), new File(dst, file));
            }
        } else {
            File dstParent = dst.getParentFile();
            if (dstParent != null && !dstParent.exists()) {
                if (!dstParent.mkdirs()) {
                    throw new IOException("Cannot create dir " + dstParent.getAbsolutePath());
                }
            }
            // Opened outside the try, but if FileOutputStream then fails, the finally block still
            // closes it. The explicit closes before finally make the later closeQuietly calls
            // no-ops on success.
            InputStream in = new FileInputStream(src);
            OutputStream out = null;
            try {
                out = new FileOutputStream(dst);

                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
            } finally {
                closeQuietly(in);
                closeQuietly(out);
            }
        }
    }

    /**
     * joins a string array with a separator
     */
    public final static String joinWithSeparator(String separator,
                                                 String[] array) {
        // Separators go only between items: {"a","b","c"} with "," gives "a,b,c", one item gives
        // just that item, and an empty array gives "".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length - 1; i++) {
            sb.append(array[i]);
            sb.append(separator);
        }
        if (array.length > 0) {
            sb.append(array[array.length - 1]);
        }
        return sb.toString();
    }

    public final static String joinContactNames(Context context,
                                                String separator, String[] array) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < array.length - 1; i++) {
            String name = ContactHelper.getContactName(
                    context, array[i]);
            if (TextUtils.isEmpty(name)) {
                name = DialerUtils.underscoreToAtSign(array[i]);
            }
            FileLogger.debug("joinNamesForNumbers", array[i] + " : " + name);
            sb.append("'");
            sb.append(name);
            sb.append("'");
            sb.append(separator);
        }
        if (array.length > 0) {
            String name = ContactHelper.getContactName(
                    context, array[array.length - 1]);
            if (TextUtils.isEmpty(name)) {
                name = DialerUtils.underscoreToAtSign(array[array.length - 1]);
            }
            FileLogger.debug("joinNamesForNumbers", array[array.length - 1] + " : " + name);
            sb.append("'");
            sb.append(name);
            sb.append("'");
        }
        return sb.toString();
    }

    public final static int getContactIconSize(Context context) {
        // Converts 20 dp to pixels, rounding up. densityDpi / 160 is the scale factor, so 480 dpi
        // gives 3 × 20 = 60 px and 240 dpi gives 30 px.
        return (int) Math.ceil(context.getResources().getDisplayMetrics().densityDpi
                / 160.0F * 20.0F);
    }

    /**
     * Returns true only when the server's major.minor.patch is strictly newer than the version
     * read from DialerConstants.dialerServiceName. It returns false when the server gives no
     * version or no update URL.
     */
    public static boolean isUpdateAvailable() throws NumberFormatException {

        if (SipProvider.getStunInfo().dialerVersion == null
                || SipProvider.getStunInfo().dialerVersion.length == 0
                || SipProvider.getStunInfo().autoUpdateUrl == null) {
            return false;
        }

        AppVersion server_version = new AppVersion(SipProvider.getStunInfo().dialerVersion
                .toString());

        String myName = DialerConstants.dialerServiceName;

        int myMajorVersion = 0;
        int myMinorVersion = 0;
        int myPatchNumber = 0;

        int i = 0;
        // The local version is taken from the first three runs of digits in the name, with any
        // non-digit text between them skipped. Example: "Dialer 3.12.4" gives 3, 12 and 4. A
        // missing run stays 0.
        while (i < myName.length() && !(myName.charAt(i) >= '0' && myName.charAt(i) <= '9')) {
            i++;
        }
        while (i < myName.length() && myName.charAt(i) >= '0'
                && myName.charAt(i) <= '9') {
            myMajorVersion = (myMajorVersion * 10) + (myName.charAt(i) - '0');
            i++;
        }

        // Compared field by field, and the first difference decides. With a local 3.12.4, a server
        // 3.13.0 returns true at the minor step; a server 3.12.4 reaches the patch check and
        // returns false.
        if (server_version.major != myMajorVersion) {
            return server_version.major - myMajorVersion > 0;
        }


        while (i < myName.length() && !(myName.charAt(i) >= '0' && myName.charAt(i) <= '9')) {
            i++;
        }
        while (i < myName.length() && myName.charAt(i) >= '0'
                && myName.charAt(i) <= '9') {
            myMinorVersion = (myMinorVersion * 10) + (myName.charAt(i) - '0');
            i++;
        }

        if (server_version.minor != myMinorVersion)
            return server_version.minor - myMinorVersion > 0;

        while (i < myName.length() && !(myName.charAt(i) >= '0' && myName.charAt(i) <= '9')) {
            i++;
        }
        while (i < myName.length() && myName.charAt(i) >= '0'
                && myName.charAt(i) <= '9') {
            myPatchNumber = (myPatchNumber * 10) + (myName.charAt(i) - '0');
            i++;
        }

        return server_version.patch - myPatchNumber > 0;
    }

    /**
     * Parses the text as an international number by adding a leading "+" when it is missing.
     * Parsing with an empty default region accepts only "+"-prefixed input. Returns the number's
     * country calling code, or 0 when parsing throws.
     */
    public final static int getCountryCode(String countryName) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        countryName = countryName.startsWith("+") ? countryName : "+"
                + countryName;

        Phonenumber.PhoneNumber phoneProto;
        try {
            phoneProto = phoneUtil.parse(countryName, "");
            return phoneProto.getCountryCode();
        } catch (NumberParseException e) {
            FileLogger.error("PBXDialer", "NumberParseException was thrown: "
                    + e.toString());
        }

        return 0;
    }

    /**
     * Returns the number as digits-only E.164, with the leading "+" removed. Example: a valid
     * number that formats as "+442079460000" becomes "442079460000". If the number is invalid for
     * the region, or parsing throws, the input is returned unchanged.
     */
    private static String formatPhoneNumber(String number,
                                            int countryCode) {
        String formattedNumber = number;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        String CountryCodeInString = phoneUtil.getRegionCodeForCountryCode(countryCode);
        try {
            Phonenumber.PhoneNumber phoneProto;
            phoneProto = phoneUtil.parse(number, CountryCodeInString);

            if (!phoneUtil.isValidNumber(phoneProto)) {
                return number;
            }
            formattedNumber = phoneUtil.format(phoneProto,
                    PhoneNumberUtil.PhoneNumberFormat.E164);

            StringBuilder stringBuilder = new StringBuilder(formattedNumber);
            for (int i = 0; i < stringBuilder.length(); i++) {
                char chr = stringBuilder.charAt(i);
                if (!Character.isDigit(chr))
                    stringBuilder.deleteCharAt(i--);
            }
            formattedNumber = stringBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            FileLogger.error("XContact", "Exception was thrown: "
                    + e.toString());
            FileLogger.error("XContact", "The number is : " + number);
            FileLogger.error("PBXDialer", "Exception was thrown: "
                    + e.toString());
        }

        return formattedNumber;
    }

    /**
     * Star codes ending in "#" and any input containing letters are returned as is. Otherwise the
     * branches below are tried in order on the digits only.
     */
    public static String normalizeNumber(String number, int countryCode) {
        if ((number.startsWith("*") && number.endsWith("#"))
                || Pattern.compile("[a-zA-Z]+").matcher(number)
                .find()) {
            return number;
        } else {

            String digits = number.replaceAll("\\D", "");

            String normalizedNumber = "";

            if (digits.startsWith("+"))
                digits = digits.substring(1);

            // An "00" prefix is treated as the international prefix and dropped: "0049171…"
            // becomes "49171…".
            if (digits.startsWith("00")) {
                normalizedNumber = digits.substring(2);
            } else if (digits.startsWith("0") && digits.length() >= 7) {
                // A leading trunk zero is replaced by the country code: "0171 234567" with 49
                // gives digits "0171234567", then "49171234567".
                normalizedNumber = countryCode + digits.substring(1);
            } else if (!digits.startsWith(String.valueOf(countryCode))
                    || digits.length() < 7) {
                // Used for short inputs (under seven digits) and for numbers that do not start
                // with the country code. It is given the original text, not the stripped digits.
                normalizedNumber = formatPhoneNumber(
                        number, countryCode);
            } else if (digits.startsWith(String.valueOf(countryCode))
                    && digits.length() >= 7) {
                normalizedNumber = digits;
            }
            return normalizedNumber;
        }

    }

    /**
     * SIP addresses pass through, e-mail addresses have "@" turned into "_", and null or empty
     * input is returned as is. Both earlier checks accept null, so null reaches this point and is
     * returned.
     */
    public final static String formatNumberForCall(final String uri,
                                                   String country) {
        String uri_to_register = uri;
        if (isSipAddress(uri))
            return uri;

        if (isEmailAddress(uri))
            return uri.replace("@", "_");

        if (uri == null || uri.length() == 0)
            return uri_to_register; // empty string
        else {
            uri_to_register = uri_to_register.replaceAll("\\D", "");
            FileLogger.info("PBXDialer", "Number to call: "
                    + uri_to_register);
            if (uri_to_register.startsWith("+")) {
                FileLogger.info("PBXDialer",
                        "Number to call starts with: +");
                uri_to_register = uri_to_register.substring(1);
            }
            if (uri_to_register.startsWith("00")) {
                FileLogger.info("PBXDialer",
                        "Number to call starts with: 00");
                uri_to_register = uri_to_register.substring(2);
            } else {
                // The digits stripped above are dropped here. formatPhoneNumber works on the
                // original uri and returns it unchanged, punctuation included, when it is not a
                // valid number for that country.
                int countryCode = DialerUtils.getCountryCode(country);
                FileLogger
                        .info("PBXDialer",
                                "Number to call  gets started with: 0 appending country code: "
                                        + countryCode);
                uri_to_register = formatPhoneNumber(uri,
                        countryCode);
            }

        }
        return uri_to_register;
    }

    /**
     * Matches a user part of 1 to 256 characters, then "_", then a domain with at least one dot.
     * Because the user part may itself contain "_", "john_doe_host.net" matches with user
     * "john_doe".
     */
    public static final Pattern sipAddressPattern = java.util.regex.Pattern
            .compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}_[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

    private static boolean isSipAddress(final String number) {
        return !TextUtils.isEmpty(number) && number.contains("_")
                && sipAddressPattern.matcher(number).matches();
    }

    public static void logContactLookup(Intent intent, Context context) {
        String column = null;
        if (intent == null)
            return;

        Uri contactUri = intent.getData();
        if (contactUri == null)
            return;

        // The third path segment of a contacts lookup URI (…/contacts/lookup/<key>/…) is the
        // lookup key. With fewer than three segments, column stays null and String.valueOf passes
        // the text "null" as the selection argument.
        String[] projection = {Phone._ID, Phone.CONTACT_ID, Phone.NUMBER,
                Phone.STARRED, Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME,
                Phone.PHOTO_URI};

        int i = 0;
        for (String string : contactUri.getPathSegments()) {
            i++;
            if (i == 3)
                column = string;
        }

        String selection = "has_phone_number=1 AND " + Contacts.LOOKUP_KEY
                + "=?";

        Cursor contactsCursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                selection, new String[]{String.valueOf(column)}, null);
        if (contactsCursor != null) {
            // The count is printed only when at least one phone row matches. The cursor is closed
            // in either case.
            if (contactsCursor.moveToFirst()) {
                System.out.println("contactsContentObserver: "
                        + contactsCursor.getCount());
            }
            contactsCursor.close();
        }
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        return locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static void closeChatHeads(Context context, String number,
                                      String groupId) {
        Intent i = new Intent(context, ChatHeadService.class);
        i.putExtra("number", number);
        i.putExtra("group_id", groupId);
        i.putExtra("isCloseCommand", true);
        i.putExtra("isCloseAllCommand", true);
        // The number and group id are passed together with both close flags. What gets closed is
        // decided by ChatHeadService.
        context.startService(i);
    }


    /**
     * Each path is handled separately: null or empty paths are skipped, and a failure on the first
     * does not stop the second. File.delete reports a missing file by returning false, not by
     * throwing.
     */
    public static void deleteFiles(String filepath1, String filepath2) {

        try {
            if (filepath1 != null && filepath1.length() > 0) {
                File file = new File(filepath1);
                file.delete();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (filepath2 != null && filepath2.length() > 0) {
                File file = new File(filepath2);
                file.delete();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * normalizes a dialed string; the user's country code is applied
     * to numbers longer than seven digits
     */
    public final static String normalizeDialedNumber(String number) {
        if (isSipAddress(number))
            return number;

        if (isEmailAddress(number))
            return number.replace("@", "_");

        // Star codes are returned untouched, so service codes such as "*123#" keep their symbols.
        if (number == null || number.length() == 0 || number.trim().startsWith("*"))
            return number; // empty string
        else {
            String digits = number.replaceAll("\\D", "");
            FileLogger.info("PBXDialer", "Number to call: " + digits);
            if (digits.startsWith("+")) {
                FileLogger.info("PBXDialer", "Number to call starts with: +");
                digits = digits.substring(1);
            }
            if (digits.startsWith("00")) {
                FileLogger.info("PBXDialer", "Number to call starts with: 00");
                digits = digits.substring(2);
            } else if (digits.length() > 7) {
                int countryCode = UserSession.getCountryCode();
                FileLogger
                        .info("PBXDialer",
                                "Number to call  gets started with: 0 appending country code: "
                                        + countryCode);
                digits = formatPhoneNumber(number, countryCode);
            }
            return digits;
        }
    }

    public static boolean isEmailAddress(String addr) {
        return addr != null && Patterns.EMAIL_ADDRESS.matcher(addr).matches();
    }

    /**
     * converts a sip address of the form "user_domain" to
     * "user@domain"
     */
    public final static String underscoreToAtSign(String sip_address) {

        if (TextUtils.isEmpty(sip_address)) {
            return sip_address;
        }

        if (sip_address.contains("@")) {
            return sip_address;
        }

        if (!sip_address.contains("_")) {
            return sip_address;
        }

        int lastIndex = sip_address.lastIndexOf("_");
        if (lastIndex == sip_address.length() - 1) {
            return sip_address;
        }

        String user = sip_address.substring(0, lastIndex);
        String domain = sip_address.substring(lastIndex + 1);
        return user + "@" + domain;
    }

    /**
     * extracts the domain from a sip address
     */
    public final static String extractDomain(String sip_address) {
        // Digits-only input counts as a plain number and gives "". "@" is checked before "_", and
        // at least two characters must follow the separator. "a@bc" gives "bc", but "a@b" falls
        // through and is returned whole.
        if (TextUtils.isEmpty(sip_address) || TextUtils.isDigitsOnly(sip_address)) {
            return "";
        }

        if (sip_address.contains("@")
                && (sip_address.lastIndexOf('@') < sip_address.length() - 2)) {
            return sip_address.substring(sip_address.lastIndexOf('@') + 1);
        }
        if (sip_address.contains("_")
                && (sip_address.lastIndexOf('_') < sip_address.length() - 2)) {
            return sip_address.substring(sip_address.lastIndexOf('_') + 1);
        }

        return sip_address;
    }

    public static void sendSubscribeForNumber(Context context, String number) {
        // Goes only to in-process receivers registered with LocalBroadcastManager for this action.
        // The number travels in the extra whose key names the request.
        Intent start_network = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        start_network.putExtra("KEY_SEND_SUBSCRIBE_FOR_NUMBER", number);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(start_network);
    }

    public static void sendWakeup(Context context, String number) {

        Intent start_network = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        start_network.putExtra("wakeup", number);
        start_network.putExtra("isGroup", false);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(start_network);

    }

    /**
     * Returns the NTP time minus the local clock, in milliseconds. A positive value means the
     * server is ahead. A failed request returns 0, which looks the same as a clock that matches
     * exactly.
     */
    public static long getNtpOffset() {
        SntpClient client = new SntpClient();
        long ntpOffset = 0;
        if (client.requestTime("time1.google.com")) {
            ntpOffset = client.getNtpTime() - System.currentTimeMillis();
        }

        return ntpOffset;
    }

    public static void setupStatusBar(Activity activity)
    {
        Window window = activity.getWindow();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set, and the translucent flag cleared, for
        // setStatusBarColor to take effect. setStatusBarColor exists only from API 21, hence the
        // version check.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.color_primary_dark));
    }

    public static int getE2eSupport() {
        return SipProvider.getStunInfo().e2eSupport;
    }
}
