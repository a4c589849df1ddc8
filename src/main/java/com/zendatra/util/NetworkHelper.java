package com.zendatra.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * Utility class for network associated checks
 */
public class NetworkHelper {

    /**
     * Current status of the network
     * @param context
     * @return true if a network connection exists and t is active
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * @param context
     * @return true if already connected to wiFi
     */
    public static boolean isConnectedToWiFi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null) {
            if (activeNetInfo.isConnected()) {
                return activeNetInfo.getTypeName().equalsIgnoreCase("WIFI");
            }
        }
        return false;
    }

    /**
     * @param context
     * @return the network that is currently connected
     */
    public static String getWifi(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();

        if (connectionInfo == null) {
            return null;
        }

        return connectionInfo.getSSID();
    }

    /**
     * Checks if a given host name is available at the given port and timeout.
     *      This check is not available for API 18 and smaller
     *
     * @param host - host to be checked
     * @param port - the port number to be used to connect
     * @param timeout - the milliseconds for the request
     * @return true if the host can be reached at the given port
     */
    public static boolean isHostAvailable(String host, int port, int timeout) {

        // Below KitKat the check is skipped and the host is always reported as available.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }

        HostAvailability availability = new HostAvailability(host, port, timeout);
        // The check runs on its own thread; this one waits for it in steps of 100 ms, for about
        // the timeout at most, so a lookup that hangs does not hold the caller.
        new Thread(availability).start();
        try {
            for (int i = 0; !availability.terminated && i <= timeout; i += 100) {
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return availability.available;
    }

    static class HostAvailability implements Runnable {

        private final String host_;
        private final int port_;
        private final int timeout_;

        /**
         * Written by the checking thread and read by the waiting one.
         */
        public volatile boolean available = false;

        public volatile boolean terminated = false;

        public HostAvailability(String host, int port, int timeout) {
            this.host_ = host;
            this.port_ = port;
            this.timeout_ = timeout;
        }

        @Override
        public void run() {
            // The connect timeout is in milliseconds and 0 means no timeout. DNS lookup is not
            // covered by this timeout.
            try (Socket soc = new Socket()) {
                InetAddress inetAddress = InetAddress.getByName(host_);
                SocketAddress socketAddress = new InetSocketAddress(inetAddress, port_);
                soc.connect(socketAddress, timeout_);
                available = true;
            } catch (IOException ex) {
                available = false;
            }
            terminated = true;
        }
    }
}
