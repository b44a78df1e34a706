package com.jalvebex.miroro.view.fragment.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.view.base.BaseFragment;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

import tv.miroro.zues.utils.NetworkUtils;

/**
 * Network diagnosis: checks the connection, resolves the API server's host and times a request
 * to it, writing each step's result as it comes. Back during a run stops it.
 */
public class NetDiagnoseFragment extends BaseFragment {
    private TextView logView;
    private TextView startButton;
    private Thread running;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_net_diagnose, container, false);
        logView = (TextView) view.findViewById(R.id.tv_diagnose_log);
        startButton = (TextView) view.findViewById(R.id.tv_diagnose_start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });
        return view;
    }

    private void start() {
        if (running != null) {
            return;
        }
        logView.setText("");
        startButton.setEnabled(false);
        running = new Thread(new Runnable() {
            @Override
            public void run() {
                diagnose();
                final Thread self = Thread.currentThread();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (running != self) {
                            return;
                        }
                        running = null;
                        if (startButton != null) {
                            startButton.setEnabled(true);
                        }
                    }
                });
            }
        });
        running.start();
    }

    private void diagnose() {
        log(context.getString(R.string.net_diagnose_network, context.getString(NetworkUtils.isAvailable() ? R.string.net_diagnose_ok : R.string.net_diagnose_failed)));
        try {
            URL url = new URL(ApiClient.baseUrl);
            long t = System.currentTimeMillis();
            InetAddress address = InetAddress.getByName(url.getHost());
            log(context.getString(R.string.net_diagnose_dns, url.getHost() + " = " + address.getHostAddress() + " (" + (System.currentTimeMillis() - t) + " ms)"));
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            t = System.currentTimeMillis();
            HttpURLConnection conn = (HttpURLConnection) new URL(ApiClient.baseUrl + "api/timestamp/get.htm").openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            int status = conn.getResponseCode();
            conn.disconnect();
            log(context.getString(R.string.net_diagnose_server, "HTTP " + status + " (" + (System.currentTimeMillis() - t) + " ms)"));
        } catch (Exception e) {
            log(context.getString(R.string.net_diagnose_server, context.getString(R.string.net_diagnose_failed) + ": " + e));
        }
    }

    private void log(final String line) {
        final Thread from = Thread.currentThread();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (logView != null && (from == running || from == Looper.getMainLooper().getThread())) {
                    logView.append(line + "\n");
                }
            }
        });
    }

    /** True when a run was going: back stops it and stays on the page. */
    public boolean onBackPressed() {
        if (running == null) {
            return false;
        }
        running.interrupt();
        running = null;
        startButton.setEnabled(true);
        log(context.getString(R.string.net_diagnose_stopped));
        return true;
    }
}
